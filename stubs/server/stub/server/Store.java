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

	// ---- activities: enrolments, collections, sign-ins and trends (ActivityRoutes)

	/**
	 * Enrolments, one per user and activity, oldest first: {activityId, userId, name, mobile, status,
	 * reason, signIn}. status as EnrollInfo reads it: "0" pending, "1" enrolled, "2" refused,
	 * "3" cancelled, "4" unpaid; signIn 1 once the user signed in at the activity.
	 */
	final List<JsonObject> enrolments = new ArrayList<>();
	/** userId -> ids of the activities the user collected, in the order collected. */
	final Map<Long, Set<String>> atyCollects = new LinkedHashMap<>();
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

	public Set<String> atyCollected(long userId) {
		Set<String> c = atyCollects.get(userId);
		if (c == null) {
			c = new LinkedHashSet<>();
			atyCollects.put(userId, c);
		}
		return c;
	}

	/** The activity's page under /files/ (detail, share, enrol form) for the activity. */
	public String atyPage(String page, String activityId) {
		return host + "/files/" + page + ".html?activityId=" + activityId;
	}

	/**
	 * The activity as AtyInfo reads it for the viewer: category name, pages, counts, and the
	 * viewer's collect (isCollect 1), enrolment (isEnroll 0 none, 1 pending, 2 enrolled, 3 refused,
	 * 4 cancelled) and sign-in (isSignin 1).
	 */
	public JsonObject atyFor(JsonObject a, long viewer) {
		String id = Json.str(a, "activityId");
		JsonObject o = atyInfo(a);
		o.addProperty("enterNum", enrolledCount(id));
		o.addProperty("viewCount", Json.num(a, "clickNum"));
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
