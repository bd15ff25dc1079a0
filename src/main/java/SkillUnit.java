import java.util.Vector;

/**
 * One unit of a learned or cast skill: a path walker carrying the skill's stats, which starts
 * inactive at the origin on sheet 2.
 */
public final class SkillUnit extends PathWalker
{

    public SkillUnit(GameWorld game, byte kind, int id, int team)
    {
        // Passes position 0, 0 and sheet 2; the unit stays inactive until something sets active.
        super(game, kind, id, 0, 0, 2, team);
        active = false;
    }

    public int cost;
    public int range;
    public int damage;
    public int attack;
    public int originX = 0;
    public int originY = 0;
    public Vector hitLog = null;
    public int playerHits = 0;
    public int lifeTicks = -1;
    public int startDelay = -1;
    public boolean enabled = true;
    public int level = 1;
    public int cooldown;
    public PathWalker owner;
    public int rank;
    public int lane;
}
