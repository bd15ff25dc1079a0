/*
 * Loads a tile map from a binary resource into tile sets, cells (regions of a tile set image) and
 * layers of cell ids indexed [layer][column][row], plus optional portals shifted by a per-key
 * offset table. drawLayers and drawTopLayer paint one map cell, drawing the last layer apart from
 * the others, and drawCell turns an id into an image region, loading tile set images on first use.
 * loadMapOptions fills static tables that getMapValue uses to turn a cell id into a value that
 * ActorLogic.canMove treats as blocking when non-zero. Tile size is static and shared by every
 * map: cinitclone sets it to 16, readMap overwrites it from the file, and clears zeroes it.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class TileMap
{
    private static String[] mapNames;
    private static int[][] mapTileIds;

    private int pixelWidth;
    public int pixelHeight;
    public static int tileWidth;
    public static int tileHeight;
    public int columns;
    public int rows;
    private TileSet[] tileSets;
    private MapCell[] cells;
    public Portal[] portals;
    public short[][][] layers;
    
    static {
    	Static.regClass(7);
        cinitclone();
    }
    
    // Value table entry for a cell's tile: 1 for negative ids, 0 when no table matches the tile set
    final int getMapValue(int cellId) {
        if (cellId < 0) {
            return 1;
        }
        if (cellId == 0) {
            return 0;
        }
        if (mapNames == null) {
            return 0;
        }
        MapCell mapCell = findCell(cellId);
        TileSet aTileSet = findTileSet(mapCell.tileSetId);
            
        int typeIndex = -1;
        for (int i=0; i<TileMap.mapNames.length; i++)
        {
            // A table applies when either name contains the other; the first match wins.
            if (aTileSet.name.indexOf(TileMap.mapNames[i]) != -1 || TileMap.mapNames[i].indexOf(aTileSet.name) != -1)
            {
                typeIndex = i;
                break;
            }
        }
        if (typeIndex == -1) return 0;
        
        int[] tIds = TileMap.mapTileIds[typeIndex];
        
        if(aTileSet.image == null)
		{
			aTileSet.image = GfxUtil.loadImage(aTileSet.image, aTileSet.name);
		}

        // The table is read row by row across the tile set image. A 128-pixel-wide image with
        // 16-pixel tiles has 8 per row, so a cell at x 32, y 48 is column 2, row 3, and index 26.
        int tilesPerRow = aTileSet.image.getWidth() / TileMap.tileWidth;
        aTileSet.image.getHeight();
        int col;
        col = mapCell.x / TileMap.tileWidth;
        int row  = mapCell.y / TileMap.tileHeight;
        
        return tIds[tilesPerRow * row + col]; 
    }
    
    static void loadMapOptions(final MainScreen mainScreen) {
    	String msg = mainScreen.readResource("/option/mapValue.txt");
    	if (msg == null || msg.equals("")) {
            return;
        } else {
        	int startPos = msg.indexOf("@count",0);
            startPos = msg.indexOf("=", startPos);
            int endPos = msg.indexOf("\r\n", startPos);
            String s = msg.substring(startPos + 1, endPos);
            
            int count = Integer.parseInt(s);
            TileMap.mapNames = new String[count];
            TileMap.mapTileIds = new int[count][];
            for (int i=0; i<count; i++) {
            	
            	startPos = msg.indexOf("@mapName=", endPos);
            	startPos = msg.indexOf("=", startPos);
                endPos = msg.indexOf("\r\n", startPos);
                s = msg.substring(startPos + 1,endPos);
                TileMap.mapNames[i] = s;
                
                startPos = msg.indexOf("@mapTileCount=", startPos);
            	startPos = msg.indexOf("=", startPos);
                endPos = msg.indexOf("\r\n", startPos);
                s = msg.substring(startPos + 1,endPos);

                int sizeTile = Integer.parseInt(s);
                TileMap.mapTileIds[i] = new int[sizeTile];
                
                startPos = msg.indexOf("@detail=", startPos);
            	startPos = msg.indexOf("=", startPos);
                endPos = msg.indexOf("\r\n", startPos);
                s = msg.substring(startPos + 1,endPos);

                int endxPos = 0;
                int startxPos = 0;
                
                // entries are comma separated, each value follows a ':'
                for(int j=0; j<sizeTile; j++) {
                	// The last entry has no trailing comma, so a missing comma means it runs to
                	// the end. In "0:1,1:0" the values are 1 and 0; the text before each ':' is
                	// not used.
                	endxPos = s.indexOf(",", startxPos);
                	if(endxPos == -1) {
                		endxPos = s.length();
                	}
                	String tmp = s.substring(startxPos, endxPos);
                	startxPos = endxPos + 1;
                	
                	int startValuePos = tmp.indexOf(":", 0);
                	TileMap.mapTileIds[i][j] = Integer.parseInt(tmp.substring(startValuePos + 1, tmp.length()));
                }
            }
        }
    }
    
    private TileSet findTileSet(final int typeId) {
        for (int i = 0; i < tileSets.length; i++) {
            if ((tileSets[i]).typeId == typeId) {
                return tileSets[i];
            }
        }
        return null;
    }
    
    private MapCell findCell(final int id) {
        if (cells != null) {
            for (int i = 0; i < cells.length; i++) {
                if (cells[i].id == id) return cells[i];
            }
        }
        return null;
    }
    
    public final void drawLayers(final Graphics g, final int vx, final int vy, final int col, final int row) {
        // Only the upper bounds are checked, so callers must not pass negative columns or rows.
        if (col >= columns || row >= rows) {
            return;
        }
        for (int i = 0; i < layers.length-1; i++) {
            // An empty ground cell is painted black, and the previous color is then restored for
            // later drawing.
            if (i == 0 && layers[0][col][row] == 0) {
                final int oldColor = g.getColor();
                g.setColor(0, 0, 0);
                g.fillRect(vx, vy, TileMap.tileWidth, TileMap.tileHeight);
                g.setColor(oldColor);
            }
            drawCell(g, vx, vy, layers[i][col][row]);
        }
    }
    
    public final void drawTopLayer(final Graphics g, final int vx, final int vy, final int col, final int row) {
        if (col >= columns || row >= rows) {
            return;
        }
        // Only the last layer is drawn here, the one drawLayers leaves out.
        drawCell(g, vx, vy, layers[layers.length - 1][col][row]);
    }
    
    private void drawCell(final Graphics g, final int x, final int y, final int tileId) {
        // Ids of zero or below draw nothing.
        if (tileId <= 0) return;
        final MapCell cell = findCell(tileId);
        final TileSet set = findTileSet(cell.tileSetId);
        final byte transform = GfxUtil.packBits(cell.flipH, cell.flipV);
        if (set.image == null) {
            set.image = GfxUtil.loadImage(set.image, set.name);
        }
        // A tile set whose image still fails to load is skipped.
        if (set.image == null) return;
        GfxUtil.drawImageRegion(g, set.image, cell.x, cell.y, cell.regionW, cell.regionH, transform, x, y, 0);
    }
    
    public final void loadMap(final String path) {
        readMap(path);
    }
    
    /**
     * Returns {dx, dy} from the first row whose key matches, or {0, 0} when none does.
     */
    private static int[] findOffset(final int key, final int[][] table) {
        final int[] offset = { 0, 0 };
        int i = 0;
        while (true) {
            while (i < table.length) {
                if (table[i][0] == key) {
                    offset[0] = table[i][1];
                    offset[1] = table[i][2];
                }
                else {
                    ++i;
                    continue;
                }
                return offset;
            }
            return offset;
        }
    }
    
    /**
     * The file holds, in order: ints pixelWidth, pixelHeight, tileWidth and tileHeight; a byte
     * count of tile sets, each a byte id and a UTF name; an int count of cells, each four shorts
     * and four bytes; a portal flag byte; and then the layers. Any exception is printed and the
     * load stops there, leaving the fields read so far.
     */
    private boolean readMap(final String s) {
        try {
            final InputStream resourceAsStream = this.getClass().getResourceAsStream(s);
            
            DataInputStream dis = new DataInputStream(resourceAsStream);
            
            pixelWidth = dis.readInt();
            pixelHeight = dis.readInt();
            TileMap.tileWidth = dis.readInt();
            TileMap.tileHeight = dis.readInt();
            // E.g. 320 pixels with 16-pixel tiles gives 20 columns; any remainder pixels are
            // dropped.
            columns = pixelWidth/tileWidth;
            rows = pixelHeight/tileHeight;
            
            int i = dis.readByte();
            tileSets = new TileSet[i];
            for (int k = 0; k < i; k++) {
                final short typeId = dis.readByte();
                final String name = dis.readUTF();
                final TileSet tileSet = new TileSet();
                tileSet.typeId = typeId;
                tileSet.name = name;
                tileSets[k] = tileSet;
            }
            
            cells = new MapCell[dis.readInt()];
            for (int l = 0; l < cells.length; l++) {
                final short id = dis.readShort();
                final short tileSetId = dis.readShort();
                final short x = dis.readShort();
                final short y = dis.readShort();
                final byte regionW = dis.readByte();
                final byte regionH = dis.readByte();
                final byte flipH = dis.readByte();
                final byte flipV = dis.readByte();
                final MapCell cell = new MapCell();
                cell.id = id;
                cell.tileSetId = tileSetId;
                cell.x = x;
                cell.y = y;
                cell.regionW = regionW;
                cell.regionH = regionH;
                cell.flipH = flipH;
                cell.flipV = flipV;
                cells[l] = cell;
            }
            
            // Only a flag of 1 reads an offset table of {key, dx, dy} shorts and then the portals;
            // any other value gives an empty portal array.
            final byte hasPortals = dis.readByte();

            if (hasPortals == 1)
            {
                final int offsetCount = dis.readInt();
                int[][] offsetTable = new int[offsetCount][];
                for(int j = 0 ; j < offsetTable.length ; j++)
                {
                    offsetTable[j] = new int[3];
                    offsetTable[j][0] = dis.readShort();
                    offsetTable[j][1] = dis.readShort();
                    offsetTable[j][2] = dis.readShort();
                }
                
                final int portalCount = dis.readInt();
                portals = new Portal[portalCount];
                int p;
                for (p = 0; p < portalCount; p++) {
                    portals[p] = new Portal();
                    portals[p].x = dis.readShort();
                    portals[p].y = dis.readShort();
                    portals[p].key = dis.readShort();
                    
                    // The offset is looked up with the key as stored in the file, and the key is
                    // lowered by one afterwards.
                    int[] offsets = TileMap.findOffset(portals[p].key, offsetTable);
                    portals[p].x += offsets[0];
                    portals[p].y += offsets[1];
                    portals[p].key--;
                }
            }
            else
            {
                portals = new Portal[0];
            }

            final int layerCount = dis.readInt();
            // Layer data is stored column by column: for each layer, all rows of column 0, then
            // column 1, and so on.
            layers = new short[layerCount][columns][rows];
            int m = 0;
            while (m < layerCount) {
                int k2 = 0;
                while (true) {
                    while (k2 < columns) {
                        int j2 = 0;
                        while (j2 < rows) {
                            layers[m][k2][j2] = dis.readShort();
                            ++j2;
                        }
                        ++k2;
                    }
                    ++m;
                    break;
                }
            }
            dis.close();
        }
        catch (Exception ex) {
            System.out.println(ex.toString());
        }
        System.gc();
        return true;
    }

    /**
     * Restores the 16-pixel tile size and clears the value tables, so getMapValue returns 0 for
     * positive ids until loadMapOptions runs again.
     */
    public static void cinitclone() {
        mapNames = null;
        mapTileIds = null;
        tileWidth = 16;
        tileHeight = 16;
    }

    /**
     * Tile size stays zero until readMap or cinitclone sets it, and getMapValue divides by it.
     */
    public static void clears() {
        mapNames = null;
        mapTileIds = null;
        tileWidth = 0;
        tileHeight = 0;
    }
}
