/**
 * Holds the task records and two counters, reset together by clears.
 */
public final class TaskTable {
    public static TaskRecord[] tasks;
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
        // Record order is the task index; every earlier record and its progress is replaced.
        TaskTable.tasks = new TaskRecord[records.length];
        for (int i = 0; i < records.length; i++) {
            String rec = records[i];
            TaskTable.tasks[i] = new TaskRecord();
            TaskTable.tasks[i].stageValue = ConfigLoader.intField(rec, "@stage=");
            TaskTable.tasks[i].completed = false;
        }
    }

    public static void cinitclone() {
    }

    public static void clears() {
        // tasks is null afterwards, so loadTasks must run before anything reads it.
        TaskTable.tasks = null;
        TaskTable.tickCount = 0;
        TaskTable.maxCount = 0;
    }
}
