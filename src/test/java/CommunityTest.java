/*
 * Drives the community client through Phone key presses against a local CommunityServer, whose
 * address reaches the client through the cm.server system property set before the MIDlet starts.
 * The tests run in name order on one client session and one server, so each starts from the screen
 * and server data the previous one left. see, open and type wait on painted text, walk from the
 * home list to a row and fill the native text box. ask queries the server directly, to check what
 * the player's keys changed there.
 */
import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.GameMidlet;
import app.SettingEntry;

/** The community client as GameLauncher starts it, on the keys a player presses, against the server stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CommunityTest {
	/**
	 * Negative key codes passed to Phone.press; the helpers use BACK to leave a screen and FIRE to
	 * confirm.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, BACK = -7;
	/**
	 * Home rows in screen order: open(row) presses DOWN row times from the top, so an index here
	 * is the row number the tests pass.
	 */
	static final String[] HOME = {"好友", "消息", "排行榜", "成就", "逛逛", "个人设置"};
	static CommunityServer server;

	@BeforeClass
	public static void phone() throws Exception {
		server = new CommunityServer("stubs/community.txt");
		// The port start(0) returns goes into the URL, so the client talks to this server whatever
		// port it got.
		System.setProperty("cm.server", "http://127.0.0.1:" + server.start(0) + "/");
		// Phone.start runs only once per JVM, so if another test class already started a MIDlet
		// this call does nothing.
		Phone.start("GameLauncher");
		see(HOME);
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	static void press(int... keys) {
		for (int k : keys) Phone.press(k);
	}

	/** Paints until the screen shows every text and no loading box; returns its text. */
	static String see(String... texts) {
		String s = "";
		for (int i = 0; i < 200; i++) {
			s = Phone.frames(1);
			// A frame counts only if it drew at least one string (Phone ends each drawn string
			// with a newline) and no loading text, so with no texts given this just waits for a
			// settled screen.
			boolean all = s.indexOf("加载中") < 0 && s.indexOf("\n") >= 0;
			for (String t : texts) all &= s.indexOf(t) >= 0;
			if (all) return s;
		}
		// After 200 frames of about 70 ms each the test fails, quoting the last frame's text.
		fail("not on screen: " + String.join(",", texts) + " in:\n" + s);
		return s;
	}

	/** Goes back to home, then opens its row; returns the screen showing the texts. */
	static String open(int row, String... texts) {
		// Home is recognised by its last two rows drawn one right after the other; up to five BACK
		// presses, each followed by 10 frames, climb out of nested screens.
		for (int i = 0; i < 5 && see().indexOf("逛逛\n个人设置") < 0; i++) {
			Phone.press(BACK);
			Phone.frames(10);
		}
		see(HOME);
		for (int i = 0; i < row; i++) Phone.press(DOWN);
		Phone.press(FIRE);
		return see(texts);
	}

	/** Enters the text into the native text box the client opened, as the player's OK does. */
	static void type(String text) throws Exception {
		Display d = Display.getDisplay(GameMidlet.midlet);
		// Waits up to 50 frames for the client's TextBox to become current; if it never does, the
		// cast below throws.
		for (int i = 0; i < 50 && !(d.getCurrent() instanceof TextBox); i++) Phone.frames(1);
		TextBox box = (TextBox) d.getCurrent();
		box.setString(text);
		// okCommand is private, so it is read by reflection from the instance held in
		// GameMidlet.display and passed to commandAction as the OK press would.
		java.lang.reflect.Field ok = GameMidlet.class.getDeclaredField("okCommand");
		ok.setAccessible(true);
		GameMidlet.display.commandAction((Command) ok.get(GameMidlet.display), box);
	}

	static String ask(String op, String uid, String... kv) {
		Map<String, String> q = new HashMap<>();
		// kv holds key, value pairs; an odd count makes kv[i + 1] throw.
		for (int i = 0; i < kv.length; i += 2) q.put(kv[i], kv[i + 1]);
		// Takes the server's monitor while answering, so the call cannot run alongside other code
		// holding that lock.
		synchronized (server) {
			return server.answer(op, uid, q);
		}
	}

	@Test
	public void a_homeOpensEachScreen() {
		// Row i's screen title and one text expected on it, in the order of HOME.
		String[][] shows = {{"好友列表", "阿紫"}, {"系统消息", "欢迎来到社区!"}, {"本游戏排行", "挑战排行"},
				{"我的成就", "初出茅庐"}, {"\n有12580人在玩\n", "三国群英"}, {"允许陌生人给我发消息", "拒绝"}};
		for (int i = 0; i < HOME.length; i++) open(i, shows[i]);
	}

	@Test
	public void b_deletingAFriendAsksAndRemovesIt() {
		open(0, "阿紫", "小明", "降魔真人", "积分:2400");
		press(DOWN, RIGHT, RIGHT, FIRE);
		see("确认删除?");
		press(FIRE);
		see("已删除好友");
		// Two more frames after the confirmation must no longer show the deleted friend.
		assertFalse(Phone.frames(2).contains("阿紫"));
		press(FIRE);
		// Reopening the list fetches it again, so the friend's absence shows the deletion reached
		// the server.
		assertFalse(open(0, "小明", "降魔真人").contains("阿紫"));
	}

	@Test
	public void c_aFriendRequestIsAcceptedAndASearchedUserAsked() throws Exception {
		open(0, "好友请求");
		press(RIGHT);
		see("路人甲", "请求加你为好友");
		press(DOWN, FIRE);
		see("已添加好友", "暂无数据");
		press(FIRE, UP, LEFT);
		see("路人甲", "积分:300");
		press(UP, FIRE);
		see("手机号码:");
		press(FIRE);
		type("13500000006");
		press(DOWN, DOWN, FIRE);
		see("搜索结果", "鬼手");
		press(FIRE);
		see("好友请求已发送");
		// The search result's request is now stored on the server for u6, sent by the player's own
		// name.
		assertTrue(ask("requests", "u6").contains("伏魔少侠"));
		press(FIRE);
	}

	@Test
	public void d_aMessageIsComposedAndSent() throws Exception {
		open(0, "小明");
		press(DOWN, FIRE);
		see("TO小明:");
		press(FIRE);
		type("晚上好");
		see("晚上好");
		press(DOWN, FIRE);
		see("发送成功");
		// The server keeps each message as sender and text separated by a tab.
		assertTrue(ask("messages", "u2", "kind", "0").contains("伏魔少侠\t晚上好"));
		press(FIRE);
	}

	@Test
	public void e_aMessageIsReadAndDeleted() {
		open(1, "个人消息");
		press(RIGHT);
		see("你的分数好高");
		press(DOWN, FIRE);
		see("发送者:阿紫", "回复", "删除");
		press(RIGHT, FIRE);
		see("确认删除?");
		press(FIRE);
		see("系统消息");
		assertFalse(ask("messages", "u1", "kind", "0").contains("你的分数好高"));
	}

	@Test
	public void f_aRankingPagesForwardAndBack() {
		open(2, "挑战排行");
		press(DOWN, FIRE);
		see("挑战总榜");
		press(FIRE);
		see("1. 阿紫", "8. 铁拳");
		// Ten DOWN presses move past the tenth entry onto the paging row of page 1.
		for (int i = 0; i < 10; i++) press(DOWN);
		see("10. 小钟馗", "1/2", "下一页");
		press(FIRE);
		String s = see("11. 夜行者", "2/2", "上一页");
		assertFalse(s.contains("阿紫"));
		press(DOWN, FIRE);
		assertFalse(see("1. 阿紫", "8. 铁拳").contains("夜行者"));
	}

	@Test
	public void g_achievementsList() {
		open(3, "初出茅庐", "降妖除魔", "伏魔大师", "12-01 10:30", "击败100个妖怪");
		press(RIGHT);
		see("阿紫", "已获得3个成就", "成就点数:80", "伏魔少侠", "成就点数:10");
	}

	@Test
	public void h_aSettingChanges() {
		open(5, "允许陌生人给我发消息");
		press(FIRE);
		Phone.frames(5);
		see("允许陌生人给我发消息");
		// The toggled setting is saved locally as the first entry, key msg with value 0, and the
		// server then refuses a stranger's message to u1.
		SettingEntry msg = (SettingEntry) GameMidlet.loadSettings().elementAt(0);
		assertEquals("msg", msg.key);
		assertEquals("0", msg.value);
		assertTrue(ask("send", "u6", "to", "u1", "text", "hi").contains("对方不接收陌生人的消息"));
	}
}
