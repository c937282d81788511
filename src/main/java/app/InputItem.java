/*
 * Lays out a label, a white value box 5 pixels to its right and an optional suffix after the box
 * on one row; the box width starts at all the room left after the label and setValueWidth can only
 * shrink it.
 */
package app;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// A one-line form field: a label, then a box with the value (edited through GameMidlet's text prompt).
public class InputItem extends ListItem {
	public String label;
	public String suffix;
	public int labelWidth;
	// room left for the value box after the label
	public int valueX;
	private int valueWidth;

	public InputItem(String label, Font font, int width) {
		this.label = label;
		this.font = font;
		this.width = width;
		// Leaves 3 pixels above and below the text, matching the y + 3 text offset in paint.
		this.height = font.getHeight() + 6;
		this.labelWidth = font.stringWidth(label);
		this.valueX = width - this.labelWidth - 5;
		this.valueWidth = this.valueX;
	}

	public void setValueWidth(int width) {
		// Adds 6 for the 3-pixel text inset on each side but never exceeds valueX; e.g. width 240
		// and a 40-pixel label give valueX 195, so a request of 300 yields 195.
		this.valueWidth = Math.min(width + 6, this.valueX);
	}

	public void paint(Graphics g) {
		g.setFont(this.font);
		int ty = this.y + 3;
		g.setColor(this.color);
		g.drawString(this.label, this.x, ty, Graphics.TOP | Graphics.LEFT);
		int bx = this.x + this.labelWidth + 5;
		g.setColor(0xFFFFFF);
		// The box is inset one pixel at the top and bottom of the row.
		g.fillRect(bx, this.y + 1, this.valueWidth, this.height - 2);
		g.setColor(0x808080);
		g.drawRect(bx, this.y + 1, this.valueWidth - 1, this.height - 3);
		g.setColor(0);
		if (this.text != null) {
			g.drawString(this.text, bx + 3, ty, Graphics.TOP | Graphics.LEFT);
		}
		if (this.suffix != null) {
			g.setColor(this.color);
			// The suffix starts 3 pixels past the box's right edge.
			g.drawString(this.suffix, bx + this.valueWidth + 3, ty, Graphics.TOP | Graphics.LEFT);
		}
	}
}
