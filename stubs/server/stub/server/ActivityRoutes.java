package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The paths of the activities: list, detail, enrol, collect, sign in, moments, mine, roster, trends. */
final class ActivityRoutes {
	private ActivityRoutes() {
	}

	static void register(Map<String, Routes.Route> t) {

		// ---- list by category (AtyListActivity, AtyCategoryActivity, FDialog.showAtyCategory)

		// in: nothing -> {categoryList: [{id, name}]}
		t.put("/activity/categoryList", (r, s) -> {
			List<JsonObject> cats = new ArrayList<>();
			for (JsonObject c : s.categories) cats.add(c.deepCopy());
			return Json.obj("categoryList", Json.arr(cats));
		});

		// in: keywords ("" any), categoryId ("" all, "0" hot: most enrolled and viewed first, a category id, or the id of a
		// home column, whose activities it lists), pageNo, pageSize, userId (optional) -> page of AtyInfo
		t.put("/activity/list", (r, s) -> {
			final String cat = r.str("categoryId");
			final long viewer = r.id("userId");
			List<JsonObject> out = new ArrayList<>();
			JsonObject column = null;
			for (JsonObject c : s.columns) {
				if (!cat.isEmpty() && Json.str(c, "id").equals(cat)) column = c;
			}
			if (column != null) {
				for (JsonObject it : Store.list(column, "itemList")) {
					JsonObject a = s.activities.get(Json.str(it, "entityId"));
					if ("8".equals(Json.str(it, "entityType")) && a != null) out.add(s.atyFor(a, viewer));
				}
			} else {
				for (JsonObject a : s.activities.values()) {
					if (cat.isEmpty() || "0".equals(cat) || Json.str(a, "categoryId").equals(cat)) out.add(s.atyFor(a, viewer));
				}
			}
			final String keywords = r.str("keywords");
			if (!keywords.isEmpty()) {
				final Set<String> hits = new HashSet<>();
				for (JsonObject a : s.searchActivities(keywords, "")) hits.add(Json.str(a, "activityId"));
				out.removeIf(a -> !hits.contains(Json.str(a, "activityId")));
			}
			if ("0".equals(cat)) {
				Collections.sort(out, new Comparator<JsonObject>() {
					public int compare(JsonObject x, JsonObject y) {
						return Long.compare(Json.num(y, "enterNum") * 10 + Json.num(y, "viewCount"),
								Json.num(x, "enterNum") * 10 + Json.num(x, "viewCount"));
					}
				});
			}
			return Json.page(out, r.num("pageNo", 1), r.num("pageSize", 20));
		});

		// ---- detail (AtyDetailActivity, JCSJFragment, AtyManagerActivity)

		// in: userId, activityId -> {activity: AtyInfo for the user with imgTextList}; counts a view
		t.put("/activity/detail", (r, s) -> {
			JsonObject a = s.activity(r.need("activityId"));
			a.addProperty("clickNum", Json.num(a, "clickNum") + 1);
			JsonObject o = s.atyFor(a, r.id("userId"));
			o.add("imgTextList", Json.arr(s.trendsOf(Json.str(a, "activityId"))));
			return Json.obj("activity", o);
		});

		// in: userId, activityId -> {}; already collected: failure
		t.put("/activity/collect", (r, s) -> {
			JsonObject a = s.activity(r.need("activityId"));
			s.user(r.id("userId"));
			if (!s.atyCollected(r.id("userId")).add(Json.str(a, "activityId"))) throw new Json.Fail(1, "已收藏该活动");
			return new JsonObject();
		});

		// in: userId, activityId -> {}; not collected: failure
		t.put("/activity/cancelCollect", (r, s) -> {
			if (!s.atyCollected(r.id("userId")).remove(r.need("activityId"))) throw new Json.Fail(1, "未收藏该活动");
			return new JsonObject();
		});

		// in: userId, pageNo, pageSize -> page of the activities the user collected, latest first
		t.put("/activity/activityCollectList", (r, s) -> {
			long viewer = r.id("userId");
			List<JsonObject> out = new ArrayList<>();
			for (String id : s.atyCollected(viewer)) {
				JsonObject a = s.activities.get(id);
				if (a != null) out.add(0, s.atyFor(a, viewer));
			}
			return Json.page(out, r.num("pageNo", 1), r.num("pageSize", 20));
		});

		// The enrol form (the page at enrollUrl, "&userId=" added by the app) posts its plain fields:
		// activityId, userId, name, mobile (both default to the account's) -> {}. Refused: enrolment
		// closed, already enrolled, real name not verified where the activity needs it, or full.
		t.put("/activity/enroll", (r, s) -> {
			JsonObject a = s.activity(r.need("activityId"));
			long userId = r.id("userId");
			JsonObject u = s.user(userId);
			String id = Json.str(a, "activityId");
			JsonObject e = s.enrolment(id, userId);
			if (Json.num(a, "canEnroll") != 1) throw new Json.Fail(1, "该活动暂不能报名");
			if (e != null && ("0".equals(Json.str(e, "status")) || "1".equals(Json.str(e, "status")))) {
				throw new Json.Fail(1, "您已报名该活动");
			}
			if (Json.num(a, "isNeedRealName") == 1 && Json.num(u, "realNamestatus") != 2) {
				throw new Json.Fail(1, "本活动需要实名验证");
			}
			long total = Json.num(a, "totalNum");
			if (total > 0 && s.enrolledCount(id) >= total) throw new Json.Fail(1, "报名人数已满");
			String name = r.str("name", Json.str(u, "realName").isEmpty() ? Json.str(u, "nickName") : Json.str(u, "realName"));
			s.enrol(id, userId, name, r.str("mobile", Json.str(u, "phone")), "1");
			return new JsonObject();
		});

		// in: userId, activityId, reason -> {}; not enrolled, signed in already, or no reason: failure
		t.put("/activity/cancelEnroll", (r, s) -> {
			JsonObject e = s.enrolment(r.need("activityId"), r.id("userId"));
			String status = e == null ? "" : Json.str(e, "status");
			if (!"0".equals(status) && !"1".equals(status)) throw new Json.Fail(1, "您未报名该活动");
			if (Json.num(e, "signIn") == 1) throw new Json.Fail(1, "已签到不可取消");
			if (r.str("reason").isEmpty()) throw new Json.Fail(400, "请输入取消报名原因");
			e.addProperty("status", "3");
			e.addProperty("reason", r.str("reason"));
			return new JsonObject();
		});

		// The sign-in page (aty_signin.html, opened from the activity's sign-in QR code) posts
		// activityId and userId -> {point}; not enrolled or already signed in: failure
		t.put("/activity/signIn", (r, s) -> {
			JsonObject a = s.activity(r.need("activityId"));
			JsonObject e = s.enrolment(Json.str(a, "activityId"), r.id("userId"));
			if (e == null || !"1".equals(Json.str(e, "status"))) throw new Json.Fail(1, "报名成功后才能签到");
			if (Json.num(e, "signIn") == 1) throw new Json.Fail(1, "您已签到");
			e.addProperty("signIn", 1);
			return Json.obj("point", Json.num(a, "point"));
		});

		// ---- mine and managed (AtyListWithMeActivity, MyAtyListActivity with AtyListFragment)

		// in: userId, dataSource ("" all, "0" enrolled, "2" managed), keywords, pageNo, pageSize ->
		// page of AtyInfo with dataSource 0 (enrolled) or 2 (published by the user)
		t.put("/activity/myActivityList", (r, s) -> {
			long viewer = r.id("userId");
			String source = r.str("dataSource");
			String keywords = r.str("keywords");
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject a : s.activities.values()) {
				JsonObject e = s.enrolment(Json.str(a, "activityId"), viewer);
				boolean managed = Json.num(a, "publisher") == viewer;
				boolean enrolled = e != null && !"3".equals(Json.str(e, "status"));
				if (!keywords.isEmpty() && !Json.str(a, "activityName").contains(keywords)) continue;
				if (managed && !"0".equals(source) || enrolled && !"2".equals(source) && !managed) {
					JsonObject o = s.atyFor(a, viewer);
					o.addProperty("dataSource", managed ? 2 : 0);
					out.add(o);
				}
			}
			return Json.page(out, r.num("pageNo", 1), r.num("pageSize", 20));
		});

		// in: userId, status ("" all, else the enrolment status), pageNo, pageSize -> page of the
		// activities the user enrolled in
		t.put("/activity/activityAttendList", (r, s) -> {
			long viewer = r.id("userId");
			String status = r.str("status");
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject e : s.enrolments) {
				JsonObject a = s.activities.get(Json.str(e, "activityId"));
				if (a != null && Json.num(e, "userId") == viewer && (status.isEmpty() || status.equals(Json.str(e, "status")))) {
					out.add(s.atyFor(a, viewer));
				}
			}
			return Json.page(out, r.num("pageNo", 1), r.num("pageSize", 20));
		});

		// in: userId (an organisation), status ("" all, "0" in review: activity status 5, "1"
		// published, "2" refused: status 6), pageNo, pageSize -> page of the activities it published
		t.put("/activity/myList", (r, s) -> {
			long viewer = r.id("userId");
			String status = r.str("status");
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject a : s.activities.values()) {
				long st = Json.num(a, "status");
				String group = st == 5 ? "0" : st == 6 ? "2" : "1";
				if (Json.num(a, "publisher") == viewer && (status.isEmpty() || status.equals(group))) out.add(s.atyFor(a, viewer));
			}
			return Json.page(out, r.num("pageNo", 1), r.num("pageSize", 20));
		});

		// in: activityId, status ("" all), keywords (name or mobile), pageNo, pageSize -> page of
		// EnrollInfo {name, mobile, status}
		t.put("/activity/getEnrollList", (r, s) -> {
			String id = s.activity(r.need("activityId")).get("activityId").getAsString();
			String status = r.str("status");
			String keywords = r.str("keywords");
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject e : s.enrolments) {
				if (!Json.str(e, "activityId").equals(id) || !status.isEmpty() && !status.equals(Json.str(e, "status"))) continue;
				if (!keywords.isEmpty() && !Json.str(e, "name").contains(keywords) && !Json.str(e, "mobile").contains(keywords)) continue;
				out.add(Json.obj("name", Json.str(e, "name"), "mobile", Json.str(e, "mobile"), "status", Json.str(e, "status")));
			}
			return Json.page(out, r.num("pageNo", 1), r.num("pageSize", 20));
		});

		// ---- trends (WonderfulActivity, JCSJFragment, PushService)

		// in: userId, activityId -> {imgTextList, isEnroll ("true" when the user may post), share fields}
		t.put("/activity/trend/list", (r, s) -> {
			JsonObject a = s.activity(r.need("activityId"));
			String id = Json.str(a, "activityId");
			return Json.obj("imgTextList", Json.arr(s.trendsOf(id)),
					"isEnroll", s.atyMember(a, r.id("userId")) ? "true" : "false",
					"shareUrl", s.atyPage("aty_detail", id),
					"shareTitle", Json.str(a, "activityName"),
					"shareContent", Json.str(a, "activityTimeStr") + "\n" + Json.str(a, "address"),
					"sharePicUrl", Json.str(a, "activityPicUrl"));
		});

		// multipart: param {orgId (the user), activityId, content}, pictures image0, image1, ... ->
		// {trendId}; only the publisher and enrolled users post; text or a picture is needed
		t.put("/activity/addTrend", (r, s) -> {
			JsonObject a = s.activity(r.need("activityId"));
			long userId = r.id("orgId");
			s.user(userId);
			if (!s.atyMember(a, userId)) throw new Json.Fail(1, "报名成功后才能发布精彩瞬间");
			JsonArray images = uploads(r, s, "image");
			if (r.str("content").isEmpty() && images.size() == 0) throw new Json.Fail(400, "请输入精彩瞬间");
			long trendId = s.newId();
			s.trends.add(0, Json.obj("trendId", trendId, "activityId", Json.str(a, "activityId"),
					"orgId", String.valueOf(userId), "text", r.str("content"),
					"date", System.currentTimeMillis(), "imageList", images));
			return Json.obj("trendId", trendId);
		});

		// in: trendId -> {}; unknown: failure
		t.put("/activity/deleteTrend", (r, s) -> {
			String id = r.need("trendId");
			for (Iterator<JsonObject> it = s.trends.iterator(); it.hasNext();) {
				if (Json.str(it.next(), "trendId").equals(id)) {
					it.remove();
					return new JsonObject();
				}
			}
			throw new Json.Fail(1, "精彩瞬间不存在");
		});

		// Posting a blog (PushService: pictures or voice; ReprintActivity: a reprint).
		// multipart or form: param {userId, blogType (0 text, 1 pictures, 2 voice, 3-8 reprints of
		// referId), content, referId, showScope}, pictures image0, image1, ..., a voice file "voice"
		// -> {blogId}; the blog then heads the feed. Nothing to post: failure.
		t.put("/cms/addBlog", (r, s) -> {
			long userId = r.id("userId");
			JsonObject u = s.user(userId);
			int type = r.num("blogType", 0);
			String referId = r.str("referId");
			JsonArray pics = uploads(r, s, "image");
			Req.Upload voice = r.files.get("voice");
			if (r.str("content").isEmpty() && pics.size() == 0 && voice == null && (type < 3 || referId.isEmpty())) {
				throw new Json.Fail(400, "请输入心语内容");
			}
			String referName = "", referImage = "";
			if (type == 3 && s.activities.containsKey(referId)) {
				referName = Json.str(s.activities.get(referId), "activityName");
				referImage = Json.str(s.activities.get(referId), "activityPicUrl");
			} else if (type == 8 && s.masters.containsKey(Long.valueOf(r.id("referId")))) {
				referName = Json.str(s.masters.get(r.id("referId")), "nickName");
				referImage = Json.str(s.masters.get(r.id("referId")), "headPic");
			}
			long blogId = s.newId();
			s.blogs.add(0, Json.obj("blogId", blogId, "blogType", type, "from", String.valueOf(userId),
					"fromName", Json.str(u, "nickName"), "headPic", Json.str(u, "headPic"),
					"content", r.str("content"), "createDate", System.currentTimeMillis(), "picList", pics,
					"voice", voice == null ? "" : s.saveUpload(voice), "zanNum", 0, "shareNum", 0, "commentNum", 0,
					"canComment", 1, "showScope", r.str("showScope", "1"), "h5Url", "", "detailUrl", "",
					"entityType", type >= 3 ? String.valueOf(type) : "", "referId", referId,
					"referName", referName, "referImagePath", referImage));
			return Json.obj("blogId", blogId);
		});
	}

	/** The uploaded pictures prefix0, prefix1, ... in that order, saved, as ImageInfo objects. */
	private static JsonArray uploads(Req r, Store s, String prefix) {
		List<String> names = new ArrayList<>();
		for (String f : r.files.keySet()) {
			if (f.startsWith(prefix) && f.substring(prefix.length()).matches("\\d+")) names.add(f);
		}
		Collections.sort(names, new Comparator<String>() {
			public int compare(String x, String y) {
				return Integer.parseInt(x.substring(prefix.length())) - Integer.parseInt(y.substring(prefix.length()));
			}
		});
		JsonArray out = new JsonArray();
		for (String f : names) {
			String url = s.saveUpload(r.files.get(f));
			out.add(Json.obj("thumbnailPic", url, "originalPic", url));
		}
		return out;
	}
}
