package engine.scene;

import java.io.IOException;

import javax.microedition.lcdui.Image;

// Registry of sprite types: maps a type id to a slot holding sprite data (image, frames, boxes, animations).
/* Sprite data /spr/NAME.dat, text tokens (see ResourceLoader):
 *   IMAGE (PNG resource such as /img/hero.dat, or - for none: frames are then drawn as their body box outline)
 *   FRAMES, then per frame 14 numbers: sx sy sw sh (source rect) ox oy (draw offset from the foot point)
 *     bx by bw bh (body box) ax ay aw ah (attack box, aw or ah 0 = none); offsets are for facing right
 *   ANIMS, then per animation: STEPS, then STEPS pairs FRAME TICKS
 * A missing file gives one empty frame and one animation of one step. */
public class Effects {
	/**
	 * A type id maps to a slot through typeSlots, so several types may share one slot's data.
	 */
	static short[] types = new short[0];
	static byte[] typeSlots = new byte[0];
	static int typeCount;
	static Image[] images = new Image[0];
	static short[][] frames = new short[0][];
	static short[][][] anims = new short[0][][];
	static boolean active = true;

	// Room for maxTypes type ids and slots sprite data sets.
	public static void configure(int maxTypes, int slots) {
		types = new short[maxTypes];
		typeSlots = new byte[maxTypes];
		typeCount = 0;
		images = new Image[slots];
		frames = new short[slots][];
		anims = new short[slots][][];
	}

	// Loads /spr/NAME.dat into slot and makes type use it.
	public static void register(short type, String name, int slot) {
		int t = 0;
		while (t < typeCount && types[t] != type) {
			t++;
		}
		// Registering a known type again replaces its slot instead of adding a type. At most
		// maxTypes distinct types fit.
		if (t == typeCount) {
			typeCount++;
		}
		types[t] = type;
		typeSlots[t] = (byte) slot;
		// These defaults are set first, so a missing or bad file leaves one empty frame and one
		// animation of frame 0 for 1 tick.
		images[slot] = null;
		frames[slot] = new short[14];
		anims[slot] = new short[][] { { 0, 1 } };
		try {
			ResourceLoader in = ResourceLoader.open("/spr/" + name + ".dat");
			String image = in.nextString();
			if (!image.equals("-")) {
				try {
					images[slot] = Image.createImage(image);
				} catch (IOException e) {
					System.out.println("no " + image);
				}
			}
			// Each frame takes 14 numbers.
			short[] f = new short[in.nextInt() * 14];
			for (int i = 0; i < f.length; i++) {
				f[i] = (short) in.nextInt();
			}
			short[][] a = new short[in.nextInt()][];
			for (int i = 0; i < a.length; i++) {
				a[i] = new short[in.nextInt() * 2];
				for (int j = 0; j < a[i].length; j++) {
					a[i][j] = (short) in.nextInt();
				}
			}
			// The defaults are kept unless the file gives both frames and animations.
			if (f.length > 0 && a.length > 0) {
				frames[slot] = f;
				anims[slot] = a;
			}
		} catch (IOException e) {
			System.out.println("no sprite " + name);
		}
	}

	public static void clear() {
		for (int i = 0; i < images.length; i++) {
			images[i] = null;
			// A null frames entry makes slotOf return -1 for that slot, so its entities neither
			// animate nor draw.
			frames[i] = null;
			anims[i] = null;
		}
		typeCount = 0;
	}

	// false freezes every animation.
	public static void setActive(boolean b) {
		active = b;
	}

	// Slot of a registered type, or -1.
	static int slotOf(int type) {
		for (int t = 0; t < typeCount; t++) {
			if (types[t] == type) {
				// A type whose slot was cleared gives -1.
				return frames[typeSlots[t]] == null ? -1 : typeSlots[t];
			}
		}
		return -1;
	}
}
