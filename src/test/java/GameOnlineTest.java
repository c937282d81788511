/*
 * Starts a local CommunityServer, then boots the game through GameStartTest.phone, answers its
 * sound prompt and waits for the network prompt. Test a logs in and opens the community from the
 * main menu's online entry, then leaves it back to the paused game and the menu. Test b has the
 * community hand a challenge back to the game, ends the match by killing the hero, declines the
 * revive and checks that the score upload reaches the server with the challenge's opponent and
 * rank type. The tests run in name order on one game.
 */
import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import sdk.network.client.NetworkHelper;

/**
 * The game's online side, with the community server stand-in on a free port: the network prompt logs in, the main
 * menu's online entry opens the community over the game and gives the screen back, and a challenge picked there is
 * played in the game and its score reaches the server.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameOnlineTest {
	static CommunityServer server;

	@BeforeClass
	public static void phone() throws Exception {
		server = new CommunityServer("stubs/community.txt");
		System.setProperty("cm.server", "http://127.0.0.1:" + server.start(0) + "/");
		GameStartTest.phone();
		// Waits for the intro to finish before the soft key answers the sound prompt.
		for (int i = 0; i < 100 && !GameStartTest.menu().menuScene.moreGamesShown; i++) Phone.frames(1);
		Phone.press(-6);
		assertTrue(Phone.waitFor("联网"));
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	static void openCommunity() {
		GameStartTest.choose(11);
		// The community runs as the GameMidlet displayable over the game; this waits up to 100
		// frames for it to become current.
		for (int i = 0; i < 100 && !(Phone.display().getCurrent() instanceof app.GameMidlet); i++) Phone.frames(1);
		assertTrue("community: " + Phone.display().getCurrent() + " menu " + GameStartTest.menu().state + " prompt " + ConnectPrompt.state, Phone.display().getCurrent() instanceof app.GameMidlet);
		Phone.frames(10);
	}

	@Test
	public void a_connectThenTheOnlineEntryOpensTheCommunityAndLeavesBackToTheMenu() {
		Phone.press(-6);
		// Logging in ends with ConnectPrompt in state 2, then another soft key leaves the prompt
		// for menu state 3.
		for (int i = 0; i < 100 && ConnectPrompt.state != 2; i++) Phone.frames(1);
		assertTrue(NetworkHelper.isOnline());
		Phone.press(-6);
		assertEquals(3, GameStartTest.menu().state);

		openCommunity();
		Phone.press(-7);
		assertSame(GameStartTest.game, Phone.display().getCurrent());
		// Leaving the community returns the game screen in its pause menu, and key 53 there
		// returns to the main menu.
		assertTrue(Phone.frames(1).indexOf("暂停") >= 0);
		Phone.press(53);
		assertEquals(GameCanvas.STATE_MENU, GameCanvas.gameState);
		assertEquals(3, GameStartTest.menu().state);
	}

	@Test
	public void b_aChallengeIsPlayedAndItsScoreReachesTheServer() {
		openCommunity();
		app.Challenge.opponentId = "u2";
		app.Challenge.rankType = "11";
		// Sets the challenge's opponent and rank type and the client's next screen directly, then
		// waits for the game to start a play.
		app.GameMidlet.display.pendingScreen = 32;
		for (int i = 0; i < 200 && GameCanvas.gameState != GameCanvas.STATE_ALERT; i++) Phone.frames(1);
		assertSame(GameStartTest.game, Phone.display().getCurrent());
		assertTrue("pending", NetworkHelper.hasPendingRequest());

		// HP 0 and state 24 put the hero into dying, which leads to the revive prompt.
		StatsStore.setStatValue(3, 0, 0, 0);
		StatsStore.setState(GameCanvas.level, 3, 0, (byte) 24);
		assertTrue("revive prompt", Phone.waitFor("否"));
		Phone.press(-7);
		Phone.frames(3);
		// Declining the revive brings the prompt to state 10, and the soft key then uploads the
		// score.
		assertEquals(10, ConnectPrompt.state);
		Phone.press(-6);
		for (int i = 0; i < 100 && server.challenges.isEmpty(); i++) Phone.frames(1);
		assertEquals(1, server.challenges.size());
		// The server's record holds the opponent id and rank type between spaces.
		assertTrue(server.challenges.get(0).indexOf(" u2 11 ") > 0);
		assertFalse(NetworkHelper.hasPendingRequest());
		assertTrue("the reply is shown", Phone.waitFor("挑战"));
	}
}
