public final class MapSprite extends PathWalker {

    public int index;
    public int width;
    public int height;
    public int frameCount;
    public int[] hitCounts;
    public int level;
    public int speed;
    public int[] damageValues;
    public int delay;
    public int[] stateFlags;
    int timer = 0;
    boolean alive;
    public int offsetX2;
    public int offsetY2;
    public int targetX2;
    public int targetY2;

    public MapSprite(GameWorld world, int index, int width, int height) {
        // (n / 4) << 2 rounds the position down to a multiple of 4, for example 13 becomes 12;
        // negative values round toward zero.
        super(world, (byte) 0, 0, (width / 4) << 2, (height / 4) << 2, 7, 1);
        this.hitCounts = new int[1];
        this.damageValues = new int[1];
        this.stateFlags = new int[1];
        this.index = index;
        this.width = width;
        this.height = height;
        this.group = index;
    }

    /**
     * The last two arguments are not used; width and height here become the target, while x and y
     * become the stored size.
     */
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
