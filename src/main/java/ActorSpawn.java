public final class ActorSpawn
{
	int group;
	int index;
	int hitPoints;
	int[][] segments;
	int[] scratch;
	public ActorSpawn()
	{
		
	}
	/**
	 * Hit points and segment slots come from the item table entry for this group and index.
	 */
	public ActorSpawn(int group, int index)
	{
		this.group = group;
		this.index = index;

        this.hitPoints = ItemTable.groups[group].defs[index].hitPoints;

        if(ItemTable.groups[group].defs[index].segmentCount != 0)
        {
		    // Left null when the entry has no segments; each segment row holds three ints.
		    this.segments = new int[ItemTable.groups[group].defs[index].segmentCount][3];
        }
		this.scratch = new int[3];
	}
}
