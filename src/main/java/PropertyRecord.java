/**
 * One monster or pet record of property.txt or pet.txt; every field is public and written
 * directly by the loaders.
 */
public final class PropertyRecord {
   public byte sheet;
   public String name;
   public int hp;
   public int mp;
   public int level;
   public int physDefense;
   public int physAttack;
   public int magicAttack;
   public int magicDefense;
   public int[][] skills;
   public int[][] drops;
   /**
    * Starts true; a loader has to set it false explicitly.
    */
   public boolean relive = true;
   public int shadow;
   public int aiIndex;
   public int speed;
}
