/**
 * One task record: the stage value it has reached and whether it is completed.
 */
public final class TaskRecord {
   int stageValue;
   boolean completed;
}
