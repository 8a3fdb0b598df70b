package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Everything the server stand-in holds, in memory. It starts from the seed file (users, masters
 * and temples, activity categories, activities, ad images, columns, app settings) and grows with
 * what the app sends. Records are kept as JSON objects whose keys are the ones the app reads;
 * counters and per-viewer flags are computed when an answer is built.
 *
 * Seed lookup: system property "stub.seed" (a file), else the file stubs/server/seed.json under
 * the working directory, else "seed.json" at the root of the class path. Every "${host}" in the
 * seed text becomes "http://127.0.0.1:PORT", so image addresses point at this server's /files/.
 */
public class Store {
	public static final String SEED_FILE = "stubs/server/seed.json";

	final String host;
	/** Application settings: update info (version, versionDesc, url, isForceUpdate), protocol, about. */
	JsonObject app = new JsonObject();
	/** userId -> user record (UserInfo keys plus "password"); includes the guest account. */
	final Map<Long, JsonObject> users = new LinkedHashMap<>();
	/** userId -> master or temple record (MasterInfo keys; "type" a/d master, b/c temple or organisation). */
	final Map<Long, JsonObject> masters = new LinkedHashMap<>();
	/** Activity categories: {id, name}. */
	final List<JsonObject> categories = new ArrayList<>();
	/** activityId -> activity (AtyInfo keys plus "categoryId"). */
	final Map<String, JsonObject> activities = new LinkedHashMap<>();
	/** Banner items (DiscoveryColumnItem keys). */
	final List<JsonObject> adImages = new ArrayList<>();
	/** Columns (DiscoveryColumn keys plus "place": "home" or "discovery"); items filled from the entities they name. */
	final List<JsonObject> columns = new ArrayList<>();
	/** Blogs posted (BlogInfo keys), newest first. */
	final List<JsonObject> blogs = new ArrayList<>();

	/** userId -> time of the last login (ms). */
	final Map<Long, Long> sessions = new LinkedHashMap<>();
	/** userId -> {deviceType, umengToken}. */
	final Map<Long, JsonObject> pushTokens = new LinkedHashMap<>();
	/** userId -> ids of the masters the user follows. */
	final Map<Long, Set<Long>> follows = new LinkedHashMap<>();
	/** userId -> ids of the blogs the user liked. */
	final Map<Long, Set<String>> likes = new LinkedHashMap<>();

	/** Where uploaded files go; served under /files/. Set by StubServer. */
	Path uploadDir;

	private long nextId = 100000;

	public Store(String host) {
		this.host = host;
	}

	/** A new id, larger than every id of the seed. */
	public synchronized long newId() {
		return ++nextId;
	}

	// ---------------------------------------------------------------- seed

	public void loadSeed() {
		String text = readSeed();
		JsonObject seed = JsonParser.parseString(text.replace("${host}", host)).getAsJsonObject();
		if (seed.has("app")) app = seed.getAsJsonObject("app");
		for (JsonObject u : list(seed, "users")) {
			users.put(Json.num(u, "userId"), u);
			bump(Json.num(u, "userId"));
		}
		for (JsonObject m : list(seed, "masters")) {
			masters.put(Json.num(m, "userId"), m);
			bump(Json.num(m, "userId"));
		}
		categories.addAll(list(seed, "categories"));
		for (JsonObject a : list(seed, "activities")) {
			activities.put(Json.str(a, "activityId"), a);
			bump(Json.num(a, "activityId"));
		}
		for (JsonObject ad : list(seed, "adImages")) {
			adImages.add(fillItem(ad));
		}
		for (JsonObject c : list(seed, "columns")) {
			JsonArray items = new JsonArray();
			for (JsonObject it : list(c, "itemList")) {
				putIfEmpty(it, "columnName", Json.str(c, "name"));
				items.add(fillItem(it));
			}
			c.add("itemList", items);
			columns.add(c);
		}
		loadFeedSeed(seed);
		loadMasterSeed(seed);
	}

	private static String readSeed() {
		try {
			String prop = System.getProperty("stub.seed");
			if (prop != null && !prop.isEmpty()) {
				return new String(Files.readAllBytes(Paths.get(prop)), StandardCharsets.UTF_8);
			}
			Path file = Paths.get(SEED_FILE);
			if (Files.isRegularFile(file)) {
				return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
			}
			InputStream in = Store.class.getClassLoader().getResourceAsStream("seed.json");
			if (in != null) {
				try {
					return new String(in.readAllBytes(), StandardCharsets.UTF_8);
				} finally {
					in.close();
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("seed.json unreadable", e);
		}
		throw new IllegalStateException("seed.json not found (-Dstub.seed, ./" + SEED_FILE + " or class path)");
	}

	private void bump(long id) {
		if (id > nextId) nextId = id;
	}

	static List<JsonObject> list(JsonObject o, String key) {
		List<JsonObject> out = new ArrayList<>();
		JsonElement e = o.get(key);
		if (e != null && e.isJsonArray()) {
			for (JsonElement x : e.getAsJsonArray()) {
				if (x.isJsonObject()) out.add(x.getAsJsonObject());
			}
		}
		return out;
	}

	/**
	 * A column or banner item names its entity (entityType "1" master/temple, "8" activity);
	 * name, imagePath and description left out of the seed are taken from that entity.
	 */
	private JsonObject fillItem(JsonObject it) {
		String type = Json.str(it, "entityType");
		String id = Json.str(it, "entityId");
		String name = "", image = "", desc = "";
		if ("1".equals(type)) {
			JsonObject m = masters.get(Json.num(it, "entityId"));
			if (m != null) {
				name = Json.str(m, "nickName");
				image = Json.str(m, "headPic");
				desc = Json.str(m, "description");
			}
		} else if ("8".equals(type)) {
			JsonObject a = activities.get(id);
			if (a != null) {
				name = Json.str(a, "activityName");
				image = Json.str(a, "activityPicUrl");
				desc = Json.str(a, "activityIntro");
			}
		}
		putIfEmpty(it, "name", name);
		putIfEmpty(it, "imagePath", image);
		putIfEmpty(it, "description", desc);
		putIfEmpty(it, "linkUrl", "");
		return it;
	}

	private static void putIfEmpty(JsonObject o, String key, String value) {
		if (Json.str(o, key).isEmpty()) o.addProperty(key, value);
	}

	/** Saves an uploaded file under a new name and returns its address under /files/. */
	public String saveUpload(Req.Upload up) {
		String name = up.fileName == null ? "" : up.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
		name = newId() + "_" + (name.isEmpty() ? "file" : name);
		try {
			Files.write(uploadDir.resolve(name), up.data);
		} catch (IOException e) {
			throw new Json.Fail(500, "文件保存失败");
		}
		return host + "/files/" + name;
	}

	// ---------------------------------------------------------------- users

	public JsonObject userByPhone(String phone) {
		for (JsonObject u : users.values()) {
			if (Json.str(u, "phone").equals(phone)) return u;
		}
		return null;
	}

	/** The stored user, or a failure answer. */
	public JsonObject user(long userId) {
		JsonObject u = users.get(userId);
		if (u == null) throw new Json.Fail(1, "用户不存在");
		return u;
	}

	/** The UserInfo object the app reads: the stored fields without the password, counters computed. */
	public JsonObject userInfo(long userId) {
		JsonObject info = Json.without(user(userId), "password");
		info.addProperty("followNum", followed(userId).size());
		info.addProperty("fansNum", 0);
		int blogNum = 0;
		for (JsonObject b : blogs) {
			if (Json.num(b, "from") == userId) blogNum++;
		}
		info.addProperty("blogNum", blogNum);
		return info;
	}

	/** Checks phone and password; the user or a failure answer. */
	public JsonObject login(String phone, String password) {
		JsonObject u = userByPhone(phone);
		if (u == null || !Json.str(u, "password").equals(password)) {
			throw new Json.Fail(1, "账号或密码错误");
		}
		if (Json.num(u, "status") == 2) {
			throw new Json.Fail(2, "账号未激活,请先激活");
		}
		long id = Json.num(u, "userId");
		sessions.put(id, System.currentTimeMillis());
		return u;
	}

	public Set<Long> followed(long userId) {
		return follows.computeIfAbsent(userId, k -> new LinkedHashSet<>());
	}

	public Set<String> liked(long userId) {
		return likes.computeIfAbsent(userId, k -> new LinkedHashSet<>());
	}

	// ---------------------------------------------------------------- home and discovery

	/** Columns of one place ("home" or "discovery"), without the place key. */
	public List<JsonObject> columns(String place) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject c : columns) {
			if (place.equals(Json.str(c, "place"))) out.add(Json.without(c, "place"));
		}
		return out;
	}

	/** The banner as a column of type "1" holding the ad images. */
	public JsonObject bannerColumn() {
		JsonArray items = new JsonArray();
		for (JsonObject ad : adImages) {
			JsonObject it = ad.deepCopy();
			it.addProperty("columnName", "轮播图");
			items.add(it);
		}
		return Json.obj("id", "banner", "name", "轮播图", "type", "1", "itemList", items);
	}

	/** Activity as AtyInfo reads it, with the category name. */
	public JsonObject atyInfo(JsonObject a) {
		JsonObject o = a.deepCopy();
		for (JsonObject c : categories) {
			if (Json.str(c, "id").equals(Json.str(a, "categoryId"))) o.addProperty("categoryName", Json.str(c, "name"));
		}
		return o;
	}

	/** Each category with "projectList": its activities. */
	public List<JsonObject> categoriesWithActivities() {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject c : categories) {
			JsonArray projects = new JsonArray();
			for (JsonObject a : activities.values()) {
				if (Json.str(a, "categoryId").equals(Json.str(c, "id"))) projects.add(atyInfo(a));
			}
			JsonObject o = c.deepCopy();
			o.add("projectList", projects);
			out.add(o);
		}
		return out;
	}

	/** A blog as BlogInfo reads it for the given viewer: isZan and isFocus filled in. */
	public JsonObject blogFor(JsonObject b, long viewer) {
		JsonObject o = b.deepCopy();
		o.addProperty("isZan", liked(viewer).contains(Json.str(b, "blogId")) ? 1 : 0);
		o.addProperty("isFocus", followed(viewer).contains(Json.num(b, "from")) ? 1 : 0);
		return o;
	}

	// ---- universe (big world: lists, columns, movie, mp3, rich text, comments)

	/** id -> universe: UniverseInfo keys (type "1" audio, "2" video, "3" rich text), "positionCode" or "columnId", "files". */
	private Map<String, JsonObject> universes;
	/** The big world's columns: {id, name, positionCode, imagePath, description}; their items are the universes naming them. */
	private List<JsonObject> universeColumns;
	/** userId -> ids of the universes the user praised. */
	final Map<Long, Marks> universePraises = new LinkedHashMap<>();
	/** userId -> ids of the universes the user collected. */
	final Map<Long, Marks> universeCollects = new LinkedHashMap<>();
	/** universe id -> its comments {userId, content, createDate}, newest first. */
	private final Map<String, List<JsonObject>> universeComments = new LinkedHashMap<>();

	/** Reads "universes" and "universeColumns" of the seed the first time the big world is asked for. */
	private void loadUniverses() {
		if (universes != null) return;
		universes = new LinkedHashMap<>();
		JsonObject seed = JsonParser.parseString(readSeed().replace("${host}", host)).getAsJsonObject();
		universeColumns = list(seed, "universeColumns");
		for (JsonObject u : list(seed, "universes")) {
			String id = Json.str(u, "id");
			List<JsonObject> comments = new ArrayList<>();
			for (JsonObject c : list(u, "comments")) comments.add(0, c);
			universeComments.put(id, comments);
			u.remove("comments");
			universes.put(id, u);
			bump(Json.num(u, "id"));
		}
	}

	/** The universe, or a failure answer. */
	synchronized JsonObject universe(String id) {
		loadUniverses();
		JsonObject u = universes.get(id);
		if (u == null) throw new Json.Fail(1, "内容不存在或已下架");
		return u;
	}

	/** Adds a universe (type "1" audio, "2" video, "3" rich text) to a place (positionCode 5, 6, 7); returns its id. */
	public synchronized String addUniverse(String type, String positionCode, String title, String description) {
		loadUniverses();
		String id = String.valueOf(newId());
		universes.put(id, Json.obj("id", id, "type", type, "positionCode", positionCode, "title", title,
				"description", description, "thumbnail", host + "/files/img/universe_" + id + ".jpg"));
		universeComments.put(id, new ArrayList<JsonObject>());
		return id;
	}

	/** Takes a universe off the shelf (its list rows stay on screens that already loaded them). */
	public synchronized void removeUniverse(String id) {
		loadUniverses();
		universes.remove(id);
	}

	/** A universe as a DiscoveryColumnItem: entityType "3" audio, "2" video, "4" rich text. */
	private JsonObject universeItem(JsonObject u, String columnName) {
		String type = Json.str(u, "type");
		String entityType = "1".equals(type) ? "3" : "2".equals(type) ? "2" : "4";
		return Json.obj("columnName", columnName, "name", Json.str(u, "title"), "description", Json.str(u, "description"),
				"imagePath", Json.str(u, "thumbnail"), "entityType", entityType, "entityId", Json.str(u, "id"), "linkUrl", "");
	}

	/** The items of one place of the big world: its universes, then its columns (entityType "6"). */
	synchronized List<JsonObject> universeItems(String positionCode) {
		loadUniverses();
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject u : universes.values()) {
			if (positionCode.equals(Json.str(u, "positionCode"))) out.add(universeItem(u, ""));
		}
		for (JsonObject c : universeColumns) {
			if (positionCode.equals(Json.str(c, "positionCode"))) {
				out.add(Json.obj("columnName", "", "name", Json.str(c, "name"), "description", Json.str(c, "description"),
						"imagePath", Json.str(c, "imagePath"), "entityType", "6", "entityId", Json.str(c, "id"), "linkUrl", ""));
			}
		}
		return out;
	}

	/** The items of a column: the universes of a big-world column, or the itemList of another column; unknown: failure. */
	synchronized List<JsonObject> columnItems(String columnId) {
		loadUniverses();
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject c : universeColumns) {
			if (Json.str(c, "id").equals(columnId)) {
				for (JsonObject u : universes.values()) {
					if (columnId.equals(Json.str(u, "columnId"))) out.add(universeItem(u, Json.str(c, "name")));
				}
				return out;
			}
		}
		for (JsonObject c : columns) {
			if (Json.str(c, "id").equals(columnId)) return list(c, "itemList");
		}
		throw new Json.Fail(1, "栏目不存在");
	}

	/** The per-user set of universe ids in praises or collects. */
	Marks universeMarks(Map<Long, Marks> marks, long userId) {
		return marks.computeIfAbsent(userId, k -> new Marks());
	}

	public synchronized boolean universePraised(long userId, String id) {
		return universeMarks(universePraises, userId).contains(id);
	}

	public synchronized boolean universeCollected(long userId, String id) {
		return universeMarks(universeCollects, userId).contains(id);
	}

	/** UniverseInfo for the viewer: isCollect and praiseStatus "1"/"0", detailUrl and shareUrl its page under /files/. */
	synchronized JsonObject universeInfo(JsonObject u, long viewer) {
		JsonObject o = Json.without(u, "positionCode", "columnId", "files");
		String id = Json.str(u, "id");
		String page = universePage(u);
		o.addProperty("detailUrl", page);
		o.addProperty("shareUrl", page);
		o.addProperty("isCollect", universeCollected(viewer, id) ? "1" : "0");
		o.addProperty("praiseStatus", universePraised(viewer, id) ? "1" : "0");
		JsonArray files = new JsonArray();
		for (JsonObject f : list(u, "files")) files.add(Json.obj("id", Json.str(f, "id"), "title", Json.str(f, "title")));
		o.add("universeFileList", files);
		return o;
	}

	/**
	 * Writes the universe's detail page (and for audio and video a silent mp3 per file: the stand-in
	 * encodes no real media) into the upload folder; returns the page's address under /files/. The
	 * page has the audioPlayFunc/audioPauseFunc that the detail screens call around phone calls.
	 */
	private String universePage(JsonObject u) {
		String id = Json.str(u, "id");
		String type = Json.str(u, "type");
		StringBuilder body = new StringBuilder();
		body.append("<h3>").append(Json.str(u, "title")).append("</h3><p>").append(Json.str(u, "description")).append("</p>");
		for (JsonObject f : list(u, "files")) {
			String media = "universe_" + id + "_" + Json.str(f, "id") + ".mp3";
			writeUpload(media, silentMp3());
			String tag = "2".equals(type) ? "video" : "audio";
			body.append("<p>").append(Json.str(f, "title")).append("</p><").append(tag).append(" class=\"media\" controls src=\"")
					.append(host).append("/files/").append(media).append("\"></").append(tag).append(">");
		}
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + Json.str(u, "title") + "</title><script>"
				+ "function audioPlayFunc(){document.querySelectorAll('.media[data-call]').forEach(function(m){delete m.dataset.call;m.play();});}"
				+ "function audioPauseFunc(){document.querySelectorAll('.media').forEach(function(m){if(!m.paused){m.dataset.call='1';m.pause();}});}"
				+ "</script></head><body>" + body + "</body></html>";
		String name = "universe_" + id + ".html";
		writeUpload(name, html.getBytes(StandardCharsets.UTF_8));
		return host + "/files/" + name;
	}

	private void writeUpload(String name, byte[] data) {
		if (uploadDir == null) return;
		try {
			Files.write(uploadDir.resolve(name), data);
		} catch (IOException e) {
			throw new Json.Fail(500, "文件保存失败");
		}
	}

	/** About one second of silence: MPEG-1 layer III frames, 128 kbit/s, 44.1 kHz, mono, with empty side info. */
	private static byte[] silentMp3() {
		int frame = 417;
		byte[] out = new byte[frame * 38];
		for (int i = 0; i < out.length; i += frame) {
			out[i] = (byte) 0xFF;
			out[i + 1] = (byte) 0xFB;
			out[i + 2] = (byte) 0x90;
			out[i + 3] = (byte) 0xC4;
		}
		return out;
	}

	/** Comments as UniverseCommentListInfo reads them, newest first, with the writer's nickName and headPic. */
	public synchronized List<JsonObject> universeCommentList(String id) {
		loadUniverses();
		List<JsonObject> out = new ArrayList<>();
		List<JsonObject> comments = universeComments.get(id);
		if (comments == null) return out;
		for (JsonObject c : comments) {
			long from = Json.num(c, "userId");
			JsonObject who = users.containsKey(from) ? users.get(from) : masters.get(from);
			out.add(Json.obj("nickName", Json.str(who, "nickName"), "headPic", Json.str(who, "headPic"),
					"content", Json.str(c, "content"), "createDate", Json.num(c, "createDate")));
		}
		return out;
	}

	synchronized void addUniverseComment(String id, long userId, String content) {
		loadUniverses();
		universeComments.get(id).add(0, Json.obj("userId", userId, "content", content, "createDate", System.currentTimeMillis()));
	}

	// ---- account (SMS codes, register, password and phone, feedback, update package)

	/** Mainland mobile numbers, as the app checks them. */
	static final java.util.regex.Pattern MOBILE = java.util.regex.Pattern.compile("^1[3-9]\\d{9}$");
	/** SMS texts sent: phone -> messages, oldest first. */
	final Map<String, List<String>> smsOutbox = new LinkedHashMap<>();
	/** Codes not used yet: phone + "/" + SMS type -> code. */
	final Map<String, String> smsCodes = new LinkedHashMap<>();
	/** Feedback left on the settings screen: {userId, mobile, content, version, time}. */
	final List<JsonObject> guestbook = new ArrayList<>();
	private final java.util.Random smsRandom = new java.util.Random();

	/**
	 * Sends a new 6-digit code to the phone for one purpose (the app's SMS type: 2 register,
	 * 3 bind or change phone, 4 reset password, 5 activate) and returns it.
	 */
	public String sendSmsCode(String phone, String type) {
		String code = String.format("%06d", smsRandom.nextInt(1000000));
		smsCodes.put(phone + "/" + type, code);
		List<String> box = smsOutbox.computeIfAbsent(phone, k -> new ArrayList<>());
		box.add("您的验证码是：" + code + "，10分钟内有效，请勿泄露。");
		System.out.println("stub server: SMS to " + phone + ": " + box.get(box.size() - 1));
		return code;
	}

	/** The text of the last SMS sent to the phone, "" when none. */
	public String lastSms(String phone) {
		List<String> box = smsOutbox.get(phone);
		return box == null || box.isEmpty() ? "" : box.get(box.size() - 1);
	}

	/** Uses up the code sent to the phone for one of the types, or answers with a failure. */
	void useSmsCode(String phone, String code, String... types) {
		if (code.isEmpty()) throw new Json.Fail(1, "请输入验证码");
		for (String type : types) {
			if (code.equals(smsCodes.get(phone + "/" + type))) {
				smsCodes.remove(phone + "/" + type);
				return;
			}
		}
		throw new Json.Fail(1, "验证码错误");
	}

	static void checkMobile(String phone) {
		if (!MOBILE.matcher(phone).matches()) throw new Json.Fail(1, "手机号格式不正确");
	}

	static void checkPassword(String password) {
		if (password.length() < 6) throw new Json.Fail(1, "密码少于6位");
	}

	/** The phone must not belong to another account than userId (0: to none). */
	void checkPhoneFree(String phone, long userId) {
		JsonObject owner = userByPhone(phone);
		if (owner != null && Json.num(owner, "userId") != userId) throw new Json.Fail(1, "该手机号已注册");
	}

	/** A new active account with the UserInfo keys at their starting values. */
	JsonObject register(String phone, String nickName, String password) {
		long id = newId();
		JsonObject u = Json.obj("userId", id, "phone", phone, "password", password, "nickName", nickName,
				"headPic", "", "userType", 2, "status", 1, "point", 0, "qrCode", "user:" + id, "isNotify", 1,
				"realNamestatus", 0, "failReason", "", "realName", "", "idcardType", 0, "idcardNo", "",
				"atyNum", 0, "collectAtyNum", 0, "blackListNum", 0, "messageCount", 0,
				"officeIds", "", "officeAccountIds", "", "lotusCount", "0", "treasureCount", "0",
				"fruitCount", "0", "levelId", "1", "description", "");
		users.put(id, u);
		return u;
	}

	/** An application text of the settings (about, protocol, versionDesc ...). */
	public String appText(String key) {
		return Json.str(app, key);
	}

	/** The feedback stored so far, oldest first. */
	public List<JsonObject> guestbook() {
		return new ArrayList<>(guestbook);
	}

	/**
	 * Publishes a new version: its package is stored under /files/ and the update info of
	 * /sys/init points at it.
	 */
	public String publishUpdate(String version, String desc, String fileName, byte[] data) {
		try {
			Files.write(uploadDir.resolve(fileName), data);
		} catch (IOException e) {
			throw new IllegalStateException("update package not written", e);
		}
		String url = host + "/files/" + fileName;
		app.addProperty("version", version);
		app.addProperty("versionDesc", desc);
		app.addProperty("url", url);
		return url;
	}

	// ---- sign events

	/** Sign events, by id: {id, signName, activityId, activityName, creatorId, createDate (ms), isRepeat, qrCode}. */
	final Map<String, JsonObject> signEvents = new LinkedHashMap<>();
	/** Sign records, oldest first: {eventId, userId, signStartDate (ms), signEndDate (ms, or "" before signing out)}. */
	final List<JsonObject> signRecords = new ArrayList<>();
	/** Authorizations to run an event's sign-in: {id, eventId, authorId, authorCreatorId}. */
	final List<JsonObject> signAuthorizes = new ArrayList<>();

	/** A user or a master (both log in with a phone and own a userId), or null. */
	public JsonObject account(long userId) {
		JsonObject u = users.get(userId);
		return u != null ? u : masters.get(userId);
	}

	public JsonObject accountByPhone(String phone) {
		JsonObject u = userByPhone(phone);
		if (u != null) return u;
		for (JsonObject m : masters.values()) {
			if (Json.str(m, "phone").equals(phone)) return m;
		}
		return null;
	}

	/**
	 * Creates a sign event. The text of its QR code is the JSON {"type":1,"objId":"<eventId>"}: the
	 * detail screen puts it DES-encrypted into the image, as the personal QR code holds {"type":2,...},
	 * and the scanner sends it back decrypted.
	 */
	public JsonObject createSignEvent(long creatorId, String signName, boolean isRepeat, String activityId, String activityName) {
		String id = String.valueOf(newId());
		JsonObject e = Json.obj("id", id, "signName", signName, "activityId", activityId, "activityName", activityName,
				"creatorId", String.valueOf(creatorId), "createDate", System.currentTimeMillis(), "isRepeat", isRepeat,
				"qrCode", Json.obj("type", 1, "objId", id).toString());
		signEvents.put(id, e);
		return e;
	}

	/** The event, or a failure answer. */
	public JsonObject signEvent(String eventId) {
		JsonObject e = signEvents.get(eventId);
		if (e == null) throw new Json.Fail(1, "签到事件不存在");
		return e;
	}

	public List<JsonObject> signRecordsOf(String eventId) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject r : signRecords) {
			if (Json.str(r, "eventId").equals(eventId)) out.add(r);
		}
		return out;
	}

	public List<JsonObject> signAuthorizesOf(String eventId) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject a : signAuthorizes) {
			if (Json.str(a, "eventId").equals(eventId)) out.add(a);
		}
		return out;
	}

	/** Authorizes a user to run the event's sign-in; only its creator may, once per user. */
	public JsonObject authorize(String eventId, long creatorId, long authorId) {
		JsonObject e = signEvent(eventId);
		if (Json.num(e, "creatorId") != creatorId) throw new Json.Fail(1, "只有创建人可以授权");
		if (account(authorId) == null) throw new Json.Fail(1, "用户不存在");
		if (authorId == creatorId) throw new Json.Fail(1, "不能授权给创建人");
		for (JsonObject a : signAuthorizesOf(eventId)) {
			if (Json.num(a, "authorId") == authorId) throw new Json.Fail(1, "该用户已授权");
		}
		JsonObject a = Json.obj("id", String.valueOf(newId()), "eventId", eventId, "authorId", String.valueOf(authorId),
				"authorCreatorId", String.valueOf(creatorId));
		signAuthorizes.add(a);
		return a;
	}

	/** Events the user created or is authorized for, newest first. */
	public List<JsonObject> signEventsOf(long userId) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject e : signEvents.values()) {
			boolean mine = Json.num(e, "creatorId") == userId;
			for (JsonObject a : signAuthorizesOf(Json.str(e, "id"))) {
				mine |= Json.num(a, "authorId") == userId;
			}
			if (mine) out.add(0, e);
		}
		return out;
	}

	/**
	 * Signs the user in to the event; a second scan signs out when the event repeats (isRepeat),
	 * otherwise it is refused. Returns the record.
	 */
	public JsonObject signIn(String eventId, long userId) {
		JsonObject e = signEvent(eventId);
		if (account(userId) == null) throw new Json.Fail(1, "用户不存在");
		for (JsonObject r : signRecordsOf(eventId)) {
			if (Json.num(r, "userId") != userId) continue;
			if (!e.get("isRepeat").getAsBoolean() || !Json.str(r, "signEndDate").isEmpty()) {
				throw new Json.Fail(1, "您已签到，不能重复签到");
			}
			r.addProperty("signEndDate", System.currentTimeMillis());
			return r;
		}
		JsonObject r = Json.obj("eventId", eventId, "userId", userId, "signStartDate", System.currentTimeMillis(), "signEndDate", "");
		signRecords.add(r);
		return r;
	}

	/** Deletes the event with its records and authorizations. */
	public void deleteSignEvent(String eventId) {
		signEvent(eventId);
		signEvents.remove(eventId);
		signRecords.removeAll(signRecordsOf(eventId));
		signAuthorizes.removeAll(signAuthorizesOf(eventId));
	}

	/** SignDetail as the app reads it: the signed count computed. */
	public JsonObject signDetail(JsonObject e) {
		return Json.obj("id", Json.str(e, "id"), "signName", Json.str(e, "signName"), "activityName", Json.str(e, "activityName"),
				"qrCode", Json.str(e, "qrCode"), "signNum", signRecordsOf(Json.str(e, "id")).size());
	}

	/** The sign events of an activity, as SignDetail (AtyInfo's "signList"). */
	public List<JsonObject> signList(String activityId) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject e : signEvents.values()) {
			if (Json.str(e, "activityId").equals(activityId)) out.add(signDetail(e));
		}
		return out;
	}

	// ---- personal: points, level, box and donations, collections, calendar

	/**
	 * The seed's personal part, read on first use: "levels" (LevelDefInfo keys, lowest first),
	 * "festivals" ({lunar: a lunar date as LunarCalendar names it, "四月初八", or a day of every
	 * month, "初一"; name}) and "pointLog" (PointInfo keys plus customerId, the user).
	 */
	private JsonObject personalSeed;
	/** userId -> point changes (PointInfo keys), newest first. */
	private final Map<Long, List<JsonObject>> pointLogs = new LinkedHashMap<>();
	/** Exchanges (type "0") and donations (type "1") with DonationInfo keys, newest first. */
	final List<JsonObject> givings = new ArrayList<>();
	/** The ranges the Buddhist calendar was asked for, "startDate~endDate", in order. */
	final List<String> calendarRequests = new ArrayList<>();

	private JsonObject personalSeed() {
		if (personalSeed == null) {
			personalSeed = JsonParser.parseString(readSeed().replace("${host}", host)).getAsJsonObject();
			for (JsonObject p : list(personalSeed, "pointLog")) {
				pointLog(Json.num(p, "customerId")).add(p);
			}
			for (List<JsonObject> log : pointLogs.values()) {
				log.sort((a, b) -> Long.compare(Json.num(b, "changeDate"), Json.num(a, "changeDate")));
			}
		}
		return personalSeed;
	}

	/** The user's point changes, newest first. */
	public List<JsonObject> pointLog(long userId) {
		personalSeed();
		return pointLogs.computeIfAbsent(userId, k -> new ArrayList<>());
	}

	/** Bodhi seeds the user has now. */
	public long points(long userId) {
		return Json.num(user(userId), "point");
	}

	/** Bodhi seeds the user has gained in all (the sum of the gains). */
	public long pointAmount(long userId) {
		long sum = 0;
		for (JsonObject p : pointLog(userId)) {
			if (Json.num(p, "changePoints") > 0) sum += Json.num(p, "changePoints");
		}
		return sum;
	}

	/** Adds (or, negative, spends) bodhi seeds with the reason shown in the points list; too few: failure. */
	public void addPoints(long userId, int change, String reason) {
		JsonObject u = user(userId);
		long before = Json.num(u, "point");
		if (before + change < 0) throw new Json.Fail(1, "菩提子不足");
		u.addProperty("point", before + change);
		pointLog(userId).add(0, Json.obj("changePoints", change, "originalPoints", before, "currentPoints", before + change,
				"reason", reason, "type", change > 0 ? "1" : "2", "changeDate", System.currentTimeMillis(), "customerId", userId));
	}

	/** The levels, lowest first. */
	public List<JsonObject> levels() {
		return list(personalSeed(), "levels");
	}

	/** The highest level whose pointsLimit the user's gained seeds reach. */
	public JsonObject level(long userId) {
		long amount = pointAmount(userId);
		JsonObject mine = null;
		for (JsonObject l : levels()) {
			if (mine == null || amount >= Json.num(l, "pointsLimit")) mine = l;
		}
		return mine == null ? new JsonObject() : mine;
	}

	private static final String[] ITEM_KEYS = { "lotusCount", "treasureCount", "fruitCount" };
	private static final String[] ITEM_NAMES = { "花", "宝", "果" };
	/** Bodhi seeds one item costs, as the exchange dialogs and the records show. */
	private static final int[] ITEM_COSTS = { 6, 4, 2 };

	/** Index of treasure type "1" lotus, "2" qibao, "3" fruit; other: failure. */
	private static int item(String type) {
		for (int i = 0; i < ITEM_KEYS.length; i++) {
			if (String.valueOf(i + 1).equals(type)) return i;
		}
		throw new Json.Fail(400, "宝物类型错误");
	}

	/** BoxInfo: the three item counts, the seeds left and gained. */
	public JsonObject box(long userId) {
		JsonObject u = user(userId);
		return Json.obj("lotusCount", Json.num(u, ITEM_KEYS[0]), "treasureCount", Json.num(u, ITEM_KEYS[1]),
				"fruitCount", Json.num(u, ITEM_KEYS[2]), "point", Json.num(u, "point"), "pointAmount", pointAmount(userId));
	}

	/** Exchanges seeds for count items of the type; recorded as a giving of type "0". */
	public JsonObject exchange(long userId, String type, int count) {
		int i = item(type);
		if (count < 1) throw new Json.Fail(400, "数量错误");
		JsonObject u = user(userId);
		addPoints(userId, -ITEM_COSTS[i] * count, "恭请" + ITEM_NAMES[i] + count);
		u.addProperty(ITEM_KEYS[i], String.valueOf(Json.num(u, ITEM_KEYS[i]) + count));
		givings.add(0, giving("0", userId, "", type, count, ITEM_COSTS[i] * count, "", ""));
		return box(userId);
	}

	/** Gives count items of the type to a user, master or temple for one of their posts; recorded as type "1". */
	public JsonObject donate(long userId, String type, int count, long receiverId, String objType, String objId) {
		int i = item(type);
		if (count < 1) throw new Json.Fail(400, "数量错误");
		if (receiverId == userId) throw new Json.Fail(1, "无法给自己随喜！");
		JsonObject u = user(userId);
		JsonObject to = users.containsKey(receiverId) ? users.get(receiverId) : masters.get(receiverId);
		if (to == null) throw new Json.Fail(1, "接收者不存在");
		if (Json.num(u, ITEM_KEYS[i]) < count) throw new Json.Fail(1, ITEM_NAMES[i] + "数量不足，请用菩提子兑换");
		u.addProperty(ITEM_KEYS[i], String.valueOf(Json.num(u, ITEM_KEYS[i]) - count));
		if (users.containsKey(receiverId)) {
			to.addProperty(ITEM_KEYS[i], String.valueOf(Json.num(to, ITEM_KEYS[i]) + count));
		}
		givings.add(0, giving("1", userId, String.valueOf(receiverId), type, count, 0, objType, objId));
		return box(userId);
	}

	private JsonObject giving(String kind, long from, String to, String type, int count, int points, String objType, String objId) {
		JsonObject receiver = to.isEmpty() ? null : users.containsKey(Long.parseLong(to)) ? users.get(Long.parseLong(to))
				: masters.get(Long.parseLong(to));
		return Json.obj("type", kind, "givingTime", String.valueOf(System.currentTimeMillis()), "treasureType", type,
				"count", String.valueOf(count), "points", String.valueOf(points), "givingObjType", objType, "givingObjId", objId,
				"customeId", String.valueOf(from), "customerName", Json.str(user(from), "nickName"),
				"receiveCustomerId", to, "receiveCustomerName", Json.str(receiver, "nickName"));
	}

	/** The givings the user made or received, newest first. */
	public List<JsonObject> givings(long userId) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject g : givings) {
			if (Json.num(g, "customeId") == userId || Json.num(g, "receiveCustomerId") == userId) out.add(g);
		}
		return out;
	}

	/** Ids in the order added, each with the time it was added: a user's collections (CollectInfo's createDate) or praises. */
	public static final class Marks extends LinkedHashSet<String> {
		private static final long serialVersionUID = 1L;
		final Map<String, Long> added = new LinkedHashMap<>();

		@Override
		public boolean add(String id) {
			if (!super.add(id)) return false;
			added.put(id, System.currentTimeMillis());
			return true;
		}
	}

	/**
	 * The user's collections as CollectInfo reads them, newest first, from what the collect routes
	 * keep: activities (entityType 1), meditation articles (2), big world rich text, audio, video (3-5).
	 */
	public List<JsonObject> collectInfos(long userId) {
		List<JsonObject> out = new ArrayList<>();
		Marks atys = atyCollected(userId);
		for (String id : atys) {
			JsonObject a = activity(id);
			out.add(collectInfo("1", id, atys, Json.str(a, "activityName"), Json.str(a, "activityPicUrl"),
					Json.str(a, "publisherName"), Json.str(a, "publisherHeadPic")));
		}
		Marks articles = journeysCollected(userId);
		for (String id : articles) {
			JsonObject a = journey(id);
			String[] p = nameAndHead(Json.num(a, "artAuthor"));
			out.add(collectInfo("2", id, articles, Json.str(a, "artTitle"), Json.str(a, "artCover"), p[0], p[1]));
		}
		loadUniverses();
		Marks marks = universeMarks(universeCollects, userId);
		for (String id : marks) {
			JsonObject u = universes.get(id);
			if (u == null) continue;
			String type = Json.str(u, "type");
			out.add(collectInfo("1".equals(type) ? "4" : "2".equals(type) ? "5" : "3", id, marks, Json.str(u, "title"),
					Json.str(u, "thumbnail"), "大千世界", ""));
		}
		out.sort((x, y) -> Long.compare(Json.num(y, "createDate"), Json.num(x, "createDate")));
		return out;
	}

	private static JsonObject collectInfo(String type, String id, Marks marks, String name, String image, String owner, String portrait) {
		return Json.obj("entityType", type, "entityId", id, "entityName", name, "entityImage", image,
				"ownerName", owner, "ownerPortrait", portrait, "createDate", marks.added.get(id));
	}

	/**
	 * The days from startDate to endDate (yyyy-MM-dd, at most 62 days) that have festivals or
	 * activities, as DateInfo reads them: {date (local midnight, ms), festivalList [{name}],
	 * subAtyList [{activityId, name}]}.
	 */
	public List<JsonObject> buddhistCalendar(String startDate, String endDate) {
		calendarRequests.add(startDate + "~" + endDate);
		java.time.LocalDate from, to;
		try {
			from = java.time.LocalDate.parse(startDate);
			to = java.time.LocalDate.parse(endDate);
		} catch (RuntimeException e) {
			throw new Json.Fail(400, "日期格式错误");
		}
		if (to.isBefore(from) || from.plusDays(62).isBefore(to)) throw new Json.Fail(400, "日期范围错误");
		java.time.ZoneId zone = java.time.ZoneId.systemDefault();
		com.op.one.utils.LunarCalendar lunar = new com.op.one.utils.LunarCalendar();
		List<JsonObject> days = new ArrayList<>();
		for (java.time.LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
			long start = d.atStartOfDay(zone).toInstant().toEpochMilli();
			long end = d.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli();
			String name = lunar.getSubLunarDate("" + d.getYear(), "" + d.getMonthValue(), "" + d.getDayOfMonth());
			JsonArray fests = new JsonArray();
			for (JsonObject f : list(personalSeed(), "festivals")) {
				String l = Json.str(f, "lunar");
				if (!name.isEmpty() && (l.equals(name) || l.length() == 2 && name.endsWith(l))) {
					fests.add(Json.obj("name", Json.str(f, "name")));
				}
			}
			JsonArray atys = new JsonArray();
			for (JsonObject a : activities.values()) {
				if (Json.num(a, "startDate") < end && Json.num(a, "endDate") >= start) {
					atys.add(Json.obj("activityId", Json.str(a, "activityId"), "name", Json.str(a, "activityName")));
				}
			}
			if (fests.size() > 0 || atys.size() > 0) {
				days.add(Json.obj("date", start, "festivalList", fests, "subAtyList", atys));
			}
		}
		return days;
	}

	/** The calendar ranges asked for so far. */
	public List<String> calendarRequests() {
		return calendarRequests;
	}

	// ---- main screen, JY feed, search, scan and personal center

	/** Shares the app recorded (/user/addShare): {userId, type, shareId, platform, createDate}. */
	final List<JsonObject> shares = new ArrayList<>();

	/** Seed blogs (BlogInfo keys; "from" a master's or user's id, fromName and headPic taken from that account). */
	private void loadFeedSeed(JsonObject seed) {
		for (JsonObject b : list(seed, "blogs")) {
			JsonObject author = masters.containsKey(Json.num(b, "from")) ? masters.get(Json.num(b, "from")) : users.get(Json.num(b, "from"));
			if (author != null) {
				putIfEmpty(b, "fromName", Json.str(author, "nickName"));
				putIfEmpty(b, "headPic", Json.str(author, "headPic"));
			}
			blogs.add(b);
			bump(Json.num(b, "blogId"));
		}
	}

	/** The stored blog, or a failure answer. */
	public JsonObject blog(String blogId) {
		for (JsonObject b : blogs) {
			if (Json.str(b, "blogId").equals(blogId)) return b;
		}
		throw new Json.Fail(1, "动态不存在");
	}

	/** Likes or unlikes the blog for the user; the blog's zanNum is the number of users who like it. */
	public JsonObject like(long userId, String blogId, boolean like) {
		user(userId);
		JsonObject b = blog(blogId);
		if (like) liked(userId).add(blogId);
		else liked(userId).remove(blogId);
		int n = 0;
		for (Set<String> s : likes.values()) {
			if (s.contains(blogId)) n++;
		}
		b.addProperty("zanNum", n);
		return b;
	}

	/** Records a share; a shared blog (type 1) counts one more share. */
	public JsonObject share(long userId, String type, String shareId, String platform) {
		user(userId);
		JsonObject b = "1".equals(type) ? blog(shareId) : null;
		JsonObject s = Json.obj("userId", userId, "type", type, "shareId", shareId, "platform", platform,
				"createDate", System.currentTimeMillis());
		shares.add(s);
		if (b != null) b.addProperty("shareNum", Json.num(b, "shareNum") + 1);
		return s;
	}

	/** Shares recorded so far (for tests). */
	public List<JsonObject> shares() {
		return shares;
	}

	/** Activities of the category ("" all) whose name, place or publisher holds the keywords ("" any). */
	public List<JsonObject> searchActivities(String keywords, String categoryId) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject a : activities.values()) {
			boolean inCategory = categoryId.isEmpty() || categoryId.equals(Json.str(a, "categoryId"));
			boolean matches = keywords.isEmpty() || Json.str(a, "activityName").contains(keywords)
					|| Json.str(a, "address").contains(keywords) || Json.str(a, "publisherName").contains(keywords);
			if (inCategory && matches) out.add(atyInfo(a));
		}
		return out;
	}

	/** Each activity category as a column of type "2" whose items are its activities (entityType "8"). */
	public List<JsonObject> activityColumns() {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject c : categories) {
			JsonArray items = new JsonArray();
			for (JsonObject a : activities.values()) {
				if (Json.str(a, "categoryId").equals(Json.str(c, "id"))) {
					items.add(Json.obj("columnName", Json.str(c, "name"), "name", Json.str(a, "activityName"),
							"description", Json.str(a, "activityIntro"), "imagePath", Json.str(a, "activityPicUrl"),
							"entityType", "8", "entityId", Json.str(a, "activityId"), "linkUrl", ""));
				}
			}
			out.add(Json.obj("id", Json.str(c, "id"), "name", Json.str(c, "name"), "type", "2", "itemList", items));
		}
		return out;
	}

	/** Changes the user's own fields (nickName, description, headPic); a blog keeps showing its author's new name and picture. */
	public JsonObject updateUser(long userId, String key, String value) {
		JsonObject u = user(userId);
		u.addProperty(key, value);
		if ("nickName".equals(key) || "headPic".equals(key)) {
			for (JsonObject b : blogs) {
				if (Json.num(b, "from") == userId) b.addProperty("nickName".equals(key) ? "fromName" : "headPic", value);
			}
		}
		return u;
	}

	/** The push token the app uploaded for the user ({deviceType, umengToken}), or null. */
	public JsonObject pushToken(long userId) {
		return pushTokens.get(userId);
	}

	/** The application settings (update info, protocol, about), for tests that change them. */
	public JsonObject appSettings() {
		return app;
	}

	// ---- meditation journey (articles with sections, likes, collections, comments)

	/** Articles, newest first: id, artTitle, artCover, artAuthor (user id), artStatus ("1" public, "0" private),
	 *  artIsRecommend, artBrowseNum, artCreateTime (ms) and "sections" [{id, content, createDate, pictrues}].
	 *  Filled from the seed's "journeys" on first use. */
	private List<JsonObject> journeys;
	/** Comments on articles, newest first: id, articleId, customerId, content, createTime. */
	private final List<JsonObject> journeyComments = new ArrayList<>();
	/** articleId -> ids of the users who liked it. */
	final Map<String, Set<Long>> journeyLikes = new LinkedHashMap<>();
	/** userId -> ids of the articles the user collected, in the order collected. */
	final Map<Long, Marks> journeyCollections = new LinkedHashMap<>();

	public synchronized List<JsonObject> journeys() {
		if (journeys == null) {
			journeys = new ArrayList<>();
			JsonObject seed = JsonParser.parseString(readSeed().replace("${host}", host)).getAsJsonObject();
			journeys.addAll(list(seed, "journeys"));
			journeyComments.addAll(list(seed, "journeyComments"));
		}
		return journeys;
	}

	/** The stored article, or a failure answer. */
	public JsonObject journey(String id) {
		for (JsonObject a : journeys()) {
			if (Json.str(a, "id").equals(id)) return a;
		}
		throw new Json.Fail(1, "文章不存在");
	}

	public List<JsonObject> journeyComments() {
		journeys();
		return journeyComments;
	}

	public Set<Long> journeyLikers(String articleId) {
		return journeyLikes.computeIfAbsent(articleId, k -> new LinkedHashSet<>());
	}

	public Marks journeysCollected(long userId) {
		return journeyCollections.computeIfAbsent(userId, k -> new Marks());
	}

	public List<JsonObject> journeyCommentsOf(String articleId) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject c : journeyComments()) {
			if (Json.str(c, "articleId").equals(articleId)) out.add(c);
		}
		return out;
	}

	/** Nick name and head picture of a user or master: {name, head}. */
	private String[] nameAndHead(long id) {
		JsonObject p = users.containsKey(id) ? users.get(id) : masters.get(id);
		return p == null ? new String[] { "", "" } : new String[] { Json.str(p, "nickName"), Json.str(p, "headPic") };
	}

	/** The time as the server writes it, in China time (GMT+8) whatever this machine's zone. */
	private static String day(long ms, String pattern) {
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat(pattern);
		f.setTimeZone(java.util.TimeZone.getTimeZone("GMT+8"));
		return f.format(new java.util.Date(ms));
	}

	/** An article as a list row (MeditationJourneyInfo). */
	public JsonObject journeyInfo(JsonObject a) {
		String[] p = nameAndHead(Json.num(a, "artAuthor"));
		return Json.obj("id", Json.str(a, "id"), "artTitle", Json.str(a, "artTitle"), "artCover", Json.str(a, "artCover"),
				"artAuthor", Json.str(a, "artAuthor"), "artAuthorName", p[0], "artHeadPath", p[1],
				"artBrowseNum", Json.num(a, "artBrowseNum"), "artTimeStr", day(Json.num(a, "artCreateTime"), "yyyy-MM-dd"),
				"artStatus", Json.str(a, "artStatus"), "artIsRecommend", Json.str(a, "artIsRecommend"));
	}

	/** An article as the detail screens read it (MeditationJourneyDetailInfo) for the viewer, with its page written. */
	public JsonObject journeyDetail(JsonObject a, long viewer) {
		String id = Json.str(a, "id");
		JsonObject o = journeyInfo(a);
		o.addProperty("artCreateTime", Json.num(a, "artCreateTime"));
		o.addProperty("artCommentNum", journeyCommentsOf(id).size());
		o.addProperty("artLikeNum", journeyLikers(id).size());
		o.addProperty("isLike", String.valueOf(journeyLikers(id).contains(viewer)));
		o.addProperty("isCollection", String.valueOf(journeysCollected(viewer).contains(id)));
		o.add("articleSectionList", a.get("sections").deepCopy());
		String url = journeyPage(a, o);
		o.addProperty("shareURL", url);
		o.addProperty("contentURL", url);
		return o;
	}

	/** Writes the article's page (title, sections, a comment link for the screen's "activity" object) under /files/. */
	private String journeyPage(JsonObject a, JsonObject detail) {
		StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>");
		h.append(esc(Json.str(a, "artTitle"))).append("</title></head><body><h1>").append(esc(Json.str(a, "artTitle")))
				.append("</h1><p>").append(esc(Json.str(detail, "artAuthorName"))).append(" ").append(esc(Json.str(detail, "artTimeStr")))
				.append("</p><img src=\"").append(esc(Json.str(a, "artCover"))).append("\">");
		for (JsonObject s : list(a, "sections")) {
			h.append("<p>").append(esc(Json.str(s, "content"))).append("</p>");
			for (JsonObject pic : list(s, "pictrues")) {
				h.append("<img src=\"").append(esc(Json.str(pic, "originalPic"))).append("\">");
			}
		}
		h.append("<p><a href=\"javascript:window.activity.openComment()\">评论(").append(Json.str(detail, "artCommentNum"))
				.append(")</a></p></body></html>");
		String name = "journey_" + Json.str(a, "id") + ".html";
		try {
			Files.write(uploadDir.resolve(name), h.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new Json.Fail(500, "页面保存失败");
		}
		return host + "/files/" + name;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A comment as MeditationJourneyCommentListInfo reads it. */
	public JsonObject journeyComment(JsonObject c) {
		String[] p = nameAndHead(Json.num(c, "customerId"));
		return Json.obj("id", Json.str(c, "id"), "customerId", Json.str(c, "customerId"), "customerName", p[0],
				"customerHeadPic", p[1], "content", Json.str(c, "content"),
				"timeStr", day(Json.num(c, "createTime"), "yyyy-MM-dd HH:mm"));
	}

	/**
	 * Saves an article sent by the create screen: "article" is the detail JSON (id "0" for a new one), each
	 * local picture (cover, section pictures) comes as the file part named by its key. Returns the article.
	 */
	public JsonObject saveJourney(JsonObject sent, Map<String, Req.Upload> files, long author) {
		String id = Json.str(sent, "id");
		boolean isNew = id.isEmpty() || "0".equals(id);
		JsonObject a = isNew ? new JsonObject() : journey(id);
		if (!isNew && Json.num(a, "artAuthor") != author) throw new Json.Fail(403, "只能修改自己的文章");
		String title = Json.str(sent, "artTitle").trim();
		if (title.isEmpty()) throw new Json.Fail(400, "请输入标题");
		String cover = picture(Json.str(sent, "artCover"), Json.str(sent, "key"), files);
		if (cover.isEmpty()) throw new Json.Fail(400, "请选择封面");
		long now = System.currentTimeMillis();
		JsonArray sections = new JsonArray();
		for (JsonObject s : list(sent, "articleSectionList")) {
			JsonArray pics = new JsonArray();
			for (JsonObject pic : list(s, "picList")) {
				String url = picture(Json.str(pic, "originalPic"), Json.str(pic, "key"), files);
				if (!url.isEmpty()) pics.add(Json.obj("thumbnailPic", url, "originalPic", url));
			}
			String sid = Json.str(s, "id");
			sections.add(Json.obj("id", sid.isEmpty() ? String.valueOf(newId()) : sid, "content", Json.str(s, "content"),
					"createDate", now, "createDateHHmmStr", day(now, "HH:mm"), "pictrues", pics));
		}
		if (isNew) {
			a.addProperty("id", String.valueOf(newId()));
			a.addProperty("artAuthor", String.valueOf(author));
			a.addProperty("artStatus", "0");
			a.addProperty("artIsRecommend", "0");
			a.addProperty("artBrowseNum", 0);
			a.addProperty("artCreateTime", now);
			journeys().add(0, a);
		}
		a.addProperty("artTitle", title);
		a.addProperty("artCover", cover);
		a.add("sections", sections);
		return a;
	}

	/** A picture already on the server (http...) as is; a local one as the address of its uploaded file part. */
	private String picture(String path, String key, Map<String, Req.Upload> files) {
		if (path.isEmpty() || path.startsWith("http")) return path;
		Req.Upload up = files.get(key);
		if (up == null) throw new Json.Fail(400, "图片上传失败");
		return saveUpload(up);
	}

	public void deleteJourney(String id) {
		journeys().remove(journey(id));
		journeyLikes.remove(id);
		for (Set<String> s : journeyCollections.values()) s.remove(id);
		journeyComments().removeAll(journeyCommentsOf(id));
	}

	// ---- masters and blogs: masters and temples, master pages, blogs and comments, reprint and report,
	// followers and blacklist, notices, messages, pray

	/** Blog comments (BlogCommentInfo keys plus "blogId"), oldest first. */
	public final List<JsonObject> blogComments = new ArrayList<>();
	/** userId -> ids of the users that user has put on the blacklist. */
	public final Map<Long, Set<Long>> blacklists = new LinkedHashMap<>();
	/** Reports sent from ReportActivity: {customerId, objectId, objectType, reason, createDate}. */
	public final List<JsonObject> reports = new ArrayList<>();
	/** userId -> the user's messages (MessageInfo keys), newest first. */
	public final Map<Long, List<JsonObject>> messages = new LinkedHashMap<>();
	/** Questions left for masters: QuestionInfo keys plus "customerId" (who asked) and "masterId". */
	public final List<JsonObject> questions = new ArrayList<>();
	/** masterId -> {prayWallList, prayRecordList}, from the seed. */
	public final Map<Long, JsonObject> prays = new LinkedHashMap<>();
	/** masterId -> ids of the users who joined as its members, in the order joined. */
	public final Map<Long, Set<Long>> members = new LinkedHashMap<>();
	/** Picture-text items of the temples' offices (UniverseInfo keys plus "officeId"), from the seed. */
	public final List<JsonObject> officeNews = new ArrayList<>();

	/**
	 * Seed keys of this area: "masterBlogs" (added to the blogs), "prays", "officeNews". A master's
	 * userIntro, text in the seed, becomes the address of a page showing it, which its 简介 opens.
	 */
	private void loadMasterSeed(JsonObject seed) {
		for (JsonObject b : list(seed, "masterBlogs")) {
			blogs.add(b);
			bump(Json.num(b, "blogId"));
		}
		for (JsonObject p : list(seed, "prays")) {
			prays.put(Json.num(p, "masterId"), p);
		}
		officeNews.addAll(list(seed, "officeNews"));
		for (JsonObject m : masters.values()) {
			String page = "intro_" + Json.str(m, "userId") + ".html";
			writeUpload(page, ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(Json.str(m, "nickName"))
					+ "简介</title></head><body><p>" + esc(Json.str(m, "userIntro")) + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
			m.addProperty("userIntro", host + "/files/" + page);
		}
	}

	/** A master, temple or user record (masters first), or null. */
	public JsonObject person(long id) {
		JsonObject m = masters.get(id);
		return m != null ? m : users.get(id);
	}

	/**
	 * MasterInfo as the viewer sees it. A plain user has a personal page (type "d") built from the
	 * user record. Counters: followNum = followers, focusCount = followed, blogCount = blogs.
	 */
	public JsonObject masterInfo(long id, long viewer) {
		JsonObject m = masters.get(id);
		JsonObject o;
		if (m != null) {
			o = m.deepCopy();
		} else {
			JsonObject u = users.get(id);
			if (u == null) throw new Json.Fail(1, "用户不存在");
			o = Json.obj("userId", id, "phone", Json.str(u, "phone"), "nickName", Json.str(u, "nickName"),
					"userType", Json.str(u, "userType"), "type", "d", "headPic", Json.str(u, "headPic"),
					"qrCode", Json.str(u, "qrCode"), "userIntro", "", "description", Json.str(u, "description"),
					"notice", "", "isMembership", 0, "isCredit", "0", "donationURL", "", "officeId", "",
					"address", "", "serviceTel", "");
		}
		int fans = 0;
		for (Set<Long> f : follows.values()) {
			if (f.contains(id)) fans++;
		}
		o.addProperty("isFollow", followed(viewer).contains(id) ? 1 : 0);
		o.addProperty("followNum", fans);
		o.addProperty("focusCount", String.valueOf(followed(id).size()));
		o.addProperty("blogCount", String.valueOf(blogsOf(id).size()));
		return o;
	}

	/** The members of a master that takes them (isMembership 1), or a failure answer. */
	public Set<Long> members(long masterId) {
		JsonObject m = masters.get(masterId);
		if (m == null || Json.num(m, "isMembership") != 1) throw new Json.Fail(1, "未开通此项功能");
		return members.computeIfAbsent(masterId, k -> new LinkedHashSet<>());
	}

	/** Masters and temples, filtered by userType ("" all), city id and a keyword of the name ("" any). */
	public List<JsonObject> masterList(long viewer, String type, String cityId, String keyWord) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject m : masters.values()) {
			if (!type.isEmpty() && !type.equals(Json.str(m, "userType"))) continue;
			if (!cityId.isEmpty() && !cityId.equals(Json.str(m, "cityId"))) continue;
			if (!keyWord.isEmpty() && !Json.str(m, "nickName").contains(keyWord)) continue;
			out.add(masterInfo(Json.num(m, "userId"), viewer));
		}
		return out;
	}

	/** Cities of the masters and temples, in seed order: {cityId, cityName}. */
	public List<JsonObject> cities() {
		Map<String, JsonObject> out = new LinkedHashMap<>();
		for (JsonObject m : masters.values()) {
			String id = Json.str(m, "cityId");
			if (!id.isEmpty() && !out.containsKey(id)) out.put(id, Json.obj("cityId", id, "cityName", Json.str(m, "cityName")));
		}
		return new ArrayList<>(out.values());
	}

	/** The stored blog, or a failure answer. */
	public JsonObject blog(long blogId) {
		for (JsonObject b : blogs) {
			if (Json.num(b, "blogId") == blogId) return b;
		}
		throw new Json.Fail(1, "心语不存在");
	}

	/** The blogs of one author, newest first, as the viewer sees them (canComment 0 when blacklisted by the author). */
	public List<JsonObject> blogsOf(long from, long viewer) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject b : blogsOf(from)) {
			JsonObject o = blogFor(b, viewer);
			o.addProperty("canComment", blacklist(from).contains(viewer) ? 0 : 1);
			out.add(o);
		}
		return out;
	}

	/** Adds a text blog of the account (a master or user) dated createDate (ms), kept newest first; returns its id. */
	public synchronized long addBlog(long from, String content, long createDate) {
		JsonObject author = account(from);
		long blogId = newId();
		JsonObject b = Json.obj("blogId", blogId, "blogType", 0, "from", String.valueOf(from),
				"fromName", Json.str(author, "nickName"), "headPic", Json.str(author, "headPic"),
				"content", content, "createDate", createDate, "picList", new JsonArray(), "voice", "",
				"zanNum", 0, "shareNum", 0, "commentNum", 0, "canComment", 1, "h5Url", "", "detailUrl", "",
				"entityType", "", "referId", "", "referName", "", "referImagePath", "");
		int i = 0;
		while (i < blogs.size() && Json.num(blogs.get(i), "createDate") > createDate) i++;
		blogs.add(i, b);
		return blogId;
	}

	private List<JsonObject> blogsOf(long from) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject b : blogs) {
			if (Json.num(b, "from") == from) out.add(b);
		}
		out.sort((a, b) -> Long.compare(Json.num(b, "createDate"), Json.num(a, "createDate")));
		return out;
	}

	/** A new comment from the user; refused when the blog's author has blacklisted the user. */
	public JsonObject addComment(long blogId, long userId, String content) {
		JsonObject b = blog(blogId);
		JsonObject u = user(userId);
		if (blacklist(Json.num(b, "from")).contains(userId)) throw new Json.Fail(1, "对方设置您无权评论该条心语");
		JsonObject c = Json.obj("commentId", newId(), "blogId", blogId, "userId", userId,
				"nickName", Json.str(u, "nickName"), "headPic", Json.str(u, "headPic"), "content", content,
				"createDate", System.currentTimeMillis());
		blogComments.add(c);
		b.addProperty("commentNum", Json.num(b, "commentNum") + 1);
		return c;
	}

	/** Removes a comment and lowers its blog's count; a failure answer when there is none. */
	public void deleteComment(long commentId) {
		for (JsonObject c : blogComments) {
			if (Json.num(c, "commentId") == commentId) {
				blogComments.remove(c);
				for (JsonObject b : blogs) {
					if (Json.num(b, "blogId") == Json.num(c, "blogId")) {
						b.addProperty("commentNum", Math.max(0, Json.num(b, "commentNum") - 1));
					}
				}
				return;
			}
		}
		throw new Json.Fail(1, "评论不存在");
	}

	/** The comments of a blog, newest first. */
	public List<JsonObject> comments(long blogId) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject c : blogComments) {
			if (Json.num(c, "blogId") == blogId) out.add(0, c);
		}
		return out;
	}

	public Set<Long> blacklist(long userId) {
		return blacklists.computeIfAbsent(userId, k -> new LinkedHashSet<>());
	}

	/** Puts a user on or takes a user off the blacklist of a user or master, and keeps the owner's blackListNum. */
	public void setBlacklisted(long owner, long black, boolean on) {
		if (person(owner) == null || person(black) == null) throw new Json.Fail(1, "用户不存在");
		if (on) blacklist(owner).add(black);
		else blacklist(owner).remove(black);
		JsonObject u = users.get(owner);
		if (u != null) u.addProperty("blackListNum", blacklist(owner).size());
	}

	/** FansInfo of a blacklisted or following person. */
	public JsonObject fansInfo(long id) {
		JsonObject p = person(id);
		return Json.obj("userId", id, "phone", Json.str(p, "phone"), "nickName", Json.str(p, "nickName"),
				"headPic", Json.str(p, "headPic"), "tag", "", "imAccount", "");
	}

	public List<JsonObject> messagesOf(long userId) {
		return messages.computeIfAbsent(userId, k -> new ArrayList<>());
	}

	/** Saves a master's notice and sends it to every follower as a message (type "2", from the master). */
	public void saveNotice(long masterId, String notice) {
		JsonObject m = masters.get(masterId);
		if (m == null) throw new Json.Fail(1, "只有法师和寺院可以发布公告");
		m.addProperty("notice", notice);
		for (Map.Entry<Long, Set<Long>> f : follows.entrySet()) {
			if (!f.getValue().contains(masterId)) continue;
			messagesOf(f.getKey()).add(0, Json.obj("id", String.valueOf(newId()), "type", "2",
					"title", Json.str(m, "nickName") + "的公告", "content", notice, "createDate", System.currentTimeMillis(),
					"senderId", String.valueOf(masterId), "senderHeadPic", Json.str(m, "headPic"),
					"linkUrl", "", "entityType", "", "entityId", ""));
		}
	}

	/** Removes a message from whoever holds it; a failure answer when there is none. */
	public void deleteMessage(String msgId) {
		for (List<JsonObject> l : messages.values()) {
			for (JsonObject msg : l) {
				if (Json.str(msg, "id").equals(msgId)) {
					l.remove(msg);
					return;
				}
			}
		}
		throw new Json.Fail(1, "消息不存在");
	}

	/** QuestionInfo of a stored question (the master's name as replyName). */
	public JsonObject questionInfo(JsonObject q) {
		JsonObject o = Json.without(q, "customerId", "masterId");
		JsonObject m = person(Json.num(q, "masterId"));
		o.addProperty("replyName", m == null ? "" : Json.str(m, "nickName"));
		return o;
	}

	public JsonObject question(String id) {
		for (JsonObject q : questions) {
			if (Json.str(q, "id").equals(id)) return q;
		}
		throw new Json.Fail(1, "留言不存在");
	}

	// ---- activities: enrolments, collections, sign-ins and trends (ActivityRoutes)

	/**
	 * Enrolments, one per user and activity, oldest first: {activityId, userId, name, mobile, status,
	 * reason, signIn}. status as EnrollInfo reads it: "0" pending, "1" enrolled, "2" refused,
	 * "3" cancelled, "4" unpaid; signIn 1 once the user signed in at the activity.
	 */
	final List<JsonObject> enrolments = new ArrayList<>();
	/** userId -> ids of the activities the user collected, in the order collected. */
	final Map<Long, Marks> atyCollects = new LinkedHashMap<>();
	/** Trends (精彩瞬间) of the activities, newest first: ImgTextInfo keys plus activityId. */
	final List<JsonObject> trends = new ArrayList<>();

	/** The stored activity, or a failure answer. */
	public JsonObject activity(String activityId) {
		JsonObject a = activities.get(activityId);
		if (a == null) throw new Json.Fail(1, "活动不存在");
		return a;
	}

	/** The user's enrolment in the activity, or null. */
	public JsonObject enrolment(String activityId, long userId) {
		for (JsonObject e : enrolments) {
			if (Json.str(e, "activityId").equals(activityId) && Json.num(e, "userId") == userId) return e;
		}
		return null;
	}

	/** Enrols the user (a cancelled or refused enrolment is renewed) with the given status. */
	public JsonObject enrol(String activityId, long userId, String name, String mobile, String status) {
		JsonObject e = enrolment(activityId, userId);
		if (e == null) {
			e = new JsonObject();
			enrolments.add(e);
		}
		e.addProperty("activityId", activityId);
		e.addProperty("userId", userId);
		e.addProperty("name", name);
		e.addProperty("mobile", mobile);
		e.addProperty("status", status);
		e.addProperty("reason", "");
		e.addProperty("signIn", 0);
		return e;
	}

	/** How many users are enrolled (status "1") in the activity. */
	public int enrolledCount(String activityId) {
		int n = 0;
		for (JsonObject e : enrolments) {
			if (Json.str(e, "activityId").equals(activityId) && "1".equals(Json.str(e, "status"))) n++;
		}
		return n;
	}

	/** Adds an activity like the seed's first one under a new id and the name; returns its id. */
	public synchronized String addActivity(String name) {
		JsonObject a = activities.values().iterator().next().deepCopy();
		String id = String.valueOf(newId());
		a.addProperty("activityId", id);
		a.addProperty("activityName", name);
		activities.put(id, a);
		return id;
	}

	public Marks atyCollected(long userId) {
		return atyCollects.computeIfAbsent(userId, k -> new Marks());
	}

	/** The activity's page under /files/ (detail, share, enrol form) for the activity. */
	public String atyPage(String page, String activityId) {
		return host + "/files/" + page + ".html?activityId=" + activityId;
	}

	/**
	 * The activity as AtyInfo reads it for the viewer: category name, pages, counts (shareCount: its
	 * shares, commentCount: the comments on its reprints in the feed), and the viewer's collect
	 * (isCollect 1), enrolment (isEnroll 0 none, 1 pending, 2 enrolled, 3 refused, 4 cancelled) and
	 * sign-in (isSignin 1).
	 */
	public JsonObject atyFor(JsonObject a, long viewer) {
		String id = Json.str(a, "activityId");
		JsonObject o = atyInfo(a);
		o.addProperty("enterNum", enrolledCount(id));
		o.addProperty("viewCount", Json.num(a, "clickNum"));
		int shared = 0, comments = 0;
		for (JsonObject sh : shares) {
			if ("2".equals(Json.str(sh, "type")) && id.equals(Json.str(sh, "shareId"))) shared++;
		}
		for (JsonObject b : blogs) {
			if ("3".equals(Json.str(b, "blogType")) && id.equals(Json.str(b, "referId"))) comments += Json.num(b, "commentNum");
		}
		o.addProperty("shareCount", shared);
		o.addProperty("commentCount", comments);
		o.addProperty("isCollect", atyCollected(viewer).contains(id) ? 1 : 0);
		JsonObject e = enrolment(id, viewer);
		String status = e == null ? "" : Json.str(e, "status");
		int isEnroll = "0".equals(status) ? 1 : "1".equals(status) ? 2 : "2".equals(status) ? 3 : "3".equals(status) ? 4 : 0;
		o.addProperty("isEnroll", isEnroll);
		o.addProperty("isSignin", e != null && Json.num(e, "signIn") == 1 ? 1 : 0);
		o.addProperty("detailUrl", atyPage("aty_detail", id));
		o.addProperty("shareUrl", atyPage("aty_detail", id));
		o.addProperty("enrollUrl", atyPage("aty_enroll", id));
		return o;
	}

	/** The activity's trends as ImgTextInfo reads them, newest first. */
	public List<JsonObject> trendsOf(String activityId) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject t : trends) {
			if (Json.str(t, "activityId").equals(activityId)) out.add(Json.without(t, "activityId"));
		}
		return out;
	}

	/** The blogs posted, newest first (what PushService uploaded). */
	public List<JsonObject> postedBlogs() {
		return blogs;
	}

	/** Whether the user may post trends: the publisher, or a user enrolled in the activity. */
	public boolean atyMember(JsonObject a, long userId) {
		JsonObject e = enrolment(Json.str(a, "activityId"), userId);
		return Json.num(a, "publisher") == userId || e != null && "1".equals(Json.str(e, "status"));
	}
}
