/**
 * One entry of an item group (ItemTable.groups[group].defs[index]); read only, filled by the
 * item loader.
 */
public final class ItemDef {
    public String name;
    public String description;
    /** Level the player needs to equip it. */
    public int level;
    /** Stat bonuses by stat index (0 hp, 1 mp, 2..5 atk/def, 6 crit, 7 dodge, ...). For a charm, stats[0] is its percentage. */
    public int[] stats;
    /** Charm effect: 1 burn, 2 drain, 3 stun, 4 slow, 5 crit, 6 damage. */
    public int effectType;
    /** Number of socket rows an ItemStack of this item gets. */
    public int socketCount;
    /** Starting stack count of a new ItemStack; the sale count divides by it. */
    public int count;
    public int spriteId;
    public int iconIndex;
    public int price;
    /**
     * Together with index, this names where the entry sits: ItemTable.groups[group].defs[index].
     */
    public int group;
    public int index;
    public int id;
    public int useType;
}
