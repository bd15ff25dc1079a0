/**
 * One monster AI record from /option/ai.txt (ConfigLoader.loadAi).
 */
public final class AiEntry {
   /** @kind: behaviour code; codes above 10 are bosses (99 and 101 are special). */
   public int behaviorId;
   /** @iq: 0..100 percent. */
   public int aggression;
   /** @alertarea: distance at which the player is noticed. */
   public int alertRange;
   /** @attackarea: distance at which the monster attacks. */
   public int reach;
   /** @fly: moves without collision. */
   public boolean flying;
   /** @stop: never wanders. */
   public boolean immobile;
   /** @magicattack: picks skills from the monster's @magic table. */
   public boolean usesSkills;
   /** @selfattack: hunts the player once noticed. */
   public boolean aggressive;
   /** No tag sets these; they stay false. */
   public boolean special;
   /**
    * Like special, persistent is set by no tag and stays false for every entry.
    */
   public boolean persistent;
}
