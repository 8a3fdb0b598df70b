package com.op.one;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import com.op.one.activity.GuideActivity;
import com.op.one.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command: the launcher under Robolectric against the server stand-in, printing
 * each screen that shows and its visible texts. With -Dlogin=phone:password it logs in on the login screen.
 */
public class StartApp extends StandInCase {
	@Test
	public void start() throws Exception {
		System.out.println("server stand-in at " + server.baseUrl());
		Activity screen = Robolectric.buildActivity(GuideActivity.class).setup().get();
		show(screen);
		screen = next(screen);
		show(screen);
		String login = System.getProperty("login", "");
		if (screen instanceof LoginActivity && login.contains(":")) {
			((EditText) screen.findViewById(R.id.username)).setText(login.substring(0, login.indexOf(':')));
			((EditText) screen.findViewById(R.id.pwd)).setText(login.substring(login.indexOf(':') + 1));
			((Button) screen.findViewById(R.id.login)).performClick();
			screen = next(screen);
			show(screen);
		}
	}

	private static void show(Activity a) throws Exception {
		settle();
		System.out.println("== screen: " + a.getClass().getSimpleName());
		for (String t : texts(a)) {
			System.out.println("   " + t);
		}
	}
}
