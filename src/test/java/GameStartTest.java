/*
 * Boots CMidlet through Phone and waits up to 100 frames for the main menu state. The tests run in
 * name order on one MIDlet: a leads from the logo through the sound and network prompts to menu
 * state 3, the next tests each pick an entry with choose and return to state 3 with key -7, and e
 * ends the MIDlet. GameOnlineTest reuses phone, menu and choose.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The game as CMidlet starts it: logo, prompts, title, and the main menu's entries, on the keys a player presses. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameStartTest {
	static CMidlet midlet;
	static GameCanvas game;

	@BeforeClass
	public static void phone() {
		Phone.start("CMidlet");
		midlet = (CMidlet) MIDletBridge.getCurrentMIDlet();
		game = midlet.canvas;
		for (int i = 0; i < 100 && GameCanvas.gameState != GameCanvas.STATE_MENU; i++) Phone.frames(1);
	}

	static MainScene menu() {
		return game.menu;
	}

	/** Moves the main menu's cursor to the entry that leads to the given menu state, and confirms it. */
	static String choose(int entry) {
		// Key 54 moves the cursor one entry; after at most 12 presses key 53 confirms whatever is
		// selected, even when the entry was not reached.
		for (int i = 0; i < 12 && menuEntry() != entry; i++) Phone.press(54);
		return Phone.press(53);
	}

	static int menuEntry() {
		// menuOrder is private, so it is read by reflection; mapping the selection through it
		// gives the entry number whatever its place on screen.
		byte[] order = (byte[]) field(menu(), "menuOrder");
		return order[menu().selection];
	}

	static Object field(Object o, String name) {
		try {
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (Exception e) {
			// Reflection failures are rethrown unchecked, so callers need no throws clause.
			throw new RuntimeException(e);
		}
	}

	@Test
	public void a_logoPromptsAndTitleLeadToTheMainMenu() {
		assertEquals(0, menu().state);
		for (int i = 0; i < 100 && !menu().menuScene.moreGamesShown; i++) Phone.frames(1);
		Phone.press(-6); // sound on
		assertTrue(Phone.waitFor("联网"));
		assertEquals(15, menu().state);
		Phone.press(-7); // no network
		Phone.frames(3);
		assertEquals(2, menu().state);
		Phone.press(53);
		assertEquals(3, menu().state);
	}

	@Test
	public void b_continueWithNoSaveSaysSo() {
		// With no save, the continue entry leads to state 9 and shows the no-save text.
		assertTrue(choose(4).indexOf("无存档") >= 0);
		assertEquals(9, menu().state);
		Phone.press(-7);
		assertEquals(3, menu().state);
	}

	@Test
	public void c_helpPagesForwardAndBackAboutShows() {
		choose(7);
		assertEquals(5, menu().state);
		Phone.frames(2);
		assertTrue("pages: " + GameCanvas.textBox.getPageCount(), GameCanvas.textBox.getPageCount() > 1);
		// Key 54 turns to the next help page and key 52 back; pages count from 1.
		Phone.press(54);
		assertEquals(2, GameCanvas.textBox.getCurrentPage());
		Phone.press(52);
		assertEquals(1, GameCanvas.textBox.getCurrentPage());
		Phone.press(-7);

		assertEquals(3, menu().state);
		assertTrue(choose(8).indexOf("游戏关于") >= 0);
		Phone.press(-7);
		assertEquals(3, menu().state);
	}

	@Test
	public void d_soundSettingsToggleTheMusic() {
		choose(6);
		assertEquals(4, menu().state);
		boolean music = GameCanvas.musicEnabled;
		Phone.press(-6);
		assertEquals(!music, GameCanvas.musicEnabled);
		Phone.press(-7);
	}

	@Test
	public void e_exitAsksThenEndsTheMidlet() {
		choose(9);
		assertEquals(11, menu().state);
		Phone.press(-7);
		assertEquals(3, menu().state);
		choose(9);
		Phone.press(-6);
		Phone.sleep(500);
		// After the exit is confirmed and a pause, the emulator's current MIDlet is no longer this
		// one.
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
