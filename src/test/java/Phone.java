import java.awt.Graphics2D;

import javax.microedition.lcdui.Graphics;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Test harness: the phone. Starts MicroEmulator headless in this JVM (240x320, memory RMS, MIDlets in the system
 * class loader). The tests paint frames through the phone's display into a screen that keeps the text each
 * frame draws.
 */
public class Phone {
	private static boolean started;
	/**
	 * Cleared before each paint in frames(), then filled by the overridden draw methods, so it
	 * holds one frame's text.
	 */
	private static final StringBuffer shown = new StringBuffer();
	private static J2SEMutableImage image;
	private static Graphics screen;

	private static Graphics screen() {
		image = new J2SEMutableImage(240, 320);
		Graphics2D g = (Graphics2D) image.getImage().getGraphics();
		g.setClip(0, 0, 240, 320);
		return new J2SEDisplayGraphics(g, image) {
		public void drawString(String s, int x, int y, int anchor) {
			shown.append(s).append('\n');
			super.drawString(s, x, y, anchor);
		}

		public void drawSubstring(String s, int offset, int len, int x, int y, int anchor) {
			// Only the drawn slice offset..offset+len is recorded.
			shown.append(s.substring(offset, offset + len)).append('\n');
			super.drawSubstring(s, offset, len, x, y, anchor);
		}

		public void drawChar(char c, int x, int y, int anchor) {
			// No newline here, so characters drawn one by one join into a single word in the shown
			// text.
			shown.append(c);
			super.drawChar(c, x, y, anchor);
		}
	};
	}

	/** Starts the emulator once, running the given MIDlet class, or MicroEmulator's own launcher when null. */
	public static synchronized void start(String midlet) {
		// A later call does nothing, whatever MIDlet it names. All test classes in one JVM share
		// the first MIDlet.
		if (started) return;
		started = true;
		String[] args = {"--usesystemclassloader", "--resizableDevice", "240", "320", midlet};
		// Without a MIDlet the device-size arguments are dropped as well.
		if (midlet == null) args = new String[] {"--usesystemclassloader"};
		Headless.main(args);
		screen = screen();
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Paints n frames, 70 ms apart like the game's loop, and returns the text that the last one drew. */
	public static String frames(int n) {
		for (int i = 0; i < n; i++) {
			DisplayAccess display = display();
			if (display == null) {
				break; // the MIDlet has ended
			}
			// When the display is null before any paint, the text of the previous frames is
			// returned unchanged.
			shown.setLength(0);
			display.paint(screen);
			sleep(70);
		}
		return shown.toString();
	}

	/** Presses and releases a key, then paints a few frames; returns the text on screen. */
	public static String press(int key) {
		display().keyPressed(key);
		frames(1);
		DisplayAccess display = display();
		// The pressed key may have ended the MIDlet, leaving no display to release it on.
		if (display != null) {
			display.keyReleased(key);
		}
		return frames(3);
	}

	/** Paints frames until the screen shows the text (at most about 15 s); returns whether it did. */
	public static boolean waitFor(String text) {
		// 200 frames at 70 ms each plus paint time come to about 14 s or more.
		for (int i = 0; i < 200; i++) {
			if (frames(1).indexOf(text) >= 0) return true;
		}
		return false;
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}
}
