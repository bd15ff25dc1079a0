/*
 * Static helpers for a J2ME game screen: clipped drawing of images, tiles, grid cells and 7x7
 * frames, text wrapping and drawing with one-character color markers, a scrollable list and a
 * two-option dialog, hit tests, parsing of "&"- and ","-separated integers, random numbers, and a
 * row-by-row sine wave effect. Most drawing helpers reset the clip to the full size in
 * GameWorld.screen when they finish. The markup helpers share altMarkup, which drawScrollableList
 * sets from its mode, and escapeNext, which carries a pending "^" from one call to the next. The
 * static initializer runs cinitclone, which creates the Random and the sine table; clears drops
 * them again. initWave must run before drawWave starts animating.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All members are static and share the fields below, so every caller sees the same markup flags,
 * random source and wave state.
 */
public final class GfxUtil {
	/**
	 * The result's first rows.length entries are the same inner arrays as in rows, because
	 * arraycopy copies references, and row itself becomes the last entry, so later edits show
	 * through both arrays.
	 */
	public static int[][] appendRow(int[][] rows, int[] row) {
		int[][] result = new int[rows.length + 1][row.length];
		System.arraycopy(rows, 0, result, 0, rows.length);
		result[rows.length] = row;
		return result;
	}

	/**
	 * rows must hold at least one row, since the new row length is read from rows[0], and index
	 * must be in range. Example: 4 rows with index 1 copy row 0, then rows 2 and 3 into slots 1
	 * and 2 (count 4 - 1 - 1 = 2).
	 */
	public static int[][] removeRow(int[][] rows, int index) {
		int[][] result = new int[rows.length - 1][rows[0].length];
		System.arraycopy(rows, 0, result, 0, index);
		System.arraycopy(rows, index + 1, result, index,
				rows.length - 1 - index);
		return result;
	}

	/**
	 * Linear scan that stops at the first match; every element of pairs must be an int[] with at
	 * least two entries, or the cast or the index fails.
	 */
	public static boolean containsPair(int first, int second, Vector pairs) {
		boolean found = false;
		int size = pairs.size();
		for (int i = 0; i < size; ++i) {
			int[] pair;
			if ((pair = (int[]) pairs.elementAt(i))[0] == first
					&& pair[1] == second) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * When true, wrapText treats "#" as its black marker, and drawMarkupText and stripMarkup
	 * change which markers their fast-path checks look for; drawScrollableList sets it on every
	 * call.
	 */
	public static boolean altMarkup;

	/**
	 * Set by a "^" in drawMarkupText or stripMarkup so the next character is handled literally; it
	 * is static, so a "^" at the end of one string applies to the first character of the next
	 * call.
	 */
	private static boolean escapeNext;

	/**
	 * Each of the twelve listed codes maps to a different single-bit value and any other code maps
	 * to 0, so results can be ORed together into a key mask.
	 */
	public static int keyToMask(int key) {
		switch (key) {
		case 102:
			return 2048;
		case 103:
			return 4096;
		case 104:
			return 8192;
		case 118:
			return 16384;
		case 98:
			return 32768;
		case 110:
			return 65536;
		case 109:
			return 128;
		case 106:
			return 262144;
		case 117:
			return 131072;
		case 116:
			return 512;
		case 121:
			return 1024;
		case 114:
			return 256;
		default:
			return 0;
		}
	}

	/**
	 * Shifts the image so that source point (srcX, srcY) lands on (x, y) and clips to width by
	 * height. Example: srcX 20 and x 5 draw the image at x = -15. The caller's previous clip is
	 * not restored.
	 */
	public static void drawClippedImage(Graphics g, Image image,
			int x, int y, int srcX, int srcY, int width, int height) {
		g.setClip(x, y, width, height);
		g.drawImage(image, x - srcX, y - srcY, 0);
		g.setClip(0, 0, GameWorld.screen.screenWidth, GameWorld.screen.screenHeight);
	}

	/**
	 * Walks back from the last character to the last "/" and returns everything before it: "a/b/c"
	 * gives "a/b", "abc/" gives "abc", and "/x" or "abc" give "". path must not be empty, because
	 * the first substring starts at length - 1.
	 */
	static String parentPath(String path) {
		int index = path.length() - 1;
		int end = path.length();
		String current;
		for (current = path.substring(index, end); !current
				.equals("/"); current = path
				.substring(index, end)) {
			--end;
			if (--index < 0)
				break;
		}
		String parent = "";
		if (index > 0)
			parent = path.substring(0, index);
		return parent;
	}

	/**
	 * Works as a lazy cache: a non-null image is returned unchanged, so callers can pass their
	 * field and store the result. If loading fails, a message is printed and null is returned.
	 */
	public static Image loadImage(Image image, String path) {
		if (image != null)
			return image;
		try {
			image = Image.createImage(path);
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("createImage ")
					.append(path).append(" error").toString());
		}
		return image;
	}

	// Draws one 22x22 tile, limited to the current clip rectangle.
	public static void drawClippedTile(Graphics g, Image image,
			int x, int y, int width, int height, int tile) {
		// Tiles sit row-major in a sheet that is image.getWidth() / 22 tiles wide; width and
		// height are not used, and the tile is always 22x22.
		int columns = image.getWidth() / 22;
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		// The visible part is the 22x22 tile cut to the clip. Example: clip from 0 with width 100
		// and x = 90 gives visibleWidth 100 - 90 = 10; x = -5 gives drawX 0 and visibleWidth 17.
		int drawX = x > clipX ? x : clipX;
		int drawY = y > clipY ? y : clipY;
		int visibleWidth = 0;
		int visibleHeight = 0;
		if (x > clipX) {
			if (x + 22 <= clipX + clipWidth) {
				visibleWidth = 22;
			} else if (x + 22 > clipX + clipWidth)
				visibleWidth = clipX + clipWidth - x;
		} else if (x + 22 >= clipX + clipWidth) {
			visibleWidth = clipWidth;
		} else if (x + 22 < clipX + clipWidth)
			visibleWidth = x + 22 - clipX;
		if (y > clipY) {
			if (y + 22 <= clipY + clipHeight) {
				visibleHeight = 22;
			} else if (y + 22 > clipY + clipHeight)
				visibleHeight = clipY + clipHeight - y;
		} else if (y + 22 >= clipY + clipHeight) {
			visibleHeight = clipHeight;
		} else if (y + 22 < clipY + clipHeight)
			visibleHeight = y + 22 - clipY;
		g.setClip(drawX, drawY, visibleWidth, visibleHeight);
		// skipX and skipY undo the move of drawX and drawY onto the clip edge, so drawX - skipX
		// always equals x. Example: a 5-column sheet with tile 7 (column 2, row 1) draws the image
		// at x - 44, y - 22.
		int skipX = x < clipX ? clipX - x : 0;
		int skipY = y < clipY ? clipY - y : 0;
		g
				.drawImage(image, drawX - tile % columns * 22 - skipX,
						drawY - tile / columns * 22 - skipY, 0);
		// The clip ends at full screen, not at the clip that was read at the start.
		g.setClip(0, 0, GameWorld.screen.screenWidth, GameWorld.screen.screenHeight);
	}

	public static void drawGridCell(Graphics g, Image image, int x,
			int y, int cellWidth, int cellHeight, int cell) {
		// Example: a 100 px wide sheet with 10 px cells has 10 columns, so cell 23 is column 3,
		// row 2, and the image is drawn at x - 30, y - 20.
		int columns = image.getWidth() / cellWidth;
		g.setClip(x, y, cellWidth, cellHeight);
		g.drawImage(image, x - cell % columns * cellWidth, y - cell / columns
				* cellHeight, 0);
		g.setClip(0, 0, GameWorld.screen.screenWidth, GameWorld.screen.screenHeight);
	}

	/**
	 * width and height are ignored and frames are always 7x7; unlike the other helpers, it ends by
	 * setting the clip the caller passes in.
	 */
	public static void drawSpriteFrame7(Graphics g, Image image,
			int x, int y, int width, int height, int frame, int clipX,
			int clipY, int clipWidth, int clipHeight) {
		int columns = image.getWidth() / 7;
		g.setClip(x, y, 7, 7);
		g.drawImage(image, x - frame % columns * 7, y - frame / columns
				* 7, 0);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	private static Random random;

	private static int waveAmplitude;

	private static int waveLength;

	private static int imageWidth;

	// Set to the image height by initWave, then advanced every frame as the wave phase.
	private static int wavePhase;

	private static boolean waveActive;

	private static short[] sineTable;

	/**
	 * Masking off the sign bit makes the value non-negative, so a positive bound gives 0..bound-1.
	 * A bound of 0 gives 0, and after clears, when random is null, the result is -1.
	 */
	public static int randomBelow(int bound) {
		if (bound == 0)
			return 0;
		if (random != null)
			return (random.nextInt() & 0x7fffffff) % bound;
		return -1;
	}

	/**
	 * Returns a value from min to max inclusive; for example min 3 and max 5 give nextInt >>> 1
	 * mod 3, plus 3. There is no null check here, so random must have been created by cinitclone.
	 */
	public static int randomRange(int min, int max) {
		return (random.nextInt() >>> 1) % (max - min + 1) + min;
	}

	/**
	 * Puts high in bit 1 and low in bit 0, so (1, 0) gives 2 and (1, 1) gives 3; any input other
	 * than 0 or 1 gives 0.
	 */
	public static byte packBits(int high, int low) {
		byte result = 0;
		if (high == 0 && low == 0)
			result = 0;
		else if (high == 1 && low == 0)
			result = 2;
		else if (high == 0 && low == 1)
			result = 1;
		else if (high == 1 && low == 1)
			result = 3;
		return result;
	}

	public static void drawImageRegion(Graphics g, Image image,
			int srcX, int srcY, int width, int height, int transform, int destX,
			int destY, int anchor) {
		if (image == null)
			return;
		g.drawRegion(image, srcX, srcY, width, height, transform, destX, destY, anchor);
	}

	/**
	 * Breaks text into lines no wider than maxWidth, measuring each character with MainScreen.font
	 * or TextUtil.width depending on MainScreen.altFont. Marker characters stay in the output and
	 * count toward the width. Returns null, not an empty array, when no line is produced.
	 */
	static String[] wrapText(String text, int maxWidth,
			MainScreen screen) {
		Vector lines = new Vector<>();
		String currentMarker = null;
		String leadingMarker = null;
		String blackMarker = "@";
		if (altMarkup)
			blackMarker = "#";
		// leadingMarker stays non-null only if the text begins with one of these characters; it is
		// cleared as soon as the first character is consumed.
		if (text.length() > 0
				&& !(leadingMarker = text.substring(0, 1)).equals("#")
				&& !leadingMarker.equals("$") && !leadingMarker.equals("*")
				&& !leadingMarker.equals(blackMarker) && !leadingMarker.equals("{")
				&& !leadingMarker.equals("!") && !leadingMarker.equals("/"))
			leadingMarker = null;
		boolean escaped = false;
		// The outer loop builds one line per pass and also stops once MainScreen.started is false,
		// returning whatever lines exist by then.
		while (MainScreen.started) {
			String line = "";
			int lineWidth = 0;
			// carry the active color marker over to the wrapped line
			if (currentMarker != null && leadingMarker == null)
				line = new StringBuffer().append(currentMarker).append(line).toString();
			while (text.length() > 0) {
				String previousLine = line;
				String ch;
				// A "^" marks the next marker character as escaped, so that character is kept as
				// text without changing currentMarker; "/" ends the carried marker.
				if ((ch = text.substring(0, 1)).equals("^")) {
					escaped = true;
				} else if (ch.equals("#")) {
					if (!escaped)
						currentMarker = ch;
					else
						escaped = false;
				} else if (ch.equals("$")) {
					if (!escaped)
						currentMarker = ch;
					else
						escaped = false;
				} else if (ch.equals("*")) {
					if (!escaped)
						currentMarker = ch;
					else
						escaped = false;
				} else if (ch.equals(blackMarker)) {
					if (!altMarkup)
						if (!escaped)
							currentMarker = ch;
						else
							escaped = false;
				} else if (ch.equals("/")) {
					if (!escaped)
						currentMarker = null;
					else
						escaped = false;
				} else if (ch.equals("&")) {
					// "&" forces a break and is dropped. The next line starts empty inside this
					// inner loop, so it does not get the currentMarker prefix that an overflow
					// wrap adds.
					text = text.substring(1, text.length());
					if (!line.equals("")) {
						lines.addElement(line);
						line = "";
						lineWidth = 0;
					}
					continue;
				}
				String next = text.substring(0, 1);
				line = new StringBuffer().append(line).append(next).toString();
				if (!MainScreen.altFont) {
					lineWidth += MainScreen.font.stringWidth(next);
				} else {
					lineWidth += TextUtil.width(next);
				}
				// The character that overflowed is not consumed, so it starts the next line,
				// which carries the current marker.
				if (lineWidth > maxWidth) {
					line = previousLine;
					break;
				}
				text = text.substring(1, text.length());
				leadingMarker = null;
			}
			// An empty line is never added, so consecutive "&" breaks do not produce blank lines.
			if (!line.equals(""))
				lines.addElement(line);
			if (text.length() <= 0)
				break;
		}
		int count = lines.size();
		String[] result = null;
		if (count > 0) {
			result = new String[count];
			lines.copyInto(result);
		}
		return result;
	}

	public static int drawScrollableList(MainScreen screen,
			Graphics g, String[] lines, int scroll, int x, int y, int barX, int height, boolean flag,
			int mode) {
		// This sets the shared flag before the empty check, so it changes the later markup calls
		// even when nothing is drawn.
		if (mode == 4)
			altMarkup = true;
		else
			altMarkup = false;
		int color = g.getColor();
		if (lines == null || lines.length == 0)
			return 0;
		// Example: height 130 and fontHeight 10 give 130 / 12 = 10 visible rows, capped at the
		// number of lines.
		int visible = height / (MainScreen.fontHeight + 2);
		if (visible > lines.length)
			visible = lines.length;
		// Track sizing: with 20 lines, step is (130 - 30) / 20 = 5 px per line, and remainder
		// centres the track when the division is not exact.
		int step = (height - 30) / lines.length;
		int remainder = (height - 30) % lines.length;
		// Scroll is clamped to 0..lines.length - visible, and the clamped value is returned, so
		// callers should store it. Example: 20 lines, 10 visible and scroll 15 give first 10.
		int first = scroll;
		if (scroll > lines.length - visible)
			first = lines.length - visible;
		if (first < 0)
			first = 0;
		g.setColor(color);
		// Lines are always drawn at x 15 and from y 15; the x, y and flag parameters are not used.
		// drawMarkupText restores the color after each line, so every line starts in the caller's
		// color.
		for (int i = first; i < first + visible; ++i)
			drawMarkupText(g, lines[i], 15, 10
					+ (i - first) * (MainScreen.fontHeight + 2) + 5);
		g.setColor(5925747);
		g.drawRect(barX + 10 - 4, 20 + remainder / 2, 4,
				height - 21 - remainder);
		g.drawLine(barX + 10, 23 + remainder / 2, barX + 10
				- 4, 23 + remainder / 2);
		g.drawLine(barX + 10, height + 10 - 14 - remainder / 2,
				barX + 10 - 4, height + 10 - 14 - remainder / 2);
		g.setColor(11119019);
		// Thumb offset is first * step and its height is step * visible; with the example above,
		// the thumb is drawn at y 75 and is 50 px tall.
		g.fillRect(barX + 10 - 3,
				25 + remainder / 2 + first * step, 3, step * visible);
		return first;
	}

	public static int[] layoutDialog(GameWorld state,
			String text, Graphics g, int selected) {
		int[] result = new int[2];
		// The dialog panel's height is (3 + lines) * lineHeight, centred on the screen. Example:
		// screen height 320, 4 lines and line height 16 give a panel at y 104 that is 112 px tall.
		String[] lines = wrapText(text, GameWorld.screen.screenWidth - 30, GameWorld.screen);
		drawPanel(g, 0, (GameWorld.screen.screenHeight - (3 + lines.length)
				* TextUtil.lineHeight()) / 2, GameWorld.screen.screenWidth, (3 + lines.length)
						* TextUtil.lineHeight());
		g.setColor(0);
		for (int i = 0; i < lines.length; ++i)
			drawMarkupText(g, lines[i],
					15, (GameWorld.screen.screenHeight - (3 + lines.length)
					* TextUtil.lineHeight()) / 2
					+ 6 + (TextUtil.lineHeight() + 3) * i);
		// The two option labels sit on one row at screenHeight / 2 + lines * (lineHeight + 3) / 2,
		// with one on the left at x 30 and one against the right edge.
		TextUtil
				.drawText(
						g,
						"c\u00f3",
						30,
						GameWorld.screen.screenHeight / 2
								+ lines.length
								* (TextUtil.lineHeight() + 3) / 2, g.getColor());
		TextUtil.drawText(g, "kh\u00f4ng",
				GameWorld.screen.screenWidth - 30 - TextUtil.wordWidth(),
				GameWorld.screen.screenHeight / 2 + lines.length
						* (TextUtil.lineHeight() + 3) / 2,
				g.getColor());
		// result[1] is the vertical middle of the option row (in the example above, 198 + 8 =
		// 206), and result[0] is the cursor x: next to the left label when selected is 1,
		// otherwise near the right edge.
		result[1] = GameWorld.screen.screenHeight / 2 + lines.length
		* (TextUtil.lineHeight() + 3) / 2
		+ TextUtil.lineHeight() / 2;
		if (selected == 1)
			result[0] = 32 + TextUtil.wordWidth();
		else
			result[0] = GameWorld.screen.screenWidth - 28;
		return result;
	}

	/**
	 * Returns normally only if every character other than "/", "+" and "-" parses as a digit;
	 * otherwise the NumberFormatException from Integer.parseInt reaches the caller. The second
	 * argument is not used.
	 */
	public static void checkDigits(String text, int unused) {
		int length = text.length();
		for (int i = 0; i < length; ++i) {
			if (text.substring(i, i + 1).equals("/")
					|| text.substring(i, i + 1).equals("+")
					|| text.substring(i, i + 1).equals("-")) {
				continue;
			}
			Integer.parseInt(text.substring(i, i + 1));
		}
	}

	public static void drawDigits(Graphics g, Image image,
			int x, int y, String digits, int row, int cellWidth, int cellHeight) {
		int cell = 0;
		int length = digits.length();
		for (int i = 0; i < length; ++i) {
			// Each digit selects cell digit + row * 10, so each group of ten cells holds one digit
			// style. The run is centred on x: "42" with 8 px cells at x 100 draws at 92 and 100.
			cell = Integer.parseInt(digits.substring(i, i + 1));
			cell += row * 10;
			drawGridCell(g, image, x + i * cellWidth - length * cellWidth / 2, y,
					cellWidth, cellHeight, cell);
		}
	}

	// Fills everything outside the 160x160 square at (left, top) with white.
	public static void fillOutsideSquare(Graphics g, int left, int top,
			int extra1, int extra2, int extra3, int screenWidth, int screenHeight) {
		// The four bands may overlap at the corners; extra1 to extra3 are not used, and the
		// caller's color is restored.
		int color = g.getColor();
		g.setColor(16777215);
		if (top > 0)
			g.fillRect(0, 0, screenWidth, top);
		if (top + 160 < screenHeight)
			g.fillRect(0, top + 160, screenWidth, screenHeight - (top + 160));
		if (left > 0)
			g.fillRect(0, 0, left, screenHeight);
		if (left + 160 < screenWidth)
			g.fillRect(left + 160, 0, screenWidth - (left + 160), screenHeight);
		g.setColor(color);
	}

	public static void drawOutlinedText(Graphics g,
			String text, int x, int y, int color, int outlineColor, int unused) {
		// Draws the outline as four copies moved one pixel left, down, right and up, then the text
		// on top; g is left set to color.
		g.setColor(outlineColor);
		g.drawString(text, x - 1, y + 0, 0);
		g.drawString(text, x + 0, y + 1, 0);
		g.drawString(text, x + 1, y + 0, 0);
		g.drawString(text, x + 0, y - 1, 0);
		g.setColor(color);
		g.drawString(text, x + 0, y + 0, 0);
	}

	public static void drawOutlinedTextMode(Graphics g,
			String text, int x, int y, int color, int outlineColor, boolean useAltFont) {
		// This also changes MainScreen.altFont for everyone after the call returns, which affects
		// later width measurement in wrapText.
		MainScreen.altFont = useAltFont;
		TextUtil.drawText(g, text, x - 1, y + 0, outlineColor);
		TextUtil.drawText(g, text, x + 0, y + 1, outlineColor);
		TextUtil.drawText(g, text, x + 1, y + 0, outlineColor);
		TextUtil.drawText(g, text, x + 0, y - 1, outlineColor);
		TextUtil.drawText(g, text, x + 0, y + 0, color);
	}

	public static final void fillTintedRect(Graphics g, int x, int y,
			int width, int height, int argb) {
		if (width <= 0 || height <= 0)
			return;
		// Alpha 0xFF becomes a plain fillRect, alpha 0 draws nothing, and any other alpha is
		// blended through drawRGB with alpha processing on.
		if ((argb & 0xff000000) == -16777216) {
			g.setColor(argb);
			g.fillRect(x, y, width, height);
		} else if ((argb & 0xff000000) != 0) {
			int[] pixels;
			(pixels = new int[width * height])[0] = argb;
			// fill the buffer by doubling the already copied run
			int filled = 1;
			// Each pass copies the filled prefix after itself, so the filled count doubles: 10
			// pixels fill as 1, 2, 4, 8, then a final copy of 2.
			while (filled < pixels.length) {
				int count;
				if ((count = filled) + count > pixels.length)
					count = pixels.length - filled;
				System.arraycopy(pixels, 0, pixels, filled, count);
				filled += count;
			}
			g.drawRGB(pixels, 0, width, x, y, width, height,
					true);
		}
	}

	/**
	 * Draws the text in one call when it holds no markup character. Otherwise it draws each
	 * character with TextUtil, where markers change the color and take no width, "&" is skipped, a
	 * space only advances, and "^" makes the next character draw literally. Example: "a#b/c" draws
	 * b in red and a and c in the entry color.
	 */
	static void drawMarkupText(Graphics g, String text, int x, int y) {
		int color = g.getColor();
		String colorMarker = "@";
		String altColorMarker = "_";
		if (altMarkup) {
			colorMarker = "#";
			altColorMarker = "$";
		}
		// With altMarkup on, this check no longer looks for "@" or "_", so a string whose only
		// markup is one of those draws those characters as plain text.
		if (text.indexOf("#") == -1 && text.indexOf("$") == -1
				&& text.indexOf("^") == -1 && text.indexOf("*") == -1
				&& text.indexOf("/") == -1 && text.indexOf(colorMarker) == -1
				&& text.indexOf("&") == -1 && text.indexOf("\n") == -1
				&& text.indexOf(altColorMarker) == -1 && text.indexOf("}") == -1
				&& text.indexOf("'") == -1 && text.indexOf("{") == -1
				&& text.indexOf(";") == -1 && text.indexOf("!") == -1) {
			TextUtil.drawText(g, text, x, y,
					g.getColor());
		} else {
			int length = text.length();
			int drawX = x;
			for (int i = 0; i < length; ++i) {
				String ch;
				if ((ch = text.substring(i, i + 1)).equals("^")) {
					escapeNext = true;
				} else {
					if (escapeNext) {
						escapeNext = false;
						TextUtil.drawText(g, ch, drawX, y, g.getColor());
					} else {
						if (ch.equals("&") || setMarkerColor(g, ch, color))
							continue;
						if (!ch.equals(" "))
							TextUtil.drawText(g, ch, drawX,
									y, g.getColor());
					}
					drawX += TextUtil.width(ch);
				}
			}
		}
		g.setColor(color);
	}

	/**
	 * Removes spaces and the characters $ / # * & @ { } ! ^ once any markup is present; "_", "'",
	 * ";" and newlines are kept. Text with no markup is returned unchanged, spaces included.
	 */
	static String stripMarkup(String text) {
		String result = "";
		String colorMarker = "@";
		String altColorMarker = "_";
		if (altMarkup) {
			colorMarker = "{";
			altColorMarker = "{";
		}
		if (text.indexOf("#") == -1 && text.indexOf("$") == -1
				&& text.indexOf("^") == -1 && text.indexOf("!") == -1
				&& text.indexOf("*") == -1 && text.indexOf("/") == -1
				&& text.indexOf(colorMarker) == -1 && text.indexOf("&") == -1
				&& text.indexOf("\n") == -1 && text.indexOf(altColorMarker) == -1
				&& text.indexOf("}") == -1 && text.indexOf("'") == -1
				&& text.indexOf("{") == -1 && text.indexOf(";") == -1) {
			return text;
		}
		int length = text.length();
		for (int i = 0; i < length; ++i) {
			String ch;
			// The character after "^" only clears escapeNext and then goes through the same filter
			// below, so an escaped marker is still removed.
			if ((ch = text.substring(i, i + 1)).equals("^"))
				escapeNext = true;
			else if (escapeNext)
				escapeNext = false;
			else if (ch.equals("&") || ch.equals("$")
					|| ch.equals("/"))
				continue;
			if (!ch.equals(" ") && !ch.equals("$")
					&& !ch.equals("/") && !ch.equals("#")
					&& !ch.equals("*") && !ch.equals("&")
					&& !ch.equals("@") && !ch.equals("{")
					&& !ch.equals("}") && !ch.equals("!") && !ch.equals("^"))
				result = appendTo(new StringBuffer().append(result), ch);
		}
		return result;
	}

	/**
	 * Only "#", "$", "*" or "/" switch to drawing character by character. In that mode, any
	 * character that setMarkerColor accepts changes the color instead of being drawn. Every
	 * character is outlined in the same fixed color and advanced by MainScreen.font, and screen is
	 * not used.
	 */
	static void drawColoredText(MainScreen screen, Graphics g,
			String text, int x, int y) {
		int length = text.length();
		int color = g.getColor();
		if (text.indexOf("#") != -1 || text.indexOf("$") != -1
				|| text.indexOf("*") != -1 || text.indexOf("/") != -1)
			for (int i = 0; i < length; ++i) {
				String ch;
				// "^" skips ahead and draws the following character literally; it needs a
				// character after it.
				if ((ch = text.substring(i, i + 1)).equals("^")) {
					++i;
					ch = text.substring(i, i + 1);
					drawOutlinedText(g, ch, x, y,
							g.getColor(), 3479829, 0);
					x += MainScreen.font.stringWidth(ch);
				} else if (!setMarkerColor(g, ch, color)) {
					drawOutlinedText(g, ch, x, y,
							g.getColor(), 3479829, 0);
					x += MainScreen.font.stringWidth(ch);
				}
			}
		else
			drawOutlinedText(g, text, x, y, g.getColor(),
					3479829, 0);
		g.setColor(color);
	}

	/**
	 * Changes the color of the graphics context based on a marker string
	 * (e.g. "#" = red, "$" = green) or a special value (/ = default).
	 * Returns true if the string was a marker and the color was changed.
	 */
	private static boolean setMarkerColor(Graphics graphics, String s, int defaultColor) {
		if (s.equals("#")) {
			graphics.setColor(0xFF0000);
			return true;
		}
		if (s.equals("$")) {
			graphics.setColor(0x0FAD3F);
			return true;
		}
		if (s.equals("*")) {
			graphics.setColor(0x3366FF);
			return true;
		}
		if (s.equals("@")) {
			graphics.setColor(0x000000);
			return true;
		}
		if (s.equals("!")) {
			graphics.setColor(0xFF51FF);
			return true;
		}
		if (s.equals("{")) {
			graphics.setColor(0xFFFFFF);
			return true;
		}
		if (s.equals("\n")) {
			graphics.setColor(0xFEF9C0);
			return true;
		}
		if (s.equals("_")) {
			graphics.setColor(0xDEA755);
			return true;
		}
		if (s.equals("}")) {
			graphics.setColor(0x3BD541);
			return true;
		}
		if (s.equals("'")) {
			graphics.setColor(0x898F8E);
			return true;
		}
		if (s.equals(";")) {
			graphics.setColor(0x917BE3);
			return true;
		}
		if (s.equals("/")) {
			graphics.setColor(defaultColor);
			return true;
		}
		return false;
	}

	/**
	 * Appends s to buf and returns the whole buffer as a new String.
	 */
	static String appendTo(StringBuffer buf, String s) {
		buf.append(s);
		return buf.toString();
	}

	/**
	 * Fills the rectangle, then draws two one-pixel borders, one inside the other.
	 */
	static void drawPanel(Graphics g, int x, int y, int width, int height) {
		g.setColor(5346196);
		g.fillRect(x, y, width, height);
		g.setColor(7861220);
		g.drawRect(x, y, width - 1, height - 1);
		g.drawRect(x + 1, y + 1, width - 3, height - 3);
	}

	/**
	 * Strict test on squared distance: a point exactly on the circle is outside; for example,
	 * offset (3, 4) with radius 5 gives 25 < 25, which is false.
	 */
	static boolean inCircle(int px, int py, int cx, int cy, int radius) {
		if ((px - cx) * (px - cx) + (py - cy) * (py - cy) < radius
				* radius)
			return true;
		return false;
	}

	/**
	 * All four edges are exclusive, so a point with px == x or py == y is outside.
	 */
	static boolean inRect(int x, int y, int width, int height, int px,
			int py) {
		if (px < x + width && px > x && py < y + height
				&& py > y)
			return true;
		return false;
	}

	/**
	 * The margins only extend the left and top edges outward; the right and bottom edges stay
	 * exclusive at x + width and y + height.
	 */
	static boolean inRectWithMargin(int x, int y, int width, int height,
			int px, int py, int marginX, int marginY) {
		if (px > x - marginX && px < x + width && py > y - marginY
				&& py < y + height)
			return true;
		return false;
	}

	/**
	 * Treats each Rect as an x, y, width, height box; null gives false, and boxes that only touch
	 * do not overlap (first at x 0 with width 10 and second at x 10 give 10 < 10, which is false).
	 */
	static boolean rectsOverlap(Rect first, Rect second) {
		if (first == null || second == null)
			return false;
		if (second.x > first.x - second.width && second.x < first.x + first.width
				&& second.y > first.y - second.height && second.y < first.y + first.height) {
			return true;
		}
		return false;
	}

	/**
	 * Rows are split by "," and the values inside a row by "&"; each row must hold exactly columns
	 * values. Example: "1&2,3&4" with 2 columns gives {{1,2},{3,4}}.
	 */
	public static int[][] parseIntTable(String text, int columns) {
		int rows = 1;
		for (int pos = 0; MainScreen.started
				&& (pos = text.indexOf(",", pos)) != -1; ++pos)
			++rows;
		int start = 0;
		int[][] table = new int[rows][columns];
		for (int row = 0; row < rows; ++row) {
			int end;
			if ((end = text.indexOf(",", start)) == -1)
				end = text.length();
			table[row] = parseIntArray(text.substring(start, end), columns);
			start = end + 1;
		}
		return table;
	}

	/**
	 * Counts "&" to learn how many values there are; a single value is parsed directly. If
	 * MainScreen.started is false, nothing is parsed and the result is {0}.
	 */
	public static int[] parseIntList(String text) {
		int pos = 0;
		int count = 1;
		while (MainScreen.started) {
			if ((pos = text.indexOf("&", pos)) != -1) {
				++count;
				++pos;
				continue;
			}
			if (count == 1)
				return new int[] { Integer.parseInt(text) };
			break;
		}
		return parseIntArray(text, count);
	}

	/**
	 * The last value runs to the end of the text, so text must contain exactly count - 1 "&"
	 * separators. Example: "5&-2&7" with count 3 gives 5, -2 and 7; with fewer separators, indexOf
	 * returns -1 and the substring fails.
	 */
	public static int[] parseIntArray(String text, int count) {
		int start = 0;
		int[] values = new int[count];
		int index = 0;
		while (MainScreen.started) {
			int end;
			if (index == count - 1)
				end = text.length();
			else
				end = text.indexOf("&", start);
			values[index] = Integer.parseInt(text.substring(start, end));
			if (index == count - 1)
				break;
			start = end + 1;
			++index;
		}
		return values;
	}

	/**
	 * Amplitude 12 << 3 = 96 and waveLength is three quarters of the height, so the image must be
	 * at least 2 px tall for the divisor in drawWave to be non-zero.
	 */
	public static void initWave(Image image) {
		waveAmplitude = 12 << 3;
		waveLength = image.getHeight() * 3 >> 2;
		imageWidth = image.getWidth();
		wavePhase = image.getHeight();
		waveActive = true;
	}

	/**
	 * Draws the image one pixel row at a time, each row shifted sideways by amplitude * sin(angle)
	 * >> 8, where angle = (row - phase) * 360 / waveLength. At most this is 96 * 255 >> 8 = 95 px.
	 */
	public static void drawWave(Graphics graphics, Image image, int destX, int destY) {
		if (!waveActive) {
			return;
		}

		int snapImageW = imageWidth;
		int snapWaveAmp = waveAmplitude;
		int snapWaveLen = waveLength;
		int snapPhase = wavePhase;

		// Centres a strip narrower than the image: a 100 px image with imageWidth 70 gives xOffset
		// 15, so columns 15 to 84 show.
		int xOffset = (image.getWidth() - snapImageW) >> 1;

		for (int row = 0; row < image.getHeight(); row++) {
			int angle = (row - snapPhase) * 360 / snapWaveLen;
			int waveOffset = snapWaveAmp * sineLookup(angle) >> 8;
			int lineX = destX + xOffset + waveOffset;
			int lineY = destY + row;
			// The clip is one row high; the image is drawn with its top at destY, so only this row
			// appears, moved by waveOffset.
			graphics.setClip(lineX, lineY, snapImageW, 1);
			graphics.drawImage(image, lineX - xOffset,
					lineY - row, Graphics.TOP | Graphics.LEFT);
			graphics.setClip(0, 0, GameWorld.screen.screenWidth, GameWorld.screen.screenHeight);
		}

		// The strip widens by 15 px per call only while imageWidth is less than the width of the
		// image being drawn.
		if (imageWidth < image.getWidth()) {
			imageWidth += 15;
		} else if (waveAmplitude > 0 && waveAmplitude <= 0) {
			waveActive = false;
		}

		// Advancing the phase by 16 each call makes the wave travel along the rows.
		wavePhase += 16;
	}

	/**
	 * Negative angles are folded to their absolute value, reduced modulo 360, and mapped onto the
	 * 0 to 90 degree table by symmetry. Example: 200 gives -sineTable[20], which is -87.
	 */
	private static int sineLookup(int angle) {
		while (angle < 0)
			angle = -angle;
		int normalized = (angle + 360) % 360;
		if (normalized < 90)
			return sineTable[normalized];
		if (normalized < 180)
			return sineTable[180 - normalized];
		if (normalized < 270)
			return -sineTable[normalized - 180];
		return -sineTable[360 - normalized];
	}

	/**
	 * Prepares the shared state that later calls depend on: the Random used by randomBelow and
	 * randomRange, cleared markup flags, and sineTable. The table has 91 entries indexed by degree
	 * from 0 to 90, roughly 256 times the sine and capped at 255. The wave fields are left as they
	 * are.
	 */
	public static void cinitclone() {
		random = new Random();
		altMarkup = false;
		escapeNext = false;
		int[] precise = { 0, 178, 350, 512, 658, 784, 887, 962, 1008,
				1024 };
		sineTable = new short[] { 0, 4, 8, 13, 17, 22, 26, 31, 35, 39, 44, 48,
				53, 57, 61, 65, 70, 74, 78, 83, 87, 91, 95, 99, 103, 107, 111,
				115, 119, 123, 127, 131, 135, 138, 142, 146, 149, 153, 156, 160,
				163, 167, 170, 173, 177, 180, 183, 186, 189, 192, 195, 198, 200,
				203, 206, 208, 211, 213, 216, 218, 220, 223, 225, 227, 229, 231,
				232, 234, 236, 238, 239, 241, 242, 243, 245, 246, 247, 248, 249,
				250, 251, 251, 252, 253, 253, 254, 254, 254, 254, 254, 255 };
	}

	/**
	 * After this call randomBelow returns -1, and drawWave and sineLookup must not run until
	 * cinitclone is called again.
	 */
	public static void clears() {
		// Since waveActive becomes false, drawWave returns immediately until initWave runs again.
		random = null;
		altMarkup = false;
		escapeNext = false;
		waveAmplitude = 0;
		waveLength = 0;
		imageWidth = 0;
		wavePhase = 0;
		waveActive = false;
		sineTable = null;
	}
	static {
		// Runs once when the class loads, so random and sineTable exist before any other method is
		// called.
		Static.regClass(23);
		cinitclone();
	}

}
