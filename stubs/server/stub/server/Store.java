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
	final Map<Long, Set<String>> journeyCollections = new LinkedHashMap<>();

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
		Set<Long> s = journeyLikes.get(articleId);
		if (s == null) {
			s = new LinkedHashSet<>();
			journeyLikes.put(articleId, s);
		}
		return s;
	}

	public Set<String> journeysCollected(long userId) {
		Set<String> s = journeyCollections.get(userId);
		if (s == null) {
			s = new LinkedHashSet<>();
			journeyCollections.put(userId, s);
		}
		return s;
	}

	public List<JsonObject> journeyCommentsOf(String articleId) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject c : journeyComments()) {
			if (Json.str(c, "articleId").equals(articleId)) out.add(c);
		}
		return out;
	}

	/** Nick name and head picture of a user or master: {name, head}. */
	private String[] person(long id) {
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
		String[] p = person(Json.num(a, "artAuthor"));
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
		String[] p = person(Json.num(c, "customerId"));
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
}
