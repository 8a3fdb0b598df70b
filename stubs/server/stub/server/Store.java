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
	/** Picture-text items of the temples' offices (UniverseInfo keys plus "officeId"), from the seed. */
	public final List<JsonObject> officeNews = new ArrayList<>();

	/** Seed keys of this area: "masterBlogs" (added to the blogs), "prays", "officeNews". */
	private void loadMasterSeed(JsonObject seed) {
		for (JsonObject b : list(seed, "masterBlogs")) {
			blogs.add(b);
			bump(Json.num(b, "blogId"));
		}
		for (JsonObject p : list(seed, "prays")) {
			prays.put(Json.num(p, "masterId"), p);
		}
		officeNews.addAll(list(seed, "officeNews"));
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
		Set<Long> s = blacklists.get(userId);
		if (s == null) {
			s = new LinkedHashSet<>();
			blacklists.put(userId, s);
		}
		return s;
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
		List<JsonObject> l = messages.get(userId);
		if (l == null) {
			l = new ArrayList<>();
			messages.put(userId, l);
		}
		return l;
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
}
