import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One loaded .ani resource: its images, frames made of image parts, and groups of frames. All
 * static methods accept a null animation. The file is big-endian:
 * u8 imageCount, imageCount x UTF name (relative to the .ani folder, "" = empty slot);
 * u16 frameCount, per frame: u8 partCount, per part u8 image, s16 sx, sy, w, h, dx, dy,
 * s8 transform; u8 hasBody [s16 x, y, w, h]; u8 hasHit [s16 x, y, w, h];
 * u16 groupCount, per group: u8 n, n x s16 frame index.
 * Offsets and boxes are relative to the anchor, the actor's foot.
 */
public final class AnimationData {

	/**
	 * A slot stays null for an empty name or an image that failed to load, and draw skips every
	 * part that uses it.
	 */
	Image[] images = new Image[0];
	// Per frame, 8 values per part: image, sx, sy, w, h, dx, dy, transform.
	private short[][] parts = new short[0][];
	// Per frame, x, y, w, h, or null when the frame has no such box.
	private short[][] bodies = new short[0][];
	private short[][] hits = new short[0][];
	// Per group, the frame indexes.
	private short[][] groups = new short[0][];

	// Never throws: a missing or broken file leaves the arrays empty.
	public AnimationData(String path) {
		try {
			InputStream in = this.getClass().getResourceAsStream(path);
			if (in == null)
				return;
			DataInputStream dis = new DataInputStream(in);
			String folder = GfxUtil.parentPath(path);
			Image[] imgs = new Image[dis.readUnsignedByte()];
			for (int i = 0; i < imgs.length; i++) {
				String name = dis.readUTF();
				if (!name.equals(""))
					imgs[i] = GfxUtil.loadImage(null, folder + "/" + name);
			}
			int frameCount = dis.readUnsignedShort();
			short[][] frameParts = new short[frameCount][];
			short[][] frameBodies = new short[frameCount][];
			short[][] frameHits = new short[frameCount][];
			for (int f = 0; f < frameCount; f++) {
				// Each part takes 8 shorts. The image index is read unsigned (0..255) and the
				// transform is read signed, so a stray negative transform fails draw's 0..7 check.
				short[] p = new short[dis.readUnsignedByte() * 8];
				for (int i = 0; i < p.length; i += 8) {
					p[i] = (short) dis.readUnsignedByte();
					for (int k = 1; k < 7; k++)
						p[i + k] = dis.readShort();
					p[i + 7] = dis.readByte();
				}
				frameParts[f] = p;
				frameBodies[f] = readBox(dis);
				frameHits[f] = readBox(dis);
			}
			// Group frame indexes are signed shorts. frameIndex turns negative or too-large ones
			// into -1 instead of throwing.
			short[][] groupFrames = new short[dis.readUnsignedShort()][];
			for (int g = 0; g < groupFrames.length; g++) {
				groupFrames[g] = new short[dis.readUnsignedByte()];
				for (int i = 0; i < groupFrames[g].length; i++)
					groupFrames[g][i] = dis.readShort();
			}
			dis.close();
			// The fields are assigned only after the whole file has parsed. A truncated file
			// therefore keeps every array empty rather than half filled.
			images = imgs;
			parts = frameParts;
			bodies = frameBodies;
			hits = frameHits;
			groups = groupFrames;
		} catch (Exception e) {
			System.out.println("ani " + path + " error " + e);
		}
	}

	private static short[] readBox(DataInputStream dis) throws java.io.IOException {
		if (dis.readUnsignedByte() == 0)
			return null;
		return new short[] { dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort() };
	}

	// The frame index of (group, frame), or -1 when there is none.
	private static int frameIndex(AnimationData a, int group, int frame) {
		// A bad group or frame gives -1 rather than an exception, so callers may pass any counter
		// value.
		if (a == null || group < 0 || group >= a.groups.length || frame < 0 || frame >= a.groups[group].length)
			return -1;
		int f = a.groups[group][frame];
		return f >= 0 && f < a.parts.length ? f : -1;
	}

	static int groupCount(AnimationData a) {
		return a == null ? 0 : a.groups.length;
	}

	// At least 1, so frame counters never go below 0.
	static int frameCount(AnimationData a, int group) {
		if (a == null || group < 0 || group >= a.groups.length || a.groups[group].length == 0)
			return 1;
		return a.groups[group].length;
	}

	// Body box of the frame: a new Rect each call, Rect(0, 0, 0, 0) when there is none.
	static Rect frameRect(AnimationData a, int group, int frame) {
		int f = frameIndex(a, group, frame);
		short[] b = f < 0 ? null : a.bodies[f];
		return b == null ? new Rect(0, 0, 0, 0) : new Rect(b[0], b[1], b[2], b[3]);
	}

	// Attack box of the frame, or null.
	static Rect hitRect(AnimationData a, int group, int frame) {
		int f = frameIndex(a, group, frame);
		short[] b = f < 0 ? null : a.hits[f];
		return b == null ? null : new Rect(b[0], b[1], b[2], b[3]);
	}

	// Draws the frame with its anchor at (x, y); flip mirrors it horizontally about the anchor.
	static void draw(AnimationData a, Graphics g, int x, int y, int group, int frame, boolean flip) {
		int f = frameIndex(a, group, frame);
		if (f < 0)
			return;
		short[] p = a.parts[f];
		for (int i = 0; i < p.length; i += 8) {
			// p[i] is never negative because it was read unsigned; an index past the image table
			// draws nothing.
			Image img = p[i] < a.images.length ? a.images[p[i]] : null;
			if (img == null)
				continue;
			int sx = p[i + 1], sy = p[i + 2], w = p[i + 3], h = p[i + 4], dx = p[i + 5], dy = p[i + 6], t = p[i + 7];
			// A replaced image can be smaller than the one the frame was made for.
			if (sx + w > img.getWidth())
				w = img.getWidth() - sx;
			if (sy + h > img.getHeight())
				h = img.getHeight() - sy;
			// For example, a 40-wide image with sx 30 and w 16 gives w 10. A part wholly outside
			// the image ends with w <= 0 and is skipped.
			if (sx < 0 || sy < 0 || w <= 0 || h <= 0 || t < 0 || t > 7)
				continue;
			if (flip) {
				// Transforms 4..7 swap width and height, and there a horizontal mirror flips bit 0.
				dx = -dx - ((t & 4) != 0 ? h : w);
				// For example, transform 0 becomes 2 and transform 5 becomes 4.
				t ^= (t & 4) != 0 ? 1 : 2;
			}
			GfxUtil.drawImageRegion(g, img, sx, sy, w, h, t, x + dx, y + dy, 0);
		}
	}

	/**
	 * Only the image slots are emptied. The boxes stay, so a released animation still gives hit
	 * and body boxes but draws nothing.
	 */
	static void release(AnimationData a) {
		if (a == null)
			return;
		for (int i = 0; i < a.images.length; i++)
			a.images[i] = null;
	}
}
