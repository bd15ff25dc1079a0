/**
 * One skill record of SkillIcons.skillTable.
 */
public final class Skill {
   public int type;
   public int variant;
   public int skillId;
   /** Effect animation index, passed to SkillUnit as its sheet. */
   public byte animSheet;
   public int baseDamage;
   public int baseValue;
   public int cost;
   public int stage;
   /** -1 when the skill inflicts no status. */
   public int statusEffect;
   public int actionType;
   /** 0 costs HP, otherwise rage. */
   public int costType;
   public int cooldown;
   public boolean onUpperLayer;
   /** Indexed by skill level - 1. */
   public int[] damagePercent;
   public int[] params;
   public int[] hitChances;
}
