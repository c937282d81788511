package ui;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

// The community client's full-screen canvas: turns key and pointer events into KeyState and a pointer queue for the loop.
public abstract class Display extends Canvas {
	// soft-key codes (NetworkHelper.setRange may change them)
	public static int leftSoftKey = -6;
	public static int rightSoftKey = -7;
	// pointer events for the loop: int[]{1 press / 2 release, x, y}
	protected final Vector pointerEvents = new Vector();

	protected Display() {
		setFullScreenMode(true);
	}

	protected void keyPressed(int code) {
		int action = 0;
		// The left soft key acts as FIRE. The right soft key gives action 0, with the back flag
		// set.
		if (code == leftSoftKey) {
			action = FIRE;
		} else if (code != rightSoftKey) {
			// A code that is not a valid key code throws, and the action stays 0.
			try {
				action = getGameAction(code);
			} catch (IllegalArgumentException e) {
			}
		}
		// Replaces whatever is pending, so only the last press before a tick counts.
		KeyState.press(action, code == rightSoftKey);
		KeyState.repeatKeyAction = action;
		KeyState.keyHoldTime = 0;
	}

	protected void keyReleased(int code) {
		KeyState.repeatKeyAction = 0;
		KeyState.keyHoldTime = 0;
	}

	protected void pointerPressed(int x, int y) {
		KeyState.pressX = KeyState.startX = KeyState.lastX = x;
		KeyState.pressY = KeyState.startY = KeyState.lastY = y;
		KeyState.pointerDown = true;
		KeyState.dragging = false;
		pointerEvents.addElement(new int[] { 1, x, y });
	}

	protected void pointerDragged(int x, int y) {
		KeyState.lastX = x;
		KeyState.lastY = y;
		// A move of more than 5 px from the press point on either axis is a drag. A drag's release
		// queues no event.
		if (Math.abs(y - KeyState.startY) > 5 || Math.abs(x - KeyState.startX) > 5) {
			KeyState.dragging = true;
		}
	}

	protected void pointerReleased(int x, int y) {
		KeyState.lastX = x;
		KeyState.lastY = y;
		KeyState.pointerDown = false;
		if (!KeyState.dragging) {
			pointerEvents.addElement(new int[] { 2, x, y });
		}
	}
}
