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
	/** userId -> collected items {entityType, entityId, createDate, and CollectInfo keys the entity lacks}, newest first. */
	final Map<Long, List<JsonObject>> collects = new LinkedHashMap<>();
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
		List<JsonObject> log = pointLogs.get(userId);
		if (log == null) {
			log = new ArrayList<>();
			pointLogs.put(userId, log);
		}
		return log;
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

	/**
	 * Marks an entity collected by the user (entityType 1 activity, 2 meditation article, 3-5 big
	 * world rich text, audio, video) and returns the record, to which a caller adds the CollectInfo
	 * keys (entityName, entityImage, ownerName, ownerPortrait) of an entity the Store does not hold.
	 */
	public JsonObject collect(long userId, String entityType, String entityId) {
		uncollect(userId, entityType, entityId);
		JsonObject c = Json.obj("entityType", entityType, "entityId", entityId, "createDate", System.currentTimeMillis());
		collected(userId).add(0, c);
		return c;
	}

	public void uncollect(long userId, String entityType, String entityId) {
		collected(userId).removeIf(c -> Json.str(c, "entityType").equals(entityType) && Json.str(c, "entityId").equals(entityId));
	}

	public List<JsonObject> collected(long userId) {
		List<JsonObject> l = collects.get(userId);
		if (l == null) {
			l = new ArrayList<>();
			collects.put(userId, l);
		}
		return l;
	}

	/** The user's collections as CollectInfo reads them; an activity's name, picture and publisher come from the activity. */
	public List<JsonObject> collectInfos(long userId) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject c : collected(userId)) {
			JsonObject o = c.deepCopy();
			JsonObject a = "1".equals(Json.str(c, "entityType")) ? activities.get(Json.str(c, "entityId")) : null;
			if (a != null) {
				o.addProperty("entityName", Json.str(a, "activityName"));
				o.addProperty("entityImage", Json.str(a, "activityPicUrl"));
				o.addProperty("ownerName", Json.str(a, "publisherName"));
				o.addProperty("ownerPortrait", Json.str(a, "publisherHeadPic"));
			}
			out.add(o);
		}
		return out;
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
}
