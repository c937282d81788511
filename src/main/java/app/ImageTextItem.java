package app;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A list row with an image on the left and a text list (MenuList) to its right.
public class ImageTextItem extends ListItem {
	public boolean showImage;
	public Image image;
	public MenuList textArea;

	public void setImage(Image image) {
		this.image = image;
	}

	/**
	 * Horizontal room the image takes, padding included; 0 when the image is hidden or absent.
	 */
	private int imageWidth() {
		return this.showImage && this.image != null ? this.image.getWidth() + this.padding : 0;
	}

	// binds the text list, sizes the row around it and places the list right of the image
	public void setTextArea(MenuList list) {
		this.textArea = list;
		int ih = this.showImage && this.image != null ? this.image.getHeight() : 0;
		// The row is as tall as the taller of the image and the padded list, plus padding above
		// and below. For example, an image 20 high, a list of 16+2+2 and padding 3 give 26.
		this.height = Math.max(ih, list.contentHeight + list.paddingTop + list.paddingBottom) + 2 * this.padding;
		int lx = this.x + this.padding + this.imageWidth();
		list.setBounds(lx, this.y + this.padding, this.x + this.width - lx - this.padding, this.height - 2 * this.padding);
	}

	public void paint(Graphics g) {
		super.paint(g);
		if (this.showImage && this.image != null) {
			g.drawImage(this.image, this.x + this.padding, this.y + (this.height - this.image.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
		}
		// Only the list's y follows the row at each paint; its x stays where setTextArea put it.
		this.textArea.originY = this.y + this.padding;
		this.textArea.paintAt(g);
	}
}
