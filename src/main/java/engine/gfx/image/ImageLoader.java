package engine.gfx.image;

import java.io.IOException;

import javax.microedition.lcdui.Image;

// Loads an image resource; the game's /img/NAME.dat files are PNG bytes.
public class ImageLoader {
	public static Image load(String path) throws IOException {
		// createImage decodes by content, so the .dat name does not matter.
		return Image.createImage(path);
	}
}
