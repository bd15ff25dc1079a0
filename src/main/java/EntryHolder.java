/*
	EntryHolder is static cloneable and holds
	an array of Effect entries.
*/
public final class EntryHolder {

	public static Effect[] entries;

	public EntryHolder() {
	}
	static {
		// Must match case 24 in Static's dispatch switches.
		Static.regClass(24);
		cinitclone();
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
