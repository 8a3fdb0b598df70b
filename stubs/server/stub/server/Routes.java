package stub.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The route table: path under /service -> handler. Every path the app calls is registered in
 * {@link #register}; a handler returns the "result" value (a JsonObject for onSuccess(JSONObject),
 * anything else for onSuccess(String)), a URI that the request is sent on to (a page for a web
 * view's post), or throws {@link Json.Fail} for a failure answer.
 */
public final class Routes {
	private Routes() {
	}

	/** One path's handler. Calls are serialised on the Store. */
	public interface Route {
		Object handle(Req req, Store store);
	}

	public static Map<String, Route> register() {
		Map<String, Route> t = new LinkedHashMap<>();

		// ---- start and login (GuideActivity, LoginActivity)

		// in: phone, password -> {userInfo};
		// wrong password or unknown phone: failure
		t.put("/user/login", (r, s) -> {
			String phone = r.str("phone");
			if (phone.isEmpty()) throw new Json.Fail(400, "账号为空");
			JsonObject u = s.login(phone, r.str("password"));
			return Json.obj("userInfo", s.userInfo(Json.num(u, "userId")));
		});

		// in: phone -> {userInfo} of the account holding it (status 2 = not activated); unknown: failure
		t.put("/user/validateMobile", (r, s) -> {
			JsonObject u = s.userByPhone(r.need("phone"));
			if (u == null) throw new Json.Fail(1, "该手机号未注册");
			return Json.obj("userInfo", s.userInfo(Json.num(u, "userId")));
		});

		// in: nothing -> {content}
		t.put("/cms/registerProtocol", (r, s) -> Json.obj("content", Json.str(s.app, "protocol")));

		// in: userId -> {userInfo}
		t.put("/user/getInfo", (r, s) -> Json.obj("userInfo", s.userInfo(r.id("userId"))));

		// ---- MainActivity

		// in: userId, deviceType, umengToken -> {}
		t.put("/user/uploadUmengToken", (r, s) -> {
			long id = r.id("userId");
			s.user(id);
			s.pushTokens.put(id, Json.obj("deviceType", r.str("deviceType"), "umengToken", r.str("umengToken")));
			return new JsonObject();
		});

		// in: nothing -> UpdateInfo {version, versionDesc, url, isForceUpdate}
		t.put("/sys/init", (r, s) -> Json.obj(
				"version", Json.str(s.app, "version"),
				"versionDesc", Json.str(s.app, "versionDesc"),
				"url", Json.str(s.app, "url"),
				"isForceUpdate", Json.num(s.app, "isForceUpdate")));

		// ---- home tab (HomeFragment)

		// in: nothing -> HomeInfo {columnList: [banner (type "1"), home columns], projectCategoryList: [category + projectList]}
		t.put("/discovery/onedoo/index", (r, s) -> {
			List<JsonObject> cols = new ArrayList<>();
			cols.add(s.bannerColumn());
			cols.addAll(s.columns("home"));
			return Json.obj("columnList", Json.arr(cols), "projectCategoryList", Json.arr(s.categoriesWithActivities()));
		});

		// ---- JY tab (JYDiscoveryFragment, JYFollowFragment)

		// in: userId, pageNo, pageSize, isBlogList -> {columnList (unless isBlogList), pageDto: page of all blogs}
		t.put("/relationship/index", (r, s) -> {
			long viewer = r.id("userId");
			List<JsonObject> all = new ArrayList<>();
			for (JsonObject b : s.blogs) all.add(s.blogFor(b, viewer));
			JsonObject out = new JsonObject();
			out.add("columnList", Json.arr("true".equals(r.str("isBlogList")) ? new ArrayList<JsonObject>() : s.columns("discovery")));
			out.add("pageDto", Json.page(all, r.num("pageNo", 1), r.num("pageSize", 10)));
			return out;
		});

		// in: userId, pageNo, pageSize -> {pageDto: page of the blogs of followed masters}
		t.put("/relationship/focusIndex", (r, s) -> {
			long viewer = r.id("userId");
			List<JsonObject> mine = new ArrayList<>();
			for (JsonObject b : s.blogs) {
				if (s.followed(viewer).contains(Json.num(b, "from"))) mine.add(s.blogFor(b, viewer));
			}
			return Json.obj("pageDto", Json.page(mine, r.num("pageNo", 1), r.num("pageSize", 10)));
		});

		AccountRoutes.register(t);
		FeedRoutes.register(t);
		ActivityRoutes.register(t);
		UniverseRoutes.register(t);
		MasterRoutes.register(t);
		JourneyRoutes.register(t);
		SignRoutes.register(t);
		PersonalRoutes.register(t);
		return t;
	}
}
