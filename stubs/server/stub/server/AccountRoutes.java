package stub.server;

import com.google.gson.JsonObject;

import java.util.Map;

/** The paths of the account: welcome, register, reset and change password and phone, third-party login, settings, about, feedback. */
final class AccountRoutes {
	private AccountRoutes() {
	}

	static void register(Map<String, Routes.Route> t) {
		// in: mobile, type (2 register, 3 bind or change phone, 4 reset password, 5 activate) -> {};
		// the code goes out by SMS (Store.lastSms). Register and bind need a free number, reset and
		// activate a registered one.
		t.put("/sys/smsSend", (r, s) -> {
			String phone = r.str("mobile");
			String type = r.str("type");
			if (!type.matches("[2-5]")) throw new Json.Fail(400, "短信类型错误");
			Store.checkMobile(phone);
			JsonObject owner = s.userByPhone(phone);
			if (("2".equals(type) || "3".equals(type)) && owner != null) {
				throw new Json.Fail(1, "该手机号已注册");
			}
			if (("4".equals(type) || "5".equals(type)) && owner == null) {
				throw new Json.Fail(1, "该手机号未注册");
			}
			s.sendSmsCode(phone, type);
			return new JsonObject();
		});

		// in: phone, nickName, password, verifyCode (type 2), referrerPhone -> {userInfo} of the new account
		t.put("/user/register", (r, s) -> {
			String phone = r.str("phone");
			Store.checkMobile(phone);
			s.checkPhoneFree(phone, 0);
			String nickName = r.str("nickName");
			if (nickName.isEmpty()) throw new Json.Fail(1, "昵称为空");
			String password = r.str("password");
			Store.checkPassword(password);
			s.useSmsCode(phone, r.str("verifyCode"), "2");
			JsonObject u = s.register(phone, nickName, password);
			return Json.obj("userInfo", s.userInfo(Json.num(u, "userId")));
		});

		// in: phone, password, verifyCode (type 4, or 5 when activating) -> {}; the account is active after it
		t.put("/user/resetPwd", (r, s) -> {
			String phone = r.str("phone");
			JsonObject u = s.userByPhone(phone);
			if (u == null) throw new Json.Fail(1, "该手机号未注册");
			String password = r.str("password");
			Store.checkPassword(password);
			s.useSmsCode(phone, r.str("verifyCode"), "4", "5");
			u.addProperty("password", password);
			u.addProperty("status", 1);
			return new JsonObject();
		});

		// in: userId, oldPwd, newPwd -> {}; a wrong old password is refused
		t.put("/user/modifyPwd", (r, s) -> {
			JsonObject u = s.user(r.id("userId"));
			if (!Json.str(u, "password").equals(r.str("oldPwd"))) throw new Json.Fail(1, "原密码错误");
			String password = r.str("newPwd");
			if (password.length() < 6) throw new Json.Fail(1, "新密码少于6位");
			u.addProperty("password", password);
			return new JsonObject();
		});

		// in: userId, password (the account's), newPhone, verifyCode (type 3) -> {userInfo}
		t.put("/user/rebindMobile", (r, s) -> {
			long id = r.id("userId");
			JsonObject u = s.user(id);
			if (!Json.str(u, "password").equals(r.str("password"))) throw new Json.Fail(1, "密码错误");
			String phone = r.str("newPhone");
			Store.checkMobile(phone);
			if (phone.equals(Json.str(u, "phone"))) throw new Json.Fail(1, "手机号未更改");
			s.checkPhoneFree(phone, id);
			s.useSmsCode(phone, r.str("verifyCode"), "3");
			u.addProperty("phone", phone);
			return Json.obj("userInfo", s.userInfo(id));
		});

		// in: userId (an account without a phone), phone, password, verifyCode (type 3) -> {userInfo};
		// afterwards the account logs in with that phone and password
		t.put("/user/bindMobileByThirdParty", (r, s) -> {
			long id = r.id("userId");
			JsonObject u = s.user(id);
			if (!Json.str(u, "phone").isEmpty()) throw new Json.Fail(1, "已绑定手机号");
			String phone = r.str("phone");
			Store.checkMobile(phone);
			s.checkPhoneFree(phone, id);
			String password = r.str("password");
			Store.checkPassword(password);
			s.useSmsCode(phone, r.str("verifyCode"), "3");
			u.addProperty("phone", phone);
			u.addProperty("password", password);
			return Json.obj("userInfo", s.userInfo(id));
		});

		// in: nothing -> {content} (html)
		t.put("/cms/about", (r, s) -> Json.obj("content", Json.str(s.app, "about")));

		// in: content, userId, mobile, version -> {}; an empty text is refused
		t.put("/sys/saveGuestbook", (r, s) -> {
			String content = r.str("content");
			if (content.isEmpty()) throw new Json.Fail(1, "反馈内容为空");
			s.guestbook.add(Json.obj("userId", r.id("userId"), "mobile", r.str("mobile"), "content", content,
					"version", r.str("version"), "time", System.currentTimeMillis()));
			return new JsonObject();
		});
	}
}
