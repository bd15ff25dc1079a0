/**
 * Loads animations per type on first request and keeps them until releaseImages.
 */
public final class ImageCache
{
	AnimationData[] type2Images;
	String[] type2Paths;
	AnimationData[] type1Images;
	String[] type1Paths;
	AnimationData[] type0Images;
	String[] type0Paths;
	AnimationData[] type3Images;
	String[] type3Paths;
	private AnimationData boxAnimation;
	AnimationData[] type5Images;
	String[] type5Paths;
	private GameWorld game;
	public ImageCache(GameWorld obj)
    {
        this.game = obj;
    }
	
	public final AnimationData getImage(int index, int type)
	{
		switch(type)
		{
		case 0:
			if(this.type0Images[index] == null)
			{
				this.type0Images[index] = new AnimationData(this.type0Paths[index]);
			}
			return this.type0Images[index];
		case 1:
			// The player image at index 0 depends on transformForm, the transform (-1 = none): 1 and 0
			// or 2 pick type 0 images, others fall back to type 3.
			if(index == 0 && this.game.player.transformForm != -1)
			{
				if(this.game.player.transformForm == 1)
				{
					if(this.game.player.downed)
					{
                        if(this.type0Images[9] == null)
						{
                            this.type0Images[9] = new AnimationData(this.type0Paths[9]);
						}
                        return this.type0Images[9];
					}
                    if(this.type0Images[2] == null)
					{
						this.type0Images[2] = new AnimationData(this.type0Paths[2]);
					}
                    return this.type0Images[2];
				}
                if(this.game.player.transformForm == 0 || this.game.player.transformForm == 2)
				{
                    if(this.game.player.downed)
					{
                        if(this.type0Images[19] == null)
						{
                            this.type0Images[19] = new AnimationData(this.type0Paths[19]);
						}
                        return this.type0Images[19];
					}
                    if(this.type0Images[2] == null)
					{
						this.type0Images[2] = new AnimationData(this.type0Paths[2]);
					}
                    return this.type0Images[2];
				}
				// any other facing uses the type 3 set
				if(this.type3Images[index] == null)
				{
					this.type3Images[index] = new AnimationData(this.type3Paths[index]);
				}
				return this.type3Images[index];
			}
			if(this.type1Images[index] == null)
			{
				this.type1Images[index] = new AnimationData(this.type1Paths[index]);
			}

            // Variant image 1 is loaded once for the last item kind; changing the kind later does
            // not reload it.
            if(index == 0 && PlayerCharacter.weaponIcon != 0)
            {
                 if(this.type1Images[index].images[1] == null)
                this.type1Images[index].images[1] = GfxUtil.loadImage(this.type1Images[index].images[1], "/mans/wq" + PlayerCharacter.weaponIcon + ".png");
            }

			return this.type1Images[index];

		case 2:
			
			if(this.type2Images[index] == null)
			{
				this.type2Images[index] = new AnimationData(this.type2Paths[index]);
			}
			return this.type2Images[index];

		case 3:
			if(this.type3Images[index] == null)
			{
				this.type3Images[index] = new AnimationData(this.type3Paths[index]);
			}
			return this.type3Images[index];
                
		case 4:
			
			return null;
		case 5:
			if(this.type5Images[index] == null)
			{				
				this.type5Images[index] = new AnimationData(this.type5Paths[index]);
			}
			return this.type5Images[index];
		case 6:
			return null;
		case 7:
            if(this.boxAnimation == null)
			{
                this.boxAnimation = new AnimationData("/box.ani");
			}
            return this.boxAnimation;
		}
		return null;
	}
	
	/**
	 * Type 3 images and the box animation are not released here.
	 */
	public final void releaseImages()
	{
		int i = 0;
		for (i = 0; i < this.type1Images.length; i++)
		{
			if(this.type1Images[i] != null)
			{
				AnimationData.release(this.type1Images[i]);
			}
			this.type1Images[i] = null;
		}
		for (i = 0; i < this.type0Images.length; i++)
		{
			if(this.type0Images[i] != null)
			{
				AnimationData.release(this.type0Images[i]);
			}
			this.type0Images[i] = null;
		}
		for (i = 0; i < this.type5Images.length; i++)
		{
			if(this.type5Images[i] != null)
			{
				AnimationData.release(this.type5Images[i]);
			}
			this.type5Images[i] = null;
		}
		for (i = 0; i < this.type2Images.length; i++)
		{
			if(this.type2Images[i] != null)
			{
				AnimationData.release(this.type2Images[i]);
			}
			this.type2Images[i] = null;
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
		String sss = objects.substring(objects.indexOf("=", k) + 1, kk);
		int size = Integer.parseInt(sss);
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
