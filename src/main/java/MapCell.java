/**
 * One cell definition of a map: the region of a tile set image it draws and its two transform flags.
 */
public final class MapCell {
   int id;
   int tileSetId;
   int x;
   int y;
   /**
    * Width and height of the region drawn from the tile set image.
    */
   int regionW;
   int regionH;
   int flipH;
   int flipV;
}
