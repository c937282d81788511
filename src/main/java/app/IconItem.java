/*
 * Draws an image at the item's top-left corner and takes the image's size; with a null image the
 * item keeps zero size and paints nothing.
 */
package app;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// An image cell inside a text list (achievement badges).
public class IconItem extends ListItem {
	public Image image;

	public IconItem(int color, Image image) {
		this.image = image;
		if (image != null) {
			this.width = image.getWidth();
			this.height = image.getHeight();
		}
	}

	public void paint(Graphics g) {
		if (this.image != null) {
			g.drawImage(this.image, this.x, this.y, Graphics.TOP | Graphics.LEFT);
		}
	}
}
