import javax.microedition.lcdui.Image;

/**
 * One tile set of a map: its type id, the image path, and the image, which is loaded on first use.
 */
public final class TileSet {
   int typeId;
   String name;
   /**
    * Null until loaded, so code that draws a set must check it first.
    */
   Image image;
}
