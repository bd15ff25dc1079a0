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
	 * ImageCache.type1Paths (0 is the player's).
	 */
	public static void loadNpcs()
	{
		String src = GameState2.screen.readResource( "/option/npc.txt" );
		int n = ConfigLoader.readCount( src );
		int end = src.indexOf( "\r\n", src.indexOf( "@count=", 0 ) );
		effects = new Effect[ n ];
		for ( int i = 0; i < n; i++ )
		{
			int begin = src.indexOf( "@npc=", end );
			end = src.indexOf( "\r\n", begin );
			String rec = src.substring( begin, end );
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
