/*
 * A static registry of skills and their icon sheet. loadSkills builds skillTable and skillCount
 * from a text resource. getSkill returns the entry at an index, or null outside the table, and can
 * only run after loadSkills because skillTable is null until then. drawSkillIcon loads the icon
 * image on its first call and draws one 22x22 tile. clears drops the table and the image and
 * zeroes skillCount, so the next drawSkillIcon reloads the image.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SkillIcons
{
   public static int skillCount;
   private static Image skillIcons;
   static Skill[] skillTable;

   static
   {
      Static.regClass( 11 );
      cinitclone();
   }

   public static Skill getSkill(int index) {
      // Any index below 0 or at skillTable.length or above returns null, e.g. with 12 skills,
      // index 12 gives null.
      if (index < 0 || index >= skillTable.length) {
         return null;
      }
      return skillTable[index];
   }

   /**
    * Reads /option/skill.txt, one "@skill=" record per line, into skillTable, and sets skillCount
    * to the number of records; it must run before any PlayerCharacter is built.
    */
   public static void loadSkills() {
      String[] records = ConfigLoader.records("/option/skill.txt", "@skill=");
      skillTable = new Skill[records.length];
      for (int i = 0; i < records.length; i++) {
         String rec = records[i];
         Skill skill = new Skill();
         skill.skillId = ConfigLoader.intField(rec, "@id=");
         skill.type = ConfigLoader.intField(rec, "@type=");
         skill.variant = ConfigLoader.intField(rec, "@variant=");
         skill.animSheet = (byte) ConfigLoader.intField(rec, "@ani=");
         skill.baseDamage = ConfigLoader.intField(rec, "@damage=");
         skill.baseValue = ConfigLoader.intField(rec, "@value=");
         skill.cost = ConfigLoader.intField(rec, "@cost=");
         skill.costType = ConfigLoader.intField(rec, "@costType=");
         skill.cooldown = ConfigLoader.intField(rec, "@cd=");
         skill.stage = ConfigLoader.intField(rec, "@stage=");
         skill.statusEffect = ConfigLoader.intField(rec, "@status=");
         skill.actionType = ConfigLoader.intField(rec, "@action=");
         // Any nonzero "@upper=" value sets the flag.
         skill.onUpperLayer = ConfigLoader.intField(rec, "@upper=") != 0;
         // These three fields are int lists read from one record each.
         skill.damagePercent = ConfigLoader.intsField(rec, "@percent=");
         skill.params = ConfigLoader.intsField(rec, "@params=");
         skill.hitChances = ConfigLoader.intsField(rec, "@hit=");
         skillTable[i] = skill;
      }
      // skillCount always equals skillTable.length right after loading.
      skillCount = records.length;
   }

   public static void drawSkillIcon( int skillId, Graphics g, int x, int y )
   {
      // The image is loaded on the first draw after startup or after clears.
      if (SkillIcons.skillIcons == null) {
         skillIcons = GfxUtil.loadImage(skillIcons, "/skillIcon.png");
      }
      // Icons are 22x22 tiles; skillId picks the tile.
      GfxUtil.drawClippedTile( g, skillIcons, x, y, 22, 22, skillId );
   }

   public static void cinitclone() {}

   public static void clears() {
      skillTable = null;
      skillIcons = null;
      skillCount = 0;
   }
}
