/*
 * Keeps a shared list of class ids and runs each id's cinitclone() or clears() through two
 * switches. Each class adds its id from its own static initializer, so ids enter the list in
 * class-load order, not numeric order. The same list is passed to the lib.Stack superclass when a
 * Static is built. cinitclones restores defaults, while clears sets cleared values.
 */
import java.util.Vector;

import lib.Stack;

/*
	Static cloning class. Each registered class id is dispatched
	to that class's cinitclone() and clears() methods.
*/
public final class Static extends Stack {
	/**
	 * Holds Integer ids shared by every Static instance; addElement keeps duplicates, so a class
	 * that registers twice appears twice.
	 */
	private static Vector staticvector = new Vector();
	public Static(){
		super(staticvector);
	}

	/**
	 * Called from static initializers, for example GameMidlet with 13 and GameState with 25,
	 * before that class runs its own cinitclone().
	 */
	public static void regClass(int classID) {
		staticvector.addElement(new Integer(classID));
	}

	/**
	 * An id outside 0..27 matches no case and returns without doing anything. Each case number
	 * must equal the id that class passes to regClass, for example 24 for SetBonusTable.
	 */
	public final void cinitclones(int classID) {
		switch (classID) {
			case 0: PaymentCanvas.cinitclone(); return;
			case 1: BigMapScreen.cinitclone(); return;
			case 2: SharedState.cinitclone(); return;
			case 3: PaymentScreens.cinitclone(); return;
			case 4: ItemTable.cinitclone(); return;
			case 5: TaskTable.cinitclone(); return;
			case 6: PetLoader.cinitclone(); return;
			case 7: TileMap.cinitclone(); return;
			case 8: MapScriptParser.cinitclone(); return;
			case 9: ConfigLoader.cinitclone(); return;
			case 10: MapMenuScreen.cinitclone(); return;
			case 11: SkillIcons.cinitclone(); return;
			case 12: BattleUnitController.cinitclone(); return;
			case 13: GameMidlet.cinitclone(); return;
			case 14: MusicPlayer.cinitclone(); return;
			case 15: SpriteTable.cinitclone(); return;
			case 16: NpcTable.cinitclone(); return;
			case 17: PlayerCharacter.cinitclone(); return;
			case 18: MainScreen.cinitclone(); return;
			case 19: SplashScreen.cinitclone(); return;
			case 20: Projectile.cinitclone(); return;
			case 21: TextUtil.cinitclone(); return;
			case 22: RewardSms.cinitclone(); return;
			case 23: GfxUtil.cinitclone(); return;
			case 24: SetBonusTable.cinitclone(); return;
			case 25: GameState.cinitclone(); return;
			case 26: MainMenu.cinitclone(); return;
			case 27: GameWorld.cinitclone(); return;
		}
	}

	/**
	 * Unlike cinitclones, these reset fields to cleared values, which can differ from defaults;
	 * GameState sets walkAction to 0 here but 1 in cinitclone.
	 */
	public final void clears(int classID) {
		// Uses the same id table as cinitclones, so a new class needs a matching case in both
		// switches.
		switch (classID) {
			case 0: PaymentCanvas.clears(); return;
			case 1: BigMapScreen.clears(); return;
			case 2: SharedState.clears(); return;
			case 3: PaymentScreens.clears(); return;
			case 4: ItemTable.clears(); return;
			case 5: TaskTable.clears(); return;
			case 6: PetLoader.clears(); return;
			case 7: TileMap.clears(); return;
			case 8: MapScriptParser.clears(); return;
			case 9: ConfigLoader.clears(); return;
			case 10: MapMenuScreen.clears(); return;
			case 11: SkillIcons.clears(); return;
			case 12: BattleUnitController.clears(); return;
			case 13: GameMidlet.clears(); return;
			case 14: MusicPlayer.clears(); return;
			case 15: SpriteTable.clears(); return;
			case 16: NpcTable.clears(); return;
			case 17: PlayerCharacter.clears(); return;
			case 18: MainScreen.clears(); return;
			case 19: SplashScreen.clears(); return;
			case 20: Projectile.clears(); return;
			case 21: TextUtil.clears(); return;
			case 22: RewardSms.clears(); return;
			case 23: GfxUtil.clears(); return;
			case 24: SetBonusTable.clears(); return;
			case 25: GameState.clears(); return;
			case 26: MainMenu.clears(); return;
			case 27: GameWorld.clears(); return;
		}
	}

}
