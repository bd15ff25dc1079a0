/*
 * Keeps the loaded item catalog in static arrays: groups of item definitions, their names, and the
 * shop lists for each vendor. loadItems fills all four arrays and clears drops them. Items are
 * reached through ItemStack values holding a group and an index into groups, which drawItem,
 * getStat, resolveEntry and describe use to find the ItemDef. getStat adds the stats of occupied
 * socket and charm entries to the base item's stat, and describe builds display text from those
 * totals in a layout chosen by the group's kind. Group images load on first draw and stay cached
 * until clearImageCache, and loadItems must run before any lookup.
 */
import javax.microedition.lcdui.Graphics;

public final class ItemTable {
    /**
     * Indexed by ItemStack.group and ItemDef.group; each group's defs array is indexed by
     * ItemStack.index.
     */
    static ItemGroup[] groups;
    /**
     * labels[g] is the name of groups[g], filled in the same loop as a parallel array.
     */
    static String[] labels;
    static int[][] shopGroups;
    static int[][] shopGoods;

    /**
     * Draws the item's 16x16 cell from its group's image at x, y, with the cell picked by the
     * definition's spriteId.
     */
    public static void drawItem(ItemStack spawn, Graphics graphics, int x, int y, boolean showValue) {
        // The image is loaded only when none is cached and is stored back on the group, so all
        // items of a group share it until clearImageCache drops it.
        if (groups[spawn.group].image == null) groups[spawn.group].image = GfxUtil.loadImage(groups[spawn.group].image, groups[spawn.group].imagePath);
        GfxUtil.drawGridCell(graphics, groups[spawn.group].image, x, y, 16, 16, groups[spawn.group].defs[spawn.index].spriteId);
        // Groups of kind 0 never show the value; other kinds draw count only when showValue is
        // set.
        if (groups[spawn.group].kind != 0 && showValue) GfxUtil.checkDigits(spawn.count + "", 0);
    }

    /**
     * Reads /option/item.txt: "@count=" groups, each an "@group=" line followed by its own
     * "@count" of "@item=" lines, then "@shopCount=" vendors, each an "@shop=" line with the
     * groups it shows and the item ids it sells. def.group and def.index are the item's place in
     * the table, so ItemStack(def.group, def.index) finds it again.
     */
    public static void loadItems() {
        String src = GameWorld.screen.readResource("/option/item.txt");
        int n = ConfigLoader.readCount(src);
        // end is placed at the CRLF of the "@count=" line, so the first group search starts after
        // it.
        int end = src.indexOf("\r\n", src.indexOf("@count=", 0));
        // The loop reads exactly n group lines; if the file has fewer, indexOf returns -1 and
        // substring throws.
        groups = new ItemGroup[n];
        labels = new String[n];
        for (int g = 0; g < n; g++) {
            // Each search starts at the end of the previous line, so groups and items are read
            // strictly in file order, and a group's items must come before the next group line.
            int begin = src.indexOf("@group=", end);
            end = src.indexOf("\r\n", begin);
            // A record runs up to the next CRLF; a record line with no CRLF after it makes
            // substring throw.
            String rec = src.substring(begin, end);
            ItemGroup group = new ItemGroup();
            group.name = ConfigLoader.field(rec, "@group=");
            group.kind = ConfigLoader.intField(rec, "@kind=");
            group.imagePath = ConfigLoader.field(rec, "@img=");
            // The group's own "@count=" decides how many following "@item=" lines belong to it.
            group.defs = new ItemDef[ConfigLoader.intField(rec, "@count=")];
            for (int i = 0; i < group.defs.length; i++) {
                begin = src.indexOf("@item=", end);
                end = src.indexOf("\r\n", begin);
                rec = src.substring(begin, end);
                ItemDef def = new ItemDef();
                def.name = ConfigLoader.field(rec, "@item=");
                def.description = ConfigLoader.field(rec, "@intro=");
                def.level = ConfigLoader.intField(rec, "@level=");
                // Twelve stats, so every index describe and getStat read exists.
                def.stats = new int[12];
                int[] stats = ConfigLoader.intsField(rec, "@stats=");
                // Copies at most twelve values: a line with 3 stats fills stats[0] to stats[2] and
                // leaves the rest 0, and any value past the twelfth is dropped.
                for (int k = 0; k < stats.length && k < def.stats.length; k++) def.stats[k] = stats[k];
                def.effectType = ConfigLoader.intField(rec, "@effect=");
                def.socketCount = ConfigLoader.intField(rec, "@slots=");
                def.count = ConfigLoader.intField(rec, "@num=");
                def.spriteId = ConfigLoader.intField(rec, "@sprite=");
                def.iconIndex = ConfigLoader.intField(rec, "@icon=");
                def.price = ConfigLoader.intField(rec, "@price=");
                def.id = ConfigLoader.intField(rec, "@id=");
                def.useType = ConfigLoader.intField(rec, "@use=");
                def.group = g;
                def.index = i;
                group.defs[i] = def;
            }
            groups[g] = group;
            labels[g] = group.name;
        }
        // The shop section is searched after the last item line, so it must follow all groups in
        // the file.
        int begin = src.indexOf("@shopCount=", end);
        begin = src.indexOf("=", begin);
        end = src.indexOf("\r\n", begin);
        // The shop count is parsed straight from the text between "=" and the line's CRLF.
        n = Integer.parseInt(src.substring(begin + 1, end));
        shopGroups = new int[n][];
        shopGoods = new int[n][];
        for (int v = 0; v < n; v++) {
            // Each vendor line is searched after the previous one, so vendor numbers follow file
            // order.
            begin = src.indexOf("@shop=", end);
            end = src.indexOf("\r\n", begin);
            String rec = src.substring(begin, end);
            shopGroups[v] = ConfigLoader.intsField(rec, "@shop=");
            shopGoods[v] = ConfigLoader.intsField(rec, "@goods=");
        }
    }

    public static ItemStack newRef(int group, int index) {
        return new ItemStack(group, index);
    }

    public static ItemDef getEntry(int group, int index) {
        // Throws for a group or index outside the loaded table, and throws NullPointerException
        // before loadItems or after clears.
        return groups[group].defs[index];
    }

    public static ItemDef resolveEntry(ItemStack spawn) {
        return groups[spawn.group].defs[spawn.index];
    }

    public static int getStat(ItemStack spawn, int stat) {
        // Worked case: base stat 2 of 10, one occupied socket whose item has stat 2 of 5 and one
        // socket with flag 0 gives 15.
        int total = groups[spawn.group].defs[spawn.index].stats[stat];
        // Each socket row is {group, index, occupied flag}, so the socketed item is looked up the
        // same way as the base item.
        if (spawn.sockets != null) for (int seg = 0; seg < spawn.sockets.length; seg++) if (spawn.sockets[seg][2] == 1) total += groups[spawn.sockets[seg][0]].defs[spawn.sockets[seg][1]].stats[stat];
        // The charm entry adds to stat 6 only when its item has effect type 5, and then adds
        // that item's stat 0 rather than stat 6.
        if (spawn.charm != null && spawn.charm[2] == 1) if (stat == 6) if (groups[spawn.charm[0]].defs[spawn.charm[1]].effectType == 5) total += groups[spawn.charm[0]].defs[spawn.charm[1]].stats[0];
        return total;
    }

    // Builds the formatted description text of an item.
    public static String describe(ItemStack spawn) {
        // The text opens with a "/{" marker and the name closed by another "/{"; "&" ends each
        // entry added after that.
        StringBuffer buffer = new StringBuffer("/{");
        ItemDef def = resolveEntry(spawn);
        buffer.append(def.name + "/{");
        buffer.append("&");
        // The kind picks the section after the name: 0 lists stats, sockets and a charm or set
        // line, 1 lists bonus stats, 2 and 3 show the description, and any other kind adds nothing
        // more.
        switch (groups[spawn.group].kind) {
            case 0: {
                buffer.append("\n" + def.level + "c\u1ea5p");
                buffer.append("&");
                int count = 7;
                // Group 4 lists all twelve stats; every other kind-0 group lists only stats 0 to
                // 6.
                if (spawn.group == 4) count = 12;
                for (int stat = 0; stat < count; stat++) {
                    int value;
                    // Only non-zero totals appear, and getStat supplies them, so socket and charm
                    // bonuses are counted.
                    if ((value = getStat(spawn, stat)) != 0) {
                        switch (stat) {
                            case 0: {
                                buffer.append("_\u751f\u547d\uff1a\n+");
                                break;
                            }
                            case 1: {
                                buffer.append("_\u5143\u6c14\uff1a\n+");
                                break;
                            }
                            case 2: {
                                buffer.append("_\u7269\u653b\uff1a");
                                break;
                            }
                            case 3: {
                                buffer.append("_\u7269\u9632\uff1a");
                                break;
                            }
                            case 4: {
                                buffer.append("_\u9b54\u653b\uff1a");
                                break;
                            }
                            case 5: {
                                buffer.append("_\u9b54\u9632\uff1a");
                                break;
                            }
                            case 6: {
                                buffer.append("_\u66b4\u51fb\uff1a");
                                break;
                            }
                            case 7: {
                                buffer.append("_\u95ea\u907f\uff1a");
                                break;
                            }
                            case 8: {
                                buffer.append("_\u51b0\u51bb\uff1a\n+");
                                break;
                            }
                            case 9: {
                                buffer.append("_\u7729\u6655\uff1a\n+");
                                break;
                            }
                            case 10: {
                                buffer.append("_\u5438\u8840\uff1a\n+");
                                break;
                            }
                            case 11: {
                                buffer.append("_\u5e78\u8fd0\uff1a\n+");
                                break;
                            }
                        }
                        buffer.append("\n" + value);
                        // Stats 6 to 11 show as percentages: a stat 6 total of 3 appends a
                        // newline, 3, "%" and "&".
                        if (stat > 5) buffer.append("%");
                        buffer.append("&");
                    }
                }
                // Each socket shows the last non-zero stat of the inserted item.
                for (int slot = 0; slot < def.socketCount; slot++) {
                    buffer.append("_\u5b54\uff1a");
                    // When the item has no sockets, every socket prints as empty.
                    if (spawn.sockets != null) {
                        // A socket whose flag is not 1 prints the same empty marker as an item
                        // with no socket array.
                        if (spawn.sockets[slot][2] == 1) {
                            int bestIndex = 0;
                            int bestValue = 0;
                            // Each non-zero stat overwrites the best pair, so an inserted item
                            // with stat 2 of 4 and stat 5 of 9 shows 9 with the stat 5 label, and
                            // one with no non-zero stat shows 0 with the stat 0 label.
                            for (int k = 0; k < getEntry(spawn.sockets[slot][0], spawn.sockets[slot][1]).stats.length; k++) {
                                if (getEntry(spawn.sockets[slot][0], spawn.sockets[slot][1]).stats[k] != 0) {
                                    bestIndex = k;
                                    bestValue = getEntry(spawn.sockets[slot][0], spawn.sockets[slot][1]).stats[k];
                                }
                            }
                            buffer.append("\n" + bestValue);
                            switch (bestIndex) {
                                case 0: {
                                    buffer.append("\n\u751f\u547d");
                                    break;
                                }
                                case 1: {
                                    buffer.append("\n\u7075\u6c14");
                                    break;
                                }
                                case 2: {
                                    buffer.append("\n\u7269\u653b");
                                    break;
                                }
                                case 3: {
                                    buffer.append("\n\u7269\u9632");
                                    break;
                                }
                                case 4: {
                                    buffer.append("\n\u9b54\u653b");
                                    break;
                                }
                                case 5: {
                                    buffer.append("\n\u9b54\u9632");
                                    break;
                                }
                                case 6: {
                                    buffer.append("\n\u66b4\u51fb");
                                    break;
                                }
                                case 7: {
                                    buffer.append("\n\u95ea\u907f");
                                    break;
                                }
                                case 8: {
                                    buffer.append("\n\u7b4b\u9aa8");
                                    break;
                                }
                                case 9: {
                                    buffer.append("\n\u7075\u6c14");
                                    break;
                                }
                                case 10: {
                                    buffer.append("\n\u4f53\u529b");
                                    break;
                                }
                                case 11: {
                                    buffer.append("\n\u5e78\u8fd0");
                                    break;
                                }
                            }
                            // Pads the value to three characters: 25 gets one space, 7 gets two,
                            // and 1000 gets none because the bound is negative.
                            for (int k = 0; k < 3 - Integer.toString(bestValue).length() ; k++) buffer.append(" ");
                            buffer.append("&");
                        } else {
                            buffer.append("\n\u65e0");
                            // Empty sockets get four spaces after their marker.
                            for (int pad = 0; pad < 4; pad++) buffer.append(" ");
                            buffer.append("&");
                        }
                    } else {
                        buffer.append("\n\u65e0");
                        for (int pad = 0; pad < 4; pad++) buffer.append(" ");
                        buffer.append("&");
                    }
                }
                // Only the group named "Arms" gets the charm line; charm must not be null
                // here, because it is read without a null check.
                if (groups[spawn.group].name.equals("Arms")) {
                    buffer.append(";\u7b26\u5492/&");
                    // A charm flag other than 1 prints the empty marker followed by four spaces.
                    if (spawn.charm[2] == 1) {
                        int effect = 0;
                        int amount = 0;
                        // Effect and amount stay 0 when the charm item's stat 0 is zero, so no
                        // effect name is added and the amount shows as empty.
                        if (getEntry(spawn.charm[0],spawn.charm[1]).stats[0] != 0) {
                            effect = groups[spawn.charm[0]].defs[spawn.charm[1]].effectType;
                            amount = getEntry(spawn.charm[0], spawn.charm[1]).stats[0];
                        }
                        buffer.append("\n");
                        // Effect 0, or a type outside 1 to 6, appends no name.
                        switch (effect) {
                            case 1:
                                buffer.append("\u0111\u1ed1t ch\u00e1y");
                                break;
                            case 2:
                                buffer.append("h\u00fat m\u00e1u");
                                break;
                            case 3:
                                buffer.append("Stun");
                                break;
                            case 4:
                                buffer.append("l\u00e0m ch\u1eadm");
                                break;
                            case 5:
                                buffer.append("crit");
                                break;
                            case 6:
                                buffer.append("l\u00e0m h\u1ea1i");
                                break;
                        }
                        if (amount == 0) {
                            buffer.append("\n\u65e0");
                        } else {
                            buffer.append("\n" + amount + "%");
                        }
                        // An amount of 15 prints "15%" then one space; an amount of 0 prints the
                        // empty marker then two spaces, since Integer.toString(0) is one character
                        // long.
                        for (int pad = 0; pad < 3 - Integer.toString(amount).length(); pad++) buffer.append(" ");
                        buffer.append("&");
                    } else {
                        buffer.append("\n\u65e0");
                        for (int pad = 0; pad < 4; pad++) buffer.append(" ");
                        buffer.append("&");
                    }
                } else if (!groups[spawn.group].name.equals("Ph\u1ee5 ki\u1ec7n")) {
                    buffer.append(";\u5957\u88c5/&");
                    // The opening character depends on the display style and on the GameWorld.useBraces
                    // flag.
                    if (UiState.displayStyle == 1 && GameWorld.useBraces) {
                        buffer.append("}");
                    } else {
                        buffer.append("'");
                    }
                    Effect effect;
                    // The set entry is found by spawn.index alone, not by group, so
                    // SetBonusTable.entries needs an entry at every index these groups use; a kind
                    // outside 1 to 7 appends no name.
                    switch ((effect = SetBonusTable.entries[spawn.index]).kind) {
                        case 1:
                            buffer.append("\u0111\u1ed1t ch\u00e1y");
                            break;
                        case 2:
                            buffer.append("h\u00fat m\u00e1u");
                            break;
                        case 3:
                            buffer.append("Stun");
                            break;
                        case 4:
                            buffer.append("l\u00e0m ch\u1eadm");
                            break;
                        case 5:
                            buffer.append("crit");
                            break;
                        case 6:
                            buffer.append("l\u00e0m h\u1ea1i");
                            break;
                        case 7:
                            buffer.append("Dodge");
                            break;
                    }
                    // The value follows the name with no space: kind 5 with value 10 appends the
                    // crit label and then "10%".
                    buffer.append(effect.value + "%");
                    buffer.append("&");
                }
                break;
            }
            case 1: {
                // Kind 1 lists only stats 0 to 6, through getStat, so socket and charm bonuses
                // are included.
                for (int stat = 0; stat < 7; stat++) {
                    int value;
                    if ((value = getStat(spawn, stat)) != 0) {
                        switch (stat) {
                            case 0: {
                                buffer.append("&\u589e\u52a0\u751f\u547d\uff1a/&");
                                break;
                            }
                            case 1: {
                                buffer.append("&\u589e\u52a0\u5143\u6c14\uff1a/&");
                                break;
                            }
                            case 2: {
                                buffer.append("&\u7269\u7406\u653b\u51fb\u529b\uff1a/");
                                break;
                            }
                            case 3: {
                                buffer.append("&\u7269\u7406\u9632\u5fa1\u529b\uff1a/");
                                break;
                            }
                            case 4: {
                                buffer.append("&\u9b54\u6cd5\u653b\u51fb\u529b\uff1a/");
                                break;
                            }
                            case 5: {
                                buffer.append("&\u9b54\u6cd5\u9632\u5fa1\u529b\uff1a/");
                                break;
                            }
                            case 6: {
                                buffer.append("&\u51e0\u7387\u589e\u52a0\uff1a/");
                                break;
                            }
                        }
                        // Each shown stat is its label, then the total, then "/ "; stats whose
                        // total is zero are left out.
                        buffer.append(value);
                        buffer.append("/ ");
                    }
                }
                break;
            }
            case 2: {
                // Kinds 2 and 3 build the same text: the item's description after a "/" and
                // newline, closed by another "/" and newline and then "&".
                buffer.append("/\n");
                buffer.append(def.description + "/\n");
                buffer.append("&");
                break;
            }
            case 3: {
                buffer.append("/\n");
                buffer.append(def.description + "/\n");
                buffer.append("&");
                break;
            }
        }
        return buffer.toString();
    }

    /**
     * Drops every cached group image; the next drawItem for a group loads it again from its
     * imagePath.
     */
    public static void clearImageCache() {
        for (int idx = 0; idx < groups.length; idx++) {
            if (groups[idx].image != null) groups[idx].image = null;
        }
    }

    static {
        // Runs once when the class is first used: calls Static.regClass with 4 and then
        // cinitclone.
        Static.regClass(4);
        cinitclone();
    }

    public static void cinitclone() {
    }

    /**
     * Nulls all four tables together, so lookups, drawing and describe fail until loadItems runs
     * again, and cached images go away with the groups.
     */
    public static void clears() {
        ItemTable.groups = null;
        ItemTable.labels = null;
        ItemTable.shopGroups = null;
        ItemTable.shopGoods = null;
    }
}
