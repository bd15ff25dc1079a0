import javax.microedition.lcdui.Image;

/**
 * One item group of ItemTable.groups: its entries and its icon sheet.
 */
public final class ItemGroup {
    public ItemDef[] defs;
    /** Icon sheet, loaded on first draw from imagePath. */
    public Image image;
    /**
     * Source path for image, which is loaded from it on first draw.
     */
    public String imagePath;
    /** 0 equipment (no stacking), 1 stackable, 2 quest item (not sellable), 3. */
    public int kind;
    public String name;
}
