package stub.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The paths of the meditation journey: list, detail, comments, create and edit. */
final class JourneyRoutes {
	private JourneyRoutes() {
	}

	static void register(Map<String, Routes.Route> t) {

		// in: pageNo, pageSize; customerId (that author's articles, private ones too) and artStatus ("1" public only);
		// without customerId the public articles of everyone -> page of MeditationJourneyInfo
		t.put("/medit/article/list", (r, s) -> {
			String author = r.str("customerId");
			String status = author.isEmpty() ? "1" : r.str("artStatus");
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject a : s.journeys()) {
				if (!author.isEmpty() && !Json.str(a, "artAuthor").equals(author)) continue;
				if (!status.isEmpty() && !Json.str(a, "artStatus").equals(status)) continue;
				out.add(s.journeyInfo(a));
			}
			return Json.page(out, r.num("pageNo", 1), r.num("pageSize", 20));
		});

		// in: articleId, customerId (the viewer) -> MeditationJourneyDetailInfo; counts one browse
		t.put("/medit/article/detail/extend", (r, s) -> {
			JsonObject a = s.journey(r.need("articleId"));
			a.addProperty("artBrowseNum", Json.num(a, "artBrowseNum") + 1);
			return s.journeyDetail(a, r.id("customerId"));
		});

		// in: articleId -> MeditationJourneyDetailInfo, for the edit screen
		t.put("/medit/article/detail/update", (r, s) -> s.journeyDetail(s.journey(r.need("articleId")), 0));

		// multipart: param {activityId, article: the detail JSON, id "0" when new}, a file part per local picture
		// named by its key -> the article id (a string: PushService reads it through onSuccess(String))
		t.put("/medit/article/detail/submit", (r, s) -> {
			JsonObject sent;
			try {
				sent = JsonParser.parseString(r.need("article")).getAsJsonObject();
			} catch (RuntimeException e) {
				throw new Json.Fail(400, "文章格式错误");
			}
			long author = Json.num(sent, "artAuthor");
			s.user(author);
			return Json.str(s.saveJourney(sent, r.files, author), "id");
		});

		// in: articleId -> {}; its likes, collections and comments go with it
		t.put("/medit/article/delete", (r, s) -> {
			s.deleteJourney(r.need("articleId"));
			return new JsonObject();
		});

		// in: articleId, flag "true" (public) or "false" (private) -> {}
		t.put("/medit/article/isVisible", (r, s) -> {
			s.journey(r.need("articleId")).addProperty("artStatus", "true".equals(r.str("flag")) ? "1" : "0");
			return new JsonObject();
		});

		// in: articleId, customerId -> {}
		t.put("/medit/article/like/yes", (r, s) -> {
			s.journey(r.need("articleId"));
			s.user(r.id("customerId"));
			s.journeyLikers(r.str("articleId")).add(r.id("customerId"));
			return new JsonObject();
		});
		t.put("/medit/article/like/no", (r, s) -> {
			s.journeyLikers(r.need("articleId")).remove(r.id("customerId"));
			return new JsonObject();
		});

		// in: articleId, customerId -> {}
		t.put("/medit/article/collection/yes", (r, s) -> {
			s.journey(r.need("articleId"));
			s.user(r.id("customerId"));
			s.journeysCollected(r.id("customerId")).add(r.str("articleId"));
			return new JsonObject();
		});
		t.put("/medit/article/collection/no", (r, s) -> {
			s.journeysCollected(r.id("customerId")).remove(r.need("articleId"));
			return new JsonObject();
		});

		// in: customerId, pageNo, pageSize -> page of MeditationJourneyInfo, the last collected first
		t.put("/medit/article/my/collection/list", (r, s) -> {
			List<JsonObject> out = new ArrayList<>();
			for (String id : s.journeysCollected(r.id("customerId"))) {
				out.add(0, s.journeyInfo(s.journey(id)));
			}
			return Json.page(out, r.num("pageNo", 1), r.num("pageSize", 20));
		});

		// in: articleId, customerId, content -> {}
		t.put("/medit/article/comment/create", (r, s) -> {
			s.journey(r.need("articleId"));
			s.user(r.id("customerId"));
			String content = r.str("content");
			if (content.isEmpty()) throw new Json.Fail(400, "请输入评论内容");
			s.journeyComments().add(0, Json.obj("id", String.valueOf(s.newId()), "articleId", r.str("articleId"),
					"customerId", r.str("customerId"), "content", content, "createTime", System.currentTimeMillis()));
			return new JsonObject();
		});

		// in: articleId, pageNo, pageSize -> page of MeditationJourneyCommentListInfo, newest first
		t.put("/medit/article/comment/list", (r, s) -> {
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject c : s.journeyCommentsOf(r.need("articleId"))) out.add(s.journeyComment(c));
			return Json.page(out, r.num("pageNo", 1), r.num("pageSize", 20));
		});

		// in: commentId -> {}
		t.put("/medit/article/comment/delete", (r, s) -> {
			String id = r.need("commentId");
			for (JsonObject c : s.journeyComments()) {
				if (Json.str(c, "id").equals(id)) {
					s.journeyComments().remove(c);
					return new JsonObject();
				}
			}
			throw new Json.Fail(1, "评论不存在");
		});
	}
}
