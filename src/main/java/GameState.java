/*
	This class holds some numeric information for the current state of the game,
	and is static cloneable with default values for this reason.
*/
public final class GameState {
	public GameState() {
	}
	// register this class with the static cloning framework
	static {
		// Must match case 25 in Static's dispatch switches.
		Static.regClass(25); 
		cinitclone();
	}
	// sets the default values
	public static void cinitclone() {
		// Walking is action row 1 in a fresh game, while clears() leaves it at 0.
		score = 0;
		walkAction = 1;
	}
	public static int
		score,
		walkAction;

	public static void clears() {
		score = 0;
		walkAction = 0;
	}
}
