import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.*;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the game's community server (plain Java SE, not part of the MIDlet): an HTTP server on 127.0.0.1
 * answering GameMidlet's calls, GET /op?uid=..&params, with "code TAB message", then one TAB-separated record a line
 * (paged lists first a "totalPages TAB page" line). Data is seeded from a text file and kept in memory.
 * Usage: java CommunityServer [port (8765)] [seed file (stubs/community.txt)]
 */
public class CommunityServer {
	final Map<String, String[]> users = new LinkedHashMap<>();          // id -> {id, nickname, phone}
	final Set<String> friends = new HashSet<>();                          // "a b", both directions
	final List<String[]> requests = new ArrayList<>();                   // {from, to}
	final List<String[]> feed = new ArrayList<>();                       // {user, time, text}
	final List<String[]> games = new ArrayList<>();                      // {user, name, icon, url}
	final List<String[]> recommends = new ArrayList<>();                 // {name, players, icon, url}
	final List<String[]> ranks = new ArrayList<>();                      // {id, parent, key, name}
	final Map<String, Map<String, String[]>> scores = new HashMap<>();   // rank -> user -> {score, time}
	final List<String[]> achievements = new ArrayList<>();               // {id, name, points, description}
	final Map<String, String> unlocked = new HashMap<>();                // "user achievement" -> time
	final List<String[]> settings = new ArrayList<>();                   // {key, title, default}
	final Map<String, String> userSettings = new HashMap<>();            // "user key" -> value
	final List<String[]> messages = new ArrayList<>();                   // {id, from, to, time, text}
	final List<String> submitted = new ArrayList<>();                    // "time user score"
	final List<String> challenges = new ArrayList<>();                   // "time user opponent rank score result"
	String me;
	int nextMessage = 1;
	HttpServer server;

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		CommunityServer s = new CommunityServer(args.length > 1 ? args[1] : "stubs/community.txt");
		s.start(port);
		System.out.println("community server on http://127.0.0.1:" + s.server.getAddress().getPort() + "/");
	}

	public CommunityServer(String seedFile) throws IOException {
		for (String line : Files.readAllLines(Paths.get(seedFile), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#")) continue;
			String[] f = line.split("\\|", -1);
			String[] r = Arrays.copyOfRange(f, 1, f.length);
			switch (f[0]) {
			case "user": users.put(r[0], r); if (me == null) me = r[0]; break;
			case "friend": befriend(r[0], r[1]); break;
			case "request": requests.add(r); break;
			case "feed": feed.add(r); break;
			case "game": games.add(r); break;
			case "recommend": recommends.add(r); break;
			case "rank": ranks.add(r); break;
			case "score": scores.computeIfAbsent(r[0], k -> new HashMap<>()).put(r[1], new String[] { r[2], r[3] }); break;
			case "achievement": achievements.add(r); break;
			case "unlock": unlocked.put(r[0] + " " + r[1], r[2]); break;
			case "setting": settings.add(r); break;
			case "message": messages.add(new String[] { "" + nextMessage++, r[0], r[1], r[2], r[3] }); break;
			}
		}
	}

	/** Starts on 127.0.0.1:port (0 = a free port); returns the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	void handle(HttpExchange ex) throws IOException {
		String op = ex.getRequestURI().getPath().substring(1);
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		}
		byte[] body;
		String type = "text/plain; charset=utf-8";
		if (op.startsWith("img/")) {
			body = png(op);
			type = "image/png";
		} else {
			String uid = q.getOrDefault("uid", "");
			synchronized (this) {
				body = answer(op, users.containsKey(uid) ? uid : me, q).getBytes(StandardCharsets.UTF_8);
			}
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	String answer(String op, String uid, Map<String, String> q) {
		String user = q.getOrDefault("user", "");
		switch (op) {
		case "login": return ok("登录成功") + uid + "\n";
		case "profile": return ok("") + entry(uid, "", "", "", "", "", "", "");
		case "friends": {
			List<String> rows = new ArrayList<>();
			for (String[] r : ranking("0", friendsOf(uid), true)) rows.add(entry(r[0], "积分:", r[1], r[3], r[1], r[2], "", ""));
			return page(rows, q);
		}
		case "requests": {
			List<String> rows = new ArrayList<>();
			for (String[] r : requests) if (r[1].equals(uid)) rows.add(entry(r[0], "", "请求加你为好友", "", "", "", "", ""));
			return page(rows, q);
		}
		case "addFriend":
			if (!users.containsKey(user) || user.equals(uid)) return fail("用户不存在");
			if (friends.contains(uid + " " + user)) return fail("已经是好友了");
			if (removeRequest(user, uid)) { befriend(uid, user); return ok("已添加好友"); }
			if ("0".equals(setting(user, "add"))) return fail("对方不允许加好友");
			if (!removeRequest(uid, user)) requests.add(new String[] { uid, user });
			return ok("好友请求已发送");
		case "deleteFriend":
			if (!friends.remove(uid + " " + user)) return fail("不是好友");
			friends.remove(user + " " + uid);
			return ok("已删除好友");
		case "accept":
			if (!removeRequest(user, uid)) return fail("没有这个好友请求");
			befriend(uid, user);
			return ok("已添加好友");
		case "ignore":
			return removeRequest(user, uid) ? ok("已忽略") : fail("没有这个好友请求");
		case "search": {
			String nick = q.getOrDefault("nick", ""), phone = q.getOrDefault("phone", "");
			List<String> rows = new ArrayList<>();
			for (String[] u : users.values()) {
				if (!u[0].equals(uid) && u[1].contains(nick) && u[2].contains(phone)) {
					rows.add(entry(u[0], "", "", "", "", "", "", ""));
				}
			}
			return page(rows, q);
		}
		case "feed": {
			List<String> rows = new ArrayList<>();
			for (String[] f : feed) if (f[0].equals(user)) rows.add(0, f[1] + " " + f[2] + "\n");
			return page(rows, q);
		}
		case "games": {
			List<String> rows = new ArrayList<>();
			for (String[] g : games) if (g[0].equals(user)) rows.add(line(g[1], g[2], g[3], g[1], "", g[3]));
			return page(rows, q);
		}
		case "recommend": {
			List<String> rows = new ArrayList<>();
			for (String[] g : recommends) rows.add(line(g[0], g[2], g[3], g[0], g[1], g[3]));
			return page(rows, q);
		}
		case "rankTree": {
			StringBuilder sb = new StringBuilder(ok(""));
			for (String[] r : ranks) sb.append(line(r));
			return sb.toString();
		}
		case "overall":
		case "rankPage": {
			String rank = q.getOrDefault("type", "0");
			List<String> who = new ArrayList<>(users.keySet());
			if ("friends".equals(q.get("filter"))) {
				who = friendsOf(uid);
				who.add(uid);
			}
			List<String> rows = new ArrayList<>();
			for (String[] r : ranking(rank, who, false)) rows.add(entry(r[0], "", "", r[3], r[1], r[2], "", ""));
			return page(rows, q);
		}
		case "achievements": {
			StringBuilder sb = new StringBuilder(ok(""));
			for (String[] a : achievements) {
				String time = unlocked.get(uid + " " + a[0]);
				sb.append(line(time != null ? "1" : "0", a[1], a[2], time != null ? time : "未获得", a[3]));
			}
			return sb.toString();
		}
		case "achRank": {
			List<String[]> list = new ArrayList<>();
			for (String u : users.keySet()) {
				int count = 0, points = 0;
				for (String[] a : achievements) {
					if (unlocked.containsKey(u + " " + a[0])) { count++; points += Integer.parseInt(a[2]); }
				}
				if (count > 0) list.add(new String[] { u, "" + count, "" + points });
			}
			list.sort((a, b) -> Integer.parseInt(b[2]) - Integer.parseInt(a[2]));
			List<String> rows = new ArrayList<>();
			for (int i = 0; i < list.size(); i++) {
				String[] r = list.get(i);
				rows.add(entry(r[0], "", "", "" + (i + 1), "", "", r[1], "成就点数:" + r[2]));
			}
			return page(rows, q);
		}
		case "settings": {
			StringBuilder sb = new StringBuilder(ok(""));
			for (String[] s : settings) sb.append(line(s[0], s[1], setting(uid, s[0])));
			return sb.toString();
		}
		case "saveSetting":
			userSettings.put(uid + " " + q.get("key"), q.get("value"));
			return ok("设置已保存");
		case "send": {
			String to = q.getOrDefault("to", "");
			if (!users.containsKey(to)) return fail("用户不存在");
			if (!friends.contains(uid + " " + to) && "0".equals(setting(to, "msg"))) return fail("对方不接收陌生人的消息");
			messages.add(new String[] { "" + nextMessage++, uid, to, now(), q.getOrDefault("text", "") });
			return ok("发送成功");
		}
		case "messages": {
			// kind 0: personal messages; 1: system notices (kind 1) and friend requests (kind 2, id "r" + sender)
			boolean system = "1".equals(q.get("kind"));
			List<String> rows = new ArrayList<>();
			for (String[] m : messages) {
				if (m[2].equals(uid) && m[1].equals("0") == system) {
					rows.add(0, line(m[0], system ? "1" : "0", m[1], system ? "系统" : users.get(m[1])[1], m[4], m[3]));
				}
			}
			if (system) {
				for (String[] r : requests) {
					if (r[1].equals(uid)) rows.add(0, line("r" + r[0], "2", r[0], users.get(r[0])[1], users.get(r[0])[1] + " 请求加你为好友", now()));
				}
			}
			return page(rows, q);
		}
		case "deleteMessage": {
			String id = q.getOrDefault("id", "");
			if (id.startsWith("r") && removeRequest(id.substring(1), uid)) return ok("已删除");
			return messages.removeIf(m -> m[0].equals(id) && m[2].equals(uid)) ? ok("已删除") : fail("消息不存在");
		}
		case "submitScore": {
			String score = q.getOrDefault("score", "0");
			submitted.add(now() + " " + uid + " " + score);
			submit("0", uid, score);
			post(uid, "在本游戏中得了" + score + "分");
			int place = 1;
			for (String[] r : ranking("0", users.keySet(), false)) if (r[0].equals(uid)) place = Integer.parseInt(r[3]);
			return ok("成绩已提交,排名第" + place);
		}
		case "challengeResult": {
			String rank = q.getOrDefault("rank", "0"), opponent = q.getOrDefault("opponent", "");
			String score = q.getOrDefault("score", "0");
			String[] theirs = scores.getOrDefault(rank, new HashMap<>()).get(opponent);
			int target = theirs == null ? 0 : Integer.parseInt(theirs[0]);
			boolean won = Integer.parseInt(score) > target;
			challenges.add(now() + " " + uid + " " + opponent + " " + rank + " " + score + " " + (won ? "win" : "lose"));
			submit(rank, uid, score);
			String name = users.containsKey(opponent) ? users.get(opponent)[1] : opponent;
			post(uid, (won ? "挑战胜过了" : "挑战输给了") + name);
			return ok((won ? "挑战成功! 你以" : "挑战失败, 你以") + score + "分对" + name + "的" + target + "分");
		}
		}
		return fail("未知操作 " + op);
	}

	// ---- data helpers

	void befriend(String a, String b) {
		friends.add(a + " " + b);
		friends.add(b + " " + a);
	}

	boolean removeRequest(String from, String to) {
		return requests.removeIf(r -> r[0].equals(from) && r[1].equals(to));
	}

	List<String> friendsOf(String uid) {
		List<String> out = new ArrayList<>();
		for (String u : users.keySet()) if (friends.contains(uid + " " + u)) out.add(u);
		return out;
	}

	String setting(String uid, String key) {
		String v = userSettings.get(uid + " " + key);
		if (v != null) return v;
		for (String[] s : settings) if (s[0].equals(key)) return s[2];
		return "1";
	}

	// {user, score, time, place} of the given users in a rank, best first; users without a score only when all
	List<String[]> ranking(String rank, Collection<String> who, boolean all) {
		List<String[]> list = new ArrayList<>();
		Map<String, String[]> s = scores.getOrDefault(rank, new HashMap<>());
		for (String u : who) {
			if (s.containsKey(u)) list.add(new String[] { u, s.get(u)[0], s.get(u)[1], "" });
			else if (all) list.add(new String[] { u, "0", "", "" });
		}
		list.sort((a, b) -> Integer.parseInt(b[1]) - Integer.parseInt(a[1]));
		for (int i = 0; i < list.size(); i++) list.get(i)[3] = "" + (i + 1);
		return list;
	}

	// a feed line, unless the user turned the feed off in the settings
	void post(String uid, String text) {
		if ("1".equals(setting(uid, "feed"))) feed.add(new String[] { uid, now(), users.get(uid)[1] + " " + text });
	}

	void submit(String rank, String uid, String score) {
		Map<String, String[]> s = scores.computeIfAbsent(rank, k -> new HashMap<>());
		String[] old = s.get(uid);
		if (old == null || Integer.parseInt(old[0]) < Integer.parseInt(score)) s.put(uid, new String[] { score, now() });
	}

	// ---- reply helpers

	// a ScoreEntry record: userId nickname phone detailLabel detailValue rank score time count value
	String entry(String id, String label, String value, String rank, String score, String time, String count, String extra) {
		String[] u = users.get(id);
		return line(id, u[1], u[2], label, value, rank, score, time, count, extra);
	}

	static String line(String... f) {
		return String.join("\t", f) + "\n";
	}

	static String ok(String message) {
		return "0\t" + message + "\n";
	}

	static String fail(String message) {
		return "1\t" + message + "\n";
	}

	static String page(List<String> rows, Map<String, String> q) {
		int size = Math.max(1, Integer.parseInt(q.getOrDefault("size", "10")));
		int total = Math.max(1, (rows.size() + size - 1) / size);
		int page = Math.min(total, Math.max(1, Integer.parseInt(q.getOrDefault("page", "1"))));
		StringBuilder sb = new StringBuilder(ok("")).append(total).append('\t').append(page).append('\n');
		for (String r : rows.subList((page - 1) * size, Math.min(rows.size(), page * size))) sb.append(r);
		return sb.toString();
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	// a 32x32 icon coloured after its name
	static byte[] png(String name) throws IOException {
		BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0x404040 | (name.hashCode() & 0xBFBFBF)));
		g.fillRect(0, 0, 32, 32);
		g.setColor(Color.WHITE);
		g.drawRect(2, 2, 27, 27);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
