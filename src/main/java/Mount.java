import java.util.Vector;

/**
 * A path walker carrying stats, which starts inactive at the origin on sheet 2.
 */
public final class Mount extends PathWalker
{

    public Mount(GameWorld game, byte kind, int id, int spriteIndex)
    {
        super(game, kind, id, 0, 0, 2, spriteIndex);
        active = false;
    }

    public int mapId;
    public int hp;
    public int maxHp;
    public int attack;
    public int defense = 0;
    public int energy = 0;
    public Vector items = null;
    public int gold = 0;
    public int slotIndex = -1;
    public int targetSlot = -1;
    public boolean enabled = true;
    public int level = 1;
    public int experience;
    public PathWalker owner;
    public int rank;
    public int lane;
}
