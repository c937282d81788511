package core;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import app.GameMidlet;

// The community client's own MIDlet base (GameLauncher): runs GameMidlet's loop and shows its canvas.
public abstract class ScreenBase extends MIDlet {
	protected Runnable runnable = new Runnable() {
		public void run() {
			// The loop runs on this thread, and the MIDlet ends itself only once run() returns.
			GameMidlet.display.run();
			notifyDestroyed();
		}
	};

	protected void startApp() {
		Display.getDisplay(this).setCurrent(GameMidlet.display);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		GameMidlet.active = false;
	}
}
