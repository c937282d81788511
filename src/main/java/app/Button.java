/*
 * A list item drawn as a box with centred text that reports its activation to its listener through
 * onItemAction.
 */
package app;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// A push button: a box with centred text, highlighted while focused or selected in its list.
public class Button extends ListItem {
	public boolean focused;
	public boolean enabled = true;
	// 1 rounded corners
	public int style;

	public Button(String text, Font font) {
		this(text, font, font.stringWidth(text));
	}

	public Button(String text, Font font, int textWidth) {
		this.text = text;
		this.font = font;
		// Eight pixels of padding on each side, and three above and below the text.
		this.width = textWidth + 16;
		this.height = font.getHeight() + 6;
	}

	public void activate() {
		// A disabled button, or one with no listener, ignores activation.
		if (this.enabled && this.listener != null) {
			this.listener.onItemAction(this, 0);
		}
	}

	public void handleRelease() {
		this.activate();
	}

	public void paint(Graphics g) {
		boolean on = this.focused || this.owner != null && this.owner.selectable && this.owner.selectedItem == this;
		// Style 1 rounds the corners with an 8-pixel arc; every other style draws square corners.
		int arc = this.style == 1 ? 8 : 0;
		g.setColor(on ? 0x59A9DE : 0xEBEBEB);
		g.fillRoundRect(this.x, this.y, this.width, this.height, arc, arc);
		g.setColor(on ? 0x3296D4 : 0xA0A0A0);
		// The border is one pixel smaller so it stays inside the filled box.
		g.drawRoundRect(this.x, this.y, this.width - 1, this.height - 1, arc, arc);
		g.setFont(this.font);
		// Disabled text stays grey even while highlighted.
		g.setColor(!this.enabled ? 0xA0A0A0 : on ? 0xFFFFFF : 0);
		g.drawString(this.text, this.x + this.width / 2, this.y + (this.height - this.font.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
	}
}
