/*
 * Runs an in-game shop overlay on a 168x208 panel centered on the screen, used both to buy from a
 * vendor's stock and to sell from the player's inventory. The constructor calls loadMedia, which
 * loads the art, sets MainScreen.sleeping and fills items from ItemTable through buildItemList or
 * from a copy of the player's inventory. handleKey reads MainScreen.heldKeys, moves cursor and
 * steps menuMode through changeMode. paint draws the grid, price and description, the box for the
 * current mode, and any queued message. When menuMode lands on -1, changeMode drops the list and
 * images and calls GameWorld.closeMenu.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * menuMode is shared by paint and handleKey. 1 is the item grid. 0 is a step back that either
 * closes the shop or, when selling, toggles between buying and selling. In the selling path 2 is
 * the option list and 3 the sell quantity box; in the vendor path 2 is the buy quantity box. -1 is
 * closed.
 */
public final class ShopMenu {
    /**
     * Setting this directly skips changeMode's setup, so most transitions go through changeMode;
     * the few direct writes in handleKey are followed by a changeMode call or a reload.
     */
    private int menuMode;

    /**
     * -1 while selling from the player's inventory; any other value indexes both
     * ItemTable.shopGroups and ItemTable.shopGoods.
     */
    private int vendorIndex;

    /**
     * The vendor given to the constructor, kept so toggling back from selling in mode 0 can
     * restore the vendor's stock after vendorIndex was set to -1.
     */
    private int defVendorIndex;

    /**
     * Panel origin, centered in loadMedia. A 240-pixel-wide screen gives (240 - 168) / 2 = 36;
     * every offset in paint is relative to artX and artY.
     */
    private int artX = 0;

    private int artY = 0;

    /**
     * Width and height of the panel, used both for centering and for placing the right and bottom
     * edge pieces in paint.
     */
    private int panelWidth = 168;

    private int panelHeight = 208;

    private Image uiynImage = null;

    private Image uibgImage = null;

    private Image optionImage = null;

    private Image optionBImage = null;

    private Image optionBkImage = null;

    private Image optionBk1Image = null;

    private Image normalNumImage = null;

    private Image itemRImage = null;

    private Image itemMImage = null;

    private Image itemIImage = null;

    /**
     * Animation drawn beside the gold count; paint advances its frame once every two screen
     * frames.
     */
    private AnimationData itemYbAnim = null;

    /**
     * Holds ItemDef entries when built by buildItemList and ItemStack entries when copied from the
     * inventory. paint accepts both, but sellValue and the selling code cast to ItemStack, so they
     * rely on the inventory list.
     */
    private Vector items = null;

    /**
     * Definition under the highlighted cell, set again on every paint. The buy code in handleKey
     * reads it, so it reflects the selection as of the last paint.
     */
    private ItemDef viewItem = null;

    /**
     * Pixel offset of the scrolling description; paint raises it by one per frame and wraps it
     * back to 0.
     */
    private int descriptionScroll = 0;

    /**
     * Index of the first visible cell. Every assignment makes it 0 or a multiple of 6, so the grid
     * always starts at a row boundary.
     */
    private int scrollPos = 0;

    /**
     * Meaning depends on the mode: grid index in mode 1, option row in the option list, quantity
     * in the quantity boxes, category in mode 0.
     */
    private int cursor;

    /**
     * Value of cursor saved while in mode 0; changeMode copies it back into cursor when entering
     * mode 0.
     */
    private int categoryIndex;

    /**
     * Index into items of the highlighted cell. It mirrors cursor in mode 1 and stays fixed while
     * the dialogs reuse cursor for other values.
     */
    private int selectedIndex;

    /**
     * Count chosen in a quantity box; the post-key switch in handleKey copies it from cursor.
     */
    private int quantity = 0;

    /**
     * Labels of the selling option list built in changeMode; the last entry is always the return
     * option.
     */
    private String[] select;

    /**
     * Label confirmed in the option list. The mode 3 confirm reads it to decide whether a sale
     * happens.
     */
    private String selectedOption = null;

    private GameWorld owner;

    /**
     * While true, handleKey accepts only the dismiss keys and paint overlays the first queued
     * message.
     */
    private boolean showingMessage;

    /**
     * Each element is a String[] of lines already wrapped by addMessage.
     */
    private Vector messageQueue = new Vector();

    // 0 = vendor stock, 1 = own inventory (selling)
    private int type = 0;

    /**
     * Loads the panel art, centers the panel, puts the main screen to sleep and fills items.
     * handleKey calls it again on each buy/sell toggle, passing the current image fields back into
     * GfxUtil.loadImage and creating a new AnimationData each time.
     */
    private void loadMedia(int vendor) {
        uiynImage = GfxUtil.loadImage(uiynImage, "/ui/uiyn.png");
        uibgImage = GfxUtil.loadImage(uibgImage, "/ui/uibg.png");
        optionImage = GfxUtil.loadImage(optionImage, "/ui/option.png");
        optionBImage = GfxUtil.loadImage(optionBImage, "/ui/option_b.png");
        optionBkImage = GfxUtil.loadImage(optionBkImage, "/ui/optionbk.png");
        optionBk1Image = GfxUtil.loadImage(optionBk1Image, "/ui/optionbk1.png");
        normalNumImage = GfxUtil.loadImage(normalNumImage, "/ui/normalNum.png");
        itemRImage = GfxUtil.loadImage(itemRImage, "/ui/itemR.png");
        itemMImage = GfxUtil.loadImage(itemMImage, "/ui/itemM.png");
        itemIImage = GfxUtil.loadImage(itemIImage, "/ui/itemI.png");
        itemYbAnim = new AnimationData("/ui/itemyb.ani");
        // Centering uses the fixed panel size, so on a screen smaller than 168x208 artX or artY
        // goes negative and the panel is cut off at the edge.
        artX = (GameWorld.screen.screenWidth - panelWidth) / 2;
        artY = (GameWorld.screen.screenHeight - panelHeight) / 2;
        // Cleared again only in changeMode's mode -1 teardown, so the main screen stays asleep for
        // the whole life of the shop.
        MainScreen.sleeping = true;

        // vendorIndex -1 means selling from the player's own inventory. It is sorted first, so the
        // grid shows a copy in sorted order. Any other value indexes ItemTable.shopGroups to get that
        // vendor's stock.
        if (vendor == -1) {
            // Sorting happens before the copy, so the grid shows the sorted order and later
            // refreshes through copyInventory keep it.
            owner.player.sortInventory();
            items = owner.player.copyInventory();
        } else {
            items = buildItemList(ItemTable.shopGroups[vendor], vendor);
        }
    }

    /**
     * Collects the items of every group listed in keys, keeping only those whose id appears in
     * shopGoods[vendor]. Order follows keys, then the group's item order. The scan is linear per item,
     * and duplicates in keys would add items twice.
     */
    private static Vector buildItemList(int[] keys, int vendor) {
        // Starts with room for 5 entries and grows 5 at a time.
        Vector list = new Vector(5, 5);
        for (int i = 0; i < keys.length; i++) {
            // Walks each group's defs in order, so the grid order is group order from keys, then
            // def order inside each group.
            for (int j = 0; j < ItemTable.groups[keys[i]].defs.length; j++) {
                boolean stocked = false;
                // Linear search of the vendor's goods list for this def's id; the loop stops at
                // the first match.
                for (int k = 0; k < ItemTable.shopGoods[vendor].length; k++) {
                    if (ItemTable.shopGoods[vendor][k] == ItemTable.groups[keys[i]].defs[j].id) {
                        stocked = true;
                        break;
                    }
                }
                if (stocked)
                    list.addElement(ItemTable.groups[keys[i]].defs[j]);
            }
        }
        return list;
    }

    /**
     * Draws str as 7x7 cells, one per character, placed 7 px apart: "12" puts cell 1 at x and cell
     * 2 at x+7. '/' uses cell 10 and digits use their value, shifted by 10 for type 4. Only types
     * 0 and 5 draw anything. Any other character reaches Integer.parseInt, which throws
     * NumberFormatException, so str must hold only digits and '/'.
     */
    private void drawNumber(Graphics g, int x, int y, String str, int type) {
        int len = str.length();
        int cell;
        for (int i = 0; i < len; i++) {
            if (str.substring(i, i + 1).equals("/")) {
                cell = 10;
            } else {
                if (type == 4) {
                    cell = Integer.parseInt(str.substring(i, i + 1)) + 10;
                } else {
                    cell = Integer.parseInt(str.substring(i, i + 1));
                }
            }
            switch (type) {
                case 0:
                    GfxUtil.drawGridCell(g, normalNumImage, x + i * 7, y, 7, 7, cell);
                    break;
                case 5:
                    GfxUtil.drawGridCell(g, itemMImage, x + i * 7, y, 7, 7, cell);
                    break;
            }
        }
    }

    /**
     * When reset is true the new mode is entered fresh and its cursor state is reset. When it is
     * false the mode is returned to with its selection kept. Reaching -1 by either path tears the
     * menu down.
     */
    private void changeMode(int mode, boolean reset) {
        // The mode is stored first so the branches below, and the teardown check at the end, see
        // the new value.
        menuMode = mode;
        if (reset) {
            // A fresh grid starts at the first item with no scroll.
            if (menuMode == 1) {
                scrollPos = 0;
                cursor = 0;
            } else if (menuMode == 0) {
                selectedIndex = 0;
                cursor = categoryIndex;
                scrollPos = 0;
                menuMode = -1;
            } else if (menuMode == 2) {
                cursor = 1;
                quantity = 1;
            }
        } else {
            // The option list is dropped on every non-reset change and rebuilt only by the mode 2
            // branch.
            select = null;
            if (menuMode == 1) {
                // With nothing left to show, the grid steps back to mode 0.
                if (items.size() == 0)
                    menuMode -= 1;
                cursor = selectedIndex;
                // Scrolls back so the row holding the cursor is the first shown. cursor / 6 * 6
                // rounds down to the row start: 14 gives 12.
                if (cursor - scrollPos < 0)
                    scrollPos = cursor / 6 * 6;
            } else if (menuMode == 0) {
                selectedIndex = 0;
                cursor = categoryIndex;
                scrollPos = 0;
                // A vendor with only one group has no category to choose in mode 0, so returning
                // there drops to -1 and closes the shop.
                if (vendorIndex >= 0 && ItemTable.shopGroups[vendorIndex].length == 1)
                    menuMode--;
            } else if (menuMode == 2) {
                // Casts the selected entry to ItemStack, so this branch needs the inventory list.
                ItemStack key = (ItemStack) items.elementAt(selectedIndex);
                select = null;
                int type = ItemTable.groups[key.group].kind;
                {
                    // Two entries: the sell label first, then the return label written after the
                    // block.
                    select = new String[2];
                    select[0] = "b\u00e1n";
                }
                select[select.length - 1] = "Quay tr\u1edf l\u1ea1i";
                // The option cursor starts on the sell label, and quantity is cleared until the
                // sell quantity box sets it.
                cursor = 0;
                quantity = 0;
            } else if (menuMode == 3) {
                items.elementAt(selectedIndex);
            } else if (menuMode == 4) {
                ItemStack key = (ItemStack) items.elementAt(selectedIndex);
                String it_n;
                if (quantity == 1)
                    it_n = ItemTable.resolveEntry(key).name + "t\u1ed5ng s\u1ed1" + sellValue(selectedIndex) + "Ti\u1ec1n xu \u0111\u1ec3 x\u00e1c \u0111\u1ecbnh?";
                else
                    it_n = ItemTable.resolveEntry(key).name + " *" + quantity + "/\u4e2a " + "t\u1ed5ng s\u1ed1" + sellValue(selectedIndex) + "Ti\u1ec1n xu \u0111\u1ec3 x\u00e1c \u0111\u1ecbnh?";
            }
        }
        // Mode -1 closes the shop. It drops the list and every image, resumes the main screen that
        // loadMedia put to sleep, and restores the game. Any mode change that lands on -1 ends
        // here.
        if (menuMode == -1) {
            // Teardown runs for both reset and non-reset paths, since it checks menuMode after the
            // branches.
            ItemTable.clearImageCache();
            items = null;
            uiynImage = null;
            uibgImage = null;
            optionImage = null;
            optionBkImage = null;
            itemRImage = null;
            itemMImage = null;
            normalNumImage = null;
            itemIImage = null;
            itemYbAnim = null;
            optionBImage = null;
            optionBk1Image = null;
            MainScreen.sleeping = false;
            SharedState.slot = 0;
            GameWorld.closeMenu();
        }
    }

    /**
     * Draws the world through owner first, then the panel frame, the tab row, the 6x3 item grid,
     * scroll thumb, price and description, gold and the box for the current mode. The message
     * overlay is drawn last so it sits above everything else.
     */
    public final void paint(Graphics graphics) {
        owner.drawBackground(graphics);
        owner.drawForeground(graphics);
        int highlightX = 0;
        int highlightY = 0;
        GfxUtil.drawImageRegion(graphics, uibgImage, 0, 0, 84, 46, 0, artX, artY, 0);
        GfxUtil.drawImageRegion(graphics, uibgImage, 0, 0, 84, 46, 2, artX + panelWidth - 84, artY, 0);
        // Four 32-px side strips (yi << 5 is yi * 32) fill the edges from artY+46 down to
        // artY+174, between the top and bottom corner pieces.
        for (int yi = 0; yi < 4; yi++) {
            GfxUtil.drawImageRegion(graphics, uibgImage, 86, 1, 9, 32, 0, artX + 5, artY + 46 + (yi << 5), 0);
            GfxUtil.drawImageRegion(graphics, uibgImage, 86, 1, 9, 32, 2, artX + panelWidth - 9 - 5, artY + 46 + (yi << 5), 0);
        }
        GfxUtil.drawImageRegion(graphics, uibgImage, 0, 49, 84, 34, 0, artX, artY + panelHeight - 34, 0);
        GfxUtil.drawImageRegion(graphics, uibgImage, 0, 49, 84, 34, 2, artX + panelWidth - 84, artY + panelHeight - 34, 0);
        graphics.setColor(0x3E6F88);
        // Resets the clip to the whole screen so the fills below are not cut by a clip left from
        // an earlier draw.
        graphics.setClip(0, 0, GameWorld.screen.screenWidth, GameWorld.screen.screenHeight);
        graphics.fillRect(artX + 14, artY + 30, 140, 160);
        graphics.setColor(0x519394);
        graphics.fillRect(artX + 24, artY + 66, 120, 110);

        // Corner and edge pieces of optionBkImage frame the tab row: 23 and 24 px corners on the
        // left and right, with five 18-px middle pieces between them.
        GfxUtil.drawImageRegion(graphics, optionBkImage, 0, 0, 23, 22, 0, artX + 16, artY + 31, 0);
        GfxUtil.drawImageRegion(graphics, optionBkImage, 0, 33, 23, 14, 0, artX + 16, artY + 31 + 29 - 14, 0);
        GfxUtil.drawImageRegion(graphics, optionBkImage, 49, 0, 24, 22, 0, artX + 14 + 140 - 1 - 24, artY + 31, 0);
        GfxUtil.drawImageRegion(graphics, optionBkImage, 49, 33, 24, 14, 0, artX + 14 + 140 - 1 - 24, artY + 31 + 29 - 14, 0);
        for (int xi = 0; xi < 5; xi++) {
            GfxUtil.drawImageRegion(graphics, optionBkImage, 25, 0, 18, 22, 0, artX + 16 + 23 + (xi * 18), artY + 31, 0);
            GfxUtil.drawImageRegion(graphics, optionBkImage, 25, 33, 18, 14, 0, artX + 16 + 23 + (xi * 18), artY + 31 + 29 - 14, 0);
        }

        graphics.drawImage(optionImage, artX + 16 + 4, artY + 32, 0);
        // Only the fifth 26-px slot (xi 4, offset 104) is redrawn from optionBImage on top of
        // optionImage.
        for (int xi = 0; xi < 5; xi++) {
            if (xi == 4) {
                GfxUtil.drawImageRegion(graphics, optionBImage, xi * 26, 0, 26, 23, 0, artX + 16 + 4 + (xi * 26), artY + 32, 0);
            }
        }

        int leftArrowX = artX + 9;
        int rightArrowX = artX + 9 + 137;
        // arrows pulse outwards while the menu is closing
        if (GameWorld.screen.frameCounter % 4 >= 2 && menuMode == -1) {
            leftArrowX--;
            rightArrowX++;
        }
        GfxUtil.drawImageRegion(graphics, uiynImage, 26, 0, 13, 13, 0, leftArrowX, artY + 40, 0);
        GfxUtil.drawImageRegion(graphics, uiynImage, 26, 0, 13, 13, 2, rightArrowX, artY + 40, 0);
        // Same frame pattern as the tab row, but taller: corners at artY+63 and artY+162 with five
        // 16-px side strips between them.
        GfxUtil.drawImageRegion(graphics, optionBkImage, 0, 0, 23, 22, 0, artX + 16, artY + 63, 0);
        GfxUtil.drawImageRegion(graphics, optionBkImage, 0, 24, 23, 23, 0, artX + 16, artY + 185 - 23, 0);
        GfxUtil.drawImageRegion(graphics, optionBkImage, 49, 0, 24, 22, 0, artX + 14 + 140 - 2 - 24, artY + 63, 0);
        GfxUtil.drawImageRegion(graphics, optionBkImage, 49, 24, 24, 23, 0, artX + 14 + 140 - 2 - 24, artY + 185 - 23, 0);
        for (int xi = 0; xi < 5; xi++) {
            GfxUtil.drawImageRegion(graphics, optionBkImage, 25, 0, 18, 22, 0, artX + 16 + 23 + (xi * 18), artY + 63, 0);
            GfxUtil.drawImageRegion(graphics, optionBkImage, 25, 24, 18, 23, 0, artX + 16 + 23 + (xi * 18), artY + 185 - 23, 0);
        }
        for (int yi = 0; yi < 5; yi++) {
            GfxUtil.drawImageRegion(graphics, optionBkImage, 0, 6, 23, 16, 0, artX + 16, artY + 63 + 22 + (yi * 16), 0);
            GfxUtil.drawImageRegion(graphics, optionBkImage, 74, 0, 23, 16, 0, artX + 14 + 140 - 2 - 23, artY + 63 + 22 + (yi * 16), 0);
        }
        GfxUtil.drawImageRegion(graphics, uiynImage, 0, 0, 13, 13, 0, artX + 7, artY + panelHeight - 24, 0);
        GfxUtil.drawImageRegion(graphics, uiynImage, 13, 0, 13, 13, 0, artX + panelWidth - 20, artY + panelHeight - 24, 0);

        // The grid, description and dialogs read items, which teardown sets to null, so they are
        // drawn only while menuMode is not -1.
        if (menuMode != -1) {
            GfxUtil.drawImageRegion(graphics, optionBk1Image, 0, 0, 23, 22, 0, artX + 20, artY + 66, 0);
            GfxUtil.drawImageRegion(graphics, optionBk1Image, 0, 24, 23, 23, 0, artX + 20, artY + 126 - 23, 0);
            GfxUtil.drawImageRegion(graphics, optionBk1Image, 49, 0, 24, 22, 0, artX + 148 - 24, artY + 66, 0);
            GfxUtil.drawImageRegion(graphics, optionBk1Image, 49, 24, 24, 23, 0, artX + 148 - 24, artY + 126 - 23, 0);
            GfxUtil.drawImageRegion(graphics, optionBk1Image, 0, 2, 23, 20, 0, artX + 20, artY + 66 + 22, 0);
            GfxUtil.drawImageRegion(graphics, optionBk1Image, 74, 0, 23, 22, 0, artX + 148 - 23, artY + 66 + 22, 0);

            for (int xi = 0; xi < 4; xi++) {
                GfxUtil.drawImageRegion(graphics, optionBk1Image, 2, 0, 21, 23, 0, artX + 43 + (xi * 21), artY + 66, 0);
                GfxUtil.drawImageRegion(graphics, optionBk1Image, 25, 24, 22, 23, 0, artX + 43 + (xi * 22), artY + 126 - 23, 0);
            }
            graphics.setColor(0x87AAC9);
            graphics.fillRect(artX + 21, artY + 66 + 22, 113, 30);

            GfxUtil.drawImageRegion(graphics, optionBk1Image, 0, 0, 23, 22, 0, artX + 20, artY + 139, 0);
            GfxUtil.drawImageRegion(graphics, optionBk1Image, 0, 24, 23, 23, 0, artX + 20, artY + 180 - 23, 0);
            GfxUtil.drawImageRegion(graphics, optionBk1Image, 49, 0, 24, 22, 0, artX + 148 - 24, artY + 139, 0);
            GfxUtil.drawImageRegion(graphics, optionBk1Image, 49, 24, 24, 23, 0, artX + 148 - 24, artY + 180 - 23, 0);

            for (int xi = 0; xi < 4; xi++) {
                GfxUtil.drawImageRegion(graphics, optionBk1Image, 2, 0, 21, 22, 0, artX + 43 + (xi * 21), artY + 139, 0);
                GfxUtil.drawImageRegion(graphics, optionBk1Image, 25, 24, 22, 23, 0, artX + 43 + (xi * 22), artY + 180 - 23, 0);
            }
            // Cells are 19 px wide and 18 px tall. The highlight box is placed on the visible cell
            // whose index plus scrollPos equals selectedIndex: selectedIndex 14 with scrollPos 6
            // is cell 8, which is xi 2, yi 1.
            for (int xi = 0; xi < 6; xi++) {
                for (int yi = 0; yi < 3; yi++) {
                    if ((xi + yi * 6 + scrollPos == selectedIndex) && (menuMode != 0)) {
                        highlightX = artX + 22 + (xi * 19) - 1;
                        highlightY = artY + 68 + (yi * 18) - 1;
                    }
                    graphics.drawImage(itemIImage, artX + 22 + (xi * 19), artY + 68 + (yi * 18), 0);
                }
            }

            int itemAmount = items.size();
            // Cleared each frame so it stays null when the selected cell is off the visible rows
            // or the list is empty.
            viewItem = null;
            GfxUtil.drawClippedImage(graphics, itemRImage, artX + 138, artY + 69, 1, 6, 4, 26);
            GfxUtil.drawClippedImage(graphics, itemRImage, artX + 138, artY + 69 + 26, 1, 6, 4, 26);
            // Thumb offset on a 52-px track, computed as 52 times rows scrolled divided by total
            // rows plus one. With 30 items and scrollPos 12 this is 52 * 2 / 6 = 17. The +1 keeps
            // the divisor at least 1 for an empty list.
            int barHeight = 52 * (scrollPos / 6) / (items.size() / 6 + 1);
            GfxUtil.drawClippedImage(graphics, itemRImage, artX + 137, artY + 69 + barHeight, 0, 0, 6, 6);
            for (int yi = 0; yi < 3; yi++) {
                for (int xi = 0; xi < 6; xi++) {
                    // Cells past the end of the list are left as empty frames.
                    if (yi * 6 + xi + scrollPos < itemAmount) {
                        Object entry = items.elementAt(yi * 6 + xi + scrollPos);
                        // Vendor lists hold ItemDef directly; inventory lists hold ItemStack,
                        // which is turned into its def.
                        ItemDef def = entry instanceof ItemDef ? (ItemDef) entry : ItemTable.resolveEntry((ItemStack) entry);
                        ItemTable.drawItem(new ItemStack(def.group, def.index), graphics, artX + 23 + (xi * 19), artY + 69 + (yi * 18), false);
                        // viewItem is set in every mode except 0, but the yellow double box is
                        // drawn only in the grid mode.
                        if ((xi + yi * 6 + scrollPos == selectedIndex) && (menuMode != 0)) {
                            viewItem = def;
                            if (menuMode == 1) {
                                graphics.setColor(0xFFFC00);
                                graphics.drawRect(highlightX, highlightY, 19, 19);
                                graphics.drawRect(highlightX + 1, highlightY + 1, 17, 17);
                            }
                        }
                        String name = def.name;
                        name.indexOf("/");
                    }
                }
            }
            // The price and description appear only in the grid mode and only when a cell is
            // selected.
            if (viewItem != null && menuMode == 1) {
                GfxUtil.drawOutlinedTextMode(graphics, "Gi\u00E1:" + viewItem.price, (GameWorld.screen.screenWidth - TextUtil.width("Gi\u00E1:" + viewItem.price)) / 2, artY + 127, 0xFFF044, 0x391909, true);
                String[] subs = GfxUtil.wrapText(ItemTable.describe(ItemTable.newRef(viewItem.group, viewItem.index)), 110, GameWorld.screen);
                int rowHeight = MainScreen.fontHeight + 2;
                // Limits the description to a window from artY+142, 32 px tall, so lines scrolled
                // above or below it are hidden.
                graphics.setClip(artX + 20, artY + 142, 126, 28 + 4);
                for (int i = 0; i < subs.length; i++) {
                    graphics.setColor(0x38A8CA);
                    // Text starts 41 px below artY+126, at the bottom of the window, and moves up
                    // one pixel per frame as descriptionScroll grows.
                    GfxUtil.drawMarkupText(graphics, subs[i], artX + 27, artY + 126 + (i * rowHeight) - descriptionScroll + 15 + 26);
                }
                descriptionScroll++;
                // Restarts once every line has scrolled out above the window. With 3 lines and
                // rowHeight 14 the reset happens when the offset passes 42 + 41 = 83.
                if (descriptionScroll > rowHeight * subs.length + 15 + 26) {
                    descriptionScroll = 0;
                }
                // The clip goes back to the full screen before anything else is drawn.
                graphics.setClip(0, 0, GameWorld.screen.screenWidth, GameWorld.screen.screenHeight);
            }
            // The frame index is frameCounter / 2 modulo the frame count, so each animation frame
            // lasts two screen frames.
            AnimationData.draw(itemYbAnim, graphics, artX + 57, artY + 197, 0, GameWorld.screen.frameCounter / 2 % AnimationData.frameCount(itemYbAnim, 0), false);
            // Gold is drawn with itemMImage (type 5), so it must not be negative or drawNumber
            // would fail on the sign.
            drawNumber(graphics, artX + 66, artY + 188, GameWorld.gold + "", 5);

            // The buy quantity (mode 2) and the sell quantity (mode 3 of the bag) share this box.
            if (menuMode == 2 && vendorIndex != -1 || menuMode == 3 && vendorIndex == -1) {
                // Frame for the quantity box, built from the same optionBkImage corner, edge and
                // middle pieces as the panel frame.
                GfxUtil.drawImageRegion(graphics, optionBkImage, 0, 0, 23, 22, 0, artX + 32, artY + 82, 0);
                GfxUtil.drawImageRegion(graphics, optionBkImage, 0, 24, 23, 23, 0, artX + 32, artY + 166 - 23, 0);
                GfxUtil.drawImageRegion(graphics, optionBkImage, 49, 0, 24, 22, 0, artX + 138 - 24, artY + 82, 0);
                GfxUtil.drawImageRegion(graphics, optionBkImage, 49, 24, 24, 23, 0, artX + 138 - 24, artY + 166 - 23, 0);
                for (int i = 0; i < 2; i++) {
                    GfxUtil.drawImageRegion(graphics, optionBkImage, 0, 2, 23, 20, 0, artX + 32, artY + 82 + 22 + (i * 20), 0);
                    GfxUtil.drawImageRegion(graphics, optionBkImage, 74, 0, 23, 22, 0, artX + 138 - 23, artY + 82 + 22 + (i * 22), 0);
                }
                for (int i = 0; i < 3; i++) {
                    GfxUtil.drawImageRegion(graphics, optionBkImage, 2, 0, 21, 22, 0, artX + 55 + (i * 21), artY + 82, 0);
                    GfxUtil.drawImageRegion(graphics, optionBkImage, 25, 24, 22, 23, 0, artX + 55 + (i * 22), artY + 166 - 23, 0);
                }
                graphics.setColor(0x3E6F88);
                graphics.fillRect(artX + 34, artY + 83, 100, 79);
                graphics.drawLine(artX + 33, artY + 84, artX + 33, artY + 160);
                graphics.drawLine(artX + 134, artY + 84, artX + 134, artY + 160);
                String title = vendorIndex != -1 ? "mua" : "b\u00e1n";
                // Buying totals price times quantity; selling uses sellValue. Both read viewItem,
                // which the grid loop above set from the selected cell.
                int total = vendorIndex != -1 ? quantity * viewItem.price : sellValue(selectedIndex);
                GfxUtil.drawOutlinedTextMode(graphics, title, (GameWorld.screen.screenWidth - TextUtil.width(title)) / 2, artY + 89, 0xF8F8F8, 0x391909, true);
                String sellName = GfxUtil.stripMarkup(viewItem.name);
                GfxUtil.drawOutlinedTextMode(graphics, sellName, (GameWorld.screen.screenWidth - TextUtil.width(sellName)) / 2, artY + 107, 0xFFF044, 0x391909, true);
                GfxUtil.drawOutlinedTextMode(graphics, "S\u1ed1 l\u01b0\u1ee3ng:", artX + 43, artY + 125, 0xF8F8F8, 0x391909, true);
                // Centers the digits on artX+100: each digit is 7 px, so "12" starts at artX + 100
                // - 7 = artX + 93.
                drawNumber(graphics, artX + 100 - new StringBuffer().append("").append(quantity).toString().length() * 7 / 2, artY + 128, "" + quantity, 0);
                int countLeftX = artX + 78;
                int countRightX = artX + 111;
                // The arrows sit on either side of the quantity number.
                GfxUtil.drawImageRegion(graphics, uiynImage, 26, 0, 13, 13, 0, countLeftX, artY + 125, 0);
                GfxUtil.drawImageRegion(graphics, uiynImage, 26, 0, 13, 13, 2, countRightX, artY + 125, 0);
                GfxUtil.drawOutlinedTextMode(graphics, "t\u1ed5ng s\u1ed1:", artX + 43, artY + 142, 0xF8F8F8, 0x391909, true);
                drawNumber(graphics,
                        artX + 100 - new StringBuffer().append("").append(total).toString().length() * 7 / 2, artY + 146, "" + total, 5);
            } else if (menuMode == 3) {
                // Otherwise mode 3 shows a confirmation dialog through GfxUtil.layoutDialog, with
                // cursor as the choice.
                String sellName = "B\u1EA1n c\u00F3 mu\u1ED1n mua *" + quantity + "/\u4e2a #" + viewItem.name + "/ \u9700 *" + quantity * viewItem.price + "\u91d1\u5e01/?";
                GfxUtil.layoutDialog(owner, sellName, graphics, cursor);
            } else if (menuMode == 2) {
                // The bag's choices for the picked item, the current one lit.
                graphics.setColor(0x3E6F88);
                // The box grows 20 px per option plus 8 px of margin, so it fits the list built in
                // changeMode.
                graphics.fillRect(artX + 34, artY + 83, 100, select.length * 20 + 8);
                for (int i = 0; i < select.length; i++)
                    GfxUtil.drawOutlinedTextMode(graphics, select[i], (GameWorld.screen.screenWidth - TextUtil.width(select[i])) / 2, artY + 88 + i * 20, i == cursor ? 0xFFF044 : 0xF8F8F8, 0x391909, true);
            }
        }
        if (showingMessage)
            drawMessage(graphics);
    }

    /**
     * Price for selling the entry at index. quantity must already be set for stackable kinds, so
     * it is correct only in the sell quantity box and during the sale.
     */
    private int sellValue(int index) {
        ItemStack entry = (ItemStack) items.elementAt(index);
        ItemDef def = ItemTable.resolveEntry(entry);
        // Own-inventory items are priced at a tenth of def.price times the count. For kind 0, the
        // count comes from count / def.count instead of the chosen quantity. Integer division
        // truncates, so a total below 10 sells for 0.
        int count = quantity;
        if (ItemTable.groups[entry.group].kind == 0)
            count = entry.count / def.count;

        // A kind 0 stack of 6 with def.count 3 gives a count of 2; at price 25 that sells for 2 *
        // 25 / 10 = 5.
        return count * def.price / 10;
    }

    /**
     * Opens straight on the item grid with the first item selected. loadMedia runs last because it
     * reads owner and fills items.
     */
    public ShopMenu(GameWorld owner, int vendorIndex) {
        this.owner = owner;
        this.vendorIndex = vendorIndex;
        // Kept so a later toggle back from selling can restore this vendor.
        this.defVendorIndex = this.vendorIndex;

        this.menuMode = 1;
        this.cursor = 0;
        this.categoryIndex = 0;
        this.selectedIndex = 0;

        loadMedia(this.vendorIndex);
    }

    /**
     * Compares MainScreen.heldKeys against exact values, with several codes per action. After the
     * message case there are three branches: mode 0, the selling path (vendorIndex -1) and the
     * vendor path. Each path applies the key and then runs a second switch on the resulting mode
     * to clamp cursor and derive state. The method ends with clearKeys, so a held value acts only
     * once.
     */
    public final void handleKey() {
        // Dismissing clears the whole queue, not just the first message. Every other key is
        // ignored without clearing the keys.
        if (showingMessage) {
            switch (MainScreen.heldKeys) {
                case 16:
                case 4096:
                    messageQueue.removeAllElements();
                    GameWorld.screen.clearKeys();
                    showingMessage = false;
                    break;
            }
            return;
        }
        // In mode 0 each direction key toggles between buying and selling and reloads the list, so
        // every selection value is reset to match the new list.
        if (menuMode == 0) {
            switch (MainScreen.heldKeys) {
                case 1:
                case 2:
                case 4:
                case 8:
                case 512:
                case 2048:
                case 8192:
                case 32768:
                    // switch between buying from the vendor and selling from the inventory
                    if (type == 0) {
                        type = 1;
                    } else {
                        type = 0;
                    }
                    // Mode 0 stays active after the toggle, so the next confirm goes to the grid
                    // of the new list.
                    menuMode = 0;
                    cursor = 0;
                    categoryIndex = 0;
                    selectedIndex = 0;
                    if (type == 0) {
                        vendorIndex = defVendorIndex;
                        loadMedia(vendorIndex);
                        break;
                    }
                    vendorIndex = -1;
                    loadMedia(vendorIndex);
                    break;
                case 16:
                case 32:
                case 4096:
                    // Selling keeps the current selection when entering the grid; the vendor path
                    // resets it to the top.
                    if (vendorIndex == -1)
                        changeMode(++menuMode, false);
                    else
                        changeMode(++menuMode, true);
                    break;
                case 64:
                    // Backing out of mode 0 reaches -1, which closes the shop.
                    changeMode(--menuMode, false);
                    break;
            }
        } else if (vendorIndex == -1) {
            switch (MainScreen.heldKeys) {
                case 1:
                case 512:
                    if (menuMode == 1) {
                        // Up moves one row of 6 and clamps at 0. selectedIndex mirrors cursor in
                        // mode 1.
                        if (cursor >= 6) {
                            cursor -= 6;
                        } else {
                            if (cursor > 0)
                                cursor = 0;
                        }
                        if (cursor - scrollPos < 0)
                            scrollPos = cursor / 6 * 6;
                        selectedIndex = cursor;
                    } else if (menuMode == 2) {
                        // The option list wraps from the first entry to the last.
                        cursor--;
                        if (cursor < 0)
                            cursor = select.length - 1;
                    } else if (menuMode == 3) {
                        if (ItemTable.groups[((ItemStack) items.elementAt(selectedIndex)).group].kind == 0) {
                            cursor = 0;
                        } else {
                            // For stackable kinds the quantity is capped by the stack's count.
                            // Kind 0 is always sold whole, so its quantity is fixed at 0 here and
                            // later forced to 1.
                            if (cursor < ((ItemStack) items.elementAt(selectedIndex)).count) {
                                cursor++;
                            }
                        }
                    }
                    break;
                case 2:
                case 32768:
                    if (menuMode == 1) {
                        // Down moves one row, or jumps to the last item when less than a full row
                        // remains. With 10 items and cursor 5, 5 is not below 4, so cursor becomes
                        // 9.
                        if (cursor < items.size() - 6) {
                            cursor += 6;
                        } else {
                            if (cursor < items.size() - 1)
                                cursor = items.size() - 1;
                        }
                        // Keeps the cursor within the three visible rows (18 cells). If cursor
                        // reaches 18 with scrollPos 0, then 18 - 0 > 11 and scrollPos becomes ((18
                        // - 11) / 6 + 1) * 6 = 12. So scrollPos is always a multiple of 6.
                        if (cursor - scrollPos > 11)
                            scrollPos = ((cursor - 11) / 6 + 1) * 6;
                        selectedIndex = cursor;
                    } else if (menuMode == 2) {
                        cursor++;
                        if (cursor > select.length - 1)
                            cursor = 0;
                    } else if (menuMode == 3) {
                        // Lowers the sell quantity but never below 1.
                        if (cursor > 1) {
                            cursor--;
                        }
                    } else {
                        cursor = 1;
                    }
                    break;
                case 4:
                case 2048:
                    if (menuMode == 1) {
                        if (cursor > 0)
                            cursor--;
                        if (cursor - scrollPos < 0)
                            scrollPos = cursor / 6 * 6;
                        selectedIndex = cursor;
                    } else if (menuMode == 2) {
                        cursor--;
                        if (cursor < 0)
                            cursor = select.length - 1;
                    } else if (menuMode == 3) {
                        if (cursor > 1) {
                            cursor--;
                        }
                    } else {
                        cursor = 1;
                    }
                    break;
                case 8:
                case 8192:
                    if (menuMode == 1) {
                        // Right moves one cell and stops at the last item.
                        if (cursor < items.size() - 1)
                            cursor++;
                        if (cursor - scrollPos > 11)
                            scrollPos = ((cursor - 11) / 6 + 1) * 6;
                        selectedIndex = cursor;
                    } else if (menuMode == 2) {
                        cursor++;
                        if (cursor > select.length - 1)
                            cursor = 0;
                    } else if (menuMode == 3) {
                        // Same rule as the up key: stackable kinds raise the quantity up to the
                        // stack count, and kind 0 stays at 0 until the clamp sets it to 1.
                        if (ItemTable.groups[((ItemStack) items.elementAt(selectedIndex)).group].kind != 0) {
                            if (cursor < ((ItemStack) items.elementAt(selectedIndex)).count) {
                                cursor++;
                            }
                        } else {
                            cursor = 0;
                        }
                    }
                    break;
                case 16:
                case 32:
                case 4096:
                    // Confirm in the sell quantity box. It always ends back on the grid, or in
                    // mode 0 if the inventory is now empty, and the break skips the shared step
                    // below.
                    if (menuMode == 3) {
                        if (cursor > 0) {
                            String t = selectedOption;
                            if (t.equals("b\u00E1n")) {
                                // Gold and the message are computed before the inventory changes,
                                // because sellValue reads the entry being removed.
                                GameWorld.gold += sellValue(selectedIndex);

                                addMessage("Nh\u1EADn" + sellValue(selectedIndex) + "v\u00E0ng");
                                ItemStack entry = (ItemStack) items.elementAt(selectedIndex);
                                // Kind 0 entries are consumed whole, so the selection steps back
                                // to stay inside the shorter list. Other kinds remove quantity,
                                // and the selection steps back only if entry.count reads 0
                                // afterwards.
                                if (ItemTable.groups[entry.group].kind == 0) {
                                    owner.player.consumeItem(entry);
                                    if (selectedIndex > 0)
                                        selectedIndex--;
                                } else {
                                    owner.player.removeItems(entry.group, entry.index, quantity);
                                    if (entry.count == 0 && selectedIndex > 0)
                                        selectedIndex--;
                                }
                            }
                            // A fresh copy makes the grid show the inventory after the sale.
                            items = owner.player.copyInventory();
                            if (!(t.equals("b\u00E1n"))) {
                                changeMode(--menuMode, false);
                            }

                        }
                        changeMode(1, false);
                        if (items.size() == 0) {
                            changeMode(0, false);
                        }
                        break;
                    }
                    // Confirm in the option list records the chosen label for the mode 3 confirm.
                    if (menuMode == 2) {
                        String t = select[cursor];
                        selectedOption = t;
                        ItemStack entry = (ItemStack) items.elementAt(selectedIndex);
                        if (t.equals("Quay tr\u1edf l\u1ea1i")) {
                            // Returning sets mode 1 and steps to 0, which sets selectedIndex to 0.
                            // The shared step below then goes to mode 1, so the grid reopens at
                            // the first item.
                            menuMode = 1;
                            changeMode(--menuMode, false);
                        } else if (t.equals("b\u00E1n")) {
                            int kind = ItemTable.groups[entry.group].kind;
                            // Kind 2 items post a message and step back to 1, so the shared step
                            // below returns to the option list instead of the quantity box. Other
                            // kinds go on to mode 3.
                            if (kind == 2) {
                                addMessage("C\u00E1c quest c\u00F3 th\u1EC3 \u0111\u01B0\u1EE3c b\u00E1n");
                                changeMode(--menuMode, false);
                            }
                        }
                    }
                    // Runs for every confirm that did not return early in mode 3, so each branch
                    // above first lowers menuMode to undo this step.
                    changeMode(++menuMode, false);
                    break;
                case 64:
                    changeMode(--menuMode, false);
                    break;
            }
            // Derives state from the mode reached after the key.
            switch (menuMode) {
                case 0:
                    // In mode 0 the cursor is saved as the category and the list is refreshed from
                    // the inventory.
                    categoryIndex = cursor;
                    items = owner.player.copyInventory();
                    owner.selectedItemsTarget = null;
                    break;
                case 1:
                    descriptionScroll = 0;
                    break;
                case 2:
                    owner.selectedItemsTarget = null;
                    break;
                case 3:
                    // The sell quantity is at least 1 and mirrors cursor. Entering from the option
                    // list with cursor 0 gives quantity 1.
                    if (cursor <= 0) {
                        cursor = 1;
                    }
                    quantity = cursor;
                    break;
            }
        } else {
            // Vendor path: items holds ItemDef entries from buildItemList.
            switch (MainScreen.heldKeys) {
                case 1:
                case 512:
                    if (menuMode == 1) {
                        if (cursor >= 6) {
                            cursor -= 6;
                        } else {
                            if (cursor > 0)
                                cursor = 0;
                        }
                        if (cursor - scrollPos < 0)
                            scrollPos = cursor / 6 * 6;
                        selectedIndex = cursor;
                    } else if (menuMode == 2) {
                        // In the buy quantity box, up and left lower cursor and down and right
                        // raise it. The clamp after the switch keeps it in range.
                        cursor--;
                    } else {
                        cursor = 0;
                    }
                    break;
                case 2:
                case 32768:
                    if (menuMode == 1) {
                        if (cursor < items.size() - 6) {
                            cursor += 6;
                        } else {
                            if (cursor < items.size() - 1)
                                cursor = items.size() - 1;
                        }
                        if (cursor - scrollPos > 11)
                            scrollPos = ((cursor - 11) / 6 + 1) * 6;
                        selectedIndex = cursor;
                    } else if (menuMode == 2) {
                        cursor++;
                    } else if (menuMode == 3) {
                        if (cursor > 1) {
                            cursor--;
                        }
                    } else {
                        cursor = 1;
                    }
                    break;
                case 4:
                case 2048:
                    if (menuMode == 1) {
                        if (cursor > 0)
                            cursor--;
                        if (cursor - scrollPos < 0)
                            scrollPos = cursor / 6 * 6;
                        selectedIndex = cursor;
                    } else if (menuMode == 2) {
                        cursor--;
                    } else {
                        cursor = 1;
                    }
                    break;
                case 8:
                case 8192:
                    if (menuMode == 1) {
                        if (cursor < items.size() - 1)
                            cursor++;
                        if (cursor - scrollPos > 11)
                            scrollPos = ((cursor - 11) / 6 + 1) * 6;
                        selectedIndex = cursor;
                    } else if (menuMode == 2) {
                        cursor++;
                    } else {
                        cursor++;
                    }
                    break;
                case 16:
                case 32:
                case 4096:
                    // Mode 2 is the buy-quantity dialog. Gold is charged only if the total fits,
                    // and the item is added quantity times. Either way the menu returns to the grid
                    // with a fresh reset.
                    if (menuMode == 2) {
                        StringBuffer stringBuffer;
                        (stringBuffer = new StringBuffer("mua *").append(quantity).append("/\u4e2a#"))
                                .append(viewItem.name);
                        if (0 > owner.materials[0]) {
                            addMessage("c\u1EA7n" + 0 + "\u0110\u00F3ng g\u00F3p");
                        } else {
                            // Price 30 times quantity 4 is 120; with 100 gold the purchase is
                            // refused and nothing is charged.
                            int totalPrice = viewItem.price * quantity;
                            if (totalPrice <= GameWorld.gold) {
                                GameWorld.gold -= totalPrice;
                                owner.player.addItem(new ItemStack(viewItem.group, viewItem.index),
                                        quantity);
                                stringBuffer.append("/ \u6210\u529f");
                                addMessage(stringBuffer.toString());
                            } else {
                                addMessage("v\u00E0ng \u00EDt h\u01A1n");
                            }
                        }
                        // Success and failure both reset to the grid at the first item.
                        changeMode(1, true);
                    } else {
                        // Confirm on the grid opens the buy quantity box only if at least one unit
                        // is affordable.
                        if (viewItem.price > GameWorld.gold) {
                            addMessage("v\u00E0ng \u00EDt h\u01A1n");
                        } else {
                            changeMode(++menuMode, true);
                        }
                    }
                    break;
                case 64:
                    changeMode(--menuMode, false);
                    break;
            }
            switch (menuMode) {
                case 0:
                    // The category cursor wraps at both ends of the vendor's group list.
                    if (cursor >= ItemTable.shopGroups[vendorIndex].length) {
                        cursor = 0;
                    } else if (cursor < 0) {
                        cursor = ItemTable.shopGroups[vendorIndex].length - 1;
                    }
                    // The list is rebuilt from every group of the vendor, not only the one at
                    // cursor.
                    items = buildItemList(ItemTable.shopGroups[vendorIndex], vendorIndex);
                    categoryIndex = cursor;
                    break;
                case 1:
                    descriptionScroll = 0;
                    // Keeps the grid cursor inside the list and syncs selectedIndex to it.
                    if (cursor < 0) {
                        cursor = 0;
                    } else if (cursor > items.size() - 1) {
                        cursor = items.size() - 1;
                    }
                    selectedIndex = cursor;
                    break;
                case 2:
                    // Quantity is at least 1 and steps back by one when the total exceeds gold.
                    // Price 30 with 100 gold at cursor 4 gives 120, so cursor drops to 3. Each key
                    // moves cursor by one, so one step back is enough. If even one unit is
                    // unaffordable, this leaves quantity 0.
                    if (cursor <= 0) {
                        cursor = 1;
                    }
                    if (viewItem.price * cursor > GameWorld.gold) {
                        cursor--;
                    }
                    quantity = cursor;
                    break;
                case 3:
                    // Mode 3 keeps cursor at 0 or 1, wrapping from either end.
                    if (cursor < 0) {
                        cursor = 1;
                    }
                    if (cursor > 1) {
                        cursor = 0;
                    }
                    break;
            }
        }
        // Runs for every key outside the message case, so one press acts only once.
        GameWorld.screen.clearKeys();
    }

    /**
     * Messages are pre-wrapped to 160 px and queued. Setting showingMessage makes the next paint show
     * them and makes input dismiss them.
     */
    private void addMessage(String s) {
        messageQueue.addElement(GfxUtil.wrapText(s, 160, GameWorld.screen));
        showingMessage = true;
    }

    /**
     * Draws only the first queued message, in a 160-px box centered on the screen. The height is
     * fontHeight per line, capped at owner.maxLines - 1 lines, plus 10: 3 lines at fontHeight 12
     * give 46.
     */
    private void drawMessage(Graphics g) {

        // With the queue empty the flag is cleared here, so paint stops calling this method.
        if (this.messageQueue.isEmpty()) {
            this.showingMessage = false;
            return;
        }
        String[] s = (String[]) messageQueue.elementAt(0);

        int boxLines = s.length;
        if (boxLines > owner.maxLines - 1)
            boxLines = owner.maxLines - 1;
        int width = 160;
        int height = MainScreen.fontHeight * boxLines + 10;
        int x = (GameWorld.screen.screenWidth - width) / 2;
        int y = (GameWorld.screen.screenHeight - height) / 2;

        GfxUtil.fillTintedRect(g, x, y, width, height, 0xAA2B3D53);

        g.setColor(0x77F3E4);
        // The outline is one pixel larger than the filled box on each side.
        g.drawRoundRect(x - 1, y - 1, width + 1, height + 1, 5, 5);
        g.setColor(0xFEF9C0);
        for (int i = 0; i < s.length; i++) {
            // Each line is centered on its own width, starting 8 px below the box top.
            GfxUtil.drawMarkupText(g, s[i], (GameWorld.screen.screenWidth - TextUtil.width(s[i])) / 2, y + 8 + i * MainScreen.fontHeight);
        }
    }

}
