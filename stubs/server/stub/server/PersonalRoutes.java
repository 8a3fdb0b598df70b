package stub.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The paths of the personal: points, level, box, collections, calendar, live. */
final class PersonalRoutes {
	private PersonalRoutes() {
	}

	static void register(Map<String, Routes.Route> t) {
		// ---- points (PointActivity, BodhisonDescActivity)

		// in: userId, pageNo, pageSize -> {curPoints, amountPoints, pointPage: page of PointInfo, newest first}
		t.put("/user/listPoint", (r, s) -> {
			long id = r.id("userId");
			return Json.obj("curPoints", s.points(id), "amountPoints", s.pointAmount(id),
					"pointPage", Json.page(s.pointLog(id), r.num("pageNo", 1), r.num("pageSize", 20)));
		});

		// in: nothing -> {content: HTML}
		t.put("/cms/pointDesc", (r, s) -> Json.obj("content", Json.str(s.app, "pointDesc")));

		// ---- level (MonasticActivity and its two descriptions; the badge of PersonalCenterActivity)

		// in: userId -> {levelId, level: the user's, levelList: LevelDefInfo, highest first}
		t.put("/user/getLevelList", (r, s) -> {
			JsonObject mine = s.level(r.id("userId"));
			List<JsonObject> levels = new ArrayList<>(s.levels());
			Collections.reverse(levels);
			return Json.obj("levelId", Json.str(mine, "levelId"), "level", Json.str(mine, "level"), "levelList", Json.arr(levels));
		});

		// in: nothing -> {content: HTML}
		t.put("/cms/levelDesc", (r, s) -> Json.obj("content", Json.str(s.app, "levelDesc")));
		t.put("/cms/growUpDesc", (r, s) -> Json.obj("content", Json.str(s.app, "growUpDesc")));

		// ---- box (BoxActivity's fragments, FDialog's donate popup)

		// in: userId -> BoxInfo {lotusCount, treasureCount, fruitCount, point, pointAmount}
		t.put("/giving/myBox", (r, s) -> s.box(r.id("userId")));

		// in: userId, type (1 lotus, 2 qibao, 3 fruit), count, points -> BoxInfo after; too few seeds: failure
		t.put("/giving/exchange", (r, s) -> s.exchange(r.id("userId"), r.str("type"), r.num("count", 0)));

		// in: userId, type, count, receiverId, objType, objId -> BoxInfo after; too few items: failure
		t.put("/giving/donation", (r, s) -> s.donate(r.id("userId"), r.str("type"), r.num("count", 0), r.id("receiverId"),
				r.str("objType"), r.str("objId")));

		// in: userId, pageNo, pageSize -> page of DonationInfo the user made or received, newest first
		t.put("/giving/list", (r, s) -> {
			long id = r.id("userId");
			s.user(id);
			return Json.page(s.givings(id), r.num("pageNo", 1), r.num("pageSize", 20));
		});

		// ---- collections (CollectActivity)

		// in: userId, pageNo, pageSize -> page of CollectInfo, newest first
		t.put("/user/myCollectList", (r, s) -> {
			long id = r.id("userId");
			s.user(id);
			return Json.page(s.collectInfos(id), r.num("pageNo", 1), r.num("pageSize", 20));
		});

		// ---- calendar (CalendarActivity)

		// in: userId, startDate, endDate (yyyy-MM-dd) -> {dateList: DateInfo of the days with festivals or activities}
		t.put("/cms/buddhistCalendar", (r, s) -> Json.obj("dateList",
				Json.arr(s.buddhistCalendar(r.need("startDate"), r.need("endDate")))));
	}
}
