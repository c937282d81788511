/*
 * Paints a white text box of fixed size whose border turns blue when its owning list is selectable
 * and has this field selected, with the text wrapped inside.
 */
package app;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// A multi-line text box (the message being written), edited through GameMidlet's text prompt.
public class InputField extends ListItem {

	public InputField(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void paint(Graphics g) {
		boolean on = this.owner != null && this.owner.selectable && this.owner.selectedItem == this;
		g.setColor(0xFFFFFF);
		g.fillRect(this.x, this.y, this.width, this.height);
		g.setColor(on ? 0x59A9DE : 0x808080);
		g.drawRect(this.x, this.y, this.width - 1, this.height - 1);
		if (this.text == null) {
			return;
		}
		Font f = g.getFont();
		// Wraps to the box width minus 3 pixels of inset on each side.
		String[] lines = RenderUtil.wrapText(this.text, f, this.width - 6);
		g.setColor(0);
		// Only whole lines are drawn: line i is kept while (i+1) line heights stay below the box
		// height, e.g. 14-pixel lines in a 40-pixel box give 2 lines.
		for (int i = 0; i < lines.length && (i + 1) * f.getHeight() < this.height; i++) {
			g.drawString(lines[i], this.x + 3, this.y + 3 + i * f.getHeight(), Graphics.TOP | Graphics.LEFT);
		}
	}
}
