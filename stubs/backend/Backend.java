// Stand-in for the app's backend web service (the real one can't be had here): a plain JDK HTTP server on
// port 80 that answers, by path and from any host, every endpoint the data operations and HttpUpload call.
// It works from the catalogue in stubs/backend/seed.json and keeps what requests change in memory; tests read
// that state through the public fields. It also serves the files under stubs/backend/files (any GET).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class Backend {

	/** Holds seed.json and files/; the system property "backend.dir" overrides it. */
	public static final File DIR = new File(System.getProperty("backend.dir", "stubs/backend"));

	/** The catalogue as read from seed.json (lists in the shapes the factories read, plus banner, version). */
	public static JSONObject seed;
	public static final Map<Long, JSONObject> users = new LinkedHashMap<Long, JSONObject>();
	/** Every user's notifications by id; each holds its "user_id". */
	public static final Map<Long, JSONObject> notifications = new LinkedHashMap<Long, JSONObject>();
	/** Sends by position: the send with id n is sends.get(n - 1). */
	public static final List<JSONObject> sends = new ArrayList<JSONObject>();
	/** One entry per multipart upload: "id" and the byte size of each file part by part name. */
	public static final List<JSONObject> uploads = new ArrayList<JSONObject>();
	public static final List<JSONObject> favourites = new ArrayList<JSONObject>();
	public static final List<JSONObject> feedback = new ArrayList<JSONObject>();
	/** Photos and stamps received, by the path they are served at ("/upload/<send id>/<part>.jpg"). */
	public static final Map<String, byte[]> files = new HashMap<String, byte[]>();

	// list name, element key, prefix of its "<prefix>_modify_time" parameter, single-table endpoint
	private static final String[][] LISTS = {
			{ "cards", "NewCard", "card", "getCardByModifyTime" },
			{ "categories", "NewCategory", "category", "getNewCategory" },
			{ "tags", "NewTag", "tag", "getTagByModifyTime" },
			{ "envelopes", "NewCover", "envelope", "getCoverByModifyTime" },
			{ "musics", "Music", "music", "getMusicByModifyTime" },
			{ "pages", "NewPage", "page", "getPageByModifyTime" },
			{ "gold_acts", "GoldActivities", "gold_act", null } };
	private static final String[] NOTIFY_INTS = { "notify_type", "notify_year", "notify_month", "notify_day",
			"is_lunar", "is_leap", "before_seven_notify", "before_three_notify", "before_one_notify",
			"before_zero_notify", "is_top" };
	private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");

	private static HttpServer server;
	private static long lastNotifyId, lastTime;

	public static synchronized void start() {
		if (server != null) {
			return;
		}
		try {
			reset();
			HttpServer s = HttpServer.create(new InetSocketAddress(80), 0);
			s.createContext("/", Backend::handle);
			s.start();
			server = s;
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("backend: cannot start on port 80", e);
		}
	}

	/** Takes the server down (a test's unreachable server); start() brings it back. */
	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** Forgets everything requests stored and reads seed.json again. */
	public static synchronized void reset() throws IOException, JSONException {
		seed = new JSONObject(new String(Files.readAllBytes(new File(DIR, "seed.json").toPath()), UTF_8));
		users.clear();
		notifications.clear();
		sends.clear();
		uploads.clear();
		favourites.clear();
		feedback.clear();
		files.clear();
		lastNotifyId = 0;
	}

	public static synchronized List<JSONObject> notificationsOf(long userId) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject n : notifications.values()) {
			if (n.getLong("user_id") == userId) {
				list.add(n);
			}
		}
		return list;
	}

	public static void main(String[] args) {
		start();
		System.out.println("backend: serving " + DIR.getAbsolutePath() + " on port 80");
	}

	private static void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		String type = x.getRequestHeaders().getFirst("Content-Type");
		byte[] body = x.getRequestBody().readAllBytes(), out = null;
		String outType = "application/json; charset=utf-8";
		synchronized (Backend.class) {
			try {
				if (path.endsWith(".json")) {
					Map<String, String> p = new HashMap<String, String>();
					Map<String, byte[]> parts = null;
					if (type != null && type.startsWith("multipart/")) {
						multipart(body, type, p, parts = new HashMap<String, byte[]>());
					} else {
						form(x.getRequestURI().getRawQuery(), p);
						form(new String(body, UTF_8), p);
					}
					JSONObject reply;
					try {
						reply = api(path, p, parts);
					} catch (IllegalArgumentException e) {
						reply = new JSONObject().put("error", e.getMessage());
					}
					out = reply == null ? null : reply.toString().getBytes(UTF_8);
				} else if (path.startsWith("/new_card/showCard/")) {
					out = showCard(path.substring(19)).getBytes(UTF_8);
					outType = "text/html; charset=utf-8";
				} else {
					File f = new File(DIR, "files" + path);
					out = files.containsKey(path) ? files.get(path) : f.isFile() ? Files.readAllBytes(f.toPath()) : null;
					outType = URLConnection.guessContentTypeFromName(path);
				}
			} catch (JSONException e) {
				throw new IOException(e);
			}
		}
		if (out == null) {
			x.sendResponseHeaders(404, -1);
		} else {
			x.getResponseHeaders().set("Content-Type", outType == null ? "application/octet-stream" : outType);
			x.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
			x.getResponseBody().write(out);
		}
		x.close();
	}

	private static JSONObject api(String path, Map<String, String> p, Map<String, byte[]> parts) throws JSONException {
		JSONObject r = new JSONObject();
		for (String[] l : LISTS) {
			if (l[3] != null && path.equals("/new_card/" + l[3] + ".json")) {
				JSONArray list = new JSONArray();
				return r.put("modify_time", pick(seed.getJSONArray(l[0]), l[1], num(p, "modify_time"), list)).put(l[0], list);
			}
		}
		switch (path) {
		case "/new_card/getDataByModifyTime.json": {
			for (String[] l : LISTS) {
				JSONArray list = new JSONArray();
				r.put(l[2] + "_modify_time", pick(seed.getJSONArray(l[0]), l[1], num(p, l[2] + "_modify_time"), list)).put(l[0], list);
			}
			// a card whose send ways changed after send_way_modify_time comes too
			long wayTime = num(p, "send_way_modify_time"), newest = wayTime;
			JSONArray cards = seed.getJSONArray("cards"), sent = r.getJSONArray("cards");
			for (int i = 0; i < cards.length(); i++) {
				JSONArray ways = cards.getJSONObject(i).optJSONArray("SendWay");
				boolean changed = false;
				for (int j = 0; ways != null && j < ways.length(); j++) {
					long u = ways.getJSONObject(j).optLong("update_time");
					changed |= u > wayTime;
					newest = Math.max(newest, u);
				}
				if (changed && cards.getJSONObject(i).getJSONObject("NewCard").getLong("update_time") <= num(p, "card_modify_time")) {
					sent.put(cards.get(i));
				}
			}
			return r.put("send_way_modify_time", newest);
		}
		case "/new_card/getUser.json": {
			if (p.containsKey("user_id")) {
				return r.put("NewUser", user(p, "user_id"));
			}
			String token = str(p, "device_token");
			for (JSONObject u : users.values()) {
				if (token.equals(u.getString("device_token"))) {
					return r.put("NewUser", u);
				}
			}
			long id = users.size() + 1, t = now();
			JSONObject u = new JSONObject().put("id", id).put("user_name", "").put("user_qq", "").put("user_email", "")
					.put("portrait", "").put("sex", 0).put("phone_num", "").put("user_weixin", "").put("user_weibo_id", "")
					.put("device_token", token).put("create_time", t).put("update_time", t).put("curr_gold", 0);
			users.put(id, u);
			return r.put("NewUser", u);
		}
		case "/new_card/getLastVersion.json":
			num(p, "version_number");
			return r.put("Version", seed.opt("version"));
		case "/new_card/getBanner.json":
			return r.put("Banner", seed.opt("banner"));
		case "/new_card/getHoliday.json": {
			JSONArray list = new JSONArray();
			return r.put("last_update_time", pick(seed.getJSONArray("holidays"), "Holiday", num(p, "update_time"), list))
					.put("holiday", list);
		}
		case "/new_card/getNotify.json": {
			long t = num(p, "update_time");
			JSONArray all = new JSONArray(), list = new JSONArray();
			for (JSONObject n : notificationsOf(user(p, "user_id").getLong("id"))) {
				all.put(new JSONObject().put("Notification", n));
			}
			return r.put("last_update_time", pick(all, "Notification", t, list)).put("notification", list);
		}
		case "/new_card/addNotify.json": {
			long userId = user(p, "user_id").getLong("id"), id = p.containsKey("id") ? num(p, "id") : 0;
			String title = str(p, "title"), note = str(p, "note");
			int[] values = new int[NOTIFY_INTS.length];
			for (int i = 0; i < values.length; i++) {
				values[i] = (int) num(p, NOTIFY_INTS[i]);
			}
			JSONObject n = notifications.get(id);
			if (id != 0 && (n == null || n.getLong("user_id") != userId)) {
				throw new IllegalArgumentException("unknown notification " + id);
			}
			if (n == null) {
				n = new JSONObject().put("id", ++lastNotifyId).put("user_id", userId).put("is_recycle", 1).put("create_time", now());
				notifications.put(lastNotifyId, n);
			}
			for (int i = 0; i < values.length; i++) {
				n.put(NOTIFY_INTS[i], values[i]);
			}
			n.put("title", title).put("note", note);
			return r.put("Notification", n.put("update_time", now()));
		}
		case "/new_card/delNotify.json": {
			JSONObject n = notifications.remove(num(p, "id"));
			if (n == null) {
				throw new IllegalArgumentException("unknown notification " + p.get("id"));
			}
			return r.put("Notification", n);
		}
		case "/new_card/send_card.json": {
			if (parts == null) {
				long userId = user(p, "user_id").getLong("id"), cardId = card(num(p, "card_id")), id = num(p, "id");
				long musicId = num(p, "music_id"), channel = num(p, "channel");
				String receive = str(p, "receive"), sender = str(p, "sender"), word = str(p, "wish_word");
				byte[] photo = Base64.getUrlDecoder().decode(str(p, "photo")), stamp = Base64.getUrlDecoder().decode(str(p, "stamp"));
				JSONObject s = send(String.valueOf(id));
				if (s == null) {
					sends.add(s = new JSONObject().put("id", sends.size() + 1).put("create_time", now()).put("photo", "").put("stamp", ""));
				}
				s.put("user_id", userId).put("card_id", cardId).put("music_id", musicId).put("channel", (int) channel)
						.put("receive", receive).put("sender", sender).put("wish_word", word);
				store(s, "photo", photo);
				return r.put("SendCard", store(s, "stamp", stamp));
			}
			JSONObject s = send(str(p, "id"));
			if (s == null) {
				throw new IllegalArgumentException("unknown send " + p.get("id"));
			}
			JSONObject upload = new JSONObject().put("id", s.getLong("id"));
			for (Map.Entry<String, byte[]> e : parts.entrySet()) {
				store(s, e.getKey(), e.getValue());
				upload.put(e.getKey(), e.getValue().length);
			}
			uploads.add(upload);
			return r.put("SendCard", s);
		}
		case "/new_card/userSaveCard.json": {
			JSONObject f = new JSONObject().put("id", favourites.size() + 1).put("user_id", user(p, "user_id").getLong("id"))
					.put("card_id", card(num(p, "card_id"))).put("save_action", (int) num(p, "save_action")).put("create_time", now());
			favourites.add(f);
			return r.put("UserSaveCard", f);
		}
		case "/users/feedback.json": {
			JSONObject f = new JSONObject().put("id", feedback.size() + 1).put("user_id", user(p, "phone_uuid").getLong("id"))
					.put("feedback", str(p, "feedback")).put("create_time", now());
			feedback.add(f);
			return r.put("Feedback", f);
		}
		default:
			return null;
		}
	}

	/** Puts in out the elements whose update_time is after t; returns the latest update_time (or t). */
	private static long pick(JSONArray all, String key, long t, JSONArray out) throws JSONException {
		long newest = t;
		for (int i = 0; i < all.length(); i++) {
			long u = all.getJSONObject(i).getJSONObject(key).getLong("update_time");
			if (u > t) {
				out.put(all.get(i));
			}
			newest = Math.max(newest, u);
		}
		return newest;
	}

	private static String str(Map<String, String> p, String name) {
		String v = p.get(name);
		if (v == null) {
			throw new IllegalArgumentException("missing parameter " + name);
		}
		return v;
	}

	private static long num(Map<String, String> p, String name) {
		try {
			return Long.parseLong(str(p, name).trim());
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("bad parameter " + name);
		}
	}

	private static JSONObject user(Map<String, String> p, String name) {
		JSONObject u = users.get(num(p, name));
		if (u == null) {
			throw new IllegalArgumentException("unknown user " + p.get(name));
		}
		return u;
	}

	private static long card(long id) throws JSONException {
		JSONArray cards = seed.getJSONArray("cards");
		for (int i = 0; i < cards.length(); i++) {
			if (cards.getJSONObject(i).getJSONObject("NewCard").getLong("id") == id) {
				return id;
			}
		}
		throw new IllegalArgumentException("unknown card " + id);
	}

	private static JSONObject send(String id) {
		try {
			return sends.get(Integer.parseInt(id.trim()) - 1);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Keeps a received photo or stamp and names its path in the send (left as it is when empty). */
	private static JSONObject store(JSONObject send, String part, byte[] bytes) throws JSONException {
		if (bytes.length > 0) {
			String path = "/upload/" + send.getLong("id") + "/" + part + ".jpg";
			files.put(path, bytes);
			send.put(part, path);
		}
		return send;
	}

	private static long now() {
		return lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
	}

	private static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
			}
		}
	}

	private static void multipart(byte[] body, String type, Map<String, String> p, Map<String, byte[]> parts) {
		String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
		for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher m = NAME.matcher(h < 0 ? "" : part.substring(0, h));
			if (m.find() && part.endsWith("\r\n")) {
				byte[] bytes = part.substring(h + 4, part.length() - 2).getBytes(ISO_8859_1);
				if (part.substring(0, h).contains("filename=")) {
					parts.put(m.group(1), bytes);
				} else {
					p.put(m.group(1), new String(bytes, UTF_8));
				}
			}
		}
	}

	private static String showCard(String id) throws JSONException {
		JSONObject s = send(id);
		StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>贺卡</title></head><body>");
		if (s != null) {
			JSONArray cards = seed.getJSONArray("cards");
			for (int i = 0; i < cards.length(); i++) {
				JSONObject c = cards.getJSONObject(i).getJSONObject("NewCard");
				if (c.getLong("id") == s.getLong("card_id")) {
					b.append("<img src=\"").append(c.getString("native_thumbnail")).append("\">");
				}
			}
			for (String k : new String[] { "receive", "wish_word", "sender" }) {
				b.append("<p>").append(s.getString(k).replace("&", "&amp;").replace("<", "&lt;")).append("</p>");
			}
		}
		return b.append("</body></html>").toString();
	}
}
