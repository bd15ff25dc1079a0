/**
 * Lazily loads and caches animation data by category: each paths array gives the resource for the
 * matching slot in its anims array, and getImage loads a slot on first request and then returns
 * the cached object. getImage picks the category from type, and for the player (type 1, index 0)
 * it swaps in other sets according to transformForm and downed, and adds a weapon image.
 * releaseImages releases the man, monster, other and magic sets and drops four caches held by the
 * world; organ and box data stay cached. parseAnimNames builds a paths array from a text resource.
 */
public final class ImageCache
{
	AnimationData[] magicAnims;
	String[] magicPaths;
	AnimationData[] manAnims;
	String[] manPaths;
	AnimationData[] monsterAnims;
	String[] monsterPaths;
	AnimationData[] organAnims;
	String[] organPaths;
	private AnimationData boxAnimation;
	AnimationData[] otherAnims;
	String[] otherPaths;
	private GameWorld game;
	public ImageCache(GameWorld world)
    {
        this.game = world;
    }
	
	/**
	 * Types 4 and 6, and any type not listed, give null; an index beyond the arrays throws.
	 */
	public final AnimationData getImage(int index, int type)
	{
		switch(type)
		{
		case 0:
			if(this.monsterAnims[index] == null)
			{
				this.monsterAnims[index] = new AnimationData(this.monsterPaths[index]);
			}
			return this.monsterAnims[index];
		case 1:
			// The player image at index 0 depends on transformForm, the transform (-1 = none): 1 and 0
			// or 2 pick type 0 images, others fall back to type 3.
			if(index == 0 && this.game.player.transformForm != -1)
			{
				if(this.game.player.transformForm == 1)
				{
					// downed swaps monster slot 2 for slot 9 in form 1, or slot 19 in forms 0 and
					// 2.
					if(this.game.player.downed)
					{
                        if(this.monsterAnims[9] == null)
						{
                            this.monsterAnims[9] = new AnimationData(this.monsterPaths[9]);
						}
                        return this.monsterAnims[9];
					}
                    if(this.monsterAnims[2] == null)
					{
						this.monsterAnims[2] = new AnimationData(this.monsterPaths[2]);
					}
                    return this.monsterAnims[2];
				}
                if(this.game.player.transformForm == 0 || this.game.player.transformForm == 2)
				{
                    if(this.game.player.downed)
					{
                        if(this.monsterAnims[19] == null)
						{
                            this.monsterAnims[19] = new AnimationData(this.monsterPaths[19]);
						}
                        return this.monsterAnims[19];
					}
                    if(this.monsterAnims[2] == null)
					{
						this.monsterAnims[2] = new AnimationData(this.monsterPaths[2]);
					}
                    return this.monsterAnims[2];
				}
				// any other facing uses the type 3 set
				if(this.organAnims[index] == null)
				{
					this.organAnims[index] = new AnimationData(this.organPaths[index]);
				}
				return this.organAnims[index];
			}
			if(this.manAnims[index] == null)
			{
				this.manAnims[index] = new AnimationData(this.manPaths[index]);
			}

            // The weapon image fills slot 1 only while it is empty, from a path built from the
            // icon number, e.g. 3 gives "/mans/wq3.png"; a later icon change does not reload a
            // filled slot.
            if(index == 0 && PlayerCharacter.weaponIcon != 0)
            {
                 if(this.manAnims[index].images[1] == null)
                this.manAnims[index].images[1] = GfxUtil.loadImage(this.manAnims[index].images[1], "/mans/wq" + PlayerCharacter.weaponIcon + ".png");
            }

			return this.manAnims[index];

		case 2:
			
			if(this.magicAnims[index] == null)
			{
				this.magicAnims[index] = new AnimationData(this.magicPaths[index]);
			}
			return this.magicAnims[index];

		case 3:
			if(this.organAnims[index] == null)
			{
				this.organAnims[index] = new AnimationData(this.organPaths[index]);
			}
			return this.organAnims[index];
                
		case 4:
			
			return null;
		case 5:
			if(this.otherAnims[index] == null)
			{				
				this.otherAnims[index] = new AnimationData(this.otherPaths[index]);
			}
			return this.otherAnims[index];
		case 6:
			return null;
		case 7:
            if(this.boxAnimation == null)
			{
                // A single box animation is shared by every index.
                this.boxAnimation = new AnimationData("/box.ani");
			}
            return this.boxAnimation;
		}
		return null;
	}
	
	public final void releaseImages()
	{
		int i = 0;
		for (i = 0; i < this.manAnims.length; i++)
		{
			if(this.manAnims[i] != null)
			{
				AnimationData.release(this.manAnims[i]);
			}
			// Each slot is cleared even when nothing was loaded, so the next getImage reloads from
			// its path.
			this.manAnims[i] = null;
		}
		for (i = 0; i < this.monsterAnims.length; i++)
		{
			if(this.monsterAnims[i] != null)
			{
				AnimationData.release(this.monsterAnims[i]);
			}
			this.monsterAnims[i] = null;
		}
		for (i = 0; i < this.otherAnims.length; i++)
		{
			if(this.otherAnims[i] != null)
			{
				AnimationData.release(this.otherAnims[i]);
			}
			this.otherAnims[i] = null;
		}
		for (i = 0; i < this.magicAnims.length; i++)
		{
			if(this.magicAnims[i] != null)
			{
				AnimationData.release(this.magicAnims[i]);
			}
			this.magicAnims[i] = null;
		}
		this.game.tileCache = null;
		this.game.spriteCache = null;
		this.game.fontCache = null;
		this.game.effectCache = null;
	}

	static String[] parseAnimNames(String objects, String key)
	{
		int k = objects.indexOf(key + "Count=", 0);
		if(k == -1)
		{
			return null;
		}
		int kk = objects.indexOf("\r\n", k);
		int size = Integer.parseInt(objects.substring(objects.indexOf("=", k) + 1, kk));
		if(size == 0)
		{
			return null;
		}
		String[] ret = new String[size];
		for (int i = 0; i < size; i++)
		{
			int m =  objects.indexOf("=", objects.indexOf("@ani=", kk));
			kk = objects.indexOf("\r\n", m);
			ret[i] = objects.substring(m + 1, kk);
		}
		return ret;
	}

}
