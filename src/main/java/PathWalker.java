/**
 * Actor that keeps a 4-pixel-aligned position and moves either along a tile path or by wandering
 * around a home point. pathTo is meant to be called once per tick. With usePath it builds a
 * PathFinder route of 16-pixel tiles, steps toward one node per call and returns true once the
 * route is used up or none is found. Without a path it slides straight or diagonally and snaps
 * onto the target. updateAi wanders at random within a leash while autoMode is set. Both rely on
 * advance, which reads the facing from group%4 and the action from group/4.
 */
public class PathWalker extends Animation
{

    public PathWalker(GameWorld game, byte kind, int id, int x, int y, int animType, int team)
    {
        // The drawn position and the home point are both rounded toward zero to a multiple of 4,
        // so x=37 gives 36.
        super(game, kind, id, x / 4 << 2, y / 4 << 2, 0, 0, (byte)4, animType, team);
        homeX = x - x % 4;
        homeY = y - y % 4;
    }

    /**
     * Shifts the three-slot history right, dropping the oldest entry, and puts the newest
     * damage at index 0.
     */
    public final void pushDamage(int damage)
    {
        // For example, [5, 3, -1] becomes [9, 5, 3] after pushDamage(9).
        for(int j = 2; j > 0; j--)
            damageHistory[j] = damageHistory[j - 1];

        damageHistory[0] = damage;
    }

    /**
     * Returns false while still moving and true when finished or unreachable. The first usePath
     * call only builds the route and returns false, and the call that passes the last node also
     * returns false, so true comes one call later.
     */
    public final boolean pathTo(int destX, int destY, int action, int step, boolean usePath)
    {
        if(usePath)
        {
            if(path == null)
            {
                PathFinder pathfinder = new PathFinder(world, this);
                int found[][];
                // the start tile is rounded toward the target
                if((found = pathfinder.findPath(destX > offsetX ? ((offsetX % 16) > 8 ? offsetX / 16 + 1 : offsetX / 16) : ((offsetX % 16) > 8 ? offsetX / 16 : offsetX / 16 - 1), destY > offsetY ? ((offsetY % 16) > 8 ? offsetY / 16 + 1 : offsetY / 16) : ((offsetY % 16) > 8 ? offsetY / 16 : offsetY / 16 - 1), destX / 16, destY / 16)) == null)
                    return true;
                // While a path is stored, destX and destY are ignored, and a new target only
                // counts once the route ends and path is cleared.
                path = found;
                // The route is walked from its last entry to its first, with tile x at [0] and
                // tile y at [1].
                pathIndex = path.length - 1;
            } else
            if(pathIndex >= 0)
            {
                // A node counts as reached only on exact equality, and the clamping below lands
                // exactly on it.
                if(offsetX == path[pathIndex][0] * 16 && offsetY == path[pathIndex][1] * 16)
                {
                    pathIndex--;
                } else
                {
                    int nodeX = path[pathIndex][0] * 16;
                    int nodeY = path[pathIndex][1] * 16;
                    int horizontal;
                    horizontal = -1;
                    if(nodeX - offsetX > 0)
                        horizontal = 3;
                    else
                    if(nodeX - offsetX < 0)
                        horizontal = 2;
                    // Horizontal movement takes team. Only when x already matches is the
                    // vertical direction chosen, with 0 for up or level and 1 for down.
                    int dir = horizontal == -1 ? nodeY - offsetY <= 0 ? 0 : 1 : horizontal;
                    // This single combination always plays action 4 and ignores the action
                    // argument.
                    if(actorId == 56 && animType == 1)
                    {
                        playAnimation(dir, 4, -1);
                    } else
                    {
                        int walkAction = GameState.walkAction;
                        if(action != -1)
                            walkAction = action;
                        playAnimation(dir, walkAction, -1);
                    }
                    // A step of -1 means the walker's own moveStep.
                    int stepSize = moveStep;
                    if(step != -1)
                        stepSize = step;
                    int move = stepSize;
                    // The move is clamped to the remaining gap, so with moveStep 4 and 6 pixels
                    // left the walker moves 4, then 2.
                    switch(dir)
                    {
                    case 0:
                        if(offsetY - path[pathIndex][1] * 16 < stepSize)
                            move = offsetY - path[pathIndex][1] * 16;
                        break;

                    case 1:
                        if(path[pathIndex][1] * 16 - offsetY < stepSize)
                            move = path[pathIndex][1] * 16 - offsetY;
                        break;

                    case 2:
                        if(offsetX - path[pathIndex][0] * 16 < stepSize)
                            move = offsetX - path[pathIndex][0] * 16;
                        break;

                    case 3:
                        if(path[pathIndex][0] * 16 - offsetX < stepSize)
                            move = path[pathIndex][0] * 16 - offsetX;
                        break;
                    }
                    advance(move, false);
                }
            } else
            if(pathIndex == -1)
            {
                // Route used up: the walk stops and path is cleared, so the next call plans a new
                // route.
                resetAction();
                path = null;
                return true;
            }
        } else
        {
            // Direct mode keeps the current facing and only changes the action when one is given.
            if(action != -1)
            {
                playAnimation(group % 4, action, -1);
            }
            int dx;
            // A step of -1 means 4. Both axes move while each is more than a step away, then one
            // axis at a time, and once both are within a step the walker snaps onto the target;
            // from x=100 to 90 it goes 96, 92, then 90 and returns true.
            if((dx = offsetX - destX) > (step == -1 ? 4 : step) && offsetY - destY > (step == -1 ? 4 : step))
            {
                offsetX -= step == -1 ? 4 : step;
                offsetY -= step == -1 ? 4 : step;
            } else
            if(dx < -(step == -1 ? 4 : step) && offsetY - destY > (step == -1 ? 4 : step))
            {
                offsetX += step == -1 ? 4 : step;
                offsetY -= step == -1 ? 4 : step;
            } else
            if(dx < -(step == -1 ? 4 : step) && offsetY - destY < -(step == -1 ? 4 : step))
            {
                offsetX += step == -1 ? 4 : step;
                offsetY += step == -1 ? 4 : step;
            } else
            if(dx > (step == -1 ? 4 : step) && offsetY - destY < -(step == -1 ? 4 : step))
            {
                offsetX -= step == -1 ? 4 : step;
                offsetY += step == -1 ? 4 : step;
            } else
            if(Math.abs(dx) <= (step == -1 ? 4 : step) && offsetY - destY > (step == -1 ? 4 : step))
                offsetY -= step == -1 ? 4 : step;
            else
            if(Math.abs(dx) <= (step == -1 ? 4 : step) && offsetY - destY < -(step == -1 ? 4 : step))
                offsetY += step == -1 ? 4 : step;
            else
            if(Math.abs(offsetY - destY) <= (step == -1 ? 4 : step) && dx < -(step == -1 ? 4 : step))
                offsetX += step == -1 ? 4 : step;
            else
            if(Math.abs(offsetY - destY) <= (step == -1 ? 4 : step) && dx > (step == -1 ? 4 : step))
            {
                offsetX -= step == -1 ? 4 : step;
            } else
            {
                offsetX = destX;
                offsetY = destY;
                path = null;
                return true;
            }
        }
        return false;
    }

    final void updateAi()
    {
        if(autoMode)
        {
            int dir = group % 4;
            // Heading further out past the 50-pixel leash, or being blocked while moving, drops
            // the walker to the standing action 0.
            if((offsetY > homeY + 50 && dir == 1 || offsetY < homeY - 50 && dir == 0 || offsetX > homeX + 50 && dir == 3 || offsetX < homeX - 50 && dir == 2) && isAction(GameState.walkAction))
                playAnimation(dir, 0, -1);
            // advance runs on every tick with blocking checked, moving 2 pixels in the facing
            // direction unless it returns false, in which case a walking actor drops to action 0.
            if(!advance(2, true) && isAction(GameState.walkAction))
                playAnimation(dir, 0, -1);
            // While standing, waitTicks counts calls, and once it passes 10 a new walk starts in
            // the current facing unless randomBelow(100) exceeds 50.
            if(isAction(0))
            {
                if(waitTicks == 0)
                    dir = GfxUtil.randomBelow(4);
                if(waitTicks <= 10)
                    waitTicks++;
                if(waitTicks > 10)
                {
                    if(GfxUtil.randomBelow(100) > 50)
                        dir = GfxUtil.randomBelow(4);
                    // A direction leading further past the leash is held until turnWaitTicks
                    // passes 10, and then some other random direction is walked; waitTicks
                    // restarts either way.
                    if(offsetY > homeY + 50 && dir == 1 || offsetY < homeY - 50 && dir == 0 || offsetX > homeX + 50 && dir == 3 || offsetX < homeX - 50 && dir == 2)
                    {
                        if(turnWaitTicks <= 10)
                            turnWaitTicks++;
                        else
                        {
                            int other;
                            // Draws again until randomBelow(4) differs from the refused direction.
                            for(other = dir; other == dir; other = GfxUtil.randomBelow(4));
                            dir = other;
                            turnWaitTicks = 0;
                            playAnimation(dir, GameState.walkAction, -1);
                        }
                    } else
                    {
                        playAnimation(dir, GameState.walkAction, -1);
                    }
                    waitTicks = 0;
                }
            }
        } else
        {
            advanceFrame();
            return;
        }
        advanceFrame();
    }

    /**
     * group is action*4+facing, so group 9 is action 2 facing 1 (y grows). Returns false without
     * moving for actor 56 with animType 1 in any action but the walk action or 4, or when
     * checkBlocked is set and checkMove is nonzero.
     */
    final boolean advance(int distance, boolean checkBlocked)
    {
        if(group / 4 != GameState.walkAction && group / 4 != 4 && actorId == 56 && animType == 1)
            return false;
        if(checkBlocked)
        {
            if(world.checkMove(this, group % 4) != 0)
                return false;
            switch(group % 4)
            {
            case 0:
                offsetY -= distance;
                break;

            case 1:
                offsetY += distance;
                break;

            case 2:
                offsetX -= distance;
                break;

            case 3:
                offsetX += distance;
                break;
            }
        } else
        {
            switch(group % 4)
            {
            case 0:
                offsetY -= distance;
                break;

            case 1:
                offsetY += distance;
                break;

            case 2:
                offsetX -= distance;
                break;

            case 3:
                offsetX += distance;
                break;
            }
        }
        return true;
    }

    public int stunPhase = -1;
    public int stunTicks = 0;
    public boolean autoMode = false;
    public boolean paused = false;
    public boolean blocked = false;
    /**
     * Rounded spawn point, the centre of the 50-pixel wandering leash.
     */
    public int homeX;
    public int homeY;
    public int startX2;
    public int startY2;
    public int maxX;
    public int maxY;
    public int pathLimit;
    public boolean dead;
    /**
     * Stored route walked by decreasing pathIndex; null when no route is active.
     */
    private int path[][];
    private int pathIndex;
    public int targetX = -1;
    public int speedX = 1;
    public int moveStatus = -1;
    public int moveStatusTicks = 1;
    public int itemStatus = -1;
    public int itemStatusTicks = 1;
    public int effectStatus = -1;
    public int effectStatusTicks = 1;
    public int buffStatus = -1;
    public int buffStatusTicks = 1;
    public int hitCount = 0;
    public int missCount = 0;
    public int turnCount = 0;
    AnimationData overlayAnim;
    int overlayTick = 0;
    public int health = 1;
    public int mana = 1;
    public int exp = 1;
    public int expToNext = 1;
    public int maxHealth = 1;
    public int maxMana = 1;
    public boolean skillActive = false;
    public int physAttack;
    public int physDefense;
    public int magicAttack;
    public int magicDefense;
    public int idleTicks = 0;
    public boolean alerted = false;
    /**
     * -1 marks an empty slot.
     */
    int damageHistory[] = {
        -1, -1, -1
    };
    int historyLength = 0;
    int waitTicks = 0;
    /**
     * Decisions held back at the leash before updateAi forces a different direction.
     */
    private int turnWaitTicks = 0;

}
