/*
	The organ type table that MapTile reads: one row per organ type,
	{type, sheet, -, variant, link, extraA, extraB}.
*/
public final class MapData {
	int[][] tileTable;

	/**
	 * Reads /option/organ.txt, one "@organ=" record per line. type is the ActorLogic behaviour
	 * (1 breakable, 2 pushable, 3 plate, 4 door, 5 trap, 8 gate; 3 and 5 do not block), sheet
	 * an index into ImageCache.organPaths, variant, link (the skill id that breaks it, -1 any),
	 * extraA and extraB as MapTile keeps them.
	 */
	final void loadTileTable() {
		String[] records = ConfigLoader.records("/option/organ.txt", "@organ=");
		// Seven columns per record; a file with no records gives an empty table.
		tileTable = new int[records.length][7];
		for (int i = 0; i < records.length; i++) {
			String rec = records[i];
			tileTable[i][0] = ConfigLoader.intField(rec, "@type=");
			tileTable[i][1] = ConfigLoader.intField(rec, "@ani=");
			// Column 2 is never written, so it stays 0 in every row.
			tileTable[i][3] = ConfigLoader.intField(rec, "@variant=");
			tileTable[i][4] = ConfigLoader.intField(rec, "@link=");
			tileTable[i][5] = ConfigLoader.intField(rec, "@extraA=");
			tileTable[i][6] = ConfigLoader.intField(rec, "@extraB=");
		}
	}
}
