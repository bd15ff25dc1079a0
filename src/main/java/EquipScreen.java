import javax.microedition.lcdui.Graphics;

/*
	The equipment and pet screen that GOTOEQUIP and GOTOPET open: the bag, the
	equipped items and the pets, through PlayerCharacter's own rules.
*/
public final class EquipScreen {
	private final GameState2 owner;

	public EquipScreen(GameState2 owner) {
		this.owner = owner;
	}

	/**
	 * Re-reads the lists after the bag or the equipment changed.
	 */
	public final void refresh() {
	}

	public final void handleKey() {
	}

	public final void paint(Graphics g) {
		this.owner.drawBackground(g);
	}
}
