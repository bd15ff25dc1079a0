import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the shared skill icon sheet and skill table as statics, so clears must run to release
 * them.
 */
public final class SkillIcons
{
   public static int skillCount;
   private static Image skillIcons;
   static Image2[] skillTable;

   static
   {
      Static.regClass( 11 );
      cinitclone();
   }

   /**
    * Returns null for an index out of range instead of throwing.
    */
   public static Image2 getSkill(int index) {
      if (index < 0 || index >= skillTable.length) {
         return null;
      }
      return skillTable[index];
   }

   public static void drawSkillIcon( int skillType, Graphics g, int x, int y )
   {
      // The icon sheet loads on first draw and stays until clears is called.
      if (SkillIcons.skillIcons == null) {
         skillIcons = GfxUtil.loadImage(skillIcons, "/skillIcon.png");
      }
      // Icons are 22x22 tiles; skillType picks the tile.
      GfxUtil.drawTiledRegion( g, skillIcons, x, y, 22, 22, skillType );
   }

   public static void cinitclone() {}

   public static void clears() {
      skillTable = null;
      skillIcons = null;
      skillCount = 0;
   }
}
