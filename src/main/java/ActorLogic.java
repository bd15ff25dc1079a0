/*
 * Runs the per-frame logic of the interactive tiles in world.env against the player. updateActors
 * first places the player's body box and optional attack box in world coordinates, collects every
 * type 2 tile as a pushable, and then visits each tile once, acting by its type. The tile types
 * cover skill-hit tiles, tiles the player shoves, tiles that go inactive when a pushable covers
 * them, tiles that open once listed tiles are inactive, and tiles that animate on a timer and can
 * hurt the player. canMove decides whether a shoved box may take its step, using blocking tiles
 * and the map layers. When an opening tile completes, it stores a {currentMap, actorId} pair in
 * world.organStates, and hasPair stops the same pair being stored twice.
 */
import java.util.Vector;

public final class ActorLogic
{
	private GameWorld world;
	int[][]hitPairs = null;
	/**
	 * All state is read through world, so its env vector, player, image cache and map must be in
	 * place before updateActors or canMove run.
	 */
	public ActorLogic(GameWorld g)
    {
        this.world = g;
    }

	/**
	 * Tests whether the exact ordered pair {a, b} was already recorded in world.organStates.
	 */
	public final boolean hasPair(int a, int b)
	{
        final int size = world.organStates.size();
        // A linear scan over {map, actor} arrays; an empty vector gives false.
        for (int i = 0; i < size; i++)
		{
            final int[] ids = (int[]) world.organStates.elementAt(i);
			if (ids[0] == a && ids[1]== b)
			{
				return true;
			}
		}
		return false;
    }
	/**
	 * Tiles are updated in env order. Removing a type 1 tile shrinks env inside the loop, and a
	 * type 5 hit on a player already at zero health returns before the remaining tiles and the
	 * push-pose reset run.
	 */
	public final void updateActors()
	{
		// The frame rectangle is relative to the sprite, so adding the player's offsets gives
		// world coordinates comparable with each tile box below.
		Rect bodyBox = AnimationData.frameRect(this.world.images.getImage(this.world.player.sheet, this.world.player.animType), this.world.player.group, this.world.player.frame);
        bodyBox.x += this.world.player.offsetX;
        bodyBox.y += this.world.player.offsetY;

		// This may be null, so it is only shifted when present.
		Rect attackBox = AnimationData.hitRect(this.world.images.getImage(this.world.player.sheet, this.world.player.animType), this.world.player.group, this.world.player.frame);
		if(attackBox != null)
		{
			attackBox.x += this.world.player.offsetX;
			attackBox.y += this.world.player.offsetY;
		}

        int i = this.world.env.size();
        // Pushables are gathered before the main loop so a type 3 tile sees all of them wherever
        // they sit in env. Their boxes are recomputed from current offsets, so a push made earlier
        // in this pass already counts.
        Vector pushables = new Vector(3,3);
        for (int e = 0; e < i; e++)
        {
            MapTile ti = ((MapTile)this.world.env.elementAt(e));
            if (ti.type == 2)
            {
                pushables.addElement(ti);
            }
        }

        // set when the player touches a pushable object this frame
        boolean isPushableObjTouchWithPlayer = false;
        // count is a separate variable because a type 1 removal decrements it together with index.
        int count = this.world.env.size();
        for (int index = 0; index < count; index++)
		{
			MapTile tile = ((MapTile)this.world.env.elementAt(index));
			Rect envBox = AnimationData.frameRect(this.world.images.getImage(tile.sheet, tile.animType), tile.group, tile.frame);
            if(envBox != null)
			{
				envBox.x += tile.offsetX;
				envBox.y += tile.offsetY;
			}

			switch(tile.type)
			{
            // Type 0 tiles are forced inactive every frame, so any condition list naming their
            // actorId treats them as already satisfied.
            case 0:
                tile.active = false;
                break;
            case 1:
                if (tile.active)
                {
                    // A player back in action 0 who is not casting drops the skill, so only an
                    // ongoing cast can hit tiles.
                    if (this.world.player.isAction(0) && !this.world.player.isCasting && this.world.player.currentSkill != null)
                    {
                        this.world.player.currentSkill = null;
                    }

                    // A tile with linkIndex -1 reacts to any skill, while any other value needs a
                    // skill whose actorId equals it.
                    if (this.world.player.currentSkill != null && GfxUtil.rectsOverlap(attackBox, envBox)
                            && (tile.linkIndex == -1 || this.world.player.currentSkill != null && this.world.player.currentSkill.actorId == tile.linkIndex))
                    {
                        // Variant 0 stays in env but turns inactive and non-solid; break leaves
                        // the switch, so its frame still advances below.
                        if (tile.variant == 0)
                        {
                            tile.playAnimation(1, 0, -1);
                            tile.dirty = true;
                            tile.active = false;
                            tile.solid = false;
                            break;
                        }
                        // removed tiles are not updated
                        this.world.env.removeElementAt(index);
                        count--;
                        index--;
                        continue;
                    }
                }
                break;
			case 2:
                {
                    int deltaXX = 0;
                    int deltaYY = 0;
                    // Direction is group % 4: 0 up, 1 down, 2 left, 3 right.
                    switch(this.world.player.group % 4)
                    {
                        case 0:
                            deltaYY = -this.world.player.moveStep;
                            break;
                        case 1:
                            deltaYY = this.world.player.moveStep;
                            break;
                        case 2:
                            deltaXX = -this.world.player.moveStep;
                            break;
                        case 3:
                            deltaXX = this.world.player.moveStep;
                            break;
                    }
                    // The body box is moved one step ahead in the facing direction, so contact
                    // counts before the boxes actually overlap.
                    if(																			// check collision
                            GfxUtil.inRectWithMargin(bodyBox.x + deltaXX, bodyBox.y + deltaYY, bodyBox.width, bodyBox.height
                                          ,envBox.x, envBox.y, envBox.width, envBox.height))
                    {

                            // The push pose starts only when not already running, so it is not
                            // restarted every frame of contact.
                            if (!this.world.player.isAction(20))
                            {
                                this.world.player.playAnimation(this.world.player.group % 4, 20, -1);
                            }

                            isPushableObjTouchWithPlayer = true;

                            // Only the tile moves; e.g. facing right (group % 4 == 3) with
                            // moveStep 4 adds 4 to tile.offsetX. Several pushables touched in one
                            // frame can each move.
                            if(canMove(envBox, this.world.player.group % 4, this.world.player.moveStep))
                            {
                                switch(this.world.player.group % 4)
                                {
                                case 0:
                                    tile.offsetY -= this.world.player.moveStep;
                                    break;
                                case 1:
                                    tile.offsetY += this.world.player.moveStep;
                                    break;
                                case 2:
                                    tile.offsetX -= this.world.player.moveStep;
                                    break;
                                case 3:
                                    tile.offsetX += this.world.player.moveStep;
                                    break;
                                }
                            }
                    }
                }
                break;
            case 3:
                // Once covered, the tile stays inactive for good, because the covering test below
                // only runs while it is active.
                if(!tile.active)
                {
                    break;
                }
                boolean covered = false;
                
                // The scan stops at the first covering pushable, which is also made inactive so
                // condition lists naming its actorId count it.
                for(int j = 0, size = pushables.size(); (j != size) && !covered; j++)
                {
                    MapTile pushable = ((MapTile)pushables.elementAt(j));
                    Rect pushableBox = AnimationData.frameRect(this.world.images.getImage(pushable.sheet, pushable.animType), pushable.group, pushable.frame);
                    pushableBox.x += pushable.offsetX;
                    pushableBox.y += pushable.offsetY;
                    if(GfxUtil.rectsOverlap(pushableBox, envBox))
                    {
                        covered = true;
                        pushable.active = false;
                    }
                }
                if (covered)
                {
                    tile.active = false;
                }
                else 
                {
                    tile.active = true;
                }
                break;
            case 4:
                {
                    // extraA counts down the frames the screen stays locked after the tile opens;
                    // reaching 0 posts an event at the player and unlocks.
                    if (tile.extraA > 0)
                    {
                        GameWorld.screen.locked = true;
                        tile.extraA--;
                        if (tile.extraA == 0)
                        {
                            this.world.pendingEvent = new Event(this.world.player.offsetX, this.world.player.offsetY, 4, 8);
                            GameWorld.screen.locked = false;
                        }
                    }

                    if (tile.active)
                    {
                        // Counts inactive env tiles whose actorId appears in conditionIds. Each
                        // tile adds at most one, but two inactive tiles with the same actorId both
                        // add. With conditionIds {5, 7} and both tiles inactive, pressed is 2 and
                        // the tile opens; an empty list opens it at once.
                        int pressed = 0;
                        final int g = this.world.env.size();
                        for (int j = 0; j != g; j++)
                        {
                            if ((((MapTile)this.world.env.elementAt(j))).active) continue;

                            for (int jj = 0; jj < tile.conditionIds.length; jj++)
                            {
                                if (tile.conditionIds[jj] != (((MapTile)this.world.env.elementAt(j))).actorId) continue;

                                ++pressed;
                                break;
                            }
                        }
                        if (pressed == tile.conditionIds.length)
                        {
                            if (tile.active)
                            {
                                // Animation 1 plays once and animation 2 is queued after it; the
                                // tile stops blocking and locks the screen for 100 frames.
                                tile.playAnimation(1, 0, 1);
                                tile.queueAnimation(2, 0, -1);
                                tile.solid = false;
                                tile.extraA = 100;
                                this.world.pendingEvent = new Event(tile.offsetX, tile.offsetY, 4, 8);
                            }
                            // Clearing active means later frames skip the whole check, so the tile
                            // stays open.
                            tile.active = false;
                            // The pair lets the opened state of this actor on this map be looked
                            // up later without adding duplicates.
                            if(!this.hasPair(GameWorld.currentMap, tile.actorId))
                            {
                                int[]pair = { GameWorld.currentMap , tile.actorId};
                                this.world.organStates.addElement(pair);
                            }
                            break;
                        }
                        if(!tile.active)
                        {
                            tile.playAnimation(2, 0, 1);
                            tile.queueAnimation(0, 0, -1);
                            tile.solid = true;
                        }
                        tile.active = true;
                    }
                }
                break;
			case 5:
				if(!tile.active)
				{
					break;
				}
				// Same counting as type 4: when every listed tile is inactive, the tile shows
				// animation 0 and neither cycles nor hurts the player.
				int pressed = 0;
                final int g = this.world.env.size();
                for(int j = 0; j != g; j++)
                {
                    if(!(((MapTile)this.world.env.elementAt(j))).active)
					{
						for (int jj = 0; jj < tile.conditionIds.length; jj++)
						{
                            if(tile.conditionIds[jj] == (((MapTile)this.world.env.elementAt(j))).actorId)
							{
								pressed++;
								break;
							}
						}
					}
				}
				if(pressed == tile.conditionIds.length)
				{
					tile.playAnimation(0, 0, -1);
					break;
				}
				// In group 0 the one-shot animation 1 starts when gameTick is a multiple of
				// extraA, e.g. every 30 ticks for extraA 30; in group 1 it returns to animation 0
				// once that run has finished.
				if(tile.group == 0 && ((GameWorld.gameTick % tile.extraA) == 0))
				{
					tile.playAnimation(1, 0, 1);
				}
				else
				{
					if(tile.group == 1 && tile.isFinalFrameAfter(0))
					{
						tile.playAnimation(0, 0, -1);
					}
				}
                // Damage needs variant 1, a living player touching the tile and counter at 0.
                if (tile.variant == 1 && !this.world.player.dead && GfxUtil.rectsOverlap(bodyBox, envBox) && this.world.player.counter == 0)
				{
                    if(this.world.player.health <= 0)
					{
						// Returning here ends the whole update for this frame, not just this tile.
						return;
					}


                    // Integer arithmetic truncates: physAttack 40 with extraB 25 gives 10, while
                    // physAttack 3 gives 0.
                    int dmg = this.world.player.physAttack*tile.extraB/100;
                    this.world.player.triggerAction(this.world.player.group % 4);
                    this.world.player.health -= dmg;
                    this.world.player.pushDamage(dmg);
                    if(this.world.player.health <= 0)
					{                        
						// Health may drop below zero; the flags are raised on the same frame it
						// crosses.
						this.world.player.diedFlag = true;
                        this.world.player.holdLastFrame = true;
					}
                }
				break;
			case 8:
				
                if (tile.extraA > 0)
                {
                    GameWorld.screen.locked = true;
                    tile.extraA--;

                    // Within the last 50 frames the door starts its opening animation unless
                    // currentStage is 5.
                    if (tile.extraA < 50 && GameWorld.currentStage != 5 && tile.group < 2) {
                        tile.playAnimation(1, 0, 1);
                        tile.queueAnimation(2, 0, -1);
                    }

                    // Group 1 finishing its run asks the world for a state change through
                    // nextPhase, nextFlag and stateChanged.
                    if (tile.group == 1)
                    {
                        if (tile.isFinalFrameAfter(0))
                        {
                            this.world.nextPhase = 1;
                            this.world.nextFlag = 1;
                            this.world.stateChanged = true;
                        }
                    }
                    // The unlock and event happen on the frame the countdown reaches 0.
                    if (tile.extraA == 0)
                    {
                        this.world.pendingEvent = new Event(this.world.player.offsetX, this.world.player.offsetY, 4, 8);
                        GameWorld.screen.locked = false;
                    }
                }

                if (tile.active)
                {
                    // Same counting as type 4; while some condition is still missing the tile
                    // stays active and the case ends.
                    int press = 0;
                    final int envCount = this.world.env.size();
                    for(int j = 0; j != envCount; j++)
                    {
                        if(!(((MapTile)this.world.env.elementAt(j))).active)
                        {
                            for (int jj = 0; jj < tile.conditionIds.length; jj++)
                            {
                                if(tile.conditionIds[jj] == (((MapTile)this.world.env.elementAt(j))).actorId)
                                {
                                    press++;
                                    break;
                                }
                            }
                        }
                    }
                    if(press != tile.conditionIds.length)
                    {
                        if(!tile.active)
                        {
                            tile.playAnimation(2, 0, 1);
                            tile.queueAnimation(0, 0, -1);
                            tile.solid = true;
                        }
                        tile.active = true;
                        break;
                    }
                    else
                    {
                        // Only the first frame of completion sets the 60 frame countdown, since
                        // group changes after it.
                        if (tile.active && tile.group == 0)
                        {
                            tile.extraA = 60;

                            this.world.pendingEvent = new Event(tile.offsetX, tile.offsetY, 4, 8);
                        }

                        tile.active = false;
                        if(!this.hasPair(GameWorld.currentMap, tile.actorId))
                        {
                            int[]pair = { GameWorld.currentMap , tile.actorId};
                            this.world.organStates.addElement(pair);
                        }
                    }

                }

				break;
			default:
				break;
			}
			// Runs for every tile that was not removed this frame, including those whose case
			// broke out early.
			tile.advanceFrame();
		}

        // The push pose ends on the first frame with no pushable contact.
        if (this.world.player.isAction(20) && !isPushableObjTouchWithPlayer)
        {
            this.world.player.resetAction();
        }
    }

	// Whether the given box may move one step in the direction without hitting a blocker or a solid cell
	boolean canMove(Rect rect, int direction, int stepSize)
	{
		// Coordinates are copied so the caller's rectangle is left as is; the step is tested on
		// the copy.
		int x = rect.x;
		int y = rect.y;
        switch(direction)
		{
		case 0:
            y -= stepSize;
			break;
		case 1:
            y += stepSize;
			break;
		case 2:
            x -= stepSize;
			break;
		case 3:
            x += stepSize;
			break;
        }
		int i = this.world.env.size();
		for(int j = 0; j != i; j++)
		{
			MapTile tile = (MapTile)(this.world.env.elementAt(j));
            // Any tile of type 1, 4 or 7 blocks whatever its solid flag, as long as its frame has
            // a rectangle.
            if(tile.type == 1 || tile.type == 4 || tile.type == 7)
			{
				Rect targetBox = AnimationData.frameRect(this.world.images.getImage(tile.sheet, tile.animType), tile.group, tile.frame);
                if(targetBox == null)
				{
					continue;
				}
				targetBox.x += tile.offsetX;
				targetBox.y += tile.offsetY;
				
				// The target box grows by 4 pixels on every side, e.g. (100, 100, 16, 16) is
				// tested as (96, 96, 24, 24), so a pushed box stops short of touching.
				if(GfxUtil.inRectWithMargin(x, y, rect.width, rect.height, targetBox.x - 4, targetBox.y - 4, targetBox.width + 8, targetBox.height + 8))
				{
					return false;
				}
			}
		}
        // Each entry is used as {column, row}; any cell outside the map blocks.
        int[][] cells = GameWorld.cellsCovering(x, y, rect.width, rect.height);
		for (i = 0; i < cells.length; i++)
		{
            if(cells[i][0] < 0 || cells[i][0] >= this.world.map.columns || cells[i][1] < 0 || cells[i][1] >= this.world.map.rows)
			{
				return false;
			}
			// The top layer is left out. An empty ground cell (layer 0 value 0) blocks, and so
			// does any layer value whose map value is non-zero, negative ids included.
			for (int j = 0; j < this.world.map.layers.length-1; j++)
			{
				short value = this.world.map.layers[j][cells[i][0]][cells[i][1]];
				if(j == 0 && value == 0)
				{
					return false;
				}
				if(this.world.map.getMapValue(value) != 0)
				{
					return false;
				}
			}
		}
		return true;
	}
}
