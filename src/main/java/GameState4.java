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

    /**
     * Reads /option/task.txt, one "@task=" record per line; every task starts at its "@stage"
     * value and not completed. A new game must load them again.
     */
    public static void loadTasks() {
        String[] records = ConfigLoader.records("/option/task.txt", "@task=");
        GameState4.items = new ItemRecord[records.length];
        for (int i = 0; i < records.length; i++) {
            String rec = records[i];
            GameState4.items[i] = new ItemRecord();
            GameState4.items[i].stageValue = ConfigLoader.intField(rec, "@stage=");
            GameState4.items[i].completed = false;
        }
    }

    public static void cinitclone() {
    }

    public static void clears() {
        GameState4.items = null;
        GameState4.tickCount = 0;
        GameState4.maxCount = 0;
    }
}
