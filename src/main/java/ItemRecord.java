/**
 * One task record: the stage value it has reached and whether it is completed.
 */
public final class ItemRecord {
   int stageValue;
   boolean completed;
}
