package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The paths of the masters and blogs: masters, temples, master pages, blogs, comments, followers, notices, messages, pray. */
final class MasterRoutes {
	private MasterRoutes() {
	}

	static void register(Map<String, Routes.Route> t) {

		// ---- masters and temples (FamousTempleActivity, TempleOrganizationActivity)

		// in: userId, type (userType: "" all, "3" temples), cityId, keyWord, pageNo, pageSize -> page of MasterInfo
		t.put("/master/list", (r, s) -> Json.page(s.masterList(r.id("userId"), r.str("type"), r.str("cityId"), r.str("keyWord")),
				r.num("pageNo", 1), r.num("pageSize", 20)));

		// in: userId, keyWord, type -> {masterList}; a blank keyword finds nothing
		t.put("/master/search", (r, s) -> {
			String key = r.str("keyWord");
			List<JsonObject> found = key.isEmpty() ? new ArrayList<JsonObject>() : s.masterList(r.id("userId"), r.str("type"), "", key);
			return Json.obj("masterList", Json.arr(found));
		});

		// in: nothing -> {cityList: [{cityId, cityName}]}
		t.put("/relationship/getCityList", (r, s) -> Json.obj("cityList", Json.arr(s.cities())));

		// in: userId, masterId, type ("0" follow, "1" unfollow) -> {}
		t.put("/user/focusMaster", (r, s) -> {
			long user = r.id("userId");
			long master = r.id("masterId");
			s.user(user);
			if (s.person(master) == null) throw new Json.Fail(1, "用户不存在");
			if (master == user) throw new Json.Fail(1, "不能关注自己");
			String type = r.need("type");
			if ("0".equals(type)) {
				s.followed(user).add(master);
			} else if ("1".equals(type)) {
				s.followed(user).remove(master);
			} else {
				throw new Json.Fail(400, "参数错误");
			}
			return new JsonObject();
		});

		// in: userId -> {masterList}: the masters the user follows
		t.put("/master/focusedMasterList", (r, s) -> {
			long user = r.id("userId");
			List<JsonObject> out = new ArrayList<>();
			for (long id : s.followed(user)) {
				if (s.person(id) != null) out.add(s.masterInfo(id, user));
			}
			return Json.obj("masterList", Json.arr(out));
		});

		// ---- master pages (MicroHomePageActivity, MinHome1Activity, MinHome2Activity)

		// in: userId (viewer), masterId -> {master: MasterInfo}
		t.put("/master/detail/extend", (r, s) -> Json.obj("master", s.masterInfo(r.id("masterId"), r.id("userId"))));

		// in: userId (viewer), masterId, pageNo, pageSize -> {pageDto: page of the master's blogs}
		t.put("/master/blog/dynamic", (r, s) -> Json.obj("pageDto",
				Json.page(s.blogsOf(r.id("masterId"), r.id("userId")), r.num("pageNo", 1), r.num("pageSize", 20))));

		// in: officeId, status, pageNo, pageSize -> page of the office's picture-text items (UniverseInfo)
		t.put("/universe/news/list", (r, s) -> {
			List<JsonObject> out = new ArrayList<>();
			String office = r.str("officeId");
			for (JsonObject n : s.officeNews) {
				if (!office.isEmpty() && office.equals(Json.str(n, "officeId"))) out.add(Json.without(n, "officeId"));
			}
			return Json.page(out, r.num("pageNo", 1), r.num("pageSize", 20));
		});

		// in: customerId (the master) -> {prayWallList, prayRecordList}
		t.put("/master/pray/index", (r, s) -> {
			JsonObject p = s.prays.get(r.id("customerId"));
			JsonObject out = new JsonObject();
			out.add("prayWallList", p == null ? new JsonArray() : p.getAsJsonArray("prayWallList").deepCopy());
			out.add("prayRecordList", p == null ? new JsonArray() : p.getAsJsonArray("prayRecordList").deepCopy());
			return out;
		});

		// JoinActivity's web view posts param {userId, masterId} -> sent on to the membership form,
		// member_join.html with userId and masterId, which posts them to /user/membership/join
		t.put("/user/membership", (r, s) -> {
			s.user(r.id("userId"));
			s.members(r.id("masterId"));
			return URI.create(s.host + "/files/member_join.html?userId=" + r.id("userId") + "&masterId=" + r.id("masterId"));
		});

		// in: userId, masterId -> {}; a member already: failure
		t.put("/user/membership/join", (r, s) -> {
			s.user(r.id("userId"));
			if (!s.members(r.id("masterId")).add(r.id("userId"))) throw new Json.Fail(1, "您已是会员");
			return new JsonObject();
		});

		// in: customerId, objectId, objectType, reason -> {}
		t.put("/master/detail/report", (r, s) -> {
			long customer = r.id("customerId");
			s.user(customer);
			String object = r.str("objectId");
			if (object.isEmpty()) throw new Json.Fail(400, "举报对象不存在");
			String reason = r.str("reason");
			if (reason.isEmpty()) throw new Json.Fail(400, "请输入举报内容");
			s.reports.add(Json.obj("customerId", customer, "objectId", object, "objectType", r.str("objectType"),
					"reason", reason, "createDate", System.currentTimeMillis()));
			return new JsonObject();
		});

		// in: customerId (the master), notice -> {}; followers get it as a message
		t.put("/master/detail/notice", (r, s) -> {
			String notice = r.str("notice");
			if (notice.isEmpty()) throw new Json.Fail(400, "请输入公告内容");
			s.saveNotice(r.id("customerId"), notice);
			return new JsonObject();
		});

		// ---- blogs, comments, reprint (MasterBlogActivity, BlogCommentActivity, BlogCommentCreateActivity, ReprintActivity)

		// in: userId (viewer), masterId, pageNo, pageSize -> page of the master's blogs
		t.put("/master/detail/blog", (r, s) -> Json.page(s.blogsOf(r.id("masterId"), r.id("userId")),
				r.num("pageNo", 1), r.num("pageSize", 20)));

		// in: blogId, pageNo, pageSize -> page of BlogCommentInfo, newest first
		t.put("/cms/blogCommentList", (r, s) -> {
			long blog = r.id("blogId");
			s.blog(blog);
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject c : s.comments(blog)) out.add(Json.without(c, "blogId"));
			return Json.page(out, r.num("pageNo", 1), r.num("pageSize", 20));
		});

		// in: blogId, userId, content -> {commentId}
		t.put("/cms/addBlogComment", (r, s) -> {
			String content = r.str("content");
			if (content.isEmpty()) throw new Json.Fail(400, "请输入评论内容!");
			JsonObject c = s.addComment(r.id("blogId"), r.id("userId"), content);
			return Json.obj("commentId", Json.num(c, "commentId"));
		});

		// in: blogId -> {}
		t.put("/cms/deleteBlog", (r, s) -> {
			s.blogs.remove(s.blog(r.id("blogId")));
			return new JsonObject();
		});

		// in: commentId -> {}
		t.put("/cms/deleteBlogComment", (r, s) -> {
			s.deleteComment(r.id("commentId"));
			return new JsonObject();
		});

		// ---- blacklist (BlacklistActivity)

		// in: masterId (the owner), pageNo, pageSize -> page of FansInfo
		t.put("/master/getBlackList", (r, s) -> {
			long owner = r.id("masterId");
			s.user(owner);
			List<JsonObject> out = new ArrayList<>();
			for (long id : s.blacklist(owner)) out.add(s.fansInfo(id));
			return Json.page(out, r.num("pageNo", 1), r.num("pageSize", 20));
		});

		// in: masterId (the owner), blackId -> {}
		t.put("/master/addBlackList", (r, s) -> {
			long owner = r.id("masterId");
			long black = r.id("blackId");
			if (owner == black) throw new Json.Fail(1, "不能把自己加入黑名单");
			s.setBlacklisted(owner, black, true);
			return new JsonObject();
		});

		// in: masterId (the owner), blackId -> {}
		t.put("/master/removeBlackList", (r, s) -> {
			long owner = r.id("masterId");
			long black = r.id("blackId");
			if (!s.blacklist(owner).contains(black)) throw new Json.Fail(1, "该用户不在黑名单中");
			s.setBlacklisted(owner, black, false);
			return new JsonObject();
		});

		// ---- real-name auth (AuthActivity)

		// in: userId, realName, idcardType, idcardNo -> {}; the user's status becomes 1 (checking)
		t.put("/user/realNameAuth", (r, s) -> {
			JsonObject u = s.user(r.id("userId"));
			int status = (int) Json.num(u, "realNamestatus");
			if (status == 1 || status == 2) throw new Json.Fail(1, "实名认证已提交");
			String name = r.str("realName");
			String no = r.str("idcardNo");
			if (name.isEmpty() || no.isEmpty()) throw new Json.Fail(400, "请填写真实姓名和证件号码");
			u.addProperty("realName", name);
			u.addProperty("idcardType", r.num("idcardType", 1));
			u.addProperty("idcardNo", no);
			u.addProperty("realNamestatus", 1);
			u.addProperty("failReason", "");
			return new JsonObject();
		});

		// ---- notices (NoticeActivity, NoticeDetailActivity)

		// in: userId, pageNo, pageSize -> page of MessageInfo, newest first
		t.put("/message/getMsgList", (r, s) -> {
			long user = r.id("userId");
			s.user(user);
			return Json.page(s.messagesOf(user), r.num("pageNo", 1), r.num("pageSize", 20));
		});

		// in: msgId -> {}
		t.put("/message/deleteMsg", (r, s) -> {
			s.deleteMessage(r.need("msgId"));
			return new JsonObject();
		});

		// ---- leave messages (LeaveMessageListActivity)

		// in: customerId (viewer), masterId, pageNo, pageSize -> page of QuestionInfo, newest first:
		// the master sees every question left for it, anyone else the questions they left
		t.put("/master/question/list", (r, s) -> {
			long viewer = r.id("customerId");
			long master = r.id("masterId");
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject q : s.questions) {
				if (Json.num(q, "masterId") != master) continue;
				if (viewer != master && Json.num(q, "customerId") != viewer) continue;
				out.add(0, s.questionInfo(q));
			}
			return Json.page(out, r.num("pageNo", 1), r.num("pageSize", 20));
		});

		// in: questionId (the asker's user id), replyId (the master's id), content -> {id}
		t.put("/master/question/save", (r, s) -> {
			long asker = r.id("questionId");
			long master = r.id("replyId");
			JsonObject u = s.user(asker);
			if (s.person(master) == null) throw new Json.Fail(1, "用户不存在");
			String content = r.str("content");
			if (content.isEmpty()) throw new Json.Fail(400, "请输入内容");
			String id = String.valueOf(s.newId());
			s.questions.add(Json.obj("id", id, "customerId", asker, "masterId", master,
					"questionName", Json.str(u, "nickName"), "questionHeadPic", Json.str(u, "headPic"),
					"questionContent", content, "questionTime", String.valueOf(System.currentTimeMillis()),
					"questionReplyInfos", new JsonArray()));
			return Json.obj("id", id);
		});

		// in: questId, content -> {id} of the reply
		t.put("/master/question/reply", (r, s) -> {
			JsonObject q = s.question(r.need("questId"));
			String content = r.str("content");
			if (content.isEmpty()) throw new Json.Fail(400, "请输入回复内容");
			String id = String.valueOf(s.newId());
			q.getAsJsonArray("questionReplyInfos").add(Json.obj("id", id, "questId", Json.str(q, "id"), "replyContent", content));
			return Json.obj("id", id);
		});
	}
}
