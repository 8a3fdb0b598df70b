package stub.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The paths of the sign events: create, detail, authorizations, records, services. */
final class SignRoutes {
	private SignRoutes() {
	}

	static void register(Map<String, Routes.Route> t) {

		// in: userId -> {subActivityList: [{activityId, name}]}: the activities that need a sign-in
		// (needSignin 1) and those the user published
		t.put("/sign/event/activitys", (r, s) -> {
			String userId = String.valueOf(r.id("userId"));
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject a : s.activities.values()) {
				if (Json.num(a, "needSignin") == 1 || Json.str(a, "publisher").equals(userId)) {
					out.add(Json.obj("activityId", Json.str(a, "activityId"), "name", Json.str(a, "activityName")));
				}
			}
			return Json.obj("subActivityList", Json.arr(out));
		});

		// in: userId, signName, isRepeat ("true"/"false"), objId and objName (the related activity, optional)
		// -> {signDetail}
		t.put("/sign/event/create", (r, s) -> {
			long userId = r.id("userId");
			s.user(userId);
			String name = r.str("signName");
			if (name.isEmpty()) throw new Json.Fail(1, "签到名称为空");
			String activityId = r.str("objId");
			String activityName = "";
			if (!activityId.isEmpty()) {
				JsonObject a = s.activities.get(activityId);
				if (a == null) throw new Json.Fail(1, "关联活动不存在");
				activityName = Json.str(a, "activityName");
			}
			JsonObject e = s.createSignEvent(userId, name, "true".equals(r.str("isRepeat")), activityId, activityName);
			return Json.obj("signDetail", s.signDetail(e));
		});

		// in: eventId (activityName) -> {signDetail}
		t.put("/sign/event/detail", (r, s) -> Json.obj("signDetail", s.signDetail(s.signEvent(r.need("eventId")))));

		// in: userId, eventId, qrCode (the decrypted text of the event's QR code) -> the event's
		// {signName, activityName} with the record's signStartDate and signEndDate
		t.put("/sign/event/scanqrcode", (r, s) -> {
			JsonObject e = s.signEvents.get(r.str("eventId"));
			if (e == null || !Json.str(e, "qrCode").equals(r.str("qrCode"))) throw new Json.Fail(1, "无效的签到二维码");
			JsonObject rec = s.signIn(Json.str(e, "id"), r.id("userId"));
			return Json.obj("signName", Json.str(e, "signName"), "activityName", Json.str(e, "activityName"),
					"signStartDate", Json.str(rec, "signStartDate"), "signEndDate", Json.str(rec, "signEndDate"));
		});

		// in: eventId, pageNo, pageSize -> page of SignRecordInfo, newest first
		t.put("/sign/record/list", (r, s) -> Json.page(records(s, r.need("eventId"), ""), r.num("pageNo", 1), r.num("pageSize", 20)));

		// in: eventId, searchKey -> page of the SignRecordInfo whose name or mobile holds the key
		t.put("/sign/record/search", (r, s) -> {
			List<JsonObject> found = records(s, r.need("eventId"), r.str("searchKey"));
			return Json.page(found, 1, Math.max(1, found.size()));
		});

		// in: userId, pageNo, pageSize -> page of MySignInfo, newest first
		t.put("/sign/record/mylist", (r, s) -> {
			long userId = r.id("userId");
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject rec : s.signRecords) {
				JsonObject e = s.signEvents.get(Json.str(rec, "eventId"));
				if (e == null || Json.num(rec, "userId") != userId) continue;
				out.add(0, Json.obj("signName", Json.str(e, "signName"), "activityName", Json.str(e, "activityName"),
						"signStartDate", Json.str(rec, "signStartDate"), "signEndDate", Json.str(rec, "signEndDate")));
			}
			return Json.page(out, r.num("pageNo", 1), r.num("pageSize", 20));
		});

		// in: eventId -> {signAuthorizeList: [SignAuthorizeInfo]}
		t.put("/sign/authorize/list", (r, s) -> {
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject a : s.signAuthorizesOf(s.signEvent(r.need("eventId")).get("id").getAsString())) {
				JsonObject info = author(s.account(Json.num(a, "authorId")));
				info.addProperty("id", Json.str(a, "id"));
				out.add(info);
			}
			return Json.obj("signAuthorizeList", Json.arr(out));
		});

		// in: mobile -> {subUserInfo: SignAuthorizeInfo of the account with that phone}; none: failure
		t.put("/sign/authorize/user", (r, s) -> {
			JsonObject u = s.accountByPhone(r.need("mobile"));
			if (u == null) throw new Json.Fail(1, "用户不存在");
			return Json.obj("subUserInfo", author(u));
		});

		// in: eventId, authorCreatorId (the event's creator), authorId -> {}
		t.put("/sign/authorize/create", (r, s) -> {
			s.authorize(r.need("eventId"), r.id("authorCreatorId"), r.id("authorId"));
			return new JsonObject();
		});

		// in: authorizeId -> {}
		t.put("/sign/authorize/delete", (r, s) -> {
			String id = r.need("authorizeId");
			for (JsonObject a : s.signAuthorizes) {
				if (Json.str(a, "id").equals(id)) {
					s.signAuthorizes.remove(a);
					return new JsonObject();
				}
			}
			throw new Json.Fail(1, "授权不存在");
		});

		// in: customerId, keywords -> {eventList: [SignServiceInfo]}: the events the user created or is
		// authorized for whose name holds the keywords
		t.put("/sign/event/list", (r, s) -> {
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject e : s.signEventsOf(r.id("customerId"))) {
				if (Json.str(e, "signName").contains(r.str("keywords"))) out.add(service(e));
			}
			return Json.obj("eventList", Json.arr(out));
		});

		// in: userId, pageNo, pageSize -> {eventList: one page of the events the user created or is authorized for}
		t.put("/sign/authorize/mylist", (r, s) -> {
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject e : s.signEventsOf(r.id("userId"))) {
				out.add(service(e));
			}
			JsonObject page = Json.page(out, r.num("pageNo", 1), r.num("pageSize", 20));
			page.add("eventList", page.remove("data"));
			return page;
		});

		// in: eventId -> {}: the event goes with its records and authorizations
		t.put("/sign/event/delete", (r, s) -> {
			s.deleteSignEvent(r.need("eventId"));
			return new JsonObject();
		});

		// the activity detail (ActivityRoutes: {activity: AtyInfo}) carries the activity's sign events
		// as "signList", which the manager screen lists (AtyManagerActivity with SignEventAdapter)
		final Routes.Route detail = t.get("/activity/detail");
		if (detail != null) {
			t.put("/activity/detail", (r, s) -> {
				Object o = detail.handle(r, s);
				if (o instanceof JsonObject && ((JsonObject) o).get("activity") instanceof JsonObject) {
					((JsonObject) o).getAsJsonObject("activity").add("signList", Json.arr(s.signList(r.str("activityId"))));
				}
				return o;
			});
		}
	}

	/** SignRecordInfo of the event's records (newest first) whose signer's name or phone holds the key. */
	private static List<JsonObject> records(Store s, String eventId, String key) {
		s.signEvent(eventId);
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject rec : s.signRecordsOf(eventId)) {
			JsonObject u = s.account(Json.num(rec, "userId"));
			String name = Json.str(u, "nickName"), phone = Json.str(u, "phone");
			if (!key.isEmpty() && !name.contains(key) && !phone.contains(key)) continue;
			out.add(0, Json.obj("signName", name, "signMobile", phone, "signHead", Json.str(u, "headPic"),
					"signStartDate", Json.str(rec, "signStartDate"), "signEndDate", Json.str(rec, "signEndDate")));
		}
		return out;
	}

	/** SignAuthorizeInfo of an account (without the authorization's id). */
	private static JsonObject author(JsonObject u) {
		return Json.obj("authorId", Json.str(u, "userId"), "authorName", Json.str(u, "nickName"),
				"authorMobile", Json.str(u, "phone"), "authorHeadPic", Json.str(u, "headPic"));
	}

	/** SignServiceInfo of an event. */
	private static JsonObject service(JsonObject e) {
		return Json.obj("id", Json.str(e, "id"), "signName", Json.str(e, "signName"), "activityName", Json.str(e, "activityName"),
				"creatorId", Json.str(e, "creatorId"), "createDate", Json.str(e, "createDate"));
	}
}
