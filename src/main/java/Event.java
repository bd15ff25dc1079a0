/**
 * Carries one queued event as a bag of loosely typed fields, where the type code decides which
 * fields a reader should use. Each constructor fills a different subset. Several ignore their type
 * argument and set a fixed code (83, 71, 74, 84, 78 and 13), so a constructor's parameter list can
 * select the type. Readers must know which fields each type fills.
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
	int			dialogPos;
	int			width;
	int			height;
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
	boolean		enable;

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

	/**
	 * The same value goes into first and second.
	 */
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
	 * The type is always 83 whatever the argument.
	 */
	public Event( int[] data, boolean enable, int type )
	{
		this.data = data;
		this.enable = enable;
		this.type = 83;
	}

	public Event( int firstValue, int secondValue, int type )
	{
		first = firstValue;

		// For type 10 the second value lives in third, for every other type in fourth.
		if ( type == 10 )
			third = secondValue;
		else
			fourth = secondValue;
		this.type = type;
	}

	public Event( String string, int textType, int type )
	{
		first = textType;
		text = string;
		this.type = type;
	}

	public Event( String[] strs, int[] ids, int type )
	{
		options = strs;
		values = ids;
		this.type = type;
	}
	
	/**
	 * The type is always 71.
	 */
	public Event( int firstValue, String text, int type )
	{
		first = firstValue;
		this.text = text;
		this.type = 71;
	}
	
	public Event( int firstValue, int secondValue, int thirdValue, int type )
	{
		arg1 = firstValue;
		arg2 = secondValue;
		this.type = type;

		// The third value goes to first for types 14, 46 and 56, to index for 15 and 17, and to
		// third otherwise.
		if ( type == 14 || type == 46 || type == 56 )
			first = thirdValue;
		else if ( type == 15 || type == 17 )
			index = thirdValue;
		else
			third = thirdValue;
	}

	public Event( boolean flagValue, String nameValue, int thirdValue, int dialogPos, int type )
	{
		flag = flagValue;
		name = nameValue;
		arg3 = thirdValue;
		this.dialogPos = dialogPos;
		this.type = type;
	}
	
	/**
	 * The type argument is ignored; the type is always 74.
	 */
	public Event( boolean isBk, String gfxFile, int loopNum, int isLapin, int width, int height, String intro,
					String tip, int type )
	{
		flag = isBk;
		name = gfxFile;
		count = loopNum;
		arg3 = isLapin;
		this.width = width;
		this.height = height;
		text = intro;
		tag = tip;
		this.type = 74;
	}
	
	/**
	 * The type is always 84, and the text is kept in name rather than text.
	 */
	public Event( boolean eraseDialog, String text, int linefeedCount, int type )
	{
		flag = eraseDialog;
		name = text;
		mode = linefeedCount;
		this.type = 84;
	}

	public Event( int firstValue, int secondValue, int thirdValue, int fourthValue, int type )
	{
		first = firstValue;
		arg1 = secondValue;
		arg2 = thirdValue;

		// Type 48 keeps fourthValue in index, every other type in arg3.
		if ( type == 48 )
			index = fourthValue;
		else
			arg3 = fourthValue;

		this.type = type;
	}

	/**
	 * The type is always 78, with the position in arg1 and arg2 and the direction in arg3.
	 */
	public Event( int x, int y, int dir, int tdType, int num, int effect, int type )
	{
		arg1 = x;
		arg2 = y;
		arg3 = dir;
		total = tdType;
		mode = num;
		index = effect;
		this.type = 78;
	}

	/**
	 * The type argument is ignored; the type is always 13, with the item id in first and the count
	 * in index.
	 */
	public Event( int itemType, int itemId, int count, int yesId, int noId, int type )
	{
		total = itemType;
		first = itemId;
		index = count;
		arg1 = yesId;
		arg2 = noId;
		this.type = 13;
	}
}
