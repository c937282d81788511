/*
 * Runs the community client as a canvas. A loop thread ticks about every 50 ms, takes at most one
 * queued pointer event, and in each tick either opens a requested screen, answers the top dialog,
 * or drives the current screen. Screens are built on separate threads behind a loading overlay,
 * and paint draws the current screen, then any dialog, then that overlay. Server calls are plain
 * HTTP GETs whose replies are split into tab-separated records and turned into entry objects, with
 * message boxes reporting failures. Native TextBoxes take text input and write it back into the
 * current screen's fields.
 */
package app;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import sdk.network.client.NetworkHelper;
import sdk.network.client.StringCallback;
import ui.KeyState;

// The community client's canvas and loop (not a MIDlet): screens by id, dialogs, loading overlay, text entry and the server calls.
public class GameMidlet extends ui.Display implements Runnable, CommandListener {
	public static GameMidlet display;
	public static MIDlet midlet, browser;
	public static boolean debugMode, active, fromGame, fromRank;
	/**
	 * Slot 0 is a message box that any answer closes; slot 1 also offers Cancel and is answered
	 * and drawn before slot 0.
	 */
	public static BaseListener[] dialogs = new BaseListener[3];
	public static ScoreEntry currentUser;
	// of the last paged reply: the number of pages, and the page the server returned
	public static int pageCount, currentPage;
	public static Image defaultAvatar, defaultImage, fallbackIcon, iconBadge, iconInfo, imageLocked, imageUnlocked;
	// the game's screen and callback while the client is open over the game (NetworkHelper.request)
	public static Displayable hostScreen;
	public static StringCallback callback;
	public static String uid;
	public static String appQuery = "";
	/**
	 * While set, tick drops pointer events and opens no screen, so input waits until the screen
	 * loader finishes.
	 */
	static boolean loading;
	// the screen id the screens ask to open next, taken once by the loop
	public int pendingScreen = -1;
	BaseScreen current;
	private int currentId = -1;
	/**
	 * Tells commandAction which field the open TextBox edits.
	 */
	private byte inputId;
	private final Command okCommand = new Command("确定", Command.OK, 1);
	private final Command backCommand = new Command("返回", Command.BACK, 2);
	private final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	public GameMidlet() {
		display = this;
		dialogs = new BaseListener[3];
		loading = false;
		// Placeholder images are drawn at start-up; the three default images share one instance.
		defaultAvatar = defaultImage = fallbackIcon = makeImage(32, 32, 0xB0B0B0, "?");
		iconBadge = makeImage(14, 14, 0xF0C020, "");
		iconInfo = makeImage(14, 14, 0x59A9DE, "i");
		imageLocked = makeImage(32, 32, 0x808080, "锁");
		imageUnlocked = makeImage(32, 32, 0xF0C020, "★");
		// Makes the first tick open screen 0, the home screen.
		pendingScreen = 0;
	}

	private Image makeImage(int w, int h, int color, String mark) {
		Image img = Image.createImage(w, h);
		Graphics g = img.getGraphics();
		g.setColor(color);
		g.fillRect(0, 0, w, h);
		g.setColor(0x404040);
		g.drawRect(0, 0, w - 1, h - 1);
		g.setColor(0xFFFFFF);
		g.drawString(mark, w / 2, (h - font.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
		return img;
	}

	public void run() {
		browser = midlet;
		// Connects first when offline; a failure shows its message, but the profile load and the
		// loop still run.
		if (!NetworkHelper.isOnline()) {
			try {
				NetworkHelper.connect();
			} catch (Exception e) {
				showMessage(e.getMessage());
			}
		}
		loadProfile();
		// Stops once active is cleared or another GameMidlet has taken over display.
		while (active && display == this) {
			long start = System.currentTimeMillis();
			tick();
			repaint();
			serviceRepaints();
			// Keeps ticks about 50 ms apart: a 30 ms tick sleeps 20 ms, and a 60 ms tick still
			// sleeps 1 ms so other threads can run.
			long rest = 50 - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(rest > 0 ? rest : 1);
			} catch (InterruptedException e) {
			}
		}
	}

	void tick() {
		KeyState.beginTick();
		int[] e = null;
		// Takes at most one pointer event per tick; later events wait in the queue.
		if (pointerEvents.size() > 0) {
			e = (int[]) pointerEvents.elementAt(0);
			pointerEvents.removeElementAt(0);
		}
		int id = pendingScreen;
		if (loading) {
			// While loading, queued pointer events are discarded, so taps made during a load do
			// not reach the new screen.
			pointerEvents.removeAllElements();
		} else if (id != -1) {
			// Cleared first so each requested id is opened only once.
			pendingScreen = -1;
			open(id);
		} else if (dialogs[1] != null || dialogs[0] != null) {
			int slot = dialogs[1] != null ? 1 : 0;
			// FIRE answers 1 and Back answers 0; with neither, -1 means there is no answer yet.
			int answer = KeyState.keyAction == FIRE ? 1 : KeyState.backPressed ? 0 : -1;
			if (e != null && e[0] == 2) {
				// A release also answers. Any release confirms a message box, while a confirm box
				// treats the left half of the screen as OK and the right half as Cancel.
				answer = slot == 0 || e[1] < getWidth() / 2 ? 1 : 0;
			}
			if (answer != -1) {
				BaseListener d = dialogs[slot];
				// The slot is cleared before the callbacks run, so a callback may place a new
				// dialog in it.
				dialogs[slot] = null;
				d.choice = d.actionType = answer;
				d.onConfirm();
				d.onAction();
			}
		} else if (current != null) {
			// A kind of 1 is a press; any other kind is passed on as a release.
			if (e != null && e[0] == 1) {
				current.handlePress(e[1], e[2]);
			} else if (e != null) {
				current.handleRelease(e[1], e[2]);
			}
			current.update();
		}
		KeyState.endTick();
	}

	// builds screen id off the loop (constructors load from the server) under the loading overlay
	private void open(final int id) {
		// Screen 32 builds no screen. It clears the stored opponent, sends the challenge through
		// the game, and leaves the client with result 0. Without the game's callback it only shows
		// a message.
		if (id == 32) {
			String opponent = Challenge.opponentId;
			String rank = Challenge.rankType;
			Challenge.opponentId = null;
			if (callback == null) {
				showMessage("请在游戏中发起挑战");
				return;
			}
			NetworkHelper.challenge(opponent, rank);
			leave("0");
			return;
		}
		showLoading();
		// The builder runs on its own thread because screen constructors wait on the server, and
		// the loading flag keeps tick from handling input meanwhile. On success the old screen
		// gets onHide before the swap and the new one gets onShow after it. Any failure shows a
		// load error, and the overlay is removed in both cases.
		new Thread() {
			public void run() {
				try {
					BaseScreen s = build(id);
					if (s != null) {
						if (current != null) {
							current.onHide();
						}
						current = s;
						currentId = id;
						s.onShow();
					}
				} catch (Throwable e) {
					e.printStackTrace();
					showMessage("加载失败");
				}
				hideLoading();
			}
		}.start();
	}

	private BaseScreen build(int id) {
		switch (id) {
		case 0:
			return new HomeScreen();
		case 1:
			return new RankScreen();
		case 2:
			return new AchievementScreen();
		case 3:
			return new PersonalSettingsScreen();
		case 4:
			// fromGame records whether a screen was already shown when this one was built.
			fromGame = current != null;
			return new RecommendScreen();
		case 5:
			return new FriendScreen();
		case 6:
			return new SysMsgScreen();
		case 9:
			// Case 9 also records the screen it was opened from, then falls through, so both 9 and
			// 17 build a composer whose type is the id.
			MessageComposer.returnCode = currentId;
		case 17:
			MessageComposer.msgType = id;
			return new MessageComposer();
		case 11:
			return new RankPageScreen();
		case 12:
			// fromRank is true only when this screen is opened from screen 1.
			fromRank = currentId == 1;
			return new OverallRankScreen();
		case 16:
			return new MessageDetailScreen();
		case 52:
			return new AddFriendScreen();
		case 53:
			return new SearchResultScreen();
		case 111:
			// Moves the entry and title from RankDetailScreen to the profile screen and clears the
			// source, so a later open does not reuse them.
			if (RankDetailScreen.entry != null) {
				FriendProfileScreen.selectedFriend = RankDetailScreen.entry;
				FriendProfileScreen.nextScreen = RankDetailScreen.title;
				RankDetailScreen.entry = null;
				RankDetailScreen.title = null;
			}
			return new FriendProfileScreen();
		}
		return null;
	}

	public synchronized void paint(Graphics g) {
		int w = getWidth();
		int h = getHeight();
		BaseScreen s = current;
		if (s != null) {
			s.paint(g);
		} else {
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, w, h);
		}
		g.setClip(0, 0, w, h);
		// Removes any translation a screen left, so the dialog and overlay are drawn in screen
		// coordinates.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setFont(font);
		BaseListener d = dialogs[1] != null ? dialogs[1] : dialogs[0];
		if (d != null) {
			// The box fits the wrapped message plus one line for the buttons, and is centred
			// vertically: two lines of a 16-pixel font give a height of 16 × 3 + 20 = 68.
			String[] lines = RenderUtil.wrapText(d.message, font, w - 40);
			int lh = font.getHeight();
			int bh = lh * (lines.length + 1) + 20;
			int by = (h - bh) / 2;
			g.setColor(0xFFFFFF);
			g.fillRect(10, by, w - 20, bh);
			g.setColor(0x59A9DE);
			g.drawRect(10, by, w - 21, bh - 1);
			g.setColor(0x000000);
			for (int i = 0; i < lines.length; i++) {
				g.drawString(lines[i], w / 2, by + 8 + i * lh, Graphics.TOP | Graphics.HCENTER);
			}
			g.setColor(0x59A9DE);
			g.drawString("确定", 16, by + bh - 6, Graphics.BOTTOM | Graphics.LEFT);
			// Only the confirm box in slot 1 offers Cancel.
			if (d == dialogs[1]) {
				g.drawString("取消", w - 16, by + bh - 6, Graphics.BOTTOM | Graphics.RIGHT);
			}
		}
		if (loading) {
			int bw = font.stringWidth("加载中...") + 30;
			int bh = font.getHeight() + 20;
			g.setColor(0x808080);
			g.fillRect((w - bw) / 2, (h - bh) / 2, bw, bh);
			g.setColor(0xFFFFFF);
			g.drawString("加载中...", w / 2, (h - font.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
		}
	}

	public static void showLoading() {
		loading = true;
	}

	public static void hideLoading() {
		loading = false;
		// Repaints so the overlay disappears without waiting for the next tick.
		display.repaint();
	}

	public static void refresh() {
		hideLoading();
	}

	public static void showMessage(String text) {
		BaseListener d = new BaseListener();
		d.setMessage(text);
		// A new message replaces any message box not yet answered.
		dialogs[0] = d;
	}

	// leaves the community: back to the game's screen, or the end of GameLauncher
	public static void exitToMain() {
		leave("1");
	}

	private static void leave(String result) {
		// Clearing active ends the run loop. The game's screen and callback are restored only when
		// the client was opened over a game, and the callback receives the result string: 1 from
		// exitToMain, 0 after a challenge.
		active = false;
		if (hostScreen != null) {
			javax.microedition.lcdui.Display.getDisplay(midlet).setCurrent(hostScreen);
			hostScreen = null;
			if (callback != null) {
				callback.onResult(result);
			}
		}
	}

	// native text entry: 3 phone and 6 nickname (AddFriendScreen), 11 message and 13 reply (MessageComposer)
	public void show(byte id) {
		inputId = id;
		String text;
		TextBox box;
		if (id == 3) {
			text = ((AddFriendScreen) current).phoneField.text;
			box = new TextBox("手机号码", null, 11, TextField.PHONENUMBER);
		} else if (id == 6) {
			text = ((AddFriendScreen) current).nicknameField.text;
			box = new TextBox("昵称", null, 16, TextField.ANY);
		} else {
			text = Settings.lastInput;
			box = new TextBox(id == 11 ? "发消息" : "回复", null, 140, TextField.ANY);
		}
		// Prefills only text that fits, because TextBox rejects a string longer than its maximum
		// size.
		if (text != null && text.length() <= box.getMaxSize()) {
			box.setString(text);
		}
		box.addCommand(okCommand);
		box.addCommand(backCommand);
		box.setCommandListener(this);
		javax.microedition.lcdui.Display.getDisplay(midlet).setCurrent(box);
	}

	public void commandAction(Command c, Displayable d) {
		if (c == okCommand) {
			String text = ((TextBox) d).getString();
			// OK writes the text into the field that inputId names, and Back discards it; either
			// way the canvas is shown again.
			if (inputId == 3) {
				((AddFriendScreen) current).phoneField.text = text;
			} else if (inputId == 6) {
				((AddFriendScreen) current).nicknameField.text = text;
			} else {
				((MessageComposer) current).inputField.text = text;
			}
		}
		javax.microedition.lcdui.Display.getDisplay(midlet).setCurrent(this);
	}

	// ---- server calls: GET <CM-Server-URL><op>?<query>; reply: "code TAB message", then one TAB-separated record a line

	static String serverUrl() {
		// Takes the server from the application property, then a system property, then a built-in
		// default. It makes sure the result ends with a slash so op can be appended directly.
		String url = midlet != null ? midlet.getAppProperty("CM-Server-URL") : null;
		if (url == null) {
			url = System.getProperty("cm.server");
		}
		if (url == null) {
			url = "http://127.0.0.1:8765/";
		}
		return url.endsWith("/") ? url : url + "/";
	}

	private static byte[] get(String url) throws Exception {
		HttpConnection c = (HttpConnection) Connector.open(url);
		InputStream in = null;
		try {
			c.setRequestMethod(HttpConnection.GET);
			in = c.openInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			// Reads until the stream ends; the stream and the connection are both closed even when
			// reading fails.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			if (in != null) {
				in.close();
			}
			c.close();
		}
	}

	// the reply's lines as String[] fields; line 0 is {code, message}
	static Vector call(String op, String query) {
		Vector rows = new Vector();
		try {
			// Every query starts with an ampersand, so it follows appQuery and uid directly. Blank
			// lines are dropped before each remaining line is split on tabs.
			String[] lines = split(new String(get(serverUrl() + op + "?" + appQuery + "&uid=" + (uid == null ? "" : uid) + query), "UTF-8"), '\n');
			for (int i = 0; i < lines.length; i++) {
				if (lines[i].length() > 0) {
					rows.addElement(split(lines[i], '\t'));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any failure, an empty reply, or a first line without a message becomes the single row
		// {-1, network failure}, so callers can always read both fields of row 0.
		if (rows.size() == 0 || ((String[]) rows.elementAt(0)).length < 2) {
			rows.removeAllElements();
			rows.addElement(new String[] { "-1", "网络连接失败" });
		}
		return rows;
	}

	private static String[] split(String line, char sep) {
		Vector parts = new Vector();
		int start = 0;
		int end;
		// Keeps empty fields: two adjacent separators yield an empty string, and a line with no
		// separator yields a single field.
		while ((end = line.indexOf(sep, start)) >= 0) {
			parts.addElement(line.substring(start, end));
			start = end + 1;
		}
		parts.addElement(line.substring(start));
		String[] out = new String[parts.size()];
		parts.copyInto(out);
		return out;
	}

	// {code, message} of an action
	public static String[] reply(String op, String query) {
		return (String[]) call(op, query).elementAt(0);
	}

	// an action whose message is shown; true when the server accepted it
	private static boolean act(String op, String query) {
		String[] r = reply(op, query);
		// The server's message is always shown, whether the action was accepted or not.
		showMessage(r[1]);
		return "0".equals(r[0]);
	}

	private static final int SCORE = 0, GAME = 1, FEED = 2, RANK = 3, ACHIEVEMENT = 4, SETTING = 5, MESSAGE = 6;

	// the records of a list reply; paged replies carry "totalPages TAB page" on line 1. Never null.
	private static Vector list(String op, String query, int kind, boolean paged) {
		Vector rows = call(op, query);
		Vector out = new Vector();
		String[] head = (String[]) rows.elementAt(0);
		int first = 1;
		int total = 1;
		int page = 1;
		// An error code shows its message and returns an empty Vector, with pageCount and
		// currentPage reset to 1.
		if (!"0".equals(head[0])) {
			showMessage(head[1]);
			rows.removeAllElements();
		} else if (paged && rows.size() > 1) {
			String[] p = (String[]) rows.elementAt(1);
			total = Integer.parseInt(p[0]);
			page = Integer.parseInt(p[1]);
			first = 2;
		}
		pageCount = total;
		currentPage = page;
		for (int i = first; i < rows.size(); i++) {
			out.addElement(record(kind, (String[]) rows.elementAt(i)));
		}
		return out;
	}

	/**
	 * Missing trailing fields read as empty strings, so short records still build.
	 */
	private static String f(String[] a, int i) {
		return i < a.length ? a[i] : "";
	}

	private static Object record(int kind, String[] a) {
		switch (kind) {
		case GAME:
			FriendEntry g = new FriendEntry();
			g.gameName = f(a, 0);
			g.iconUrl = f(a, 1);
			g.downloadUrl = f(a, 2);
			g.label = f(a, 3);
			g.playerCount = f(a, 4);
			g.actionUrl = f(a, 5);
			return g;
		case FEED:
			FriendInfo info = new FriendInfo();
			info.name = f(a, 0);
			return info;
		case RANK:
			RankEntry r = new RankEntry();
			r.id = f(a, 0);
			r.kind = f(a, 1);
			r.key = f(a, 2);
			r.name = f(a, 3);
			return r;
		case ACHIEVEMENT:
			AchievementEntry ach = new AchievementEntry();
			ach.unlocked = "1".equals(f(a, 0));
			ach.name = f(a, 1);
			ach.points = f(a, 2);
			ach.info = f(a, 3);
			ach.description = f(a, 4);
			return ach;
		case SETTING:
			SettingEntry s = new SettingEntry();
			s.key = f(a, 0);
			s.title = f(a, 1);
			s.value = f(a, 2);
			return s;
		case MESSAGE:
			MessageInfo m = new MessageInfo();
			m.messageId = f(a, 0);
			m.kind = Integer.parseInt(f(a, 1));
			m.senderId = f(a, 2);
			m.sender = f(a, 3);
			m.body = f(a, 4);
			m.time = f(a, 5);
			return m;
		}
		// Any other kind, SCORE included, builds a ScoreEntry. Several fields share one column, so
		// id equals userId, name equals nickname and key equals time.
		ScoreEntry e = new ScoreEntry();
		e.userId = e.id = f(a, 0);
		e.nickname = e.name = f(a, 1);
		e.phone = f(a, 2);
		e.detailLabel = f(a, 3);
		e.detailValue = f(a, 4);
		e.rank = f(a, 5);
		e.score = f(a, 6);
		e.time = e.key = f(a, 7);
		e.count = f(a, 8);
		e.value = f(a, 9);
		return e;
	}

	/**
	 * For example, pages(2, 10) gives &page=2&size=10.
	 */
	private static String pages(int page, int size) {
		return "&page=" + page + "&size=" + size;
	}

	private static String enc(String s) {
		// A null value is sent as empty text.
		return RenderUtil.encodeText(s == null ? "" : s);
	}

	// logs in: {code, message}; the reply's record is the user id
	public static String[] login() {
		Vector rows = call("login", "");
		// uid comes from the first record when there is one; otherwise it is left unchanged.
		if (rows.size() > 1) {
			uid = ((String[]) rows.elementAt(1))[0];
		}
		return (String[]) rows.elementAt(0);
	}

	public static void loadProfile() {
		Vector v = list("profile", "", SCORE, false);
		// With no profile record, currentUser becomes a ScoreEntry with every field empty rather
		// than null.
		currentUser = v.size() > 0 ? (ScoreEntry) v.elementAt(0) : (ScoreEntry) record(SCORE, new String[0]);
	}

	public static Vector fetchFriends(int page, int size) {
		return list("friends", pages(page, size), SCORE, true);
	}

	public static Vector fetchFriendRequests(int page, int size) {
		return list("requests", pages(page, size), SCORE, true);
	}

	public static void addFriend(String user) {
		act("addFriend", "&user=" + user);
	}

	public static boolean deleteFriend(String user) {
		return act("deleteFriend", "&user=" + user);
	}

	public static void acceptFriend(String user) {
		act("accept", "&user=" + user);
	}

	public static void ignoreFriendRequest(String user) {
		act("ignore", "&user=" + user);
	}

	public static Vector searchUsers(String nick, String phone, int page, int size) {
		return list("search", "&nick=" + enc(nick) + "&phone=" + enc(phone) + pages(page, size), SCORE, true);
	}

	// a user's feed lines
	public static Vector fetchFriends(String user, int page, int size) {
		return list("feed", "&user=" + user + pages(page, size), FEED, true);
	}

	public static Vector fetchGames(String user, int page, int size) {
		return list("games", "&user=" + user + pages(page, size), GAME, true);
	}

	public static Vector fetchRecommend(int page, int size) {
		return list("recommend", pages(page, size), GAME, true);
	}

	// text is already encoded (RenderUtil.encodeText)
	public static void sendMessage(String to, String text) {
		act("send", "&to=" + to + "&text=" + text);
	}

	// kind 1: system messages and friend requests, 0: personal messages
	public static Vector fetchMessages(int kind, int page, int size) {
		return list("messages", "&kind=" + kind + pages(page, size), MESSAGE, true);
	}

	public static boolean deleteMessage(String id) {
		return act("deleteMessage", "&id=" + id);
	}

	public static void loadData() {
		// Stores the rank tree directly in RankScreen's static list.
		RankScreen.rankings = list("rankTree", "", RANK, false);
	}

	public static Vector fetchOverall(int page, int size) {
		return list("overall", pages(page, size), SCORE, true);
	}

	public static Vector loadRankPage(String type, String filter, int page, int size) {
		return list("rankPage", "&type=" + type + "&filter=" + enc(filter) + pages(page, size), SCORE, true);
	}

	public static Vector loadAchievements() {
		return list("achievements", "", ACHIEVEMENT, false);
	}

	public static Vector loadAchievementPage(String kind, int page, int size) {
		return list("achRank", "&kind=" + kind + pages(page, size), SCORE, true);
	}

	public static Vector loadSettings() {
		return list("settings", "", SETTING, false);
	}

	public static void saveSetting(String key, String value) {
		String[] r = reply("saveSetting", "&key=" + key + "&value=" + value);
		// Only a rejected save shows the server's message.
		if (!"0".equals(r[0])) {
			showMessage(r[1]);
		}
	}

	// an image from the server (a path relative to it, or a full URL); null when it cannot be read
	public static Image loadImage(String url) {
		try {
			// A path that does not start with http is taken relative to the server URL.
			byte[] b = get(url.startsWith("http") ? url : serverUrl() + url);
			return Image.createImage(b, 0, b.length);
		} catch (Exception e) {
			return null;
		}
	}
}
