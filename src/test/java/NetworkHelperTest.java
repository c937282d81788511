/*
 * Starts the local server in CommunityTest.server, so CommunityTest's open, see and ask work here,
 * then starts CMidlet. Test a logs in through a ConnectPrompt and uploads 5000 points, which the
 * server ranks first. Test b registers a request callback, opens the community's game ranking and
 * picks a challenge; the callback receives 0 and the request stays pending for the match.
 */
import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import app.GameMidlet;
import sdk.network.client.NetworkHelper;
import sdk.network.client.StringCallback;

/** NetworkHelper as the game's ConnectPrompt uses it: log in, upload a score, and play a challenge picked in the community. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NetworkHelperTest {
	static String result;

	@BeforeClass
	public static void phone() throws Exception {
		CommunityTest.server = new CommunityServer("stubs/community.txt");
		System.setProperty("cm.server", "http://127.0.0.1:" + CommunityTest.server.start(0) + "/");
		Phone.start("CMidlet");
	}

	@AfterClass
	public static void stop() {
		CommunityTest.stop();
	}

	@Test
	public void a_connectAndScoreUploadReachTheRanking() {
		ConnectPrompt prompt = new ConnectPrompt(null);
		assertFalse(NetworkHelper.isOnline());
		assertTrue(prompt.ensureNetwork());
		assertEquals("u1", GameMidlet.uid);
		prompt.setPoints(5000);
		// The reply text is returned and the prompt ends in state 7.
		assertEquals("成绩已提交,排名第1", prompt.requestReply());
		assertEquals(7, ConnectPrompt.state);
		// The server's ranking row lists the player's fields separated by tabs, with rank 1 and
		// 5000 points.
		assertTrue(CommunityTest.ask("overall", "u1").contains("伏魔少侠\t13800000001\t\t\t1\t5000"));
	}

	@Test
	public void b_aChallengePickedInARankingGoesBackToTheGame() throws Exception {
		NetworkHelper.request(MIDletBridge.getCurrentMIDlet(), new StringCallback() {
			public void onResult(String response) {
				result = response;
			}
		});
		CommunityTest.open(2, "本游戏排行");
		CommunityTest.press(CommunityTest.FIRE);
		CommunityTest.see("1.伏魔少侠", "分数:5000", "2.阿紫", "发起挑战");
		// Two DOWN presses move to the challenge action below the ranked rows.
		CommunityTest.press(CommunityTest.DOWN, CommunityTest.DOWN, CommunityTest.FIRE);
		for (int i = 0; i < 50 && result == null; i++) Phone.frames(1);
		// The pick answers the callback with 0 and leaves the community inactive.
		assertEquals("0", result);
		assertFalse(GameMidlet.active);
		assertTrue(NetworkHelper.hasPendingRequest()); // its result is uploaded after the match: GameOnlineTest
	}
}
