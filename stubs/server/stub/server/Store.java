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
		Set<Long> s = follows.get(userId);
		if (s == null) {
			s = new LinkedHashSet<>();
			follows.put(userId, s);
		}
		return s;
	}

	public Set<String> liked(long userId) {
		Set<String> s = likes.get(userId);
		if (s == null) {
			s = new LinkedHashSet<>();
			likes.put(userId, s);
		}
		return s;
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

	// ---- main screen, JY feed, search, scan and personal center

	/** Shares the app recorded (/user/addShare): {userId, type, shareId, platform, createDate}. */
	final List<JsonObject> shares = new ArrayList<>();
	/** Donations given (/giving/donation): {userId, type, count, receiverId, objType, objId, createDate}. */
	final List<JsonObject> donations = new ArrayList<>();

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

	/** The user's count of a gift kind: 1 lotus, 2 treasure, 3 fruit (kept as the strings UserInfo reads). */
	private static String giftKey(String type) {
		if ("1".equals(type)) return "lotusCount";
		if ("2".equals(type)) return "treasureCount";
		if ("3".equals(type)) return "fruitCount";
		throw new Json.Fail(1, "布施类型错误");
	}

	/** Gives count gifts of the kind from the user to the receiver: the giver's count goes down, the donation is kept. */
	public JsonObject donate(long userId, String type, int count, String receiverId, String objType, String objId) {
		JsonObject u = user(userId);
		String key = giftKey(type);
		int have = (int) Json.num(u, key);
		if (count <= 0 || have < count) throw new Json.Fail(1, "数量不足，请用菩提子兑换");
		u.addProperty(key, String.valueOf(have - count));
		JsonObject d = Json.obj("userId", userId, "type", type, "count", count, "receiverId", receiverId,
				"objType", objType, "objId", objId, "createDate", System.currentTimeMillis());
		donations.add(d);
		return d;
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

	/** Donations given so far (for tests). */
	public List<JsonObject> donations() {
		return donations;
	}

	/**
	 * A master or temple as MasterInfo reads it for the viewer; a user without a master record is
	 * shown as a personal page (type "d") made from the user's own fields.
	 */
	public JsonObject masterFor(long masterId, long viewer) {
		JsonObject m = masters.get(masterId);
		if (m == null) {
			JsonObject u = user(masterId);
			m = Json.obj("userId", masterId, "phone", Json.str(u, "phone"), "nickName", Json.str(u, "nickName"),
					"userType", Json.str(u, "userType"), "type", "d", "headPic", Json.str(u, "headPic"),
					"qrCode", Json.str(u, "qrCode"), "description", Json.str(u, "description"), "isCredit", "0");
		}
		JsonObject o = Json.without(m, "password");
		int fans = 0;
		for (Set<Long> s : follows.values()) {
			if (s.contains(masterId)) fans++;
		}
		int blogCount = 0;
		for (JsonObject b : blogs) {
			if (Json.num(b, "from") == masterId) blogCount++;
		}
		o.addProperty("followNum", fans);
		o.addProperty("isFollow", followed(viewer).contains(masterId) ? 1 : 0);
		o.addProperty("blogCount", String.valueOf(blogCount));
		o.addProperty("focusCount", String.valueOf(followed(masterId).size()));
		return o;
	}

	/** Masters and temples whose name holds the keyword, of the type when one is given ("" any). */
	public List<JsonObject> searchMasters(String keyword, String type, long viewer) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject m : masters.values()) {
			if (Json.str(m, "nickName").contains(keyword) && (type.isEmpty() || type.equals(Json.str(m, "type")))) {
				out.add(masterFor(Json.num(m, "userId"), viewer));
			}
		}
		return out;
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
}
