public final class ItemStack
{
	int group;
	int index;
	int count;
	int[][] sockets;
	int[] charm;
	public ItemStack()
	{
		
	}
	/**
	 * The count and socket rows come from the item table entry for this group and index.
	 */
	public ItemStack(int group, int index)
	{
		this.group = group;
		this.index = index;

        this.count = ItemTable.groups[group].defs[index].count;

        if(ItemTable.groups[group].defs[index].socketCount != 0)
        {
		    // Left null when the entry has no sockets; each socket row holds three ints.
		    this.sockets = new int[ItemTable.groups[group].defs[index].socketCount][3];
        }
		// charm always gets three slots, zero until set, whatever the item table entry holds.
		this.charm = new int[3];
	}
}
