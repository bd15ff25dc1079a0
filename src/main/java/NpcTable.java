public final class NpcTable {

	/**
	 * Filled by loadNpcs and cleared by clears.
	 */
	static Effect[]	npcs;

	static
	{
		// Registers the class under id 16 when it is loaded.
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
		// Record order is the NPC index: npcs[i] comes from the i-th record in the file.
		npcs = new Effect[ records.length ];
		for ( int i = 0; i < records.length; i++ )
		{
			String rec = records[ i ];
			npcs[ i ] = new Effect();
			npcs[ i ].kind = ConfigLoader.intField( rec, "@ani=" );
			npcs[ i ].value = ConfigLoader.intField( rec, "@value=" );
		}
	}

	public static void cinitclone()
	{}

	public static void clears()
	{
		npcs = null;
	}

}
