package com.op.one;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.op.one.activity.GuideActivity;
import com.op.one.activity.LoginActivity;
import com.op.one.activity.MainActivity;
import com.google.gson.JsonObject;
import com.op.one.utils.HttpUtil;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import stub.server.Json;
import stub.server.StubServer;

/** Base of the tests: the server stand-in on a free loopback port, the app pointed at it, and screen helpers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneStateOnLooper.class)
public abstract class StandInCase {
	public static final String PHONE = "13800000000";
	public static final String PASSWORD = "123456";
	protected StubServer server;
	/** The stand-in's state, which answers requests under its lock; conditions read it under that lock too. */
	private static Object state = new Object();

	@Before
	public void startServer() {
		server = StubServer.start(0);
		state = server.store();
		// a frame a 16 ms, as on a device, so that animations and smooth scrolls move the clock
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		System.setProperty("op.server", server.baseUrl());
	}

	@After
	public void stopServer() {
		System.clearProperty("op.server");
		server.stop();
	}

	/**
	 * Runs the main looper, its clock moving 100 ms a turn, until the condition holds (the app's
	 * requests answer on other threads).
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			synchronized (state) {
				if (condition.call()) {
					return;
				}
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out waiting");
	}

	/** Waits until the app has no request in flight and has handled every answer (and what those started). */
	public static void settle() throws Exception {
		Field f = HttpUtil.class.getDeclaredField("EXECUTOR");
		f.setAccessible(true);
		final ThreadPoolExecutor pool = (ThreadPoolExecutor) f.get(null);
		do {
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return pool.getCompletedTaskCount() == pool.getTaskCount();
				}
			});
			shadowOf(Looper.getMainLooper()).idle();
		} while (pool.getCompletedTaskCount() != pool.getTaskCount());
	}

	/** Waits for the screen to start another one, and starts that one as the system would. */
	public static Activity next(final Activity from) throws Exception {
		final Intent[] found = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				found[0] = shadowOf(from).getNextStartedActivity();
				return found[0] != null;
			}
		});
		Class<? extends Activity> cls = Class.forName(found[0].getComponent().getClassName()).asSubclass(Activity.class);
		Activity a = Robolectric.buildActivity(cls, found[0]).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** From the launcher to the login screen, where the phone and password are entered and sent. */
	public static Activity login(String phone, String pwd) throws Exception {
		Activity login = next(Robolectric.buildActivity(GuideActivity.class).setup().get());
		assertTrue(login instanceof LoginActivity);
		((EditText) view(login, R.id.username)).setText(phone);
		((EditText) view(login, R.id.pwd)).setText(pwd);
		view(login, R.id.login).performClick();
		return login;
	}

	/** The seeded user logged in from the launcher: the main screen. */
	public static Activity main() throws Exception {
		Activity main = next(login(PHONE, PASSWORD));
		assertTrue(main instanceof MainActivity);
		return main;
	}

	/** Clicks the view and returns the screen that the click opens. */
	public static Activity open(Activity from, int id) throws Exception {
		view(from, id).performClick();
		return next(from);
	}

	/** The phone has this app (WeChat, QQ) installed, as its share buttons ask. */
	public static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** Waits for the one share that the stand-in records and returns its "type shareId platform". */
	protected String recordedShare() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.store().shares().size() == 1;
			}
		});
		JsonObject s = server.store().shares().get(0);
		return Json.str(s, "type") + " " + Json.str(s, "shareId") + " " + Json.str(s, "platform");
	}

	public static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The texts of the shown text views of a screen, in layout order. */
	public static List<String> texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** A finger dragging the layout's content up from its foot and letting go, as a user asks for the next page. */
	public static void pullUp(View layout) {
		long t = SystemClock.uptimeMillis();
		float x = layout.getWidth() / 2f;
		float y = layout.getHeight() - 10;
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 20; i++) {
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 30, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y - 600, 0));
	}

	/** A finger dragging the layout's content down from its top and letting go, as a user asks for a refresh. */
	public static void pullDown(View layout) {
		long t = SystemClock.uptimeMillis();
		float x = layout.getWidth() / 2f;
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		for (int i = 1; i <= 20; i++) {
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 10 + i * 30, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, 610, 0));
	}

	@SuppressWarnings("unchecked")
	public static <T extends View> T view(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull(v);
		return (T) v;
	}
}
