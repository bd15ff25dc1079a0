import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/*
	The equipment and pet screen that GOTOEQUIP and GOTOPET open: the bag, the
	equipped items and the pets, through PlayerCharacter's own rules.
*/
public final class EquipScreen {
	private static final String[] PAGES = { "Túi đồ", "Trang bị", "Thú cưng" };
	private final GameWorld owner;
	/** The page shown: 0 the bag, 1 the equipped items, 2 the pets (GOTOPET opens on 2). */
	public int page;
	private int selected;
	private int scroll;
	private Vector bag = new Vector();
	private String[] lines = new String[0];

	public EquipScreen(GameWorld owner) {
		this.owner = owner;
	}

	/**
	 * Re-reads the lists after the bag or the equipment changed.
	 */
	public final void refresh() {
		PlayerCharacter p = this.owner.player;
		this.bag = p.copyInventory();
		// Page 0 lists the bag; pages 1 and 2 have one line per equipment slot or pet slot, empty
		// ones shown as "-".
		int n = this.page == 0 ? this.bag.size() : this.page == 1 ? p.equipped.length : p.partners.length;
		this.lines = new String[n];
		for (int i = 0; i < n; i++) {
			if (this.page == 0) {
				ItemStack item = (ItemStack) this.bag.elementAt(i);
				// Stacks whose group kind is 0 show no count; every other kind shows " xN".
				this.lines[i] = ItemTable.resolveEntry(item).name + (ItemTable.groups[item.group].kind == 0 ? "" : " x" + item.count);
			} else if (this.page == 1) {
				this.lines[i] = ItemTable.labels[i] + ": " + (p.equipped[i] == null ? "-" : ItemTable.resolveEntry(p.equipped[i]).name);
			} else {
				Creature pet = p.partners[i];
				this.lines[i] = pet == null ? "-" : PetLoader.pets[pet.actorId].name + " Lv" + pet.level + (pet.visible ? " - đi theo" : " - nghỉ");
			}
		}
		// With no lines, selected becomes -1 here and then 0 below. The bag paths guard with
		// selected < bag.size().
		if (this.selected >= n) {
			this.selected = n - 1;
		}
		if (this.selected < 0) {
			this.selected = 0;
		}
	}

	/**
	 * Up and down pick a line, left and right turn the page, fire or the left soft key equips or
	 * uses the picked bag item, takes off the picked equipment or sends out the picked pet (the
	 * others rest); the right soft key closes the screen.
	 */
	public final void handleKey() {
		PlayerCharacter p = this.owner.player;
		// The held-key value is matched exactly, so two keys held at once do nothing. Each action
		// accepts two codes.
		switch (MainScreen.heldKeys) {
		case 1:
		case 512:
			this.selected--;
			break;
		case 2:
		case 32768:
			this.selected++;
			break;
		case 4:
		case 2048:
			// Adding 2 modulo 3 steps back without going negative: page 0 goes to 2.
			this.page = (this.page + 2) % 3;
			this.selected = 0;
			break;
		case 8:
		case 8192:
			this.page = (this.page + 1) % 3;
			this.selected = 0;
			break;
		case 16:
		case 32:
		case 4096:
			if (this.page == 0 && this.selected < this.bag.size()) {
				ItemStack item = (ItemStack) this.bag.elementAt(this.selected);
				if (ItemTable.groups[item.group].kind == 0) {
					p.equipItem(item);
				} else if (ItemTable.groups[item.group].kind == 1) {
					p.useItem(item, false);
				}
			} else if (this.page == 1 && p.equipped[this.selected] != null) {
				p.unequipItem(p.equipped[this.selected]);
			} else if (this.page == 2 && p.partners[this.selected] != null) {
				for (int i = 0; i < p.partners.length; i++) {
					if (p.partners[i] != null) {
						// Picking a resting pet sends it out and rests all the others. Picking the
						// pet that is already out rests it, leaving none out.
						p.partners[i].visible = i == this.selected && !p.partners[i].visible;
					}
				}
			}
			break;
		case 64:
			GameWorld.closeMenu();
			break;
		}
		// Keys are cleared so one press acts once, and the lines are rebuilt after every key so
		// they match the page and the bag.
		GameWorld.screen.clearKeys();
		this.refresh();
	}

	/**
	 * The list over the world, the picked line lit; under it the picked item's icon and
	 * description, then the page name and the soft-key marks.
	 */
	public final void paint(Graphics g) {
		this.owner.drawBackground(g);
		int w = GameWorld.screen.screenWidth;
		int h = GameWorld.screen.screenHeight;
		int rowHeight = MainScreen.fontHeight + 2;
		// Rows that fit the 150-pixel list area: a fontHeight of 14 gives 16-pixel rows and 9
		// visible lines.
		int visible = 150 / rowHeight;
		if (this.selected < this.scroll) {
			this.scroll = this.selected;
		} else if (this.selected >= this.scroll + visible) {
			this.scroll = this.selected - visible + 1;
		}
		GfxUtil.drawPanel(g, 4, 4, w - 8, h - 8);
		if (this.lines.length > 0) {
			g.setColor(0x2B3D53);
			// The highlight row is measured from the scroll clamped to 0..length-visible, so on a
			// list shorter than the view the offset is selected itself.
			g.fillRect(12, 14 + (this.selected - Math.max(0, Math.min(this.scroll, this.lines.length - visible))) * rowHeight, w - 44, rowHeight);
		}
		g.setColor(0xFFFFFF);
		// The scroll that the list drawer returns is kept for the next frame.
		this.scroll = GfxUtil.drawScrollableList(GameWorld.screen, g, this.lines, this.scroll, 15, 15, w - 30, 150, false, 0);
		PlayerCharacter p = this.owner.player;
		// The pets page shows no item, and an empty equipment slot gives null and draws no icon.
		ItemStack item = this.page == 0 && this.selected < this.bag.size() ? (ItemStack) this.bag.elementAt(this.selected)
				: this.page == 1 ? p.equipped[this.selected] : null;
		if (item != null) {
			ItemTable.drawItem(item, g, 15, 172, true);
			String[] text = GfxUtil.wrapText(ItemTable.describe(item), w - 60, GameWorld.screen);
			// Description lines stop while the next line's bottom would still be above h - 24,
			// leaving room for the page title.
			for (int i = 0; text != null && i < text.length && 172 + (i + 1) * rowHeight < h - 24; i++) {
				g.setColor(0xFFFFFF);
				GfxUtil.drawMarkupText(g, text[i], 38, 172 + i * rowHeight);
			}
		}
		String title = "< " + PAGES[this.page] + " >";
		TextUtil.drawText(g, title, (w - TextUtil.width(title)) / 2, h - 22, 0xFFF044);
		GameWorld.drawSoftKey(g, 0, 0, 0, w, h);
		GameWorld.drawSoftKey(g, 1, 0, 0, w, h);
	}
}
