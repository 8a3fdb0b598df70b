package com.op.one;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.op.one.activity.AboutUsActivity;
import com.op.one.activity.BindPhoneAndPwdActivity;
import com.op.one.activity.ChangePhoneActivity;
import com.op.one.activity.ChangePwdActivity;
import com.op.one.activity.FeedBackActivity;
import com.op.one.activity.GuideActivity;
import com.op.one.activity.LoginActivity;
import com.op.one.activity.MainActivity;
import com.op.one.activity.RegisterActivity;
import com.op.one.activity.SettingActivity;
import com.op.one.activity.UserDetailActivity;
import com.op.one.activity.WebActivity;
import com.op.one.activity.WelComeActivity;
import com.op.one.service.SMSBroadcastReceiver;
import com.op.one.utils.SPUtil;
import com.op.one.view.ad.ViewFlow;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.server.Json;
import stub.server.Store;

/** The account: welcome pages, register, reset and change password and phone, binding a phone, settings, about, feedback, web pages. */
public class AccountTest extends StandInCase {

	// ---------------------------------------------------------------- helpers of this area

	private static void type(Activity a, int id, String text) {
		((EditText) view(a, id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) view(a, id)).getText().toString();
	}

	private static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(lastToast());
			}
		});
	}

	/** Waits for the stand-in to send an SMS to the phone and returns its text. */
	private String smsTo(final String phone) throws Exception {
		final Store store = server.store();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				synchronized (store) {
					return !store.lastSms(phone).isEmpty();
				}
			}
		});
		synchronized (store) {
			return store.lastSms(phone);
		}
	}

	/** The code in an SMS text, as the user reads it. */
	private static String codeIn(String sms) {
		Matcher m = Pattern.compile("[0-9]{6}").matcher(sms);
		assertTrue(sms, m.find());
		return m.group();
	}

	/** The SMS arrives on the phone: the system's SMS_RECEIVED broadcast with one GSM deliver PDU (text in UCS-2). */
	private static void receiveSms(String from, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00); // no service centre address
		pdu.write(0x04); // SMS-DELIVER, no more messages
		pdu.write(from.length());
		pdu.write(0x81); // national number
		for (int i = 0; i < from.length(); i += 2) {
			int lo = from.charAt(i) - '0';
			int hi = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0x0F;
			pdu.write(hi << 4 | lo);
		}
		pdu.write(0x00); // protocol id
		pdu.write(0x08); // UCS-2
		byte[] stamp = { 0x52, 0x10, 0x71, 0x21, 0x43, 0x00, 0x23 };
		pdu.write(stamp, 0, stamp.length);
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		pdu.write(body.length);
		pdu.write(body, 0, body.length);
		Intent sms = new Intent(SMSBroadcastReceiver.SMS_RECEIVED_ACTION);
		sms.putExtra("pdus", (Serializable) new byte[][] { pdu.toByteArray() });
		sms.putExtra("format", "3gpp");
		RuntimeEnvironment.getApplication().sendBroadcast(sms);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Activity loginScreen() throws Exception {
		Activity login = next(Robolectric.buildActivity(GuideActivity.class).setup().get());
		assertTrue(login instanceof LoginActivity);
		return login;
	}

	/** main (its update check answered) -> personal center -> settings. */
	private static Activity settings() throws Exception {
		Activity main = main();
		settle();
		Activity center = open(main, R.id.personalCenterIb);
		Activity setting = open(center, R.id.settingTv);
		assertTrue(setting instanceof SettingActivity);
		return setting;
	}

	/** main -> personal center -> the user's details. */
	private static Activity userDetail() throws Exception {
		Activity center = open(main(), R.id.personalCenterIb);
		Activity detail = open(center, R.id.userDetailLayout);
		assertTrue(detail instanceof UserDetailActivity);
		settle(); // its own refresh of the user
		return detail;
	}

	/** Hands the result of a finished screen back to the screen that opened it for a result. */
	private static void returnResult(Activity from, Activity to) {
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T t = find(((ViewGroup) root).getChildAt(i), type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void welcomePagesEndWithTheLoginButton() throws Exception {
		// Nothing in the program opens the welcome pages (the launcher's first run goes to the
		// login screen), so they start as the system would start their manifest entry.
		Activity welcome = Robolectric.buildActivity(WelComeActivity.class).setup().get();
		ViewPager pager = find(welcome.getWindow().getDecorView(), ViewPager.class);
		assertNotNull(pager);
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(view(welcome, R.id.bt_login).isShown());
		assertTrue(open(welcome, R.id.bt_login) instanceof LoginActivity);
	}

	@Test
	public void registerWithTheCodeFromTheSmsLogsTheNewUserIn() throws Exception {
		Activity register = open(loginScreen(), R.id.register);
		assertTrue(register instanceof RegisterActivity);
		type(register, R.id.username, "新来居士");
		type(register, R.id.phone, "13912345678");
		view(register, R.id.btn_authcode).performClick();
		receiveSms("106900001111", smsTo("13912345678"));
		final Store store = server.store();
		assertEquals(codeIn(store.lastSms("13912345678")), text(register, R.id.authcode));
		type(register, R.id.pwd, "abc123");
		type(register, R.id.authpwd, "abc123");
		assertTrue(view(register, R.id.register).isEnabled());
		view(register, R.id.register).performClick();
		assertTrue(next(register) instanceof MainActivity);
		synchronized (store) {
			JsonObject u = store.userByPhone("13912345678");
			assertEquals("新来居士", Json.str(u, "nickName"));
			assertEquals("abc123", Json.str(u, "password"));
		}
		assertEquals("13912345678", SPUtil.instance().getUserName());
		assertEquals("新来居士", SPUtil.instance().getUserInfo().getNickName());
	}

	@Test
	public void registerRefusesABadPhoneAndAWrongCode() throws Exception {
		Activity register = open(loginScreen(), R.id.register);
		view(register, R.id.register).performClick();
		assertEquals("请输入正确的手机号", lastToast());
		type(register, R.id.phone, "1391234567");
		assertFalse(view(register, R.id.btn_authcode).isEnabled());

		type(register, R.id.username, "新来居士");
		type(register, R.id.phone, "13912345678");
		type(register, R.id.pwd, "abc123");
		type(register, R.id.authpwd, "abc123");
		// no code: the register button stays off
		assertFalse(view(register, R.id.register).isEnabled());
		type(register, R.id.authcode, "000000");
		view(register, R.id.register).performClick();
		waitForToast("验证码错误");
		assertFalse(register.isFinishing());
		synchronized (server.store()) {
			assertNull(server.store().userByPhone("13912345678"));
		}
	}

	@Test
	public void resetPasswordThenOnlyTheNewOneLogsIn() throws Exception {
		Activity login = loginScreen();
		Activity forget = open(login, R.id.forget);
		assertTrue(texts(forget).contains("找回密码"));
		type(forget, R.id.phone, PHONE);
		view(forget, R.id.btn_authcode).performClick();
		type(forget, R.id.authcode, codeIn(smsTo(PHONE)));
		type(forget, R.id.pwd, "654321");
		type(forget, R.id.authpwd, "654321");
		view(forget, R.id.register).performClick();
		waitForToast("找回密码成功");
		assertTrue(forget.isFinishing());

		type(login, R.id.username, PHONE);
		type(login, R.id.pwd, PASSWORD);
		view(login, R.id.login).performClick();
		waitForToast("账号或密码错误");
		type(login, R.id.pwd, "654321");
		view(login, R.id.login).performClick();
		assertTrue(next(login) instanceof MainActivity);
	}

	@Test
	public void changePasswordIsKeptByTheStandIn() throws Exception {
		Activity change = open(userDetail(), R.id.pwdLayout);
		assertTrue(change instanceof ChangePwdActivity);
		type(change, R.id.oldpwd, PASSWORD);
		type(change, R.id.pwd, "654321");
		type(change, R.id.authpwd, "654321");
		view(change, R.id.register).performClick();
		waitForToast("密码修改成功");
		assertTrue(change.isFinishing());
		synchronized (server.store()) {
			assertEquals("654321", Json.str(server.store().userByPhone(PHONE), "password"));
		}
		assertEquals("654321", SPUtil.instance().getUserPwd());
	}

	@Test
	public void changePasswordRefusesAWrongOldPassword() throws Exception {
		Activity change = open(userDetail(), R.id.pwdLayout);
		type(change, R.id.oldpwd, "111111");
		type(change, R.id.pwd, "654321");
		type(change, R.id.authpwd, "654321");
		view(change, R.id.register).performClick();
		waitForToast("原密码错误");
		assertFalse(change.isFinishing());
		synchronized (server.store()) {
			assertEquals(PASSWORD, Json.str(server.store().userByPhone(PHONE), "password"));
		}
	}

	@Test
	public void changePhoneWithTheSmsCodeShowsAndKeepsTheNewNumber() throws Exception {
		Activity detail = userDetail();
		Activity change = open(detail, R.id.phoneLayout);
		assertTrue(change instanceof ChangePhoneActivity);
		type(change, R.id.phone, "13911112222");
		view(change, R.id.btn_authcode).performClick();
		receiveSms("106900001111", smsTo("13911112222"));
		type(change, R.id.pwd, PASSWORD);
		view(change, R.id.register).performClick();
		waitForToast("手机修改成功");
		assertTrue(change.isFinishing());
		returnResult(change, detail);
		assertEquals("13911112222", text(detail, R.id.phoneTv));
		synchronized (server.store()) {
			assertEquals(10001, Json.num(server.store().userByPhone("13911112222"), "userId"));
			assertNull(server.store().userByPhone(PHONE));
		}
		// the next start logs in with the new number
		assertEquals("13911112222", SPUtil.instance().getUserName());
		assertTrue(next(Robolectric.buildActivity(GuideActivity.class).setup().get()) instanceof MainActivity);
	}

	@Test
	public void changePhoneRefusesAWrongPassword() throws Exception {
		Activity change = open(userDetail(), R.id.phoneLayout);
		type(change, R.id.phone, "13911112222");
		view(change, R.id.btn_authcode).performClick();
		type(change, R.id.authcode, codeIn(smsTo("13911112222")));
		type(change, R.id.pwd, "111111");
		view(change, R.id.register).performClick();
		waitForToast("密码错误");
		assertFalse(change.isFinishing());
		synchronized (server.store()) {
			assertEquals(PHONE, Json.str(server.store().user(10001), "phone"));
		}
	}

	@Test
	public void accountWithoutAPhoneBindsPhoneAndPasswordAndLogsInWithThem() throws Exception {
		Activity main = main();
		// An account made by third-party sign-in has no phone. Nothing in the program reaches
		// that sign-in, so the seeded account loses its phone in the stand-in.
		synchronized (server.store()) {
			server.store().user(10001).addProperty("phone", "");
		}
		Activity detail = open(open(main, R.id.personalCenterIb), R.id.userDetailLayout);
		final TextView phoneTv = view(detail, R.id.phoneTv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "未绑定".equals(phoneTv.getText().toString());
			}
		});
		Activity bind = open(detail, R.id.phoneLayout);
		assertTrue(bind instanceof BindPhoneAndPwdActivity);
		type(bind, R.id.phoneEt, "13922223333");
		view(bind, R.id.authcodeBtn).performClick();
		type(bind, R.id.authcodeEt, codeIn(smsTo("13922223333")));
		type(bind, R.id.passwordEt, "bind66");
		type(bind, R.id.passwordAgainEt, "bind66");
		view(bind, R.id.confirmBtn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return bind.isFinishing();
			}
		});
		returnResult(bind, detail);
		assertEquals("13922223333", phoneTv.getText().toString());
		synchronized (server.store()) {
			JsonObject u = server.store().user(10001);
			assertEquals("13922223333", Json.str(u, "phone"));
			assertEquals("bind66", Json.str(u, "password"));
		}
		assertEquals("normal", SPUtil.instance().getLoginType());
		assertTrue(next(Robolectric.buildActivity(GuideActivity.class).setup().get()) instanceof MainActivity);
	}

	@Test
	public void settingsDownloadsTheNewVersionFromTheStandIn() throws Exception {
		byte[] apk = "PK\u0003\u0004 one 9.9.9 package".getBytes(StandardCharsets.ISO_8859_1);
		synchronized (server.store()) {
			server.store().publishUpdate("9.9.9", "新增功能", "one-9.9.9.apk", apk);
		}
		final Activity setting = settings();
		assertEquals("v9.9.9", text(setting, R.id.tv_version));
		assertTrue(view(setting, R.id.version_red_point).isShown());
		view(setting, R.id.ll_version).performClick();
		Dialog hint = ShadowDialog.getLatestDialog();
		assertTrue(texts(hint.getWindow().getDecorView()).contains("确定更新到版本"));
		hint.findViewById(R.id.confirm).performClick();
		final Intent[] install = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				install[0] = shadowOf(setting).getNextStartedActivity();
				return install[0] != null;
			}
		});
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File file = new File(install[0].getData().getPath());
		assertEquals("one-9.9.9.apk", file.getName());
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		assertTrue(setting.isFinishing());
	}

	@Test
	public void settingsWithoutANewVersionSaysItIsTheLatest() throws Exception {
		Activity setting = settings();
		assertFalse(view(setting, R.id.version_red_point).isShown());
		view(setting, R.id.ll_version).performClick();
		assertEquals("已是最新版本", lastToast());
	}

	@Test
	public void logoutShowsTheLoginScreenAndTheNextStartStaysThere() throws Exception {
		Activity setting = settings();
		assertTrue(open(setting, R.id.btn_exit) instanceof LoginActivity);
		Activity again = loginScreen();
		assertEquals(PHONE, ((EditText) view(again, R.id.username)).getText().toString());
	}

	/** Leaving the settings keeps the push alias of the logged-in user; logging out there removes it. */
	@Test
	public void thePushAliasStaysWhenTheSettingsCloseAndGoesOnLogout() throws Exception {
		Activity center = open(main(), R.id.personalCenterIb);
		waitFor(() -> pushAlias() != null); // the main screen registers it
		for (boolean logout : new boolean[] {false, true}) {
			view(center, R.id.settingTv).performClick();
			ActivityController<SettingActivity> setting = Robolectric.buildActivity(SettingActivity.class, shadowOf(center).getNextStartedActivity()).setup();
			if (logout) {
				setting.get().findViewById(R.id.btn_exit).performClick();
			}
			List<Thread> before = new ArrayList<Thread>(Thread.getAllStackTraces().keySet());
			setting.pause().stop().destroy();
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (!before.contains(t) && t.getName().matches("Thread-\\d+")) {
					t.join(); // what the settings started as they closed
				}
			}
			assertEquals(logout ? null : "10001", pushAlias());
		}
	}

	/** The alias that the push stand-in holds for the app's alias type. */
	private static String pushAlias() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("umeng_push_stand_in", 0).getString("alias_ONEDOO", null);
	}

	@Test
	public void aboutShowsTheStandInsText() throws Exception {
		final Activity about = open(settings(), R.id.ll_about);
		assertTrue(about instanceof AboutUsActivity);
		final String expected;
		synchronized (server.store()) {
			expected = server.store().appText("about");
		}
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(about).contains(expected);
			}
		});
		assertTrue(texts(about).contains("关于我们"));
	}

	@Test
	public void feedbackIsStored() throws Exception {
		Activity feedback = open(settings(), R.id.ll_feedback);
		assertTrue(feedback instanceof FeedBackActivity);
		type(feedback, R.id.content, "希望增加\n夜间模式");
		view(feedback, R.id.tab_head_send).performClick();
		waitForToast("反馈成功");
		assertTrue(feedback.isFinishing());
		synchronized (server.store()) {
			List<JsonObject> all = server.store().guestbook();
			assertEquals(1, all.size());
			assertEquals("希望增加夜间模式", Json.str(all.get(0), "content"));
			assertEquals(10001, Json.num(all.get(0), "userId"));
			assertEquals(PHONE, Json.str(all.get(0), "mobile"));
		}
	}

	@Test
	public void emptyFeedbackIsRefused() throws Exception {
		Activity feedback = open(settings(), R.id.ll_feedback);
		type(feedback, R.id.content, "  \n ");
		view(feedback, R.id.tab_head_send).performClick();
		assertEquals("请编辑反馈内容!", lastToast());
		assertFalse(feedback.isFinishing());
		synchronized (server.store()) {
			assertTrue(server.store().guestbook().isEmpty());
		}
	}

	@Test
	public void bannerLinkOpensTheWebPage() throws Exception {
		final Activity main = main();
		final ViewFlow banner = view(main, R.id.banner);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return banner.getAdapter() != null && banner.getAdapter().getCount() > 0;
			}
		});
		// the third banner picture links to a web page
		banner.getAdapter().getView(2, null, banner).performClick();
		final Intent[] link = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				link[0] = shadowOf(main).getNextStartedActivity();
				return link[0] != null;
			}
		});
		ActivityController<WebActivity> web = Robolectric.buildActivity(WebActivity.class, link[0]).create();
		WebView page = view(web.get(), R.id.webview);
		assertEquals("http://127.0.0.1:" + server.port() + "/files/about.html", shadowOf(page).getLastLoadedUrl());
		web.start().postCreate(null).resume().visible();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(view(web.get(), R.id.shareIb).isShown());
	}
}
