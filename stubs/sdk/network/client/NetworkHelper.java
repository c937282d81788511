package sdk.network.client;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import app.GameMidlet;

// Stand-in for the outside community SDK's client helper (MIDP only, it runs in the phone): log in, upload a score,
// carry a challenge started in the community back to the game, and open the community client over the game.
public final class NetworkHelper {
	private static String opponent;
	private static String rankType;

	public static void setItem(int clientId, String key, String channel) {
		GameMidlet.appQuery = "app=" + clientId + "&key=" + key + "&ch=" + channel;
	}

	// the soft-key codes of the phone
	public static void setRange(int leftSoftKey, int rightSoftKey) {
		ui.Display.leftSoftKey = leftSoftKey;
		ui.Display.rightSoftKey = rightSoftKey;
	}

	public static boolean isOnline() {
		return GameMidlet.uid != null;
	}

	public static void connect() throws Exception {
		String[] r = GameMidlet.login();
		if (!"0".equals(r[0])) {
			throw new Exception(r[1]);
		}
	}

	// a challenge picked in a ranking (screen 32), played next in the game
	public static void challenge(String opponentId, String rank) {
		opponent = opponentId;
		rankType = rank;
	}

	public static boolean hasPendingRequest() {
		return opponent != null;
	}

	// the challenge's result: {code, message}
	public static String[] takeReply(int points) {
		return GameMidlet.reply("challengeResult", "&opponent=" + opponent + "&rank=" + rankType + "&score=" + points);
	}

	public static void clearPending() {
		opponent = rankType = null;
	}

	// submits the score: {code, message}
	public static String[] getReply(int points) {
		return GameMidlet.reply("submitScore", "&score=" + points);
	}

	// opens the recommended games over the game
	public static void request(MIDlet m) throws Exception {
		open(m, null, 4);
	}

	// opens the community home over the game; cb gets "0" for a challenge to play, "1" when the player leaves
	public static void request(MIDlet m, StringCallback cb) throws Exception {
		open(m, cb, 0);
	}

	private static void open(MIDlet m, StringCallback cb, int screen) {
		GameMidlet.midlet = m;
		GameMidlet.hostScreen = Display.getDisplay(m).getCurrent();
		GameMidlet.callback = cb;
		GameMidlet.active = true;
		GameMidlet g = new GameMidlet();
		ui.KeyState.init(g);
		g.pendingScreen = screen;
		Display.getDisplay(m).setCurrent(g);
		new Thread(g).start();
	}
}
