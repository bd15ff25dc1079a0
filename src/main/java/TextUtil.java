import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws and measures text with one small system font. x and y are the top-left corner of the
 * text and colours are 0xRRGGBB.
 */
public final class TextUtil {

	private static Font font;

	static {
		Static.regClass(21);
		cinitclone();
	}

	public static void init() {
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	}

	/**
	 * Creates the font on first use, so drawing and measuring also work before init and after
	 * clears.
	 */
	private static Font font() {
		if (font == null)
			init();
		return font;
	}

	public static void drawText(Graphics g, String s, int x, int y, int color) {
		drawText(g, s, x, y, color, 0);
	}

	// anchor is a Graphics anchor; 0 means TOP | LEFT.
	public static void drawText(Graphics g, String s, int x, int y, int color, int anchor) {
		g.setFont(font());
		g.setColor(color);
		g.drawString(s, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
	}

	public static int width(String s) {
		return font().stringWidth(s);
	}

	public static int lineHeight() {
		return font().getHeight();
	}

	// Width of the "không" answer word in dialogs.
	public static int wordWidth() {
		// Measured in the same font used for drawing, so dialog layout matches the drawn word.
		return font().stringWidth("kh\u00f4ng");
	}

	public static void cinitclone() {
		// Dropping the font makes the next use create it again.
		font = null;
	}

	public static void clears() {
		font = null;
	}
}
