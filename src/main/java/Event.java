/**
 * Fields are reused per type; each constructor decides which ones carry its arguments.
 */
public final class Event {

	String		text;
	String		name;
	String		tag;
	String[]	options;
	int[]		values;
	int[][]		grid;
	int			arg1;
	int			arg2;
	int			arg3;
	int			count;
	int			size;
	int			left;
	int			top;
	int			type;
	int			first;
	int			second;
	int			third;
	int			fourth;
	int			mode;
	int			index;
	int			total;
	boolean		flag;
	int[]		data;
	boolean		flag2;

	public Event()
	{
	}

	/**
	 * @param type
	 */
	public Event( int type )
	{
		this.type = type;
	}

	public Event( int firstValue, int type )
	{
		first = firstValue;
		second = firstValue;
		this.type = type;
	}

	public Event( int[][] data, int type )
	{
		grid = data;
		this.type = type;
	}

	/**
	 * The type argument is ignored; this always builds type 83.
	 */
	public Event( int[] data, boolean getCommonMobs, int type )
	{
		this.data = data;
		flag2 = getCommonMobs;
		this.type = 83;
	}

	public Event( int firstValue, int secondValue, int type )
	{
		first = firstValue;

		// Type 10 puts secondValue in third, every other type in fourth.
		if ( type == 10 )
			third = secondValue;
		else
			fourth = secondValue;
		this.type = type;
	}

	public Event( String string, int type5, int action )
	{
		first = type5;
		text = string;
		this.type = action;
	}

	public Event( String[] strs, int[] ids, int action )
	{
		options = strs;
		values = ids;
		this.type = action;
	}
	
	/**
	 * The type argument is ignored; the type is always 71.
	 */
	public Event( int firstValue, String text, int type )
	{
		first = firstValue;
		this.text = text;
		this.type = 71;
	}
	
	public Event( int firstValue, int secondValue, int thirdValue, int fourthValue )
	{
		arg1 = firstValue;
		arg2 = secondValue;
		type = fourthValue;

		// Types 14, 46 and 56 use first, 15 and 17 use index, every other type third.
		if ( fourthValue == 14 || fourthValue == 46 || fourthValue == 56 )
			first = thirdValue;
		else if ( fourthValue == 15 || fourthValue == 17 )
			index = thirdValue;
		else
			third = thirdValue;
	}

	public Event( boolean flagValue, String nameValue, int thirdValue, int sizeValue, int type )
	{
		flag = flagValue;
		name = nameValue;
		arg3 = thirdValue;
		size = sizeValue;
		this.type = type;
	}
	
	/**
	 * The type argument is ignored; the type is always 74, with width and height in left and top.
	 */
	public Event( boolean flipVertically, String gfxFile, int numberOfImages, int framesPerImage, int width, int height, String gfxFile2,
					String gfxFile3, int type )
	{
		flag = flipVertically;
		name = gfxFile;
		count = numberOfImages;
		arg3 = framesPerImage;
		left = width;
		top = height;
		text = gfxFile2;
		tag = gfxFile3;
		this.type = 74;
	}
	
	/**
	 * The type argument is ignored; the type is always 84.
	 */
	public Event( boolean eraseDialog, String text, int linefeedCount, int type )
	{
		flag = eraseDialog;
		name = text;
		mode = linefeedCount;
		this.type = 84;
	}

	public Event( int firstValue, int bit16, int secondValue, int thirdValue, int forthValue )
	{
		first = firstValue;
		arg1 = bit16;
		arg2 = secondValue;

		// Type 48 keeps thirdValue in index, every other type in arg3.
		if ( forthValue == 48 )
			index = thirdValue;
		else
			arg3 = thirdValue;

		type = forthValue;
	}

	/**
	 * The type argument is ignored; the type is always 78.
	 */
	public Event( int type8, int type16, int type17, int type23, int type24, int type25, int type )
	{
		arg1 = type8;
		arg2 = type16;
		arg3 = type17;
		total = type23;
		mode = type24;
		index = type25;
		this.type = 78;
	}

	/**
	 * The type argument is ignored; the type is always 13, with x in first and y in index.
	 */
	public Event( int firstValueToUse, int x, int y, int previousFirst, int type14, int type10 )
	{
		total = firstValueToUse;
		first = x;
		index = y;
		arg1 = previousFirst;
		arg2 = type14;
		type = 13;
	}
}
