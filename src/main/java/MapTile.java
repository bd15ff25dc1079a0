/**
 * A map object built from one row of owner.mapData.tileTable. Column 1 becomes the byte passed to
 * PathWalker, and columns 0 and 3 to 6 fill type, variant, linkIndex, extraA and extraB. Types 3
 * and 5 are not solid, and each tile starts untriggered.
 */
public final class MapTile extends PathWalker {
   int[] conditionIds = null;
   boolean solid = true;
   int type = 0;
   int variant = 0;
   int linkIndex = -1;
   int extraA = 0;
   int extraB = 0;
   boolean untriggered = false;
   int scriptId = 0;

   public MapTile(GameWorld owner, int id, int scriptId, int tileIndex, int x, int y) {
      // x / 4 << 2 truncates toward zero to a multiple of 4, e.g. 13 gives 12; homeX and homeY
      // below give the same values.
      super(owner, (byte)owner.mapData.tileTable[tileIndex][1], id, x / 4 << 2, y / 4 << 2, 3, -1);
      this.type = owner.mapData.tileTable[tileIndex][0];
      this.scriptId = scriptId;
      this.variant = owner.mapData.tileTable[tileIndex][3];
      this.linkIndex = owner.mapData.tileTable[tileIndex][4];
      this.extraA = owner.mapData.tileTable[tileIndex][5];
      this.extraB = owner.mapData.tileTable[tileIndex][6];
      if(this.type == 3 || this.type == 5) {
         this.solid = false;
      }

      this.untriggered = true;
      // snap the home position to the 4-pixel grid
      this.homeX = x - x % 4;
      this.homeY = y - y % 4;
   }
}
