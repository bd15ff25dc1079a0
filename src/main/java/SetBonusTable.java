/*
	SetBonusTable is static cloneable and holds
	an array of Effect entries, one set bonus each.
*/
public final class SetBonusTable {

	public static Effect[] entries;

	public SetBonusTable() {
	}
	static {
		// Must match case 24 in Static's dispatch switches.
		Static.regClass(24);
		// Resets the statics once, when the class is loaded.
		cinitclone();
	}
	/**
	 * Reads /option/set.txt, one "@set=" record per line; entries[i] is the bonus of the set
	 * whose pieces have item index i (kind 1..7 as in ItemTable.describe, value a percent).
	 */
	public static void loadSets() {
		String[] records = ConfigLoader.records("/option/set.txt", "@set=");
		// Record order is the item index: the i-th record in the file belongs to item index i.
		entries = new Effect[records.length];
		for (int i = 0; i < records.length; i++) {
			String rec = records[i];
			entries[i] = new Effect();
			entries[i].kind = ConfigLoader.intField(rec, "@kind=");
			entries[i].value = ConfigLoader.intField(rec, "@value=");
		}
	}
	public static void cinitclone() {
	}

	/**
	 * After this, entries stays null until something assigns it again.
	 */
	public static void clears() {
		entries = null;
	}
}
