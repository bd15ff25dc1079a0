/**
 * Holds a static sprite array, which clears sets to null; registered as class 15.
 */
public final class SpriteTable {
	public static Sprite[]		sprites;

	public SpriteTable()
	{}

	static
	{
		Static.regClass( 15 );
		cinitclone();
	}

	public static void cinitclone()
	{}

	public static void clears()
	{
		sprites = null;
	}
}
