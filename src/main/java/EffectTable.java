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

	/**
	 * Reads /option/npc.txt, one "@npc=" record per line; kind is the NPC's sheet, an index into
	 * ImageCache.manPaths (0 is the player's).
	 */
	public static void loadNpcs()
	{
		String[] records = ConfigLoader.records( "/option/npc.txt", "@npc=" );
		effects = new Effect[ records.length ];
		for ( int i = 0; i < records.length; i++ )
		{
			String rec = records[ i ];
			effects[ i ] = new Effect();
			effects[ i ].kind = ConfigLoader.intField( rec, "@ani=" );
			effects[ i ].value = ConfigLoader.intField( rec, "@value=" );
		}
	}

	public static void cinitclone()
	{}

	public static void clears()
	{
		effects = null;
	}

}
