/**
 * A set bonus or item effect: kind 1 burn, 2 drain, 3 stun, 4 slow, 5 crit, 6 damage, 7 dodge;
 * value is its percentage.
 */
public final class Effect {
   public int kind;
   /**
    * A whole-number percentage: 25 means 25 percent.
    */
   public int value;
}
