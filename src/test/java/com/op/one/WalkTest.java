/*
 * Walks from the launcher by taps on a 360 by 740 dp configuration with native graphics: login,
 * the main screen, its two tabs and the follow view, the deploy dialog and the personal center. At
 * each stop usable takes a picture and asserts that Screens.faults reports nothing. settle runs
 * before each check so the screen holds its server data.
 */
package com.op.one;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.op.one.activity.GuideActivity;
import com.op.one.activity.LoginActivity;
import com.op.one.activity.MainActivity;
import com.op.one.activity.PersonalCenterActivity;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The start on a phone of 360 by 740 dp, by touch: each control that the code uses can be seen and touched. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class WalkTest extends StandInCase {

	@Test
	public void fromTheLauncherEachScreenWithinThreeTouchesCanBeSeenAndTouched() throws Exception {
		Activity login = next(Robolectric.buildActivity(GuideActivity.class).setup().get());
		assertTrue(login instanceof LoginActivity);
		usable(login.getWindow().getDecorView(), "login");
		((EditText) view(login, R.id.username)).setText(PHONE);
		((EditText) view(login, R.id.pwd)).setText(PASSWORD);
		Screens.tap(view(login, R.id.login));
		Activity main = next(login);
		assertTrue(main instanceof MainActivity);
		// settle waits until every request is answered and handled, so the picture and the check
		// see the loaded screen.
		settle();
		usable(main.getWindow().getDecorView(), "main");

		ViewPager pager = view(main, R.id.viewPager);
		Screens.tap(view(main, R.id.rl_jy));
		// The tab at rl_jy moves the pager to page 1, and rl_yd brings it back to page 0.
		assertEquals(1, pager.getCurrentItem());
		settle();
		usable(main.getWindow().getDecorView(), "jy_discovery");
		Screens.tap(view(main, R.id.followLayout));
		settle();
		usable(main.getWindow().getDecorView(), "jy_follow");
		Screens.tap(view(main, R.id.rl_yd));
		assertEquals(0, pager.getCurrentItem());

		Screens.tap(view(main, R.id.deployTv));
		Dialog deploy = ShadowDialog.getLatestDialog();
		assertTrue(deploy != null && deploy.isShowing());
		usable(deploy.getWindow().getDecorView(), "deploy");
		// The dialog is dismissed so the next tap reaches the main window.
		deploy.dismiss();

		Screens.tap(view(main, R.id.personalCenterIb));
		Activity personal = next(main);
		assertTrue(personal instanceof PersonalCenterActivity);
		settle();
		usable(personal.getWindow().getDecorView(), "personal_center");
	}

	/** Its picture goes to target/screens, to look at; then no control that the code uses may be out of sight or reach. */
	private static void usable(View window, String name) throws Exception {
		Screens.shoot(window, name);
		// The screen's name is the assertion message, so a failure says which stop had faults; an
		// empty list is the only pass.
		assertEquals(name, Collections.emptyList(), Screens.faults(window));
	}
}
