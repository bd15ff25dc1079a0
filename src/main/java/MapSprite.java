/**
 * A PathWalker placed at x and y rounded toward zero to a multiple of 4, so 13 becomes 12. The
 * unrounded x and y are kept in width and height. The first constructor stores index in both index
 * and group and allocates one-element item arrays. The second leaves those arrays null and stores
 * its width and height arguments in targetX2 and targetY2.
 */
public final class MapSprite extends PathWalker {

    public int index;
    public int width;
    public int height;
    public int frameCount;
    public int[] itemGroups;
    public int entryCount;
    public int boxId;
    public int[] itemIds;
    public int money;
    public int[] itemCounts;
    int timer = 0;
    boolean alive;
    public int offsetX2;
    public int offsetY2;
    public int targetX2;
    public int targetY2;

    public MapSprite(GameWorld world, int index, int x, int y) {
        super(world, (byte) 0, 0, (x / 4) << 2, (y / 4) << 2, 7, 1);
        this.itemGroups = new int[1];
        this.itemIds = new int[1];
        this.itemCounts = new int[1];
        this.index = index;
        this.width = x;
        this.height = y;
        this.group = index;
    }

    public MapSprite(GameWorld world, int x, int y, 
            int width, int height, int unused0, int unused1) {
        super(world, (byte) 0, 0, (x / 4) << 2, (y / 4) << 2, 7, 1);
        this.width = x;
        this.height = y;
        this.offsetX2 = 0;
        this.offsetY2 = 0;
        this.targetX2 = width;
        this.targetY2 = height;
    }
}
