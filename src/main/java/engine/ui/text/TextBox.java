package engine.ui.text;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// A text box: wraps text to a width and shows it a page at a time.
// Markup: #r starts a new line, #cN switches to colour N of the table (#c0 back to the text's own colour).
public class TextBox {
	private static int[] colors = new int[0];
	private Font font;
	private int spacing;
	private int top;
	private Vector lines;
	private int perPage;
	private int page;

	// spacing: extra pixels between lines; top: offset of the first line from the y given to paint.
	public TextBox(Font font, int spacing, int top) {
		this.font = font;
		this.spacing = spacing;
		this.top = top;
	}

	public static void setColors(int[] c) {
		colors = c;
	}

	public int getLineHeight() {
		return font.getHeight() + spacing;
	}

	// Each line is a Vector of runs: Integer colour, String text, Integer colour, String text ...
	public void setText(String s, int width, int height, boolean unused, int unused2, int color) {
		// At least one line per page, so getPageCount never divides by zero when height is below
		// one line.
		perPage = Math.max(1, height / getLineHeight());
		lines = new Vector();
		Vector line = new Vector();
		StringBuffer run = new StringBuffer();
		int c = color;
		int w = 0;
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			// A '#' as the last character has nothing after it and is kept as text.
			boolean newLine = ch == '#' && i + 1 < s.length() && s.charAt(i + 1) == 'r';
			boolean newColor = ch == '#' && i + 1 < s.length() && s.charAt(i + 1) == 'c';
			int cw = newLine || newColor ? 0 : font.charWidth(ch);
			// Closes the run so far in the colour it was written in. A run may be empty, and an
			// empty run is still stored.
			if (newColor || newLine || w + cw > width) {
				line.addElement(new Integer(c));
				line.addElement(run.toString());
				run.setLength(0);
			}
			// On overflow the character that did not fit becomes the first one of the next line.
			if (newLine || w + cw > width) {
				lines.addElement(line);
				line = new Vector();
				w = 0;
			}
			if (newLine) {
				i++;
			} else if (newColor) {
				int n = 0;
				// Reads the digits after #c. With no digits n stays 0, and "#c12" reads as 12.
				for (i += 2; i < s.length() && Character.isDigit(s.charAt(i)); i++) {
					n = n * 10 + s.charAt(i) - '0';
				}
				// Steps back one, since the outer loop's i++ moves onto the first character after
				// the digits.
				i--;
				// 0 or a number outside the table gives the text's own colour.
				c = n > 0 && n < colors.length ? colors[n] : color;
			} else {
				run.append(ch);
				w += cw;
			}
		}
		// The last line always gets a closing run, so every line holds at least one colour-text
		// pair.
		line.addElement(new Integer(c));
		line.addElement(run.toString());
		lines.addElement(line);
		page = 0;
	}

	// true when no text is set.
	public boolean isEmpty() {
		return lines == null;
	}

	public void paint(Graphics g, int x, int y) {
		if (lines == null) {
			return;
		}
		g.setFont(font);
		// Stops at the last line, so a partial last page draws only what it has.
		for (int l = 0; l < perPage && page * perPage + l < lines.size(); l++) {
			Vector line = (Vector) lines.elementAt(page * perPage + l);
			int cx = x;
			for (int r = 0; r < line.size(); r += 2) {
				String text = (String) line.elementAt(r + 1);
				g.setColor(((Integer) line.elementAt(r)).intValue());
				g.drawString(text, cx, y + top + l * getLineHeight(), Graphics.TOP | Graphics.LEFT);
				cx += font.stringWidth(text);
			}
		}
	}

	public int getPageCount() {
		// Rounds up, so 5 lines at 2 per page make 3 pages.
		return lines == null ? 0 : (lines.size() + perPage - 1) / perPage;
	}

	// 1-based.
	public int getCurrentPage() {
		return page + 1;
	}

	public void nextPage() {
		if (page + 1 < getPageCount()) {
			page++;
		}
	}

	public void prevPage() {
		if (page > 0) {
			page--;
		}
	}

	public void clear() {
		lines = null;
		page = 0;
	}
}
