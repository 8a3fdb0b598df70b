package stub.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The paths of the big world: lists, columns, movie, mp3, rich text, comments. */
final class UniverseRoutes {
	private UniverseRoutes() {
	}

	static void register(Map<String, Routes.Route> t) {
		// BigWorldActivity. in: positionCode (5 观禅, 6 听禅, 7 禅味), pageNo, pageSize (userId on refresh)
		// -> page of DiscoveryColumnItem: the universes of that place, then its columns (entityType "6")
		t.put("/discovery/meditation/type", (r, s) ->
				Json.page(s.universeItems(r.need("positionCode")), r.num("pageNo", 1), r.num("pageSize", 20)));

		// BigWorldColumnActivity. in: columnId, pageNo, pageSize, keywords -> page of DiscoveryColumnItem
		// (columnName = the column's name); keywords narrow to items whose name or description holds them
		t.put("/discovery/getColumnItemList", (r, s) -> {
			String kw = r.str("keywords");
			List<JsonObject> hits = new ArrayList<>();
			for (JsonObject it : s.columnItems(r.need("columnId"))) {
				if (kw.isEmpty() || Json.str(it, "name").contains(kw) || Json.str(it, "description").contains(kw)) hits.add(it);
			}
			return Json.page(hits, r.num("pageNo", 1), r.num("pageSize", 20));
		});

		// BigWorldMovie/Mp3/RichTextActivity. in: userId, id -> UniverseInfo with this user's isCollect and praiseStatus
		t.put("/universe/getUniverseInfo", (r, s) -> s.universeInfo(s.universe(r.need("id")), r.id("userId")));

		// in: userId, universeId -> {}; kept per user
		t.put("/universe/praise", (r, s) -> mark(r, s, s.universePraises, true));
		t.put("/universe/cancelPraise", (r, s) -> mark(r, s, s.universePraises, false));
		t.put("/universe/collect", (r, s) -> mark(r, s, s.universeCollects, true));
		t.put("/universe/cancelCollect", (r, s) -> mark(r, s, s.universeCollects, false));

		// BigWorldMp3CommentActivity, BigWorldRichTextCommentActivity, BigWorldMovieCommentFragment.
		// in: universeId, pageNo, pageSize -> page of UniverseCommentListInfo, newest first
		t.put("/universe/getUniverseCommentList", (r, s) -> {
			String id = Json.str(s.universe(r.need("universeId")), "id");
			return Json.page(s.universeCommentList(id), r.num("pageNo", 1), r.num("pageSize", 20));
		});

		// BigWorldCommentCreateActivity. in: userId, universeId, content -> {}; an empty content is refused
		t.put("/universe/pubEvaluation", (r, s) -> {
			long userId = r.id("userId");
			s.user(userId);
			String id = Json.str(s.universe(r.need("universeId")), "id");
			String content = r.str("content");
			if (content.isEmpty()) throw new Json.Fail(1, "评论内容不能为空");
			s.addUniverseComment(id, userId, content);
			return new JsonObject();
		});
	}

	private static Object mark(Req r, Store s, Map<Long, Store.Marks> marks, boolean on) {
		long userId = r.id("userId");
		s.user(userId);
		String id = Json.str(s.universe(r.need("universeId")), "id");
		if (on) {
			s.universeMarks(marks, userId).add(id);
		} else {
			s.universeMarks(marks, userId).remove(id);
		}
		return new JsonObject();
	}
}
