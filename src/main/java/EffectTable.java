public final class EffectTable {

	/**
	 * Cleared only by clears; nothing here fills it.
	 */
	static Effect[]	effects;

	static
	{
		Static.regClass( 16 );
		cinitclone();
	}

	public static void cinitclone()
	{}

	public static void clears()
	{
		effects = null;
	}

}
