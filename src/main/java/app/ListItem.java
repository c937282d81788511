package app;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import ui.KeyState;

// One row or cell of an ItemList2: a text at (x, y) in the list's coordinates; the kinds override paint.
public class ListItem extends BaseComponent {
	public int x, y, width, height;
	public String text;
	public int color;
	/**
	 * -1 means no fill; any colour of 0 or above is filled under the text.
	 */
	public int background = -1;
	public Font font;
	// 0 left, 1 centred
	public int align;
	// 0 data row, 1 pager row, 2 empty row (two names)
	public int kind, type;
	public ItemList2 owner, parent;

	public ListItem() {
	}

	public ListItem(String text) {
		this.text = text;
	}

	/**
	 * Width and height fit the text exactly in this font; callers may enlarge or move the item
	 * afterwards.
	 */
	public ListItem(int color, String text, Font font) {
		this.color = color;
		this.text = text;
		this.font = font;
		this.width = font.stringWidth(text);
		this.height = font.getHeight();
	}

	public void paintNormal(Graphics g) {
		this.paintContent(g);
	}

	public void paintUnfocused(Graphics g) {
		this.paintContent(g);
	}

	public void paintHighlighted(Graphics g) {
		this.paintContent(g);
	}

	// the selected cell of a list without row highlight: white on the blue cell background
	public void paintFocused(Graphics g) {
		// White is used only for this paint and the colour is put back afterwards. An item without
		// an owner also paints white.
		int c = this.color;
		if (this.owner == null || !this.owner.highlightSelected) {
			this.color = 0xFFFFFF;
		}
		this.paintContent(g);
		this.color = c;
	}

	public void paintContent(Graphics g) {
		this.paint(g);
	}

	public void paintAt(Graphics g) {
		this.paintContent(g);
	}

	public void paint(Graphics g) {
		if (this.background >= 0) {
			g.setColor(this.background);
			g.fillRect(this.x, this.y, this.width, this.height);
		}
		if (this.text != null) {
			if (this.font != null) {
				g.setFont(this.font);
			}
			// Without its own font, the item uses whatever font the Graphics currently holds.
			Font f = g.getFont();
			g.setColor(this.color);
			// The text is centred vertically: a row 30 high with a 16 px font draws at y + 7.
			int ty = this.y + (this.height - f.getHeight()) / 2;
			if (this.align == 1) {
				g.drawString(this.text, this.x + this.width / 2, ty, Graphics.TOP | Graphics.HCENTER);
			} else {
				g.drawString(this.text, this.x, ty, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	public void paintHighlight(Graphics g, int color) {
		this.paintBackground(g, color);
	}

	public void paintBackground(Graphics g, int color) {
		g.setColor(color);
		g.fillRect(this.x, this.y, this.width, this.height);
	}

	public boolean contains(int px, int py) {
		return RenderUtil.inRect(px, py, this.x, this.y, this.width, this.height);
	}

	/**
	 * By default an item lets the selection move past it both ways.
	 */
	public boolean canMoveUp() {
		return true;
	}

	public boolean canMoveDown() {
		return true;
	}

	public void handleKeys() {
	}

	// pointer from a list, at item-local coordinates (KeyState.itemPointerY is the row's content y)
	public void pointerPressed() {
		// The item-local y is copied into pendingPointerY before the handler runs, so the handler
		// reads it there.
		KeyState.pendingPointerY = KeyState.itemPointerY;
		this.handlePress();
	}

	public void pointerReleased() {
		KeyState.pendingPointerY = KeyState.itemPointerY;
		this.handleRelease();
	}

	public void handlePress() {
		this.onFocus();
	}

	public void handleRelease() {
		this.onBlur();
	}

	public void onFocus() {
	}

	public void onBlur() {
	}
}
