package stub.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The paths of the main screen, JY feed, search, scan and personal center. */
final class FeedRoutes {
	private FeedRoutes() {
	}

	static void register(Map<String, Routes.Route> t) {
		// ---- JY feed (JYDiscoveryAdapter, JYFollowedAdapter, GlobleSearchPersonAdapter1)

		// in: userId, blogId -> {}; the blog's zanNum counts the users who like it
		t.put("/cms/likeBlog", (r, s) -> {
			s.like(r.id("userId"), r.need("blogId"), true);
			return new JsonObject();
		});

		// in: userId, blogId -> {}
		t.put("/cms/dislikeBlog", (r, s) -> {
			s.like(r.id("userId"), r.need("blogId"), false);
			return new JsonObject();
		});

		// in: userId, type (1 blog, 2 activity, 3-5 big world, 6 meditation article), shareId, platform -> {}
		t.put("/user/addShare", (r, s) -> {
			s.share(r.id("userId"), r.need("type"), r.str("shareId"), r.str("platform"));
			return new JsonObject();
		});

		// ---- global search (GlobleSearchAtyFragment, GlobleSearchPersonFragment)

		// in: nothing -> {columnList: each activity category as a column of its activities}
		t.put("/discovery/search/activity/index", (r, s) -> Json.obj("columnList", Json.arr(s.activityColumns())));

		// in: userId, pageNo, pageSize -> {pageDto: page of all blogs, for the viewer}
		t.put("/master/find/person/list", (r, s) -> {
			long viewer = r.id("userId");
			List<JsonObject> all = new ArrayList<>();
			for (JsonObject b : s.blogs) all.add(s.blogFor(b, viewer));
			return Json.obj("pageDto", Json.page(all, r.num("pageNo", 1), r.num("pageSize", 20)));
		});

		// ---- personal center (UserDetailActivity)

		// in: userId, file headPic -> {headPic: its address}
		t.put("/user/uploadPortrait", (r, s) -> {
			long id = r.id("userId");
			s.user(id);
			Req.Upload up = r.files.get("headPic");
			if (up == null || up.data.length == 0) throw new Json.Fail(400, "请选择头像");
			String url = s.saveUpload(up);
			s.updateUser(id, "headPic", url);
			return Json.obj("headPic", url);
		});

		// in: userId, nickName -> {userInfo}; empty name: failure
		t.put("/user/modifyInfo", (r, s) -> {
			long id = r.id("userId");
			String name = r.str("nickName");
			if (name.isEmpty()) throw new Json.Fail(1, "昵称不能为空");
			s.updateUser(id, "nickName", name);
			return Json.obj("userInfo", s.userInfo(id));
		});

		// in: userId, description -> {userInfo}
		t.put("/user/update/description", (r, s) -> {
			long id = r.id("userId");
			s.updateUser(id, "description", r.str("description"));
			return Json.obj("userInfo", s.userInfo(id));
		});
	}
}
