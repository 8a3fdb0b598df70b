/*
 * Drives the app's activity screens end to end under Robolectric against a local test server whose
 * Store the tests seed and inspect. It covers category lists and their pop-up, the detail screen's
 * enrol, collect, share, sign-in and moments tab, the user's own and collected lists, a managed
 * activity's roster and trends, and the picture and voice posts. Each test starts from main() or a
 * login and walks the screens by tapping views and taking the next started intent. It waits on
 * conditions for answers from the server, and it runs PushService itself whenever a send screen
 * hands a post to it.
 */
package com.op.one;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.op.one.activity.AtyCategoryActivity;
import com.op.one.activity.AtyDetailActivity;
import com.op.one.activity.AtyListActivity;
import com.op.one.activity.AtyListWithMeActivity;
import com.op.one.activity.AtyManagerActivity;
import com.op.one.activity.EnrollRosterActivity;
import com.op.one.activity.GuideActivity;
import com.op.one.activity.ImgTextSendActivity;
import com.op.one.activity.MyAtyListActivity;
import com.op.one.activity.PicSendActivity;
import com.op.one.activity.ReprintActivity;
import com.op.one.activity.StoreActivity;
import com.op.one.activity.VoiceSendActivity;
import com.op.one.activity.WebActivity;
import com.op.one.activity.WonderfulActivity;
import com.op.one.activity.WonderfulSendActivity;
import com.op.one.fragment.JCSJFragment;
import com.op.one.service.PushService;
import com.op.one.utils.Util;
import com.op.one.view.picsel.MultiImageSelectorActivity;
import com.zbar.lib.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.server.Json;
import stub.server.Store;

/** Activities: list by category, detail (enrol, collect, share, sign in, moments), mine, managed, roster, trends and posts. */
public class ActivityTest extends StandInCase {

	// ---------------------------------------------------------------- list by category

	@Test
	public void categoryListPagesInAndThePopupNarrowsIt() throws Exception {
		// The two titles below are checked by position, so the order in which the server lists
		// this category's activities matters.
		AtyListActivity list = (AtyListActivity) categoryList(main(), "禅修");
		ListView lv = view(list, R.id.atyLv);
		waitFor(() -> lv.getAdapter().getCount() == 2);
		assertTrue(texts(row(lv, 0)).contains("七日禅修营"));
		assertTrue(texts(row(lv, 1)).contains("周末一日禅"));

		// A one-cell array lets the lambda hand the pop-up out, since a lambda can only capture
		// effectively final locals.
		PopupWindow[] shown = new PopupWindow[1];
		waitFor(() -> { // the title opens the pop-up once the categories have come
			view(list, R.id.atyCategoryLayout).performClick();
			return (shown[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null;
		});
		PopupWindow popup = shown[0];
		assertTrue(popup.isShowing());
		// The grid lives in the pop-up's own content view, not in the activity, so it is looked up
		// there.
		GridView grid = (GridView) popup.getContentView().findViewById(R.id.cateoryGv);
		assertEquals(5, grid.getAdapter().getCount()); // 全部, 热门 and the stand-in's three
		// getView with a null convertView builds a new cell for position 4, the fifth and last of
		// the five counted above.
		View cell = grid.getAdapter().getView(4, null, grid);
		assertEquals("公益", ((TextView) cell.findViewById(R.id.categoryRb)).getText().toString());
		cell.findViewById(R.id.categoryRb).performClick();
		// Picking a category reloads the list, so the condition holds only once the earlier two
		// rows have been replaced by the single matching one.
		waitFor(() -> lv.getAdapter().getCount() == 1 && texts(row(lv, 0)).contains("助学义卖"));
		assertEquals("公益", ((TextView) view(list, R.id.titleTv)).getText().toString());
		// The pick also closes the pop-up and puts the category's name in the screen's title.
		assertFalse(popup.isShowing());
	}

	/** The category grid screen: nothing in the program opens it, so it is started as its callers would start it. */
	@Test
	public void categoryScreenReturnsThePickedCategory() throws Exception {
		Activity main = main();
		// Built directly from an intent with an empty categoryId extra; setup() takes the screen
		// through create, start, postCreate, resume and visible.
		Activity screen = Robolectric.buildActivity(AtyCategoryActivity.class,
				new Intent(main, AtyCategoryActivity.class).putExtra("categoryId", "")).setup().get();
		GridView grid = view(screen, R.id.cateoryGv);
		waitFor(() -> grid.getAdapter().getCount() == 5);
		View cell = grid.getAdapter().getView(3, null, grid);
		assertEquals("禅修", ((TextView) cell.findViewById(R.id.categoryRb)).getText().toString());
		// Tapping the fourth cell's radio button finishes the screen at once, with RESULT_OK and
		// the picked id under the same categoryId key.
		cell.findViewById(R.id.categoryRb).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("2", shadowOf(screen).getResultIntent().getStringExtra("categoryId"));
	}

	// ---------------------------------------------------------------- detail

	@Test
	public void enrolThroughTheFormThenCancelWithAReason() throws Exception {
		AtyDetailActivity detail = detail(main(), "禅修", "周末一日禅");
		TextView confirm = view(detail, R.id.confirmBtn);
		assertEquals("去报名", confirm.getText().toString());

		confirm.performClick();
		// The start is recorded both in the for-result queue and in the plain started queue;
		// draining the plain one too keeps a later getNextStartedActivity from returning this
		// form.
		Intent form = shadowOf(detail).getNextStartedActivityForResult().intent;
		shadowOf(detail).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), form.getComponent().getClassName());
		String url = form.getStringExtra("mUrl");
		assertTrue(url, url.contains("aty_enroll.html?activityId=30003&userId=10001"));
		// what the form page posts when the user fills it in and submits
		postForm("/activity/enroll", "activityId", "30003", "userId", "10001", "name", "王善缘", "mobile", "13800000000");
		// The form comes back cancelled and without data, yet the button must still turn to 已报名,
		// so the new state can only come from the record posted above.
		shadowOf(detail).receiveResult(form, Activity.RESULT_CANCELED, null);
		waitFor(() -> "已报名".equals(confirm.getText().toString()));
		assertEquals("1", str(store().enrolment("30003", 10001), "status"));

		// A second tap on the same button, now that the user is enrolled, opens the reason dialog
		// instead of the form.
		confirm.performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		assertEquals("请输入取消报名原因", ((TextView) edit.findViewById(R.id.title)).getText().toString());
		edit.findViewById(R.id.confirm).performClick(); // no reason yet
		assertEquals("不能为空", lastToast());
		((EditText) edit.findViewById(R.id.content)).setText("临时有事");
		edit.findViewById(R.id.confirm).performClick();
		// Once the reason is sent, the button goes back to 去报名, and the stored enrolment keeps the
		// reason along with a changed status.
		waitFor(() -> "去报名".equals(confirm.getText().toString()));
		JsonObject e = store().enrolment("30003", 10001);
		assertEquals("3", str(e, "status"));
		assertEquals("临时有事", str(e, "reason"));
	}

	@Test
	public void activityNeedingARealNameAsksForVerificationFirst() throws Exception {
		AtyDetailActivity detail = detail(main(), "禅修", "七日禅修营");
		view(detail, R.id.confirmBtn).performClick();
		Dialog hint = ShadowDialog.getLatestDialog();
		assertEquals("本活动需要实名验证", ((TextView) hint.findViewById(R.id.title)).getText().toString());
		// The tap must stop at the dialog: no screen is started and no enrolment for 30002 is
		// stored.
		assertNull(shadowOf(detail).getNextStartedActivity());
		assertNull(store().enrolment("30002", 10001));
	}

	@Test
	public void collectAndUncollect() throws Exception {
		AtyDetailActivity detail = detail(main(), "公益", "助学义卖");
		View collect = view(detail, R.id.collectLayout);
		assertFalse(collect.isSelected());
		collect.performClick();
		// Collecting needs no confirmation; the selected state is awaited before the store is
		// checked.
		waitFor(() -> collect.isSelected());
		assertTrue(store().atyCollected(10001).contains("30004"));

		// Uncollecting, unlike collecting, asks first, and the dialog's confirm button sends the
		// removal.
		collect.performClick();
		Dialog hint = ShadowDialog.getLatestDialog();
		assertEquals("确认取消收藏", ((TextView) hint.findViewById(R.id.title)).getText().toString());
		hint.findViewById(R.id.confirm).performClick();
		waitFor(() -> !collect.isSelected());
		assertFalse(store().atyCollected(10001).contains("30004"));
	}

	@Test
	public void aShareToQqIsRecordedAndTheShareOffersTheReprint() throws Exception {
		AtyDetailActivity detail = detail(main(), "法会", "新春祈福法会");
		// The share target's package is installed before the share dialog opens, and its qqhy
		// entry is then tapped.
		install("com.tencent.mobileqq");
		view(detail, R.id.shareLayout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.qqhy).performClick();
		assertEquals("2 30001 2", recordedShare());
		// A second share dialog is opened to reach its reprint entry, which must be visible and
		// must start ReprintActivity with the activity's name, blog type and id as extras.
		view(detail, R.id.shareLayout).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share.isShowing());
		View reprint = share.findViewById(R.id.znfx);
		assertEquals(View.VISIBLE, reprint.getVisibility());
		reprint.performClick();
		Intent i = shadowOf(detail).getNextStartedActivity();
		assertEquals(ReprintActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("新春祈福法会", i.getStringExtra("reprintText"));
		assertEquals("3", i.getStringExtra("blogType"));
		assertEquals("30001", i.getStringExtra("referId"));
	}

	@Test
	public void scanningTheSignInCodeSignsInAndThenCancellingIsRefused() throws Exception {
		// The enrolment is seeded before main(), so the detail opened later already sees the user
		// as enrolled.
		store().enrol("30003", 10001, "善缘居士", PHONE, "1");
		Activity main = main();
		view(main, R.id.saoIb).performClick();
		// The scan button's intent is handed to CaptureActivity with the scanned text added, so no
		// camera is involved.
		Intent scan = shadowOf(main).getNextStartedActivity();
		// the camera reads the activity's sign-in code: the address of its sign-in page
		scan.putExtra(CaptureActivity.EXTRA_SCAN_TEXT, store().atyPage("aty_signin", "30003"));
		Activity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		// Scanning the sign-in page's address leads CaptureActivity to open a WebActivity.
		Activity page = next(capture);
		assertTrue(page instanceof WebActivity);
		// what the page does in the web view: the user id from the app's script interface, posted to /activity/signIn
		String userId = ((WebActivity) page).new WebActivityJavaScriptInterface().getUserId();
		postForm("/activity/signIn", "activityId", "30003", "userId", userId);
		assertEquals(1, num(store().enrolment("30003", 10001), "signIn"));

		AtyDetailActivity detail = detail(main, "禅修", "周末一日禅");
		// Once the user has signed in, cancelling from the detail screen is refused with a toast,
		// and the stored status stays at its seeded value.
		view(detail, R.id.confirmBtn).performClick();
		assertEquals("已签到不可取消", lastToast());
		assertEquals("1", str(store().enrolment("30003", 10001), "status"));
	}

	@Test
	public void momentsTabPostsAPictureTextAndDeletesIt() throws Exception {
		store().enrol("30003", 10001, "善缘居士", PHONE, "1");
		Activity main = main();
		AtyDetailActivity detail = detail(main, "禅修", "周末一日禅");
		// One row on an enrolled user's moments tab means only the add row, with no moments yet.
		ListView moments = moments(detail, 1);
		// Opening the tab swaps the detail's web view for the moments layout.
		assertEquals(View.VISIBLE, view(detail, R.id.jcsjLayout).getVisibility());
		assertEquals(View.GONE, view(detail, R.id.webview).getVisibility());
		row(moments, 0).findViewById(R.id.add).performClick(); // the participant's "add" row
		ImgTextSendActivity send = (ImgTextSendActivity) next(detail);

		// Sending with no text is refused before anything is started.
		view(send, R.id.tab_head_send).performClick();
		assertEquals("请输入精彩瞬间", lastToast());
		((EditText) view(send, R.id.content)).setText("止语一日，心得清凉");
		pickPicture(send, R.id.noScrollgridview);
		view(send, R.id.tab_head_send).performClick();
		// The send is handed to a started PushService, and running that service is what makes the
		// upload happen.
		runPushService();
		waitFor(() -> store().trendsOf("30003").size() == 1);
		JsonObject trend = store().trendsOf("30003").get(0);
		assertEquals("止语一日，心得清凉", str(trend, "text"));
		assertEquals(1, trend.getAsJsonArray("imageList").size());

		// A new detail screen is opened so that its moments are fetched again; it now has two
		// rows, the add row and the new moment at position 1.
		AtyDetailActivity again = detail(main, "禅修", "周末一日禅");
		ListView list = moments(again, 2);
		View posted = row(list, 1);
		assertTrue(texts(posted).contains("止语一日，心得清凉"));
		posted.findViewById(R.id.delete).performClick();
		Dialog hint = ShadowDialog.getLatestDialog();
		assertEquals("确认删除该条精彩瞬间", ((TextView) hint.findViewById(R.id.title)).getText().toString());
		hint.findViewById(R.id.confirm).performClick();
		// The deletion is confirmed in a dialog, after which the list falls back to the add row
		// alone.
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertTrue(store().trendsOf("30003").isEmpty());
	}

	@Test
	public void cancellingWithTheMomentsTabOpenTakesAwayItsAddRow() throws Exception {
		store().enrol("30003", 10001, "善缘居士", PHONE, "1");
		AtyDetailActivity detail = detail(main(), "禅修", "周末一日禅");
		ListView moments = moments(detail, 1);
		assertEquals(View.VISIBLE, row(moments, 0).findViewById(R.id.add).getVisibility());
		// With the user enrolled, the confirm button opens the cancel dialog, and a reason is
		// typed so that the cancel is sent.
		view(detail, R.id.confirmBtn).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.content)).setText("行程冲突");
		edit.findViewById(R.id.confirm).performClick();
		// the moments page fetches the detail again and hands it to the screen (updateViews)
		waitFor(() -> moments.getAdapter().getCount() == 0);
		assertEquals("去报名", ((TextView) view(detail, R.id.confirmBtn)).getText().toString());
		// Once the user is no longer enrolled, the tab's empty view shows in place of the add row.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_none).getVisibility());
	}

	@Test
	public void momentRefusedByTheServerReopensTheSendScreenWithItsText() throws Exception {
		store().enrol("30003", 10001, "善缘居士", PHONE, "1");
		AtyDetailActivity detail = detail(main(), "禅修", "周末一日禅");
		ListView moments = moments(detail, 1);
		row(moments, 0).findViewById(R.id.add).performClick();
		ImgTextSendActivity send = (ImgTextSendActivity) next(detail);
		((EditText) view(send, R.id.content)).setText("补记一段");
		// The enrolment is cancelled in the store after the send screen has opened, so the post
		// that PushService sends is refused.
		store().enrolment("30003", 10001).addProperty("status", "3"); // cancelled meanwhile
		view(send, R.id.tab_head_send).performClick();
		PushService service = runPushService();
		// It is the service, not the screen, that starts WonderfulSendActivity again, carrying the
		// typed text and the activity id.
		Intent reopen = waitForStarted(service);
		assertEquals(WonderfulSendActivity.class.getName(), reopen.getComponent().getClassName());
		assertEquals("补记一段", reopen.getStringExtra("content"));
		assertEquals("30003", reopen.getStringExtra("activityId"));
		assertTrue(store().trendsOf("30003").isEmpty());
	}

	@Test
	public void momentsTabLoadsAgainAfterTheScreenIsRecreated() throws Exception {
		store().enrol("30003", 10001, "善缘居士", PHONE, "1");
		ActivityController<AtyDetailActivity> screen = detailScreen(main(), "禅修", "周末一日禅");
		moments(screen.get(), 1);
		screen.recreate(); // the phone is turned
		AtyDetailActivity again = screen.get(); // the moments tab comes back and loads its list as the first time
		ListView[] lv = new ListView[1];
		// Views are looked up afresh because recreate() builds a new activity with new views, and
		// the earlier ListView belongs to the destroyed one.
		waitFor(() -> (lv[0] = (ListView) again.findViewById(R.id.listview)) != null && lv[0].getAdapter().getCount() == 1);
		assertEquals(View.VISIBLE, row(lv[0], 0).findViewById(R.id.add).getVisibility());
		view(again, R.id.jcsjTabTv).performClick(); // the tab shows the restored list, not a second one over it
		settle();
		// Exactly one JCSJFragment may be registered with the fragment manager after the
		// recreation and the tab tap.
		assertEquals(1, again.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof JCSJFragment).count());
	}

	@Test
	public void leavingBeforeTheMomentsTabHasLoadedIsQuiet() throws Exception {
		ActivityController<AtyDetailActivity> screen = detailScreen(main(), "禅修", "周末一日禅");
		AtyDetailActivity detail = screen.get();
		synchronized (store()) { // the stand-in waits: the user leaves before the moments come
			view(detail, R.id.jcsjTabTv).performClick();
			waitFor(() -> detail.findViewById(R.id.listview) != null);
			view(detail, R.id.backIb).performClick();
			assertTrue(detail.isFinishing());
			// The screen is paused, stopped and destroyed while the store's lock is still held, so
			// the moments request is answered only after the activity is gone.
			screen.pause().stop().destroy();
		}
		// Pending work runs once the lock is released; the test passes as long as nothing throws
		// here.
		settle();
	}

	// ---------------------------------------------------------------- mine, collected, managed, roster

	@Test
	public void mineListsEnrolledActivitiesAndTheScreenAndKeywordNarrowThem() throws Exception {
		// These are two enrolments with different seeded statuses, and both count among the user's
		// activities below.
		store().enrol("30003", 10001, "善缘居士", PHONE, "1");
		store().enrol("30001", 10001, "善缘居士", PHONE, "0");
		Activity center = open(main(), R.id.personalCenterIb);
		AtyListWithMeActivity mine = (AtyListWithMeActivity) tile(center, "活动");
		ListView lv = view(mine, R.id.atyLv);
		waitFor(() -> lv.getAdapter().getCount() == 2);
		view(mine, R.id.screenTv).performClick();
		// Both filter rows are tapped on this one pop-up content view, taken from the latest
		// pop-up window.
		View screen = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		screen.findViewById(R.id.atyManagerLayout).performClick(); // managed by me: none
		waitFor(() -> lv.getAdapter().getCount() == 0);
		screen.findViewById(R.id.atyEnrollLayout).performClick(); // enrolled
		waitFor(() -> lv.getAdapter().getCount() == 2);
		((EditText) view(mine, R.id.searchEt)).setText("禅");
		// Typing into the search box narrows the list on its own, with no separate search tap.
		waitFor(() -> lv.getAdapter().getCount() == 1);
		assertTrue(texts(row(lv, 0)).contains("周末一日禅"));
		click(lv, 0);
		Activity detail = next(mine);
		assertTrue(detail instanceof AtyDetailActivity);
		// The row passes the activity's id to AtyDetailActivity as the activityId extra.
		assertEquals("30003", detail.getIntent().getStringExtra("activityId"));
	}

	/** "我的结缘" with its status tabs: nothing in the program opens it, so it is started after login. */
	@Test
	public void myEnrolmentTabsSplitByStatus() throws Exception {
		store().enrol("30003", 10001, "善缘居士", PHONE, "1");
		store().enrol("30001", 10001, "善缘居士", PHONE, "0");
		Activity main = main();
		Activity mine = Robolectric.buildActivity(MyAtyListActivity.class, new Intent(main, MyAtyListActivity.class)).setup().get();
		assertTrue(texts(mine).containsAll(List.of("我的结缘", "全部", "待审核", "已报名", "报名失败")));
		ListView[] tabs = new ListView[4];
		ViewPager pager = view(mine, R.id.view_pager);
		// Each try reads each page's ListView again, because a page's view stays null until its
		// fragment has been created.
		waitFor(() -> {
			for (int i = 0; i < 4; i++) {
				// instantiateItem is used only to reach the fragment for position i, whose view
				// may still be null.
				View page = ((Fragment) pager.getAdapter().instantiateItem(pager, i)).getView();
				tabs[i] = page == null ? null : (ListView) page.findViewById(R.id.listview);
				if (tabs[i] == null) return false;
			}
			// The condition expects both rows on the first tab, one row on each of the next two,
			// and the fourth tab's list inside a parent set to GONE.
			return tabs[0].getAdapter().getCount() == 2 && tabs[1].getAdapter().getCount() == 1
					&& tabs[2].getAdapter().getCount() == 1 && ((View) tabs[3].getParent()).getVisibility() == View.GONE;
		});
		assertTrue(texts(row(tabs[1], 0)).contains("新春祈福法会"));
		assertTrue(texts(row(tabs[2], 0)).contains("周末一日禅"));
		assertEquals(0, tabs[3].getAdapter().getCount()); // "报名失败": none, the empty view instead
	}

	/** The collected tab of StoreActivity (the collections screen): started after login. */
	@Test
	public void collectedTabListsTheCollectionAndALongPressRemovesIt() throws Exception {
		Activity main = main();
		AtyDetailActivity detail = detail(main, "法会", "新春祈福法会");
		// The collection is seeded through the app itself before the collections screen is built.
		view(detail, R.id.collectLayout).performClick();
		waitFor(() -> store().atyCollected(10001).contains("30001"));

		Activity stored = Robolectric.buildActivity(StoreActivity.class, new Intent(main, StoreActivity.class)).setup().get();
		ListView lv = (ListView) stored.findViewById(R.id.atyLv);
		waitFor(() -> lv.getAdapter().getCount() == 1);
		List<String> shown = texts(row(lv, 0));
		assertTrue(shown.contains("新春祈福法会"));
		assertTrue(shown.contains("杭州市西湖区灵隐寺"));
		// The second text is the time range, and the regex accepts either of two days at each end,
		// so the check doesn't rest on one exact day.
		assertTrue(shown.toString(), shown.get(1).matches("02月0[12]日 \\d\\d:\\d\\d - 02月0[23]日 \\d\\d:\\d\\d"));

		View first = row(lv, 0);
		// The long press goes straight through the list's listener, with position 0 and id 0.
		lv.getOnItemLongClickListener().onItemLongClick(lv, first, 0, 0);
		Dialog hint = ShadowDialog.getLatestDialog();
		assertEquals("确定取消收藏?", ((TextView) hint.findViewById(R.id.title)).getText().toString());
		hint.findViewById(R.id.confirm).performClick();
		waitFor(() -> lv.getAdapter().getCount() == 0);
		assertTrue(store().atyCollected(10001).isEmpty());
	}

	@Test
	public void collectedRowStaysWhenTheServerRefusesToRemoveIt() throws Exception {
		// This entry is seeded straight into the store, without a collect step in the app.
		store().atyCollected(10001).add("30001");
		ListView lv = collectedTab(main());
		waitFor(() -> lv.getAdapter().getCount() == 1);
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, 0), 0, 0);
		// The entry is removed from the store after the dialog has opened, so the confirmed
		// removal meets an activity that is no longer collected, and the row must stay.
		store().atyCollected(10001).remove("30001"); // meanwhile removed elsewhere
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		waitFor(() -> "未收藏该活动".equals(lastToast()));
		assertEquals(1, lv.getAdapter().getCount());
		assertTrue(texts(row(lv, 0)).contains("新春祈福法会"));
	}

	@Test
	public void collectedTabPullUpBringsTheSecondPageAlsoAfterAFailedPull() throws Exception {
		// With 21 collected there is one full page of 20, leaving one for the second page.
		collectActivities(21);
		ListView lv = collectedTab(main());
		waitFor(() -> lv.getAdapter().getCount() == 20); // one full page
		// The server address property points at port 1 on the loopback only for the first pull,
		// and is put back before the second.
		System.setProperty("op.server", "http://127.0.0.1:1/service"); // no network: the first pull fails
		pullUpAtEnd(lv);
		// Both the failure toast and the pull layout showing 上拉加载更多 again are awaited before the
		// address is restored.
		waitFor(() -> "网络连接失败".equals(lastToast()) && texts((View) lv.getParent()).contains("上拉加载更多"));
		System.setProperty("op.server", server.baseUrl());
		pullUpAtEnd(lv);
		waitFor(() -> lv.getAdapter().getCount() == 21);
		// Row index 20 is the 21st row, and collectActivities added 新春祈福法会 first.
		assertTrue(texts(row(lv, 20)).contains("新春祈福法会")); // the first collected comes last
	}

	@Test
	public void collectedTabStillPagesOnAfterOneIsUncollected() throws Exception {
		// With 22 collected there are 20 on the first page and 2 more.
		collectActivities(22);
		ListView lv = collectedTab(main());
		waitFor(() -> lv.getAdapter().getCount() == 20);
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, 0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		// After one removal 19 rows are shown and the server holds 21, and the pull must still
		// reach 新春祈福法会, the first one collected.
		waitFor(() -> lv.getAdapter().getCount() == 19);
		pullUpAtEnd(lv); // the next page still comes: the oldest collected shows at the foot
		waitFor(() -> texts(row(lv, lv.getAdapter().getCount() - 1)).contains("新春祈福法会"));
	}

	@Test
	public void templeManagesItsActivityCountsItsShareAndTheRosterFilterNarrowsIt() throws Exception {
		// The activity gets two enrolments, the user's and a visitor's, before the other account
		// logs in and manages it.
		store().enrol("30001", 10001, "善缘居士", PHONE, "1");
		store().enrol("30001", 10000, "游客", "13800000009", "0");
		Activity main = next(login("13900000011", PASSWORD));
		AtyListWithMeActivity mine = (AtyListWithMeActivity) tile(open(main, R.id.personalCenterIb), "活动");
		ListView lv = view(mine, R.id.atyLv);
		waitFor(() -> lv.getAdapter().getCount() == 1);
		AtyManagerActivity manager;
		synchronized (store()) { // the stand-in waits: a tap before the details have come does nothing
			click(lv, 0);
			manager = (AtyManagerActivity) next(mine);
			// The share tap lands while the lock is held, before the manager's details have
			// arrived.
			view(manager, R.id.atyShareTv).performClick();
		}
		// By now the lock has been released, and the roster count label is the sign that the
		// details arrived.
		waitFor(() -> "(1)".equals(((TextView) view(manager, R.id.enrollRosterNumTv)).getText().toString()));
		assertTrue(texts(manager).containsAll(List.of("新春祈福法会", "法会", "准备中", "1/200")));
		view(manager, R.id.atyShareTv).performClick();
		// The share dialog's xlwb entry is tapped, and the share recorded for 30001 is then
		// checked.
		ShadowDialog.getLatestDialog().findViewById(R.id.xlwb).performClick();
		assertEquals("2 30001 3", recordedShare());
		// Opening the manager again fetches its details anew, so the share count now reads 1.
		click(lv, 0);
		AtyManagerActivity again = (AtyManagerActivity) next(mine);
		waitFor(() -> "1".equals(((TextView) view(again, R.id.atyShareNumTv)).getText().toString()));

		EnrollRosterActivity roster = (EnrollRosterActivity) open(manager, R.id.enrollRosterLayout);
		ListView rlv = view(roster, R.id.rosterLv);
		waitFor(() -> rlv.getAdapter().getCount() == 2);
		view(roster, R.id.screenTv).performClick();
		View screen = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((android.widget.RadioButton) screen.findViewById(R.id.pendingAuditRb)).setChecked(true);
		// The radio button is checked in code before confirming, and only the visitor's enrolment,
		// seeded with status "0", is left.
		screen.findViewById(R.id.confirmTv).performClick();
		waitFor(() -> rlv.getAdapter().getCount() == 1);
		assertTrue(texts(row(rlv, 0)).contains("游客"));
	}

	// ---------------------------------------------------------------- trends and posts

	@Test
	public void trendPostedFromTheManagerShowsInTheListAndIsDeleted() throws Exception {
		Activity main = next(login("13900000011", PASSWORD));
		AtyListWithMeActivity mine = (AtyListWithMeActivity) tile(open(main, R.id.personalCenterIb), "活动");
		ListView lv = view(mine, R.id.atyLv);
		waitFor(() -> lv.getAdapter().getCount() == 1);
		click(lv, 0);
		AtyManagerActivity manager = (AtyManagerActivity) next(mine);
		// The trends screen is opened from the manager of this account's own activity.
		WonderfulActivity trends = (WonderfulActivity) open(manager, R.id.atyWonderfulTv);
		ListView tl = view(trends, R.id.wonderfulLv);
		waitFor(() -> tl.getAdapter().getCount() == 1); // the publisher's "add" row
		row(tl, 0).findViewById(R.id.addTv).performClick();
		WonderfulSendActivity send = (WonderfulSendActivity) next(trends);
		((EditText) view(send, R.id.contentEt)).setText("法会圆满");
		pickPicture(send, R.id.picGv);
		view(send, R.id.sendBtn).performClick();
		runPushService();
		waitFor(() -> tl.getAdapter().getCount() == 2); // refreshed by the service's broadcast
		View posted = row(tl, 1);
		assertTrue(texts(posted).contains("法会圆满"));
		// The stored trend carries the one picture that was picked.
		assertEquals(1, store().trendsOf("30001").get(0).getAsJsonArray("imageList").size());

		posted.findViewById(R.id.deTv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		// The deletion must empty the store and bring the list back to the add row.
		waitFor(() -> store().trendsOf("30001").isEmpty() && tl.getAdapter().getCount() == 1);
	}

	@Test
	public void picturePostIsUploadedAndHeadsTheFeed() throws Exception {
		PicSendActivity send = (PicSendActivity) sendBlog(R.id.picture);
		// Sending with no text is refused with a toast before the screen finishes.
		view(send, R.id.sendBtn).performClick();
		assertEquals("请输入心语内容", lastToast());
		((EditText) view(send, R.id.contentEt)).setText("晨钟暮鼓");
		pickPicture(send, R.id.picGv);
		view(send, R.id.sendBtn).performClick();
		// The screen finishes as soon as the send is handed off, and the upload only happens once
		// the service runs.
		assertTrue(send.isFinishing());
		runPushService();
		waitFor(() -> !store().postedBlogs().isEmpty()); // uploaded before the feed is fetched
		// The feed is read from a new start of the app, and the post's row must also show the
		// seeded user's name.
		View post = feedRow("晨钟暮鼓");
		assertTrue(texts(post).contains("善缘居士"));
	}

	@Test
	public void voicePostUploadsTheRecording() throws Exception {
		VoiceSendActivity send = (VoiceSendActivity) sendBlog(R.id.voice);
		View recorder = view(send, R.id.recorderBtn);
		// Touching down starts the recording at the temporary voice path, and the test writes that
		// file's bytes itself in place of the recorder.
		recorder.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
		File voice = new File(Util.getTmpVoice(send));
		// the microphone's two seconds, as the recorder writes them
		Files.write(voice.toPath(), new byte[] { '#', '!', 'A', 'M', 'R', '\n', 0, 1, 2, 3 });
		// The button is held for 2.5 seconds of uptime before release, unlike the brief touch in
		// the next test, which is refused.
		long until = SystemClock.uptimeMillis() + 2500;
		waitFor(() -> SystemClock.uptimeMillis() > until);
		recorder.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
		assertTrue(voice.exists());
		((EditText) view(send, R.id.contentEt)).setText("一句佛号");
		view(send, R.id.sendBtn).performClick();
		runPushService();
		waitFor(() -> !voice.exists()); // deleted once sent
		JsonObject blog = store().postedBlogs().get(0);
		assertEquals(2, num(blog, "blogType"));
		assertEquals("一句佛号", str(blog, "content"));
		assertEquals("1", str(blog, "showScope"));
		assertTrue(str(blog, "voice").endsWith("voice.amr"));
	}

	@Test
	public void aBriefTouchOfTheRecordButtonKeepsNoRecording() throws Exception {
		VoiceSendActivity send = (VoiceSendActivity) sendBlog(R.id.voice);
		TextView recorder = view(send, R.id.recorderBtn);
		recorder.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
		File voice = new File(Util.getTmpVoice(send));
		Files.write(voice.toPath(), new byte[] { '#', '!', 'A', 'M', 'R', '\n' });
		// String.contentEquals compares with the button's CharSequence text; the release follows
		// at once, at the first change of the label.
		waitFor(() -> "正在录音".contentEquals(recorder.getText())); // the first tick, well under a second
		recorder.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
		assertEquals("时间太短,录音失败", lastToast());
		// A recording that is too short is deleted, so the file written above is gone.
		assertFalse(voice.exists());
	}

	// ---------------------------------------------------------------- helpers

	/** main, 发布, 动态, and the voice or picture entry: the post screen it opens. */
	private static Activity sendBlog(int entry) throws Exception {
		Activity main = main();
		// Tapping 发布 opens a dialog, its dynamicTv entry opens a second dialog, and the entry id
		// picks the voice or picture screen from that second dialog.
		view(main, R.id.deployTv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dynamicTv).performClick();
		ShadowDialog.getLatestDialog().findViewById(entry).performClick();
		return next(main);
	}

	/**
	 * This is an instance method because server is an instance field.
	 */
	private Store store() {
		return server.store();
	}

	private static String str(JsonObject o, String key) {
		return Json.str(o, key);
	}

	private static long num(JsonObject o, String key) {
		return Json.num(o, key);
	}

	/** The app started again (saved login), its JY tab: the feed's row that holds the text. */
	private static View feedRow(String text) throws Exception {
		// Every start still queued on the application is drained, so that only starts made from
		// here on remain.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// screens started before, already followed
		}
		Activity main = next(Robolectric.buildActivity(GuideActivity.class).setup().get());
		view(main, R.id.rl_jy).performClick();
		ListView[] feed = new ListView[1];
		View[] found = new View[1];
		waitFor(() -> {
			// The feed list exists only once the tab is shown, so it is looked up on each try;
			// found keeps the last row read, which is the match whenever the condition returns
			// true.
			feed[0] = (ListView) main.findViewById(R.id.discoveryLv);
			for (int i = 0; feed[0] != null && i < feed[0].getAdapter().getCount(); i++) {
				if (texts(found[0] = row(feed[0], i)).contains(text)) return true;
			}
			return false;
		});
		return found[0];
	}

	private static View row(AdapterView<?> lv, int position) {
		// A null convertView lets the adapter build a view on every call, so two calls for one
		// position give two different views, neither of them on screen.
		return lv.getAdapter().getView(position, null, lv);
	}

	private static void click(AdapterView<?> lv, int position) {
		// The item id is taken from the adapter, as a real tap would pass it.
		lv.performItemClick(row(lv, position), position, lv.getAdapter().getItemId(position));
	}

	/** Opens the personal center's tile with the label and returns the screen it starts. */
	private static Activity tile(Activity center, String label) throws Exception {
		GridView gv = view(center, R.id.functionGv);
		for (int i = 0; i < gv.getAdapter().getCount(); i++) {
			// Items are compared with the label by equals, so they must be strings equal to it,
			// and no match ends in an AssertionError.
			if (label.equals(gv.getAdapter().getItem(i))) {
				click(gv, i);
				return next(center);
			}
		}
		throw new AssertionError("no tile " + label);
	}

	/** Opens the detail's moments tab; its list once it holds the number of rows. */
	private static ListView moments(Activity detail, int rows) throws Exception {
		view(detail, R.id.jcsjTabTv).performClick();
		ListView[] lv = new ListView[1];
		waitFor(() -> (lv[0] = (ListView) detail.findViewById(R.id.listview)) != null && lv[0].getAdapter().getCount() == rows);
		return lv[0];
	}

	/** The home tab's card of the category, its "more" button: the category's activity list. */
	private static Activity categoryList(Activity main, String category) throws Exception {
		ListView home = view(main, R.id.homeLv);
		// The adapter counts the header views too, so cards start at getHeaderViewsCount(), and
		// the wait needs at least one card past the headers.
		waitFor(() -> home.getAdapter().getCount() > home.getHeaderViewsCount());
		for (int i = home.getHeaderViewsCount(); i < home.getAdapter().getCount(); i++) {
			View card = row(home, i);
			if (category.equals(((TextView) card.findViewById(R.id.typeTv)).getText().toString())) {
				card.findViewById(R.id.moreTv).performClick();
				return next(main);
			}
		}
		throw new AssertionError("no card " + category);
	}

	/** From the home tab through the category's list to the detail of the named activity, loaded. */
	private static AtyDetailActivity detail(Activity main, String category, String name) throws Exception {
		return detailScreen(main, category, name).get();
	}

	/** The same detail with the controller the system drives it by (to turn the phone or close the screen). */
	private static ActivityController<AtyDetailActivity> detailScreen(Activity main, String category, String name) throws Exception {
		Activity list = categoryList(main, category);
		ListView lv = view(list, R.id.atyLv);
		waitFor(() -> lv.getAdapter().getCount() > 0);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (texts(row(lv, i)).contains(name)) {
				click(lv, i);
				Intent started = shadowOf(list).getNextStartedActivity();
				assertEquals(AtyDetailActivity.class.getName(), started.getComponent().getClassName());
				// setup() takes the detail through create, start, postCreate, resume and visible,
				// and the controller is kept for recreate and destroy.
				ActivityController<AtyDetailActivity> screen = Robolectric.buildActivity(AtyDetailActivity.class, started).setup();
				TextView confirm = view(screen.get(), R.id.confirmBtn);
				// An empty confirm button means the detail hasn't loaded yet, and any text on it
				// is taken as loaded.
				waitFor(() -> confirm.getText().length() > 0);
				return screen;
			}
		}
		throw new AssertionError("no activity " + name);
	}

	/** The user has collected the seed's 新春祈福法会 first, then n - 1 activities added to the store. */
	private void collectActivities(int n) {
		// 30001 is added first, then the id that addActivity returns for each new activity.
		store().atyCollected(10001).add("30001");
		for (int i = 1; i < n; i++) {
			store().atyCollected(10001).add(store().addActivity("共修活动" + i));
		}
	}

	/** The collections screen (StoreActivity, started after login): its collected activities tab's list. */
	private static ListView collectedTab(Activity main) {
		Activity stored = Robolectric.buildActivity(StoreActivity.class, new Intent(main, StoreActivity.class)).setup().get();
		return (ListView) stored.findViewById(R.id.atyLv);
	}

	/** Scrolls the list to its end and drags it up in its pull layout, as a user asks for the next page. */
	private static void pullUpAtEnd(ListView lv) {
		// Selecting the last row and populating the items lays the list out at its end before the
		// drag on the parent pull layout.
		lv.setSelection(lv.getAdapter().getCount() - 1);
		shadowOf(lv).populateItems();
		pullUp((View) lv.getParent());
	}

	/**
	 * Taps the grid's "add" cell, picks the gallery's one picture in the picker (MediaStore holds
	 * one picture file here) and hands the picker's answer back to the screen.
	 */
	private static void pickPicture(Activity screen, int gridId) throws Exception {
		// This is a new 8 by 8 PNG in the screen's cache, and the nanoTime in its name keeps the
		// files of separate calls apart.
		File pic = new File(screen.getCacheDir(), "IMG_" + System.nanoTime() + ".png");
		try (OutputStream out = new FileOutputStream(pic)) {
			android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		Gallery.holds(pic.getAbsolutePath());
		// READ_MEDIA_IMAGES is granted before the picker opens.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES);
		GridView grid = view(screen, gridId);
		click(grid, 0);
		// As with the enrol form, both queues hold the picker start, so the plain one is drained
		// too.
		Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
		shadowOf(screen).getNextStartedActivity();
		Activity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, request).setup().get();
		GridView images = view(picker, R.id.gridView);
		waitFor(() -> images.getAdapter().getCount() == 2); // the camera cell and the picture
		// Position 0 is the camera cell, so position 1 is the picture.
		click(images, 1);
		view(picker, R.id.doneBtn).performClick();
		assertTrue(picker.isFinishing());
		// The picker's result code and data are handed to the screen by hand through
		// receiveResult.
		shadowOf(screen).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals(2, grid.getAdapter().getCount()); // the picture and the "add" cell
	}

	/** Runs the PushService that the screen started, as the system would. */
	private static PushService runPushService() {
		// The service start is taken from the application's queue, and it must name PushService.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(PushService.class.getName(), i.getComponent().getClassName());
		// create() followed by startCommand with flags 0 and start id 1 runs the service as one
		// ordinary start.
		return Robolectric.buildService(PushService.class, i).create().startCommand(0, 1).get();
	}

	private static Intent waitForStarted(PushService service) throws Exception {
		Intent[] found = new Intent[1];
		// Starts made by the service are read from the service's own shadow, not from the
		// screen's.
		waitFor(() -> (found[0] = shadowOf(service).getNextStartedActivity()) != null);
		return found[0];
	}

	private static MotionEvent touch(int action) {
		long now = SystemClock.uptimeMillis();
		// The down time and the event time are both now, at point 10,10, with no meta keys.
		return MotionEvent.obtain(now, now, action, 10, 10, 0);
	}

	/** What the app posts, as a web page's form does: plain fields. */
	private void postForm(String path, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		// The arguments are read as key and value pairs, and a trailing key with no value is
		// dropped. For example, ("a", "1", "b", "x y") gives a=1&b=x+y, because URLEncoder writes
		// a space as a plus.
		for (int i = 0; i + 1 < kv.length; i += 2) {
			body.append(body.length() == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		// The form is posted straight to the server's base URL plus the path, without going
		// through the app.
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(body.toString().getBytes("UTF-8"));
		String answer = new String(c.getInputStream().readAllBytes(), "UTF-8");
		// The reply must contain "success":true exactly as written, and any other reply fails with
		// that reply as the message.
		assertTrue(answer, answer.contains("\"success\":true"));
	}
}
