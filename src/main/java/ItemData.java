/**
 * Plain data holder; every field is public and written directly by callers.
 */
public final class ItemData {
   public byte kind;
   public String text;
   public int damage;
   public int cost;
   public int level;
   public int cooldown;
   public int range;
   public int rows;
   public int cols;
   public int[][] grid;
   public int[][] links;
   public boolean visible = true;
   public int amount;
   public int width;
   public int height;
}
