package engine.core.res.data;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engine.scene.ResourceLoader;

// A frame-strip animation (the shop overlay /commerce0.bin): plays a run of frames of one image.
/* File, text tokens (see ResourceLoader): IMAGE (PNG resource), FRAMES, then per frame: sx sy sw sh ox oy
 * (source rect and draw offset). start(first, count, loop) plays frames first.. first+count-1, one per
 * update(); setArg(n) moves the run to page n (frames first+n*count ...). A missing file plays nothing. */
public class ResourceScript {
	private Image image;
	private short[] frames = new short[0];
	private int first;
	private int count;
	private boolean loop;
	private int page;
	private int frame;

	/**
	 * Load errors, including a missing PNG, are caught. image then stays null or frames stays
	 * empty, and paint draws nothing.
	 */
	public ResourceScript(String path) throws IOException {
		try {
			ResourceLoader in = ResourceLoader.open(path);
			image = Image.createImage(in.nextString());
			frames = new short[in.nextInt() * 6];
			for (int i = 0; i < frames.length; i++) {
				frames[i] = (short) in.nextInt();
			}
		} catch (IOException e) {
			System.out.println("no " + path);
		}
	}

	public void start(int first, int count, boolean loop) {
		this.first = first;
		this.count = count;
		this.loop = loop;
		frame = 0;
	}

	/**
	 * Keeps first and count, so page n is the run shifted by n*count frames.
	 */
	public void setArg(int n) {
		page = n;
		frame = 0;
	}

	public void update() {
		// Without loop the frame stops at count-1. A count of 0 or 1 stays on frame 0.
		if (frame + 1 < count) {
			frame++;
		} else if (loop) {
			frame = 0;
		}
	}

	public boolean isDone() {
		return !loop && frame + 1 >= count;
	}

	public void paint(Graphics g, int x, int y) {
		// Example: first 2, count 4, page 1, frame 3 gives frame 9, whose data starts at 54.
		int f = (first + page * count + frame) * 6;
		if (image != null && f >= 0 && f + 6 <= frames.length) {
			g.drawRegion(image, frames[f], frames[f + 1], frames[f + 2], frames[f + 3], 0,
					x + frames[f + 4], y + frames[f + 5], Graphics.TOP | Graphics.LEFT);
		}
	}
}
