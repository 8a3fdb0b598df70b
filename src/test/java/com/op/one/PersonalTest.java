/*
 * Robolectric tests of the personal screens that drive the app against the in-process stub server
 * and check both what the views show and what the server's Store holds afterwards. Most tests log
 * in the seeded user through main() or personalCenter(), reach a screen by the center's tiles,
 * buttons or list rows, and use waitFor to let asynchronous answers arrive before asserting. The
 * Store is shared with the server's thread, so direct changes to a user's properties are made
 * under its lock. The private helpers below find tiles, tabs, rows, calendar cells and loaded
 * HTML, so each test reads as a user's path through the screens.
 */
package com.op.one;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.op.one.activity.AtyDetailActivity;
import com.op.one.activity.BigWorldRichTextActivity;
import com.op.one.activity.BodhisonDescActivity;
import com.op.one.activity.BoxActivity;
import com.op.one.activity.CalendarActivity;
import com.op.one.activity.CollectActivity;
import com.op.one.activity.LiveActivity;
import com.op.one.activity.MeditationJourneyDetailActivity;
import com.op.one.activity.MonasticActivity;
import com.op.one.activity.MonasticGrowthStrategyActivity;
import com.op.one.activity.MonasticLevelDescActivity;
import com.op.one.activity.PersonalCenterActivity;
import com.op.one.activity.PointActivity;
import com.op.one.activity.StoreActivity;
import com.op.one.entity.UserInfo;
import com.op.one.utils.LunarCalendar;
import com.op.one.utils.SPUtil;
import com.op.one.view.SlidingTabLayout;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.server.Store;

/**
 * The personal screens from the personal center's tiles: points, level, box with exchange and the
 * donation records, collections; and the screens nothing in the app opens (the collection tabs,
 * the Buddhist calendar, live), started by intent after the login.
 */
public class PersonalTest extends StandInCase {
	/**
	 * User id of the seeded account that main() logs in; the Store is queried by it for points,
	 * box, collections and records.
	 */
	private static final long ME = 10001;
	/**
	 * User id of the second account, logged in by phone; its box counts are set in the Store
	 * before its popup asks for them.
	 */
	private static final long TEMPLE = 20011;

	@Test
	public void pointsShowTheTotalsAndTheEntriesPageIn() throws Exception {
		Store store = server.store();
		for (int i = 0; i < 22; i++) {
			// Each call adds a one-seed entry newer than the seeded ones, so with the seeded 120
			// seeds the totals become 120 + 22 = 142.
			store.addPoints(ME, 1, "每日签到");
		}
		final Activity points = tile(personalCenter(), "菩提子");
		assertTrue(points instanceof PointActivity);
		final ListView list = view(points, R.id.pointLv);
		// At first the list holds only its header; the wait ends once the first page of entries
		// has come in after it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > list.getHeaderViewsCount();
			}
		});
		// Position 0 is the header that carries the totals; it is built from the adapter rather
		// than read from the list's children.
		List<String> header = texts(list.getAdapter().getView(0, null, list));
		assertTrue(header.toString(), header.contains("剩余：142") && header.contains("累计：142"));
		// Twenty-two sign-ins plus the seeded entries are more than one page, so exactly 20 rows
		// arrive first.
		assertEquals(20, list.getAdapter().getCount() - list.getHeaderViewsCount());
		assertTrue(texts(row(list, 0)).contains("缘起：每日签到"));

		pullUp(points, R.id.refreshLayout, list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// 24 rows means the whole log: the 22 sign-ins plus the 2 seeded entries, split 20
				// on the first page and 4 on the second.
				return list.getAdapter().getCount() - list.getHeaderViewsCount() == 24;
			}
		});
		// Row 23 is the last of 24 and the log is newest first, so this is the seeded registration
		// entry of +100.
		List<String> oldest = texts(row(list, 23));
		assertTrue(oldest.toString(), oldest.contains("+100") && oldest.contains("缘起：注册赠送") && oldest.contains("2026-01-01"));

		// The description link opens a web screen; loaded() returns the HTML its web view was
		// given.
		Activity desc = open(points, R.id.bodhisonDescTv);
		assertTrue(desc instanceof BodhisonDescActivity);
		assertTrue(loaded(desc).contains("菩提子可在宝盒中恭请花"));
	}

	@Test
	public void levelListMarksTheUsersLevelAndOpensBothDescriptions() throws Exception {
		final Activity center = personalCenter();
		final TextView name = view(center, R.id.nameTv);
		// The right compound drawable on the name appears only once the user's info has arrived,
		// so the level screen is opened after that point.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return name.getCompoundDrawables()[2] != null;
			}
		});
		Activity level = tile(center, "修行");
		assertTrue(level instanceof MonasticActivity);
		final ListView list = view(level, R.id.levelLv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// One row per level, nine in all.
				return list.getAdapter().getCount() == 9;
			}
		});
		// highest first: row 0 is level 9, row 7 is level 2, the seeded user's (120 seeds gained)
		assertTrue(texts(row(list, 0)).containsAll(Arrays.asList("圆满", "需要积累15000菩提子晋升此级")));
		List<String> mine = texts(row(list, 7));
		assertTrue(mine.toString(), mine.contains("我的等级") && mine.contains("需要积累100菩提子晋升此级"));
		// Only the user's own row shows the head image, which marks it as theirs.
		assertEquals(View.VISIBLE, row(list, 7).findViewById(R.id.headIv).getVisibility());
		assertTrue(texts(row(list, 8)).containsAll(Arrays.asList("初发心", "人生修行由此开始")));

		Activity levelDesc = open(level, R.id.levelDescTv);
		assertTrue(levelDesc instanceof MonasticLevelDescActivity);
		assertTrue(loaded(levelDesc).contains("共九级"));
		Activity growth = open(level, R.id.growthStrategyTv);
		assertTrue(growth instanceof MonasticGrowthStrategyActivity);
		assertTrue(loaded(growth).contains("成长攻略"));
	}

	@Test
	public void exchangeSpendsSeedsAndTheBoxAndRecordsShowIt() throws Exception {
		final Activity box = tile(personalCenter(), "宝盒");
		assertTrue(box instanceof BoxActivity);
		final TextView qiBao = view(box, R.id.qiBaoNumsTv);
		// The qibao count arriving shows the box has loaded; the seeded box holds 5 qibao and 10
		// lotuses.
		waitFor(textIs(qiBao, "5"));
		assertEquals("10", ((TextView) view(box, R.id.lotuNumsTv)).getText().toString());

		tab(box, "兑换");
		// the 兑换 tab makes the 记录 page beside it, which asks for its records: their answer comes first
		settle();
		final TextView seeds = view(box, R.id.bodhisonNumTv);
		assertEquals("120", seeds.getText().toString());
		// The qibao area opens the exchange dialog, read back as the latest dialog Robolectric
		// recorded.
		view(box, R.id.qibaoLayout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// After one plus the cost reads 8 seeds; exchanging then yields 2 qibao, so 5 + 2 = 7 and
		// 120 − 8 = 112.
		dialog.findViewById(R.id.plusTv).performClick();
		assertEquals("8", ((TextView) dialog.findViewById(R.id.exchangeBaseTv)).getText().toString());
		dialog.findViewById(R.id.exchangeTv).performClick();
		waitFor(textIs(qiBao, "7"));
		assertEquals("兑换成功", lastToast());
		assertEquals("112", seeds.getText().toString());
		assertFalse(dialog.isShowing());

		// The server agrees with the screen; pointLog's entry 0 is the newest, the spend just
		// made.
		JsonObject stored = server.store().box(ME);
		assertEquals(7, stored.get("treasureCount").getAsInt());
		assertEquals(112, stored.get("point").getAsInt());
		assertEquals("恭请宝2", server.store().pointLog(ME).get(0).get("reason").getAsString());

		// onlyRecord switches to the records tab and waits until it lists exactly one row.
		List<String> row = onlyRecord(box);
		assertTrue(row.toString(), row.contains("+2") && row.contains("本次恭请宝2，消耗菩提子8"));
		// the one record is the last page: a pull at its foot ends at once
		pullUp((View) view(box, R.id.donationRecordsLv).getParent());
		assertTrue(texts(box).contains("没有更多数据了"));
	}

	@Test
	public void exchangeBeyondTheSeedsIsRefusedWithTheAppsMessage() throws Exception {
		Activity box = tile(personalCenter(), "宝盒");
		tab(box, "兑换");
		waitFor(textIs((TextView) view(box, R.id.bodhisonNumTv), "120"));
		view(box, R.id.lotusLayout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		for (int i = 0; i < 20; i++) {
			dialog.findViewById(R.id.plusTv).performClick();
		}
		assertEquals("126", ((TextView) dialog.findViewById(R.id.exchangeBaseTv)).getText().toString());
		dialog.findViewById(R.id.exchangeTv).performClick();
		assertEquals("您的菩提子不够", lastToast());
		assertTrue(dialog.isShowing());
		// Running the main looper's queued work would let any request the tap sent reach the
		// server; the unchanged Store then shows none did.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(120, server.store().box(ME).get("point").getAsInt());
		assertEquals(10, server.store().box(ME).get("lotusCount").getAsInt());
		assertTrue(server.store().givings(ME).isEmpty());
	}

	@Test
	public void afterLoggingOutTheTempleDonatesFromItsOwnBoxAndTheRecordsShowIt() throws Exception {
		final Activity main = main();
		// meanwhile a qibao was exchanged elsewhere: the seeded user's popup shows 6
		server.store().exchange(ME, "2", 1);
		PopupWindow mine = donate(main);
		// 5 seeded qibao plus the 1 exchanged gives 6, a count that only the server's current box
		// holds.
		waitFor(textIs((TextView) mine.getContentView().findViewById(R.id.qiBaoNumTv), "6"));
		mine.dismiss();
		// Personal center, then settings, then the exit button, which leads to the login screen
		// returned here.
		Activity login = open(open(open(main, R.id.personalCenterIb), R.id.settingTv), R.id.btn_exit);
		// The stub server reads the Store on its own thread, so property changes are made under
		// the Store's lock.
		synchronized (server.store()) {
			server.store().user(TEMPLE).addProperty("lotusCount", "2");
			server.store().user(TEMPLE).addProperty("treasureCount", "1");
		}
		((EditText) view(login, R.id.username)).setText("13900000011");
		((EditText) view(login, R.id.pwd)).setText(PASSWORD);
		view(login, R.id.login).performClick();
		final Activity templeMain = next(login);
		// meanwhile the temple was given 4 fruit elsewhere: its popup asks for its box
		synchronized (server.store()) {
			server.store().user(TEMPLE).addProperty("fruitCount", "4");
		}
		final PopupWindow popup = donate(templeMain);
		final View donate = popup.getContentView();
		waitFor(textIs((TextView) donate.findViewById(R.id.fruitNumTv), "4"));
		// Lotus and qibao counts were set before the temple logged in; the fruit count was set
		// after.
		assertEquals("2", ((TextView) donate.findViewById(R.id.lotusNumTv)).getText().toString());
		assertEquals("1", ((TextView) donate.findViewById(R.id.qiBaoNumTv)).getText().toString());
		// the popup's box answer is cached for the other screens, each count under its own name
		UserInfo cached = SPUtil.instance().getUserInfo();
		assertEquals(TEMPLE, cached.getUserId());
		assertEquals(Arrays.asList("2", "1", "4"), Arrays.asList(cached.getLotusCount(), cached.getTreasureCount(), cached.getFruitCount()));

		// Tapping the lotus area donates one lotus; the wait ends when the temple's server-side
		// count has gone from 2 to 1.
		donate.findViewById(R.id.lotusLayout).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.store().box(TEMPLE).get("lotusCount").getAsInt() == 1;
			}
		});
		assertFalse(popup.isShowing());
		// The seeded user's lotuses stay at 10: the donation came out of the temple's own box.
		assertEquals(10, server.store().box(ME).get("lotusCount").getAsInt());

		// The temple's box screen shows its remaining lotus and one record of −1.
		Activity box = tile(open(templeMain, R.id.personalCenterIb), "宝盒");
		waitFor(textIs((TextView) view(box, R.id.lotuNumsTv), "1"));
		List<String> row = onlyRecord(box);
		assertTrue(row.toString(), row.contains("-1") && row.contains("随喜明心法师花1"));
	}

	/** The JY feed's blog of 明心法师, its donate button tapped: the donate popup. */
	private static PopupWindow donate(Activity main) throws Exception {
		// Switches the main screen to the JY feed, whose list is then searched.
		view(main, R.id.rl_jy).performClick();
		final ListView feed = view(main, R.id.discoveryLv);
		final View[] found = new View[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Every data row below the headers is checked on each poll; when several rows
				// match, the last one found is kept.
				for (int i = 0; i < feed.getAdapter().getCount() - feed.getHeaderViewsCount(); i++) {
					if (texts(row(feed, i)).contains("心静则国土静。")) {
						found[0] = row(feed, i);
					}
				}
				return found[0] != null;
			}
		});
		assertTrue(texts(found[0]).contains("明心法师"));
		found[0].findViewById(R.id.donateLayout).performClick();
		// The popup is the latest one recorded by the application's shadow, so it is read right
		// after the tap.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(popup);
		return popup;
	}

	@Test
	public void theTemplesSeedsTileShowsThePointsIcon() throws Exception {
		// Logs in as the temple account by phone, then opens its personal center.
		Activity center = open(next(login("13900000011", PASSWORD)), R.id.personalCenterIb);
		GridView grid = view(center, R.id.functionGv);
		int i = 0;
		// Walks the adapter's items until one equals the label.
		while (!"菩提子".equals(grid.getAdapter().getItem(i))) {
			i++;
		}
		ImageView icon = (ImageView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.iconIv);
		// getCreatedFromResId tells which resource the icon's drawable was loaded from.
		assertEquals(R.drawable.ic_user_point, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void collectionsListWhatWasCollectedNewestFirstAndEachRowOpensItsDetail() throws Exception {
		Activity main = main();
		ListView home = view(main, R.id.homeLv);
		waitFor(() -> home.getAdapter().getCount() > home.getHeaderViewsCount());
		View card = home.getAdapter().getView(home.getHeaderViewsCount(), null, home);
		((GridView) card.findViewById(R.id.gv)).performItemClick(null, 0, 0);
		Activity aty = next(main);
		waitFor(() -> ((TextView) view(aty, R.id.confirmBtn)).getText().length() > 0);
		// Collections are numbered by order: 1 the activity, 2 the first meditation journey
		// article, 3 the tea article.
		collect(aty, R.id.collectLayout, 1);
		collect(first(open(main, R.id.zenTv), R.id.meditationJourneyLv), R.id.collectLayout, 2);
		Activity text = first(open(main, R.id.tasteZenTv), R.id.bigWorldLv);
		// The title appearing shows the article has loaded before its collect button is tapped.
		waitFor(() -> "茶禅一味".equals(((TextView) view(text, R.id.titleTv)).getText().toString()));
		collect(text, R.id.bigWorldRichTextCollectLayout, 3);

		Activity collect = tile(open(main, R.id.personalCenterIb), "收藏");
		assertTrue(collect instanceof CollectActivity);
		ListView list = view(collect, R.id.collectLv);
		waitFor(() -> list.getAdapter().getCount() == 3);
		// Newest first: row 0 is the third collection and row 2 the first.
		assertTrue(texts(row(list, 0)).containsAll(Arrays.asList("大千世界", "茶禅一味")));
		assertTrue(texts(row(list, 1)).containsAll(Arrays.asList("慧觉法师", "晨钟暮鼓")));
		assertTrue(texts(row(list, 2)).containsAll(Arrays.asList("寒山寺", "七日禅修营")));
		// Per row: the detail screen's class, the extra that carries the id, and the expected id,
		// in the same order as the rows.
		String[][] details = { { BigWorldRichTextActivity.class.getName(), "id", "50031" },
				{ MeditationJourneyDetailActivity.class.getName(), "articleId", "50002" },
				{ AtyDetailActivity.class.getName(), "activityId", "30002" } };
		for (int i = 0; i < 3; i++) {
			list.performItemClick(row(list, i), i, 0);
			// Each click queues one started intent, so the i-th intent read belongs to the i-th
			// row.
			Intent detail = shadowOf(collect).getNextStartedActivity();
			assertEquals(details[i][0], detail.getComponent().getClassName());
			assertEquals(details[i][2], detail.getStringExtra(details[i][1]));
		}
	}

	@Test
	public void collectionScreenShowsItsTwoTabs() throws Exception {
		main();
		// Nothing in the app opens this screen, so Robolectric builds it directly once main() has
		// logged in.
		Activity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
		SlidingTabLayout tabs = view(store, R.id.indicator);
		assertEquals(Arrays.asList("结缘", "禅记"), texts(tabs));
		tab(store, "禅记");
		// The second tab is page index 1.
		assertEquals(1, ((ViewPager) view(store, R.id.viewPager)).getCurrentItem());
	}

	@Test
	public void calendarShowsTheMonthWithLunarDaysAndTheSelectedDaysEntriesFetchingEachMonthOnce() throws Exception {
		main();
		Activity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		final GridView grid = view(calendar, R.id.gridview);
		final ListView entries = view(calendar, R.id.listview);
		Calendar now = Calendar.getInstance();
		// Calendar months are 0-based, so m is the 1-based month the title shows.
		int y = now.get(Calendar.YEAR), m = now.get(Calendar.MONTH) + 1, d = now.get(Calendar.DAY_OF_MONTH);
		assertEquals(y + "年" + m + "月\t", ((TextView) view(calendar, R.id.tv_month)).getText().toString());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Exactly one month has been fetched and one of its days is marked.
				return server.store().calendarRequests().size() == 1 && markedCell(grid) >= 0;
			}
		});
		// The expected date line is built from the app's own lunar conversion.
		String lunar = new LunarCalendar().getSubLunarDate("" + y, "" + m, "" + d);
		assertEquals(y + "年" + m + "月" + d + "日  " + lunar, ((TextView) view(calendar, R.id.date)).getText().toString());
		// the grid's lunar day of today agrees with the date line (unless a festival names the day)
		View today = cell(grid, firstCell(grid) + d - 1);
		String todayLunar = ((TextView) today.findViewById(R.id.lunarTv)).getText().toString();
		assertTrue(todayLunar + " / " + lunar, lunar.endsWith(todayLunar) || lunar.startsWith(todayLunar)
				|| today.findViewById(R.id.markIv).getVisibility() == View.VISIBLE);

		// a marked day (every month has a 初一 or 十五 fast): its festival shows in the list below
		int marked = markedCell(grid);
		String festival = ((TextView) cell(grid, marked).findViewById(R.id.lunarTv)).getText().toString();
		grid.performItemClick(cell(grid, marked), marked, marked);
		// Idling lets the list below be refilled for the tapped day.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(entries.getAdapter().getCount() >= 1);
		assertEquals(Arrays.asList("节日", festival), texts(row(entries, 0)));

		// the previous month is fetched and shown before the user moves on
		view(calendar, R.id.preMonthTv).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The previous month is a second request, and the wait ends once its marks show.
				return server.store().calendarRequests().size() == 2 && markedCell(grid) >= 0;
			}
		});
		view(calendar, R.id.nextMonthTv).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Back on the current month, the title returns to today's month.
		assertEquals(y + "年" + m + "月\t", ((TextView) view(calendar, R.id.tv_month)).getText().toString());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return markedCell(grid) >= 0;
			}
		});
		settle();
		// Still two requests: returning to the current month reuses its first answer.
		assertEquals(2, server.store().calendarRequests().size());
	}

	@Test
	public void liveShowsItsStreamAndTurnsToLandscapeForFullScreen() throws Exception {
		main();
		Activity live = Robolectric.buildActivity(LiveActivity.class).setup().get();
		List<String> shown = texts(live);
		assertTrue(shown.toString(), shown.contains("高清\nhttp://liveplay.example/STREAM_ID_PLACEHOLDER.m3u8"));
		// The buttons are found by their text anywhere under the window's decor view.
		clickText(live.getWindow().getDecorView(), "全屏");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, live.getRequestedOrientation());
		clickText(live.getWindow().getDecorView(), "退出全屏");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, live.getRequestedOrientation());
	}

	// ---- helpers

	/** The seeded user logged in, then the personal center from the main screen's button. */
	private static Activity personalCenter() throws Exception {
		Activity center = open(main(), R.id.personalCenterIb);
		assertTrue(center instanceof PersonalCenterActivity);
		return center;
	}

	/** Taps the personal center's tile with this label and returns the screen it opens. */
	private static Activity tile(Activity center, String label) throws Exception {
		GridView grid = view(center, R.id.functionGv);
		// The tile's position is passed as both position and id; an absent label ends in an
		// AssertionError.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (label.equals(grid.getAdapter().getItem(i))) {
				grid.performItemClick(null, i, i);
				// next(center) is the screen the tap started from the center.
				return next(center);
			}
		}
		throw new AssertionError("no tile " + label);
	}

	/** Taps the collect button of a loaded screen and waits for the user's n-th collection. */
	private void collect(Activity screen, int id, int n) throws Exception {
		view(screen, id).performClick();
		// The wait ends when the seeded user's collections number n, so calls must come in order
		// 1, 2, 3.
		waitFor(() -> server.store().collectInfos(ME).size() == n);
	}

	/** Taps the first row of the screen's list once it has loaded: the screen that it opens. */
	private static Activity first(Activity a, int listId) throws Exception {
		ListView lv = view(a, listId);
		// The adapter may be unset until the screen's first answer arrives, hence the null check
		// before its count.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		return next(a);
	}

	/** The box's 记录 tab once it lists one record: that record's texts. */
	private static List<String> onlyRecord(Activity box) throws Exception {
		tab(box, "记录");
		final ListView records = view(box, R.id.donationRecordsLv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The records page may not have its adapter yet when the tab is first shown.
				return records.getAdapter() != null && records.getAdapter().getCount() == 1;
			}
		});
		return texts(row(records, 0));
	}

	/** Taps the tab with this title. */
	private static void tab(Activity a, String title) {
		SlidingTabLayout tabs = view(a, R.id.indicator);
		clickText(tabs, title);
		// Idling runs the pager's switch and any page it creates before the caller reads views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void clickText(View root, String text) {
		View v = find(root, text);
		// Fails with the missing text when no view carries it.
		assertNotNull("no " + text, v);
		v.performClick();
	}

	private static View find(View v, String text) {
		// Depth-first in child order; the first view whose whole text equals the string wins,
		// buttons included as TextViews.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** The row view of data item i of a list (below its headers). */
	private static View row(ListView list, int i) {
		// With one header, data item 0 is list position 1.
		int position = list.getHeaderViewsCount() + i;
		return list.getAdapter().getView(position, null, list);
	}

	private static View cell(GridView grid, int position) {
		// Builds a new cell view on each call, with no parent to attach it to.
		return grid.getAdapter().getView(position, null, grid);
	}

	/** The cell of day 1 of the shown month. */
	private static int firstCell(GridView grid) {
		// Cells before day 1 hold the previous month's days, none of them "1", so the first "1" is
		// day 1 of the shown month.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if ("1".equals(((TextView) cell(grid, i).findViewById(R.id.dayTv)).getText().toString())) {
				return i;
			}
		}
		throw new AssertionError("no day 1");
	}

	/** The first cell of the shown month with a mark, or -1. */
	private static int markedCell(GridView grid) {
		// Starts at day 1 and stops at the next "1", the following month's day 1 in the trailing
		// cells, so marks outside the shown month are ignored.
		for (int i = firstCell(grid); i < grid.getAdapter().getCount(); i++) {
			View c = cell(grid, i);
			if (i > firstCell(grid) && "1".equals(((TextView) c.findViewById(R.id.dayTv)).getText().toString())) {
				break;
			}
			if (c.findViewById(R.id.markIv).getVisibility() == View.VISIBLE) {
				return i;
			}
		}
		return -1;
	}

	private static Callable<Boolean> textIs(final TextView v, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Used as a waitFor condition: true once the view's text equals the expected
				// string.
				return text.equals(v.getText().toString());
			}
		};
	}

	/** The HTML a description screen's web view was given. */
	private static String loaded(final Activity a) throws Exception {
		final WebView web = view(a, R.id.descWv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Becomes non-null only after the screen has handed its web view HTML data.
				return shadowOf(web).getLastLoadData() != null;
			}
		});
		return shadowOf(web).getLastLoadData().data;
	}

	/** Drags the list's content up at its end and lets go, as a user asks for the next page. */
	private static void pullUp(Activity a, int layoutId, ListView list) {
		// Selecting the last item and idling scrolls the list to its end before the drag on its
		// refresh layout.
		list.setSelection(list.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		pullUp(view(a, layoutId));
	}
}
