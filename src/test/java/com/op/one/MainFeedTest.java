/*
 * Robolectric tests that drive the app's main screen, home tab, JY feed, global search, QR scan
 * and personal center. They seed the data in server.store() before a screen opens and inspect it
 * afterwards to see what the app sent. Most tests start from main(), click views, and poll with
 * waitFor wherever a load or request finishes later than the click that started it. The private
 * helpers near the end find list rows by their text, lay a list out so its rows are attached, pick
 * a search page fragment by class name, and read a QR code back out of a bitmap with ZXing.
 */
package com.op.one;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.op.one.activity.AtyDetailActivity;
import com.op.one.activity.BigWorldActivity;
import com.op.one.activity.BoxActivity;
import com.op.one.activity.CollectActivity;
import com.op.one.activity.CropImageActivity;
import com.op.one.activity.FollowerActivity;
import com.op.one.activity.MainActivity;
import com.op.one.activity.GlobleSearchActivity;
import com.op.one.activity.AtyListWithMeActivity;
import com.op.one.activity.MeditationJourneyWithMeActivity;
import com.op.one.activity.MinHome1Activity;
import com.op.one.activity.MinHome2Activity;
import com.op.one.activity.MonasticActivity;
import com.op.one.activity.NoticeActivity;
import com.op.one.activity.PersonalCenterActivity;
import com.op.one.activity.PointActivity;
import com.op.one.activity.SignWithMeActivity;
import com.op.one.activity.UserDetailActivity;
import com.op.one.activity.WebActivity;
import com.op.one.adapter.AdImageAdapter;
import com.op.one.entity.MasterInfo;
import com.op.one.fragment.HomeColumnRightFragment;
import com.op.one.fragment.HomeColumnLeftFragment;
import com.op.one.entity.DiscoveryColumnItem;
import com.op.one.entity.DiscoveryColumn;
import com.op.one.utils.DESUtils;
import com.op.one.utils.SPUtil;
import com.op.one.view.ad.ViewFlow;
import com.readystatesoftware.viewbadger.BadgeView;
import com.umeng.message.UmengRegistrar;
import com.zbar.lib.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Main screen, home tab, JY feed, search, scan and personal QR code, personal center. */
public class MainFeedTest extends StandInCase {
	/**
	 * The user id of the account the tests act as: the server keys its user, push token, likes and
	 * givings by it, the QR code must carry it as objId, and after login SPUtil must hold it.
	 */
	private static final long ME = 10001;

	// ---------------------------------------------------------------- main screen

	@Test
	public void mainScreenSwitchesTabsShowsTheNewsBadgeRegistersPushAndChecksForUpdates() throws Exception {
		// A message count of 2 gives the news button an unread badge to show on the JY tab and to
		// hide later.
		server.store().user(ME).addProperty("messageCount", 2);
		server.store().appSettings().addProperty("version", "1.1");
		// The download link is the server's base URL with its /service path swapped for a file
		// path, so the update dialog points at a file served by the same server.
		server.store().appSettings().addProperty("url", server.baseUrl().replace("/service", "/files/one_1.1.apk"));
		final Activity main = main();

		// the push stand-in's registration id reaches /user/uploadUmengToken
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Polls until the app has uploaded a push token for ME; the next line then checks
				// that the uploaded umengToken equals the id UmengRegistrar gives this activity.
				return server.store().pushToken(ME) != null;
			}
		});
		assertEquals(UmengRegistrar.getRegistrationId(main), server.store().pushToken(ME).get("umengToken").getAsString());
		// the update check finds version 1.1
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The update check runs after start-up, so the test waits until a dialog exists
				// and is showing before reading its text.
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		Dialog update = ShadowDialog.getLatestDialog();
		assertTrue(texts(update.getWindow().getDecorView()).contains("发现新版本是否更新?\n修复已知问题"));
		// The update dialog is dismissed so that the tab clicks below reach the main screen.
		update.findViewById(R.id.cancel).performClick();

		// The badge is taken as the second child of the news button's parent, where BadgeView
		// places itself next to the view it marks.
		BadgeView badge = (BadgeView) ((ViewGroup) view(main, R.id.newsIb).getParent()).getChildAt(1);
		view(main, R.id.rl_jy).performClick();
		assertEquals(View.VISIBLE, view(main, R.id.titleLayout).getVisibility());
		assertEquals(View.VISIBLE, badge.getVisibility());
		view(main, R.id.followLayout).performClick();
		assertEquals(View.VISIBLE, view(main, R.id.followIndicatorIv).getVisibility());
		view(main, R.id.rl_yd).performClick();
		assertEquals("首页", ((TextView) view(main, R.id.titleTv)).getText().toString());
		// On the home tab the title reads 首页 and the news badge is hidden even though messages are
		// still unread.
		assertEquals(View.GONE, badge.getVisibility());

		view(main, R.id.rl_jy).performClick();
		view(main, R.id.newsIb).performClick();
		assertEquals(NoticeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Back on the JY tab, opening the notices must start NoticeActivity and leave the badge
		// hidden.
		assertEquals(View.GONE, badge.getVisibility());
	}

	@Test
	public void anUpdateWithATwoDigitMinorNumberIsOffered() throws Exception {
		String app = RuntimeEnvironment.getApplication().getPackageName();
		// The installed version is set to 1.9 so that the offer depends on how versions compare:
		// as text, and as a decimal, 1.10 is below 1.9. Only a part-by-part comparison, where the
		// minor number 10 beats 9, shows the dialog this test waits for.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(app).versionName = "1.9";
		server.store().appSettings().addProperty("version", "1.10");
		server.store().appSettings().addProperty("url", server.baseUrl().replace("/service", "/files/one_1.10.apk"));
		main();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("发现新版本是否更新?\n修复已知问题"));
	}

	// ---------------------------------------------------------------- home tab

	@Test
	public void homeTabShowsAdsAndCategoriesAndItsCardsOpenTheirScreens() throws Exception {
		Activity main = main();
		final ListView home = view(main, R.id.homeLv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The list counts its header views as rows, so data has arrived only once the
				// count goes past the header count.
				return home.getAdapter().getCount() > home.getHeaderViewsCount();
			}
		});
		// the banner holds the three ads; the one at an index of 2 is a web page
		ViewFlow banner = view(main, R.id.banner);
		// The banner position can lie anywhere in a repeating run of the three ads. Subtracting
		// position % 3 gives the start of that run, and adding 2 gives its third ad. For example,
		// 301 - 1 + 2 = 302, the same as 300 - 0 + 2.
		int third = banner.getSelectedItemPosition() - banner.getSelectedItemPosition() % 3 + 2;
		banner.getAdapter().getView(third, null, banner).performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("mUrl").endsWith("/files/about.html"));

		// the home column, then the three categories, each with its activities as cards
		assertEquals(4, home.getAdapter().getCount() - home.getHeaderViewsCount());
		// The first row after the headers is the home column, titled 精选活动; the categories follow
		// it at offsets 1 to 3.
		assertTrue(texts(home.getAdapter().getView(home.getHeaderViewsCount(), null, home)).contains("精选活动"));
		// Offset 2 from the headers is the second category, which must be 禅修 with exactly two
		// activity cards.
		View zen = home.getAdapter().getView(home.getHeaderViewsCount() + 2, null, home);
		assertTrue(texts(zen).contains("禅修"));
		GridView zenCards = (GridView) zen.findViewById(R.id.gv);
		assertEquals(2, zenCards.getAdapter().getCount());
		assertTrue(texts(zenCards.getAdapter().getView(0, null, zenCards)).contains("七日禅修营"));
		assertTrue(texts(zenCards.getAdapter().getView(1, null, zenCards)).contains("周末一日禅"));

		// tapping a card of the column opens that activity
		View column = home.getAdapter().getView(home.getHeaderViewsCount(), null, home);
		GridView cards = (GridView) column.findViewById(R.id.gv);
		// The click goes through the grid's item listener with position 1, so the second card of
		// the home column must open activity 30003.
		cards.performItemClick(cards.getAdapter().getView(1, null, cards), 1, 1);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(AtyDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("30003", detail.getStringExtra("activityId"));

		view(main, R.id.seeZenTv).performClick();
		Intent world = shadowOf(main).getNextStartedActivity();
		assertEquals(BigWorldActivity.class.getName(), world.getComponent().getClassName());
		// The see-more link of the zen section opens BigWorldActivity with a zenType extra of 5; a
		// missing extra would read as the default 0.
		assertEquals(5, world.getIntExtra("zenType", 0));

		// after a pull to refresh, the temple's ad (index 1) still opens its micro homepage
		pullDown((View) home.getParent());
		// settle() lets the refresh finish before the banner is read again, so the ad at offset 1
		// comes from the refreshed answer.
		settle();
		int second = banner.getSelectedItemPosition() - banner.getSelectedItemPosition() % 3 + 1;
		banner.getAdapter().getView(second, null, banner).performClick();
		// The second ad belongs to a temple, and tapping it must open MinHome2Activity.
		assertTrue(next(main) instanceof MinHome2Activity);
	}

	/**
	 * The test has no assertion: it passes as long as building the first view of an empty ad list
	 * and tapping it throw nothing.
	 */
	@Test
	public void aBannerWithNoAdsTakesATap() throws Exception {
		// the banner as the home tab builds it from an answer that holds no ads
		new AdImageAdapter(RuntimeEnvironment.getApplication(), new ArrayList<String>(), position -> { })
				.getView(0, null, null).performClick();
	}

	// ---------------------------------------------------------------- JY feed

	@Test
	public void jyFeedPagesInBlogsAndLikeAndUnlikeAreStored() throws Exception {
		// Following temple 20011 gives the followed page some content to show.
		server.store().followed(ME).add(20011L);
		Activity main = main();
		view(main, R.id.rl_jy).performClick();
		ListView discovery = rows(main, R.id.discoveryLv, 7);
		// two discovery columns, then the five blogs newest first
		assertTrue(texts(row(discovery, 0)).contains("圣堂组织"));
		assertTrue(texts(row(discovery, 2)).contains("今日随喜，愿众生安乐。"));

		// Rows are found by their text rather than by a fixed index, so the test follows the
		// feed's order as the server returns it.
		View blog = row(discovery, indexOf(discovery, "心静则国土静。"));
		blog.findViewById(R.id.zanLayout).performClick();
		assertEquals("1", ((TextView) blog.findViewById(R.id.zanNumTv)).getText().toString());
		// The like must show on the row at once and also reach the server. The second tap undoes
		// it both on the row and in the stored zanNum.
		waitForStored("50001", "zanNum", 1);
		assertTrue(server.store().liked(ME).contains("50001"));
		blog.findViewById(R.id.zanLayout).performClick();
		assertEquals("0", ((TextView) blog.findViewById(R.id.zanNumTv)).getText().toString());
		waitForStored("50001", "zanNum", 0);

		// the followed page holds only the blogs of the followed temple
		view(main, R.id.followLayout).performClick();
		// The expected size of the followed page comes from the store's own list of the temple's
		// blogs as ME sees them, so it follows whatever the seed data holds.
		int templeBlogs = server.store().blogsOf(20011, ME).size();
		ListView followed = rows(main, R.id.followedLv, templeBlogs);
		assertEquals(templeBlogs, followed.getAdapter().getCount());
		assertTrue(indexOf(followed, "寺内腊梅初开。") >= 0);
	}

	@Test
	public void donatingToYourOwnBlogIsRefused() throws Exception {
		Activity main = main();
		view(main, R.id.rl_jy).performClick();
		ListView discovery = rows(main, R.id.discoveryLv, 7);
		// 今日随喜，愿众生安乐。 is a blog of ME's own. The row is taken with attachedRow so the tap lands on
		// the view the list itself displays rather than on a detached copy.
		attachedRow(discovery, indexOf(discovery, "今日随喜，愿众生安乐。")).findViewById(R.id.donateLayout).performClick();
		assertEquals("无法给自己随喜！", lastToast());
		// A refused donation must send nothing, so no giving is stored for ME.
		assertTrue(server.store().givings(ME).isEmpty());
	}

	@Test
	public void aLotusDonationWithNoLotusLeftIsRefused() throws Exception {
		server.store().user(ME).addProperty("lotusCount", "0");
		Activity main = main();
		view(main, R.id.rl_jy).performClick();
		ListView discovery = rows(main, R.id.discoveryLv, 7);
		attachedRow(discovery, indexOf(discovery, "心静则国土静。")).findViewById(R.id.donateLayout).performClick();
		// The donate tap opens a popup window; it is read as the application's latest popup.
		PopupWindow donate = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		donate.getContentView().findViewById(R.id.lotusLayout).performClick();
		assertEquals("花数量不足，请用菩提子兑换", lastToast());
		assertTrue(donate.isShowing());
		// The popup stays open after the refusal. settle() lets any stray request land before the
		// test checks that nothing was given.
		settle();
		assertTrue(server.store().givings(ME).isEmpty());
	}

	@Test
	public void aLotusGivenAfterLoginCanBeDonatedOnceThePopupShowsIt() throws Exception {
		server.store().user(ME).addProperty("lotusCount", "0");
		Activity main = main();
		// The lotus count is raised to 1 only after main() has started, so the popup must fetch a
		// fresh count instead of reusing one read at start-up. The change is made while holding
		// the store's monitor.
		synchronized (server.store()) {
			server.store().user(ME).addProperty("lotusCount", "1");
		}
		view(main, R.id.rl_jy).performClick();
		ListView discovery = rows(main, R.id.discoveryLv, 7);
		attachedRow(discovery, indexOf(discovery, "心静则国土静。")).findViewById(R.id.donateLayout).performClick();
		final View donate = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The test taps the lotus only once the popup shows 1, then waits for exactly one
				// giving to be stored.
				return ((TextView) donate.findViewById(R.id.lotusNumTv)).getText().toString().equals("1");
			}
		});
		donate.findViewById(R.id.lotusLayout).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.store().givings(ME).size() == 1;
			}
		});
	}

	@Test
	public void sharingABlogThroughTheShareDialogIsRecordedAndCounted() throws Exception {
		Activity main = main();
		view(main, R.id.rl_jy).performClick();
		final ListView discovery = rows(main, R.id.discoveryLv, 7);
		final int at = indexOf(discovery, "心静则国土静。");
		row(discovery, at).findViewById(R.id.shareLayout).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		share.findViewById(R.id.xlwb).performClick();
		// recordedShare() must return exactly this text, which includes the blog id 50001.
		assertEquals("1 50001 3", recordedShare());
		// the app's share broadcast counts the share on the row
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Each poll calls row() again because getView with no view to recycle builds a
				// fresh row from the adapter's current data; a row built earlier would never
				// change.
				return "1".equals(((TextView) row(discovery, at).findViewById(R.id.shareNumTv)).getText().toString());
			}
		});
		// The share count must also be stored on the blog on the server.
		assertEquals(1, server.store().blog("50001").get("shareNum").getAsInt());
	}

	@Test
	public void sharingToWeChatWithoutWeChatInstalledRecordsNothing() throws Exception {
		Activity main = main();
		view(main, R.id.rl_jy).performClick();
		ListView discovery = rows(main, R.id.discoveryLv, 7);
		row(discovery, indexOf(discovery, "心静则国土静。")).findViewById(R.id.shareLayout).performClick();
		// The WeChat friend target refuses with a toast because WeChat is not installed, and
		// settle() lets any request finish before the test checks that no share was stored.
		ShadowDialog.getLatestDialog().findViewById(R.id.wxhy).performClick();
		assertEquals("您还没有安装微信!", lastToast());
		settle();
		assertTrue(server.store().shares().isEmpty());
	}

	// ---------------------------------------------------------------- global search

	@Test
	public void searchFindsActivitiesAndPersonsAndAnEmptyKeywordShowsTheRecommendations() throws Exception {
		Activity main = main();
		// The search button opens GlobleSearchActivity; page 0 holds activity search and page 1
		// holds person search.
		Activity search = open(main, R.id.searchIb);
		assertTrue(search instanceof GlobleSearchActivity);
		View atyPage = page(search, 0);
		final ListView recommended = (ListView) atyPage.findViewById(R.id.recAtyLv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Before any keyword is typed, the activity page loads three recommended
				// activities.
				return recommended.getAdapter().getCount() == 3;
			}
		});
		((EditText) atyPage.findViewById(R.id.searchEt)).setText("禅");
		final ListView atyResults = (ListView) atyPage.findViewById(R.id.searchedLv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Typing the keyword 禅 alone triggers the search; no search button is pressed.
				return atyResults.getAdapter().getCount() == 2;
			}
		});
		assertTrue(texts(atyResults.getAdapter().getView(0, null, atyResults)).contains("七日禅修营"));
		assertTrue(texts(atyResults.getAdapter().getView(1, null, atyResults)).contains("周末一日禅"));
		atyResults.performItemClick(atyResults.getAdapter().getView(0, null, atyResults), 0, 0);
		// The first result, 七日禅修营, carries activity id 30002 into the detail screen.
		assertEquals("30002", shadowOf(search).getNextStartedActivity().getStringExtra("activityId"));

		// an empty keyword brings back the recommendations and clears the results
		((EditText) atyPage.findViewById(R.id.searchEt)).setText("");
		assertEquals(View.VISIBLE, recommended.getVisibility());
		assertEquals(View.GONE, atyPage.findViewById(R.id.refreshLayout).getVisibility());
		// Clearing the keyword hides the result area and empties its adapter, not just its
		// visibility.
		assertEquals(0, atyResults.getAdapter().getCount());

		// the persons page first shows the chosen blogs, then the masters and temples a keyword finds
		view(search, R.id.personTv).performClick();
		// The persons tab must be selected before its page is read, although page() finds it by
		// fragment class and not by what is visible.
		View personPage = page(search, 1);
		final ListView chosen = (ListView) personPage.findViewById(R.id.recPersonLv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The chosen blogs may number more than five, so the wait uses at least five
				// rather than an exact count.
				return chosen.getAdapter().getCount() >= 5;
			}
		});
		((EditText) personPage.findViewById(R.id.searchEt)).setText("寺");
		final ListView persons = (ListView) personPage.findViewById(R.id.searchedLv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return persons.getAdapter().getCount() == 2;
			}
		});
		assertTrue(texts(persons.getAdapter().getView(0, null, persons)).contains("灵隐寺"));
		assertTrue(texts(persons.getAdapter().getView(1, null, persons)).contains("寒山寺"));
		persons.performItemClick(persons.getAdapter().getView(0, null, persons), 0, 0);
		Activity temple = next(search);
		assertTrue(temple instanceof MinHome2Activity);
		// A temple found by search opens MinHome2Activity, with a MasterInfo extra whose userId is
		// 20011.
		assertEquals(20011, ((MasterInfo) temple.getIntent().getSerializableExtra("masterInfo")).getUserId());
	}

	@Test
	public void aKeywordThatFindsNothingShowsTheEmptyView() throws Exception {
		Activity search = open(main(), R.id.searchIb);
		View atyPage = page(search, 0);
		((EditText) atyPage.findViewById(R.id.searchEt)).setText("不存在的活动");
		final View empty = atyPage.findViewById(R.id.emptyLayout);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return empty.getVisibility() == View.VISIBLE;
			}
		});
		// An unmatched keyword shows the empty layout and leaves the result adapter with no rows.
		assertEquals(0, ((ListView) atyPage.findViewById(R.id.searchedLv)).getAdapter().getCount());
	}

	// ---------------------------------------------------------------- scan and personal QR code

	@Test
	public void thePersonalQrCodeScannedWithTheScanButtonOpensTheUsersPage() throws Exception {
		Activity main = main();
		Activity center = open(main, R.id.personalCenterIb);
		view(center, R.id.qrcodeIb).performClick();
		Dialog qr = ShadowDialog.getLatestDialog();
		assertTrue(texts(qr.getWindow().getDecorView()).contains("个人二维码"));
		// The QR code is read from the bitmap of the dialog's image view, so the test checks the
		// pixels that are drawn, not just the data behind them.
		Bitmap image = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.codeIv)).getDrawable()).getBitmap();
		String text = decode(image);
		// The decoded text is encrypted, and DESUtils.decryptStr must turn it into JSON naming ME
		// as objId.
		assertEquals("{\"type\":2,\"objId\":\"" + ME + "\"}", DESUtils.decryptStr(text));

		// the scan button opens the scanner; its camera reads the code
		view(main, R.id.saoIb).performClick();
		Intent scan = shadowOf(main).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// The scanner is built from the intent the scan button started, with the decoded text
		// added under scan_text. With that text it must open ME's own page, MinHome1Activity, and
		// finish itself.
		Activity scanner = Robolectric.buildActivity(CaptureActivity.class, scan.putExtra("scan_text", text)).setup().get();
		Activity page = next(scanner);
		assertTrue(page instanceof MinHome1Activity);
		assertEquals(ME, ((MasterInfo) page.getIntent().getSerializableExtra("masterInfo")).getUserId());
		assertTrue(scanner.isFinishing());
	}

	@Test
	public void aGuestIsAskedToLogInAndOnceLoggedInThroughThePromptLikesAndStartsAsTheAccount() throws Exception {
		// GuideActivity leads to the login screen, where the guest button enters the main screen
		// without an account.
		Activity login = next(Robolectric.buildActivity(com.op.one.activity.GuideActivity.class).setup().get());
		view(login, R.id.loginByGuest).performClick();
		Activity main = next(login);
		view(main, R.id.saoIb).performClick();
		// A guest's scan tap starts nothing.
		assertNull(shadowOf(main).getNextStartedActivity());
		view(main, R.id.rl_jy).performClick();
		ListView discovery = rows(main, R.id.discoveryLv, 7);
		View blog = row(discovery, indexOf(discovery, "心静则国土静。"));
		blog.findViewById(R.id.zanLayout).performClick();
		final Dialog prompt = ShadowDialog.getLatestDialog();
		// A guest's like opens the login prompt and leaves the count at 0.
		assertEquals("0", ((TextView) blog.findViewById(R.id.zanNumTv)).getText().toString());
		((EditText) prompt.findViewById(R.id.usernameEt)).setText(PHONE);
		((EditText) prompt.findViewById(R.id.passwordEt)).setText(PASSWORD);
		prompt.findViewById(R.id.loginBtn).performClick();
		waitFor(() -> !prompt.isShowing());
		blog.findViewById(R.id.zanLayout).performClick();
		// After logging in through the prompt, a second like shows no new dialog, since the latest
		// dialog is still the prompt. The like is then stored.
		assertSame(prompt, ShadowDialog.getLatestDialog());
		waitForStored("50001", "zanNum", 1);
		// A fresh GuideActivity must go straight to MainActivity, and SPUtil must hold ME, so the
		// prompt's login is kept like a normal one.
		assertTrue(next(Robolectric.buildActivity(com.op.one.activity.GuideActivity.class).setup().get()) instanceof MainActivity);
		assertEquals(ME, SPUtil.instance().getUserInfo().getUserId());
	}

	// ---------------------------------------------------------------- personal center

	@Test
	public void personalCenterTilesOpenTheirScreens() throws Exception {
		Activity center = open(main(), R.id.personalCenterIb);
		assertTrue(texts(center).contains("善缘居士"));
		GridView tiles = view(center, R.id.functionGv);
		// A LinkedHashMap keeps the insertion order, so the tiles are tapped in a fixed order from
		// run to run.
		Map<String, Class<?>> opens = new LinkedHashMap<String, Class<?>>();
		opens.put("关注", FollowerActivity.class);
		opens.put("收藏", CollectActivity.class);
		opens.put("活动", AtyListWithMeActivity.class);
		opens.put("禅记", MeditationJourneyWithMeActivity.class);
		opens.put("签到", SignWithMeActivity.class);
		opens.put("菩提子", PointActivity.class);
		opens.put("修行", MonasticActivity.class);
		opens.put("宝盒", BoxActivity.class);
		opens.put("微主页", MinHome1Activity.class);
		assertEquals(9, tiles.getAdapter().getCount());
		for (Map.Entry<String, Class<?>> tile : opens.entrySet()) {
			int at = -1;
			for (int i = 0; i < tiles.getAdapter().getCount(); i++) {
				// A tile is matched when the adapter's getItem returns its label string. If two
				// tiles share a label, the last one wins.
				if (tile.getKey().equals(tiles.getAdapter().getItem(i))) at = i;
			}
			tiles.performItemClick(tiles.getAdapter().getView(at, null, tiles), at, at);
			// getNextStartedActivity removes the intent it returns, so the Callable keeps the
			// intent it pulled in this one-element array for the check after the wait.
			final Intent[] opened = new Intent[1];
			final Activity from = center;
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					opened[0] = shadowOf(from).getNextStartedActivity();
					return opened[0] != null;
				}
			});
			// The tile's label is the assertion message, so a failure names the tile that opened
			// the wrong screen.
			assertEquals(tile.getKey(), tile.getValue().getName(), opened[0].getComponent().getClassName());
		}
	}

	@Test
	public void theHeadPictureIsCroppedAndUploadedAndTheNameAndDescriptionChange() throws Exception {
		Activity center = open(main(), R.id.personalCenterIb);
		final UserDetailActivity detail = (UserDetailActivity) open(center, R.id.userDetailLayout);
		settle(); // its own refresh of the user

		// camera -> crop -> upload
		view(detail, R.id.headLayout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_take_photo).performClick();
		// The camera is started for a result with an EXTRA_OUTPUT Uri. The test writes an 800x600
		// JPEG to that path, as a camera app would.
		Intent camera = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File photo = new File(((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Bitmap shot = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		shot.eraseColor(0xff336699);
		FileOutputStream out = new FileOutputStream(photo);
		shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The camera result comes back with null data, so the detail screen must read the photo
		// from the file it named itself.
		shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, null);
		Intent toCrop = shadowOf(detail).getNextStartedActivityForResult().intent;
		// The crop screen is built from the exact intent the detail screen started, so it works on
		// that photo.
		final CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, toCrop).setup().get();
		view(crop, R.id.btn_save).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return crop.isFinishing();
			}
		});
		Intent cropped = shadowOf(crop).getResultIntent();
		// The saved crop must decode from the path in corpPhotoUrl to an image 500 pixels wide,
		// whatever the 800-pixel source was.
		assertEquals(500, BitmapFactory.decodeFile(cropped.getStringExtra("corpPhotoUrl")).getWidth());
		shadowOf(detail).receiveResult(toCrop, Activity.RESULT_OK, cropped);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "头像修改成功".equals(lastToast());
			}
		});
		// Once the head picture upload succeeds, the stored headPic must point under /files/ on
		// the server.
		assertTrue(server.store().user(ME).get("headPic").getAsString().contains("/files/"));

		// nickname and description
		view(detail, R.id.nickNameLayout).performClick();
		edit("莲心");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "昵称修改成功".equals(lastToast());
			}
		});
		assertEquals("莲心", server.store().user(ME).get("nickName").getAsString());
		// The new nickname must be stored and also shown on the detail screen without reopening
		// it.
		assertEquals("莲心", ((TextView) view(detail, R.id.nickNameTv)).getText().toString());
		view(detail, R.id.descLayout).performClick();
		edit("日日是好日");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "签名修改成功".equals(lastToast());
			}
		});
		assertEquals("日日是好日", server.store().user(ME).get("description").getAsString());

		// the personal center opened again shows the new name
		Activity again = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		// A new personal center instance shows 莲心, so the changed name persists beyond the detail
		// screen.
		assertTrue(texts(again).contains("莲心"));
	}

	@Test
	public void aNicknameOfSpacesIsRefusedBeforeAnythingIsSent() throws Exception {
		Activity center = open(main(), R.id.personalCenterIb);
		Activity detail = open(center, R.id.userDetailLayout);
		view(detail, R.id.nickNameLayout).performClick();
		edit("   ");
		// A nickname of only spaces counts as empty. The toast appears at once, and after settle()
		// the stored nickname is still the seeded 善缘居士.
		assertEquals("昵称不能为空", lastToast());
		settle();
		assertEquals("善缘居士", server.store().user(ME).get("nickName").getAsString());
	}

	// ---------------------------------------------------------------- helpers

	/** Types into the latest edit dialog and confirms. */
	private static void edit(String text) {
		// Uses the latest dialog, so it must be called right after the click that opened the edit
		// dialog, before any other dialog appears.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.content)).setText(text);
		d.findViewById(R.id.confirm).performClick();
	}

	private void waitForStored(final String blogId, final String key, final int value) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Polls the stored blog until the named field reads the given number; the app's
				// request reaches the server later than the click.
				return server.store().blog(blogId).get(key).getAsInt() == value;
			}
		});
	}

	/** A column card keeps its column and item when the system recreates its screen, as on a rotation. */
	@Test
	public void aColumnCardShowsItsItemAgainWhenItsScreenIsRecreated() throws Exception {
		DiscoveryColumn column = new DiscoveryColumn(new JSONObject("{\"id\":\"60001\",\"name\":\"禅修课\",\"type\":\"2\"}"));
		DiscoveryColumnItem item = new DiscoveryColumnItem(new JSONObject("{\"name\":\"坐禅入门\",\"description\":\"调身、调息、调心\"}"));
		// Both card kinds are built with their column and item passed to the constructor. The
		// fragment manager re-creates fragments through their no-argument constructor, so these
		// values come back only if the fragment keeps them some other way.
		for (Fragment card : new Fragment[] {new HomeColumnLeftFragment(column, item), new HomeColumnRightFragment(column, item)}) {
			ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
			screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, card).commit();
			screen.recreate();
			// Idling the main looper runs any pending fragment work before the fragment is looked
			// up again.
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Fragment again = screen.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
			assertTrue(texts(again.getView()).contains("坐禅入门"));
			again.getView().findViewById(R.id.moreLayout).performClick();
			// Tapping more on the recreated card must still start a screen with the column's id,
			// 60001.
			assertEquals("60001", shadowOf(screen.get()).getNextStartedActivity().getStringExtra("columnId"));
		}
	}

	/** The list of the screen once it holds at least n rows. */
	private static ListView rows(Activity a, int id, final int n) throws Exception {
		final ListView lv = view(a, id);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter can still be null before the screen has loaded its list, so the wait
				// checks that first.
				return lv.getAdapter() != null && lv.getAdapter().getCount() >= n;
			}
		});
		return lv;
	}

	private static View row(ListView lv, int i) {
		// Builds a fresh row from the adapter without attaching it to the list, so clicks on it
		// work only for handlers that do not need a window.
		return lv.getAdapter().getView(i, null, lv);
	}

	/** The row as the list shows it (attached to the window), laid out tall enough to hold every row. */
	private static View attachedRow(ListView lv, int i) {
		// Measuring at 480 by 20000 pixels exactly makes the list lay out every row as a child.
		// The wanted row is child i minus the first visible position; for example, row 3 with the
		// first visible at 0 is child 3.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 20000);
		return lv.getChildAt(i - lv.getFirstVisiblePosition());
	}

	private static int indexOf(ListView lv, String text) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Returns the first row whose texts contain the given text, and fails with that text
			// in the message when no row does.
			if (texts(row(lv, i)).contains(text)) return i;
		}
		throw new AssertionError("no row with " + text);
	}

	/** The view of the search screen's page (0 activities, 1 persons). */
	private static View page(Activity search, int index) {
		// getFragments can hold null entries, so those are skipped. A page is matched by its
		// fragment's simple class name, not by its position in the list.
		List<Fragment> fragments = ((FragmentActivity) search).getSupportFragmentManager().getFragments();
		for (Fragment f : fragments) {
			if (f != null && f.getClass().getSimpleName().equals(index == 0 ? "GlobleSearchAtyFragment" : "GlobleSearchPersonFragment")) {
				return f.getView();
			}
		}
		throw new AssertionError("no page " + index);
	}

	private static String decode(Bitmap b) throws Exception {
		// getPixels fills one ARGB int per pixel, row by row, so the array holds width times
		// height entries.
		int[] pixels = new int[b.getWidth() * b.getHeight()];
		b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		// HybridBinarizer turns the luminance into black and white for QRCodeReader, which throws
		// when it finds no code, failing the test.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
	}
}
