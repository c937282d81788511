package ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Key and pointer state of the community client, written by ui.Display and read by the widgets each tick.
public class KeyState {
	// the game action pressed since the last tick (UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8), else 0
	public static int keyAction;
	// the game action held down, and for how many ticks
	public static int repeatKeyAction, keyHoldTime;
	public static boolean backPressed;
	public static int pointerX, pointerY, pressX, pressY, startX, startY, lastX, lastY, itemPointerY;
	public static int pendingPointerY = -1;
	public static boolean pointerDown, dragging;
	public static Graphics graphics;
	public static String statusText = "";
	static int pendingKey;
	static boolean pendingBack;

	public static void init(app.GameMidlet midlet) {
		// A 1 x 1 off-screen image, so graphics is non-null from init on.
		graphics = Image.createImage(1, 1).getGraphics();
		pendingKey = 0;
		pendingBack = false;
		// Drops any key state left over from before.
		endTick();
	}

	// takes the key pressed since the last tick
	public static synchronized void beginTick() {
		// Synchronized with press, so a key from the event thread is neither lost nor read twice
		// between this copy and the reset.
		keyAction = pendingKey;
		backPressed = pendingBack;
		pendingKey = 0;
		pendingBack = false;
		// Counts only while a key is held. keyReleased sets it back to 0.
		if (repeatKeyAction != 0) {
			keyHoldTime++;
		}
	}

	public static void endTick() {
		keyAction = 0;
		backPressed = false;
	}

	// a key press (action, or the right soft key) for the next tick; also how tests press keys
	public static synchronized void press(int action, boolean back) {
		pendingKey = action;
		pendingBack = back;
	}
}
