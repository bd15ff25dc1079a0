/*
	The organ type table that MapTile reads: one row per organ type,
	{type, sheet, -, variant, link, extraA, extraB}.
*/
public final class MapData {
	int[][] tileTable;
}
