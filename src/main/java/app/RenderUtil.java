/*
 * Static helpers for the list widgets: builders that fill a TextAreaItem row with a MenuList for
 * the empty and pager rows, text wrapping for rows and text boxes, rectangle tests, a clip stack,
 * image scaling, time trimming, URL percent-encoding and link opening. The clip stack is shared
 * static state, so each saveClip must be matched by one restoreClip in nested order.
 */
package app;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// Drawing, geometry and text helpers of the community widgets, and the builders of pager and empty rows.
public class RenderUtil {
	/**
	 * Four ints per saved clip, so 64 entries hold 16 nested saves; a 17th overflows the array.
	 */
	private static int[] clips = new int[64];
	private static int clipTop;

	// a row saying there is nothing to show (kind 2)
	public static ListItem createEmptyItem(int width, byte pad) {
		TextAreaItem row = new TextAreaItem();
		row.width = width;
		row.kind = row.type = 2;
		row.padding = pad;
		MenuList menu = new MenuList();
		menu.clipping = false;
		row.layoutText(menu);
		menu.centerItem(menu.addStyledItem("暂无数据", 0x808080));
		row.layoutText(menu);
		return row;
	}

	// appends a pager row (kind 1): "上一页" / "下一页" links and the page number, when there is more than one page
	public static void addPager(ItemList2 list, int screenWidth, int totalPages, int page) {
		// A single page, or a zero or negative count, adds no row, so callers need not check.
		if (totalPages <= 1) {
			return;
		}
		TextAreaItem row = new TextAreaItem();
		row.width = list.innerWidth;
		row.kind = row.type = 1;
		MenuList menu = new MenuList();
		menu.paddingTop = menu.paddingBottom = 2;
		menu.font = Fonts.FONT_SMALL;
		menu.clipping = false;
		row.layoutText(menu);
		menu.addStyledItem(page + "/" + totalPages, 0);
		if (page > 1) {
			// Only the links go into entries, which SysMsgScreen reads to tell a back step from a
			// forward one; each link is shifted right by a tenth of the screen width, e.g. 24
			// pixels on a 240-wide screen.
			menu.entries.addElement(menu.addLineWithStyle("上一页", 0x59A9DE));
			((ListItem) menu.items.lastElement()).x += screenWidth / 10;
		}
		if (page < totalPages) {
			menu.entries.addElement(menu.addLineWithStyle("下一页", 0x59A9DE));
			((ListItem) menu.items.lastElement()).x += screenWidth / 10;
		}
		menu.selectable = false;
		menu.selectIndex(0);
		row.layoutText(menu);
		list.appendItem(row);
		row.layoutText(menu);
	}

	// the text wrapped to the width, one line a row
	public static void addText(ItemList2 list, String text, int width, int color) {
		String[] lines = wrapText(text, list.font, width);
		for (int i = 0; i < lines.length; i++) {
			list.addStyledItem(lines[i], color);
		}
	}

	public static void addWrappedText(ItemList2 list, String text, int width, int color) {
		addText(list, text, width, color);
	}

	// breaks at '\n' and wherever the next character would pass the width (the text is Chinese)
	public static String[] wrapText(String text, Font font, int width) {
		Vector lines = new Vector();
		// A null text yields one empty line, so callers can always take element [0].
		if (text == null) {
			text = "";
		}
		int start = 0;
		int w = 0;
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (ch == '\n') {
				lines.addElement(text.substring(start, i));
				start = i + 1;
				w = 0;
				continue;
			}
			int cw = font.charWidth(ch);
			// A break needs i > start, so a character wider than the width still gets a line of
			// its own instead of an empty line; e.g. width 20 with 12-pixel characters splits
			// "abc" into "a", "b", "c".
			if (w + cw > width && i > start) {
				lines.addElement(text.substring(start, i));
				start = i;
				w = 0;
			}
			w += cw;
		}
		// The tail is always added, so every text gives at least one line and a text ending in
		// '\n' ends with an empty line.
		lines.addElement(text.substring(start));
		String[] out = new String[lines.size()];
		lines.copyInto(out);
		return out;
	}

	public static boolean inRect(int px, int py, int x, int y, int w, int h) {
		// Half-open: points on the right and bottom edges are outside.
		return px >= x && py >= y && px < x + w && py < y + h;
	}

	public static boolean hitTest(int px, int py, int x, int y, int w, int h) {
		return inRect(px, py, x, y, w, h);
	}

	public static boolean inRange(int v, int low, int high) {
		// Inclusive at both ends.
		return v >= low && v <= high;
	}

	// whether [a, a+alen) and [b, b+blen) overlap
	public static boolean overlaps(int a, int alen, int b, int blen) {
		// Touching ranges do not count; e.g. overlaps(0, 5, 5, 3) is false because 5 < 5 fails.
		return a < b + blen && b < a + alen;
	}

	public static void saveClip(Graphics g) {
		clips[clipTop++] = g.getClipX();
		clips[clipTop++] = g.getClipY();
		clips[clipTop++] = g.getClipWidth();
		clips[clipTop++] = g.getClipHeight();
	}

	public static void restoreClip(Graphics g) {
		// Pops the last four values, so clips come back in reverse order of saving.
		clipTop -= 4;
		g.setClip(clips[clipTop], clips[clipTop + 1], clips[clipTop + 2], clips[clipTop + 3]);
	}

	public static void fillRect(Graphics g, int color, int x, int y, int w, int h) {
		g.setColor(color);
		g.fillRect(x, y, w, h);
	}

	// nearest-neighbour scaling
	public static Image scaleImage(Image src, int w, int h) {
		if (src == null) {
			return src;
		}
		int sw = src.getWidth();
		int sh = src.getHeight();
		int[] in = new int[sw * sh];
		src.getRGB(in, 0, sw, 0, 0, sw, sh);
		int[] out = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Maps each target pixel back by integer division; e.g. shrinking a 100-wide image
				// to 50 takes source columns 0, 2, 4 and so on.
				out[y * w + x] = in[(y * sh / h) * sw + x * sw / w];
			}
		}
		return Image.createRGBImage(out, w, h, true);
	}

	// "yyyy-MM-dd HH:mm" -> "MM-dd HH:mm"
	public static String formatTime(String time) {
		if (time == null) {
			return "";
		}
		// Shorter strings are returned unchanged; longer ones lose the year and anything past the
		// minutes.
		return time.length() >= 16 ? time.substring(5, 16) : time;
	}

	// tab, CR and LF separate the server's fields and records
	public static boolean hasSpecialChars(String text) {
		return text.indexOf('\t') >= 0 || text.indexOf('\r') >= 0 || text.indexOf('\n') >= 0;
	}

	// UTF-8 %XX encoding for a URL query
	public static String encodeText(String text) {
		byte[] bytes;
		try {
			bytes = text.getBytes("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			// Falls back to the platform default encoding if UTF-8 is unsupported.
			bytes = text.getBytes();
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xFF;
			// Letters, digits and - _ . ~ stay as they are; every other byte, including each byte
			// of a multi-byte character, becomes % and two uppercase hex digits, e.g. a space
			// becomes %20.
			if (b >= 'a' && b <= 'z' || b >= 'A' && b <= 'Z' || b >= '0' && b <= '9' || b == '-' || b == '_' || b == '.' || b == '~') {
				sb.append((char) b);
			} else {
				sb.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 15));
			}
		}
		return sb.toString();
	}

	public static void openUrl(MIDlet midlet, String url) {
		try {
			midlet.platformRequest(url);
		} catch (ConnectionNotFoundException e) {
			// A link the platform cannot handle shows a message instead of throwing to the caller.
			GameMidlet.showMessage("无法打开链接");
		}
	}

	public static void openLink(MIDlet midlet, String url) {
		openUrl(midlet, url);
	}

	public static void log(String text) {
		// Prints only in debug mode.
		if (GameMidlet.debugMode) {
			System.out.println(text);
		}
	}
}
