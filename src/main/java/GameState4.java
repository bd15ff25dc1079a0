/**
 * Holds item records and two counters, reset together by clears.
 */
public final class GameState4 {
    public static ItemRecord[] items;
    public static int tickCount;
    public static int maxCount;

    static {
        // Registers the class under id 5 when it is loaded.
        Static.regClass(5);
        cinitclone();
    }

    public static void cinitclone() {
    }

    public static void clears() {
        GameState4.items = null;
        GameState4.tickCount = 0;
        GameState4.maxCount = 0;
    }
}
