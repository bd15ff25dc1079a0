/**
 * Small shared state: the shop's selected slot and the player's last untransformed stats.
 */
public final class SharedState {
    public static int slot;
    /** Stats from PlayerCharacter.toStatArray, taken before transform and weakening. */
    public static int[] statsSnapshot;

    static {
        // Must match case 2 in Static's dispatch switches.
        Static.regClass(2);
        cinitclone();
    }

    public static void cinitclone() {
    }

    public static void clears() {
        // After this statsSnapshot is null; readers must allow for that until it is taken again.
        SharedState.slot = 0;
        SharedState.statsSnapshot = null;
    }
}
