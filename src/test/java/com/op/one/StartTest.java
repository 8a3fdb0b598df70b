/*
 * Checks the launcher's routing and login against the stub server. With no saved login the guide
 * screen opens the login screen, and the seeded credentials lead to a main screen whose home list
 * fills from the server. A wrong password keeps the login screen with the server's message as a
 * toast, and the guest button goes to main. After one login a later launch goes straight to main.
 * Each test starts from GuideActivity and follows the started intents with next.
 */
package com.op.one;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.op.one.activity.GuideActivity;
import com.op.one.activity.LoginActivity;
import com.op.one.activity.MainActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start: the launcher, login by phone and as guest, and the saved login. */
public class StartTest extends StandInCase {

	@Test
	public void noSavedLoginOpensTheLoginScreen() throws Exception {
		Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		assertTrue(next(guide) instanceof LoginActivity);
	}

	@Test
	public void seededUserLogsInAndTheHomeTabShowsTheStandInsColumns() throws Exception {
		final Activity main = main();
		assertTrue(main instanceof MainActivity);
		final ListView home = view(main, R.id.homeLv);
		// The home list has header views, so only a count beyond them means the server's rows have
		// arrived.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return home.getAdapter().getCount() > home.getHeaderViewsCount();
			}
		});
		View firstRow = home.getAdapter().getView(home.getHeaderViewsCount(), null, home);
		assertTrue(texts(firstRow).contains("精选活动"));
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
		final Activity login = login("13800000000", "654321");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "账号或密码错误".equals(lastToast());
			}
		});
		// Staying means no screen was started and the login screen is not finishing.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertTrue(!login.isFinishing());
	}

	@Test
	public void guestLoginOpensTheMainScreen() throws Exception {
		Activity login = next(Robolectric.buildActivity(GuideActivity.class).setup().get());
		view(login, R.id.loginByGuest).performClick();
		assertTrue(next(login) instanceof MainActivity);
	}

	@Test
	public void secondStartWithTheSavedLoginGoesStraightToMain() throws Exception {
		main();
		// The login saved by main() in this same test makes the second launch skip the login
		// screen.
		Activity again = next(Robolectric.buildActivity(GuideActivity.class).setup().get());
		assertEquals(MainActivity.class, again.getClass());
	}
}
