/*
 * Drives the app's master, temple, blog, follow, blacklist, notice, leave-message and pray screens
 * under Robolectric, against a server object whose store the tests seed and then inspect. A test
 * reaches its screen from main() or login(), through the JY tab's discovery columns, the famous
 * masters list or the personal center. It acts through clicks, typed text, more menus and hint
 * dialogs, then waits for the list row, text or toast the app shows once its request has answered.
 * Requests are made to fail by pointing the op.server property at an unreachable address, and work
 * again once it is set back to server.baseUrl().
 */
package com.op.one;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.op.one.activity.AuthActivity;
import com.op.one.activity.BlacklistActivity;
import com.op.one.activity.BlogCommentActivity;
import com.op.one.activity.BlogCommentCreateActivity;
import com.op.one.activity.FamousTempleActivity;
import com.op.one.activity.FollowerActivity;
import com.op.one.activity.JoinActivity;
import com.op.one.activity.LeaveMessageListActivity;
import com.op.one.activity.LoginActivity;
import com.op.one.activity.MainActivity;
import com.op.one.activity.MasterBlogActivity;
import com.op.one.activity.MicroHomePageActivity;
import com.op.one.activity.MinHome1Activity;
import com.op.one.activity.MinHome2Activity;
import com.op.one.activity.NoticeActivity;
import com.op.one.activity.NoticeCreateActivity;
import com.op.one.activity.NoticeDetailActivity;
import com.op.one.activity.PrayActivity;
import com.op.one.activity.ReportActivity;
import com.op.one.activity.ReprintActivity;
import com.op.one.activity.TempleOrganizationActivity;
import com.op.one.activity.UserDetailActivity;
import com.op.one.activity.WebActivity;
import com.op.one.utils.HttpUtil;
import com.op.one.utils.Urls;
import com.op.one.utils.Util;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Masters and blogs: masters and temples, master pages, blogs and comments, reprint and report, followers and blacklist, notices, leave messages, pray. */
public class MasterTest extends StandInCase {
	/**
	 * Id of the logged-in user: the join screen's intent carries it as userId "10001", and
	 * server.store().followed(USER) is the follow list that follow and unfollow change.
	 */
	static final long USER = 10001;
	/**
	 * Id of 明心法师; the report from item 0 of the 大德法师 column and the reprint name it as "20001".
	 */
	static final long MINGXIN = 20001;
	/**
	 * Id of 慧觉法师, the master opened as item 1 of the 大德法师 column.
	 */
	static final long HUIJUE = 20002;
	/**
	 * Id of the temple 灵隐寺, passed to the join screen as masterId "20011" and named as objectId by
	 * the micro home page's report.
	 */
	static final long LINGYIN = 20011;
	/**
	 * Phone that login() and switchTo() use to sign in as the temple; signed in this way, the
	 * temple's page offers the notice edit icon and blog deletion.
	 */
	static final String TEMPLE_PHONE = "13900000011";

	// ---------------------------------------------------------------- jobs

	@Test
	public void famousMastersAreFollowedAndUnfollowedFromEitherListAndFoundByKeyword() throws Exception {
		Activity famous = famousTemple(main());
		ListView lv = view(famous, R.id.listview);
		// row waits until the list shows 明心法师 and scrolls it into view, so the follow button
		// belongs to a laid-out row.
		View row = row(lv, "明心法师");
		assertTrue(texts(row).contains("关注"));
		row.findViewById(R.id.follow).performClick();
		// The label changes only after the server answers, so the store is checked after the wait
		// and not before.
		waitForText(row, "已关注");
		assertTrue(server.store().followed(USER).contains(MINGXIN));

		((EditText) view(famous, R.id.search)).setText("明心");
		// Typing fills a second list, listview2, while listview keeps the full list; the keyword
		// 明心 matches one master.
		ListView found = view(famous, R.id.listview2);
		View hit = row(found, "明心法师");
		assertEquals(1, found.getAdapter().getCount());
		assertTrue(texts(hit).contains("已关注"));
		hit.findViewById(R.id.follow).performClick();
		// Unfollowing needs the 确定取消关注？ confirmation; the request is sent only after confirm taps
		// the dialog's confirm button.
		confirm("确定取消关注？");
		waitForText(hit, "关注");
		assertFalse(server.store().followed(USER).contains(MINGXIN));
		// the row of the full list follows the change made in the search list
		assertTrue(texts(row(lv, "明心法师")).contains("关注"));
	}

	@Test
	public void templeOrganizationsAreNarrowedByKeywordAndCity() throws Exception {
		Activity main = main();
		// The 圣堂组织 column is picked out of the discovery rows by its title; its moreTv link opens
		// the organization list.
		View column = column(jy(main), "圣堂组织");
		column.findViewById(R.id.moreTv).performClick();
		Activity temples = next(main);
		assertTrue(temples instanceof TempleOrganizationActivity);
		final ListView lv = view(temples, R.id.templeOrganizationLv);
		// Three organizations load, with the city label at 全国 before any city is picked.
		waitForCount(lv, 3);
		waitForText(view(temples, R.id.cityTv), "全国");

		((EditText) view(temples, R.id.searchEt)).setText("寺");
		// The keyword 寺 keeps the two names that contain it, 灵隐寺 and 寒山寺.
		waitForCount(lv, 2);
		assertTrue(texts(lv).containsAll(java.util.Arrays.asList("灵隐寺", "寒山寺")));

		view(temples, R.id.cityTv).performClick();
		Dialog cities = ShadowDialog.getLatestDialog();
		row((ListView) cities.findViewById(R.id.cityLv), "杭州").performClick();
		// The city takes effect only after confirmTv; it narrows the two keyword matches to the
		// one in 杭州, so the keyword and the city apply together.
		cities.findViewById(R.id.confirmTv).performClick();
		waitForCount(lv, 1);
		assertEquals("杭州", ((TextView) view(temples, R.id.cityTv)).getText().toString());
		assertTrue(texts(row(lv, "灵隐寺")).contains("杭州市西湖区"));
	}

	@Test
	public void masterPageTabsPageInAndItsFollowIsKept() throws Exception {
		// Item 1 of 大德法师 is 慧觉法师, whose page is a MinHome1Activity.
		Activity home = fromColumn(main(), "大德法师", 1);
		assertTrue(home instanceof MinHome1Activity);
		assertTrue(texts(home).contains("慧觉法师"));
		ListView dynamic = view(home, R.id.dynamicLv);
		row(dynamic, "以戒为师，以苦为师。");
		// A voice blog shows its voiceLayout; the text blog above it is only waited for.
		assertEquals(View.VISIBLE, row(dynamic, "晨课开示录音。").findViewById(R.id.voiceLayout).getVisibility());

		view(home, R.id.meditationJourneyTv).performClick();
		row((ListView) view(home, R.id.meditationJourneyLv), "晨钟暮鼓");
		view(home, R.id.atyTv).performClick();
		// The tabs switch which refresh layout is visible instead of refilling a single list.
		assertEquals(View.VISIBLE, view(home, R.id.atyRefreshLayout).getVisibility());
		assertEquals(View.GONE, view(home, R.id.dynamicRefreshLayout).getVisibility());
		view(home, R.id.dynamicTv).performClick();
		assertEquals(View.VISIBLE, view(home, R.id.dynamicRefreshLayout).getVisibility());

		// followTv and the more menu change the same follow; the menu offers 取消关注 while followed
		// and 关注 otherwise.
		view(home, R.id.followTv).performClick();
		waitFor(followed(HUIJUE, true));
		menu(home, "取消关注");
		waitFor(followed(HUIJUE, false));
		menu(home, "关注");
		waitFor(followed(HUIJUE, true));
	}

	@Test
	public void aMasterPagesNextPageThatFailedToLoadComesOnTheNextPullUp() throws Exception {
		// 慧觉法师 has 21 blogs: his two and these, the oldest last
		for (int i = 1; i <= 19; i++) {
			// Times rise with i, so 开示第1则 is the oldest; with 21 blogs and 20 rows to a page, it
			// is the only blog on the second page.
			server.store().addBlog(HUIJUE, "开示第" + i + "则", 1760000000000L + i);
		}
		Activity home = fromColumn(main(), "大德法师", 1);
		ListView dynamic = view(home, R.id.dynamicLv);
		// 开示第2则 is the last row of the first page, so seeing it and then a count of 20 shows the
		// first page is complete.
		row(dynamic, "开示第2则");
		waitForCount(dynamic, 20);

		dynamic.setSelection(dynamic.getCount() - 1);
		// Scrolling to the last row and laying it out puts the list at its end before the pull-up.
		shadowOf(dynamic).populateItems();
		System.setProperty("op.server", "http://127.0.0.1:1/service"); // no server: the first pull fails
		pullUp(view(home, R.id.dynamicRefreshLayout));
		// settle() lets the failed request answer before the footer and count are checked.
		settle();
		// After the failure the footer is back to its 上拉加载更多 prompt and the count stays at 20, so
		// the same page can be asked for again.
		waitForText(view(home, R.id.dynamicRefreshLayout), "上拉加载更多");
		waitForCount(dynamic, 20);

		System.setProperty("op.server", server.baseUrl());
		pullUp(view(home, R.id.dynamicRefreshLayout));
		// 开示第1则 arrives as row 21 only if the failed attempt left the page to load unchanged.
		row(dynamic, "开示第1则");
		waitForCount(dynamic, 21);
	}

	@Test
	public void templePageShowsItsPictureTextBlogsAndIntroAndItsJoinPageJoins() throws Exception {
		// Item 0 of 圣堂组织 is the temple 灵隐寺, whose page is a MinHome2Activity.
		Activity home = fromColumn(main(), "圣堂组织", 0);
		assertTrue(home instanceof MinHome2Activity);
		assertTrue(texts(home).containsAll(java.util.Arrays.asList("灵隐寺", "杭州市西湖区", "0571-80000001")));
		// Each tab is clicked before its list is searched; iTLv holds the picture-text entries
		// such as 灵隐寺简史.
		view(home, R.id.iTTv).performClick();
		row((ListView) view(home, R.id.iTLv), "灵隐寺简史");
		view(home, R.id.dynamicTv).performClick();
		row((ListView) view(home, R.id.dynamicLv), "新春祈福法会报名已开始，欢迎随喜。");
		row((ListView) view(home, R.id.dynamicLv), "早课梵呗录音。"); // a voice blog
		view(home, R.id.atyTv).performClick();
		final View fans = view(home, R.id.fansNumTv);
		waitFor(() -> fans.isShown()); // the header is back in the first tab's list
		// descTv starts a web screen with the intro's address in mUrl; fetch reads that address as
		// the web view would, with no form.
		view(home, R.id.descTv).performClick();
		assertTrue(fetch(shadowOf(home).getNextStartedActivity().getStringExtra("mUrl"), null).contains("千年古刹，禅宗名寺。"));

		// The join screen gets both ids as strings, 10001 and 20011.
		Activity join = open(home, R.id.memberTv);
		assertTrue(join instanceof JoinActivity);
		assertTrue(texts(join).contains("加入会员"));
		assertEquals("10001", join.getIntent().getStringExtra("userId"));
		assertEquals("20011", join.getIntent().getStringExtra("masterId"));
		// what its web view posts, and what the page it gets posts when the user joins
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", "10001");
		params.put("masterId", "20011");
		// The fields are encrypted together by Util.getEncryptStr and sent, URL-encoded, as the
		// single param field, the same shape blacklist() posts.
		String page = fetch(server.baseUrl() + "/user/membership", "param=" + URLEncoder.encode(Util.getEncryptStr(params), "UTF-8"));
		// The membership page must carry the join address, which the next fetch posts to as the
		// page would.
		assertTrue(page, page.contains("/service/user/membership/join"));
		assertTrue(fetch(server.baseUrl() + "/user/membership/join", "userId=10001&masterId=20011").contains("\"success\":true"));
		// The join is checked in the store: the temple's members now include USER.
		assertTrue(server.store().members(LINGYIN).contains(USER));
	}

	@Test
	public void microHomePageFollowsTheTempleAndItsReportIsStored() throws Exception {
		Activity famous = famousTemple(main());
		Activity page = openRow(famous, (ListView) view(famous, R.id.listview), "灵隐寺");
		assertTrue(page instanceof MicroHomePageActivity);
		// The notice text shows once the page's own request has answered; the more menu is used
		// only after that.
		waitForText(page.getWindow().getDecorView(), "春节期间开放时间调整");
		menu(page, "关注");
		waitFor(followed(LINGYIN, true));
		// the famous masters list under it hears of the change
		View row = row((ListView) view(famous, R.id.listview), "灵隐寺");
		// The row in the famous list turns to 已关注 without being reloaded by the test.
		waitForText(row, "已关注");
		menu(page, "取消关注");
		waitFor(followed(LINGYIN, false));
		waitForText(row, "关注");

		menu(page, "举报");
		Activity report = next(page);
		assertTrue(report instanceof ReportActivity);
		view(report, R.id.sendBtn).performClick();
		// An empty reason only toasts and sends nothing; the report goes out once 冒用名义 is typed.
		assertEquals("请输入举报内容", lastToast());
		((EditText) view(report, R.id.contentEt)).setText("冒用名义");
		view(report, R.id.sendBtn).performClick();
		waitForToast("您的举报信息已提交成功");
		// reports keeps its entries in order, so get(0) is this test's only report, with the
		// temple's id as objectId.
		JsonObject stored = server.store().reports.get(0);
		assertEquals("20011", stored.get("objectId").getAsString());
		assertEquals("冒用名义", stored.get("reason").getAsString());
	}

	@Test
	public void reportFromTheMasterPageNamesTheMaster() throws Exception {
		Activity home = fromColumn(main(), "大德法师", 0);
		menu(home, "举报");
		Activity report = next(home);
		((EditText) view(report, R.id.contentEt)).setText("内容不实");
		view(report, R.id.sendBtn).performClick();
		waitForToast("您的举报信息已提交成功");
		// Item 0 of 大德法师 is 明心法师, so the report names 20001, with objectType "a" for a master
		// page.
		assertEquals("20001", server.store().reports.get(0).get("objectId").getAsString());
		assertEquals("a", server.store().reports.get(0).get("objectType").getAsString());
	}

	@Test
	public void aNewBlogCommentShowsAndDeletingItRemovesIt() throws Exception {
		Activity blog = masterBlog(main());
		View row = row((ListView) view(blog, R.id.blogLv), "行住坐卧，皆是修行。");
		// ll_comment opens the comments of that blog, stored as blog 60001.
		row.findViewById(R.id.ll_comment).performClick();
		Activity comments = next(blog);
		assertTrue(comments instanceof BlogCommentActivity);
		settle(); // the comments' first answer, before the new comment's refresh
		Activity create = open(comments, R.id.addIb);
		assertTrue(create instanceof BlogCommentCreateActivity);
		view(create, R.id.tab_head_send).performClick();
		// Sending empty content only toasts and keeps the screen open.
		assertEquals("请输入评论内容!", lastToast());
		((EditText) view(create, R.id.content)).setText("随喜赞叹");
		view(create, R.id.tab_head_send).performClick();
		waitForToast("发表成功");
		// A successful send finishes the create screen; the comment list behind it shows the new
		// comment without the test refreshing it.
		assertTrue(create.isFinishing());

		final ListView lv = view(comments, R.id.blogCommentLv);
		View comment = row(lv, "随喜赞叹");
		assertTrue(texts(comment).contains("善缘居士"));
		assertEquals(1, server.store().comments(60001).size());
		// The server both stores the comment and raises the blog's commentNum from 0 to 1.
		assertEquals(1, server.store().blog(60001).get("commentNum").getAsInt());

		longPress(lv, comment);
		// In the long-press dialog, the R.id.copy button is the one that deletes the comment, as
		// the store check that follows shows.
		ShadowDialog.getLatestDialog().findViewById(R.id.copy).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.store().comments(60001).isEmpty();
			}
		});
		waitForCount(lv, 0);
		// Both the store and the list must empty, and commentNum returns to 0.
		assertEquals(0, server.store().blog(60001).get("commentNum").getAsInt());
	}

	@Test
	public void aReprintOfTheMasterPageIsStoredAsABlog() throws Exception {
		Activity home = fromColumn(main(), "大德法师", 0);
		view(home, R.id.recommendTv).performClick();
		// recommendTv opens a share dialog; its znfx entry starts the reprint screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.znfx).performClick();
		Activity reprint = next(home);
		assertTrue(reprint instanceof ReprintActivity);
		assertTrue(texts(reprint).contains("明心法师"));
		((EditText) view(reprint, R.id.contentEt)).setText("推荐这位法师");
		view(reprint, R.id.sendTv).performClick();
		waitForToast("转载成功！");
		List<JsonObject> reprints = new ArrayList<JsonObject>();
		for (JsonObject b : server.store().blogsOf(USER, USER)) {
			// Reprints are the user's own blogs with blogType 8; filtering keeps any other blogs
			// of USER out of the count.
			if (b.get("blogType").getAsInt() == 8) reprints.add(b);
		}
		assertEquals(1, reprints.size());
		// The reprint refers back to the master by id and name, with the typed text as its
		// content.
		assertEquals("20001", reprints.get(0).get("referId").getAsString());
		assertEquals("明心法师", reprints.get(0).get("referName").getAsString());
		assertEquals("推荐这位法师", reprints.get(0).get("content").getAsString());
	}

	@Test
	public void followedMastersListAndTheSwipeMenuUnfollows() throws Exception {
		// The follow list is seeded before the screen opens, so its first load returns both rows.
		server.store().followed(USER).add(MINGXIN);
		server.store().followed(USER).add(LINGYIN);
		Activity center = open(main(), R.id.personalCenterIb);
		Activity followers = tile(center, "关注");
		assertTrue(followers instanceof FollowerActivity);
		ListView lv = view(followers, R.id.lv);
		waitForCount(lv, 2);
		final View row = row(lv, "明心法师");
		// swipeLeft drags far enough to leave the row's menu open.
		swipeLeft(lv, row);
		// the row's menu, right of its content, shows its one entry
		waitForText(row, "取消关注");
		((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(0).performClick();
		confirm("确定取消关注？");
		waitFor(followed(MINGXIN, false));
		waitForCount(lv, 1);
		// After confirming, only that row goes; the follow of LINGYIN stays in the store.
		assertTrue(server.store().followed(USER).contains(LINGYIN));
	}

	@Test
	public void anUnfollowThatFailsKeepsTheRowAndSaysWhy() throws Exception {
		server.store().followed(USER).add(MINGXIN);
		Activity followers = tile(open(main(), R.id.personalCenterIb), "关注");
		ListView lv = view(followers, R.id.lv);
		View row = row(lv, "明心法师");
		swipeLeft(lv, row);
		waitForText(row, "取消关注");
		System.setProperty("op.server", "http://127.0.0.1:1/service"); // the network is gone
		((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(0).performClick();
		confirm("确定取消关注？");
		waitForToast("网络连接失败");
		// The failure is told by a toast, and the adapter still holds its one row: nothing is
		// removed on the screen when the server call fails.
		assertEquals(1, lv.getAdapter().getCount());
	}

	@Test
	public void aBlacklistedUserIsKeptUntilRemoved() throws Exception {
		Activity main = main();
		// The request goes straight to the server, which also raises the user's blackListNum to 1.
		blacklist(USER, LINGYIN);
		assertEquals(1, server.store().user(USER).get("blackListNum").getAsInt());

		Activity detail = open(open(main, R.id.personalCenterIb), R.id.userDetailLayout);
		assertTrue(detail instanceof UserDetailActivity);
		// The user detail screen shows the stored count.
		waitForText(view(detail, R.id.blacklistTv), "1");
		Activity black = open(detail, R.id.blacklistLayout);
		assertTrue(black instanceof BlacklistActivity);
		ListView lv = view(black, R.id.listview);
		// btn_cancel removes only after the 是否从黑名单中移除 confirmation.
		row(lv, "灵隐寺").findViewById(R.id.btn_cancel).performClick();
		confirm("是否从黑名单中移除");
		waitForCount(lv, 0);
		assertTrue(server.store().blacklist(USER).isEmpty());
		assertEquals(0, server.store().user(USER).get("blackListNum").getAsInt());
		// With no rows left, the empty layout ll_none shows.
		assertEquals(View.VISIBLE, view(black, R.id.ll_none).getVisibility());
	}

	@Test
	public void realNameAuthIsSubmittedFromTheUserDetail() throws Exception {
		Activity detail = open(open(main(), R.id.personalCenterIb), R.id.userDetailLayout);
		settle(); // the details screen's own refresh of the user answers first
		view(detail, R.id.authLayout).performClick();
		Intent sent = shadowOf(detail).getNextStartedActivity();
		// The auth screen is built from the intent the detail screen started, so its result can
		// later be handed back with receiveResult.
		Activity auth = Robolectric.buildActivity(AuthActivity.class, sent).setup().get();
		assertTrue(texts(auth).contains("未认证"));
		((EditText) view(auth, R.id.realNameEt)).setText("张三");
		((EditText) view(auth, R.id.idcardNoEt)).setText("12345");
		view(auth, R.id.submitBtn).performClick();
		// A five-digit number fails the format check with a toast before anything is sent; the
		// 18-character value below passes.
		assertEquals("身份证号码格式不正确", lastToast());
		((EditText) view(auth, R.id.idcardNoEt)).setText("11010519491231002X");
		view(auth, R.id.submitBtn).performClick();
		waitForToast("提交成功，请等待审核");
		JsonObject u = server.store().user(USER);
		// The stored status is 1 with the real name; handed back below, that result shows as 审核中.
		assertEquals(1, u.get("realNamestatus").getAsInt());
		assertEquals("张三", u.get("realName").getAsString());
		// back on the user detail, the status the screen returned shows
		shadowOf(detail).receiveResult(sent, Activity.RESULT_OK, shadowOf(auth).getResultIntent());
		assertEquals("审核中", ((TextView) view(detail, R.id.authTv)).getText().toString());
	}

	@Test
	public void theTempleDeletesItsOwnBlogOnItsPageOnceTheServerHasDeletedIt() throws Exception {
		// Signed in as the temple, its own page lets a long press on its blog offer deletion.
		Activity home = fromColumn(next(login(TEMPLE_PHONE, PASSWORD)), "圣堂组织", 0);
		view(home, R.id.dynamicTv).performClick();
		ListView dynamic = view(home, R.id.dynamicLv);
		row(dynamic, "新春祈福法会报名已开始，欢迎随喜。").performLongClick();
		// The count is taken before confirming, so the wait checks that exactly one row leaves.
		int rows = dynamic.getAdapter().getCount();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		waitFor(() -> dynamic.getAdapter().getCount() == rows - 1);
		// Blog 60002 must be gone from the temple's own blogs in the store.
		assertTrue(server.store().blogsOf(LINGYIN, LINGYIN).stream().noneMatch(b -> b.get("blogId").getAsLong() == 60002));
	}

	@Test
	public void aSavedNoticeShowsInTheFollowersListAndDetailAndIsDeletedOnLongPress() throws Exception {
		// USER follows the temple before the notice is saved, so the notice reaches USER's
		// messages.
		server.store().followed(USER).add(LINGYIN);
		Activity main = login(TEMPLE_PHONE, PASSWORD);
		main = next(main);
		Activity famous = famousTemple(main);
		Activity page = openRow(famous, (ListView) view(famous, R.id.listview), "灵隐寺");
		// Signed in as the temple, its page shows the edit icon, and the create screen opens
		// holding the current notice.
		assertEquals(View.VISIBLE, view(page, R.id.editNoticeIv).getVisibility());
		waitForText(view(page, R.id.noticeTv), "春节期间开放时间调整");
		Activity create = open(page, R.id.editNoticeIv);
		assertTrue(create instanceof NoticeCreateActivity);
		EditText content = view(create, R.id.contentEt);
		assertEquals("春节期间开放时间调整", content.getText().toString());
		content.setText(" ");
		view(create, R.id.sendBtn).performClick();
		// Content of only a space is refused like empty content.
		assertEquals("请输入公告内容", lastToast());
		content.setText("四月初八浴佛法会");
		view(create, R.id.sendBtn).performClick();
		// Saving finishes the create screen, and the page then shows the new notice.
		waitFor(finished(create));
		waitForText(view(page, R.id.noticeTv), "四月初八浴佛法会");

		// switchTo logs the temple out through the settings and signs in with PHONE, the account
		// whose messages the store keeps under USER.
		Activity follower = switchTo(main, PHONE, PASSWORD);
		Activity notices = open(follower, R.id.newsIb);
		assertTrue(notices instanceof NoticeActivity);
		ListView lv = view(notices, R.id.noticeLv);
		// The follower's row is titled with the temple's name and 的公告, and shows the notice text.
		View row = row(lv, "灵隐寺的公告");
		assertTrue(texts(row).contains("四月初八浴佛法会"));
		Activity detail = openRow(notices, lv, "灵隐寺的公告");
		assertTrue(detail instanceof NoticeDetailActivity);
		assertEquals("四月初八浴佛法会", ((TextView) view(detail, R.id.contentTv)).getText().toString());

		longPress(lv, row(lv, "灵隐寺的公告"));
		confirm("删除通知?");
		// Deleting must remove both the row and USER's message in the store.
		waitForCount(lv, 0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.store().messagesOf(USER).isEmpty();
			}
		});
	}

	@Test
	public void aNoticeDeleteThatFailsKeepsTheRowAndAfterADeleteAPullUpBringsTheNextPage() throws Exception {
		server.store().followed(USER).add(LINGYIN);
		// 22 notices make a full first page of 20, newest first, leaving 第2号 and 第1号 for the next
		// page.
		for (int i = 1; i <= 22; i++) {
			server.store().saveNotice(LINGYIN, "第" + i + "号公告");
		}
		Activity notices = open(main(), R.id.newsIb);
		ListView lv = view(notices, R.id.noticeLv);
		row(lv, "第22号公告");
		waitForCount(lv, 20);

		System.setProperty("op.server", "http://127.0.0.1:1/service"); // the network is gone
		longPress(lv, row(lv, "第22号公告"));
		confirm("删除通知?");
		waitForToast("网络连接失败");
		// The failed delete leaves all 20 rows.
		assertEquals(20, lv.getAdapter().getCount());

		// with the network back the delete goes through, and the next page still comes
		System.setProperty("op.server", server.baseUrl());
		longPress(lv, row(lv, "第22号公告"));
		confirm("删除通知?");
		// After the delete 19 rows remain; the pull-up that follows must still bring the oldest
		// notice, 第1号公告.
		waitForCount(lv, 19);
		lv.setSelection(lv.getCount() - 1);
		shadowOf(lv).populateItems();
		pullUp(view(notices, R.id.refreshLayout));
		row(lv, "第1号公告");
	}

	@Test
	public void aLeftMessageIsAnsweredByTheTemple() throws Exception {
		Activity main = main();
		Activity home = fromColumn(main, "圣堂组织", 0);
		Activity messages = open(home, R.id.leaveMessageTv);
		assertTrue(messages instanceof LeaveMessageListActivity);
		settle(); // the messages' first answer, before the new message's refresh
		// For a user leaving a message the send button reads 留言.
		assertEquals("留言", ((TextView) view(messages, R.id.sendBtn)).getText().toString());
		((EditText) view(messages, R.id.msgEt)).setText("请问法会几点开始？");
		view(messages, R.id.sendBtn).performClick();
		row((ListView) view(messages, R.id.messageLv), "请问法会几点开始？");
		// Exactly one question is stored.
		assertEquals(1, server.store().questions.size());

		Activity temple = switchTo(main, TEMPLE_PHONE, PASSWORD);
		// The temple reaches its own page through the personal center's 微主页 tile; there the input
		// bar stays hidden until a reply is started.
		Activity own = tile(open(temple, R.id.personalCenterIb), "微主页");
		assertTrue(own instanceof MinHome2Activity);
		messages = open(own, R.id.leaveMessageTv);
		assertEquals(View.GONE, view(messages, R.id.msgBarLayout).getVisibility());
		ListView lv = view(messages, R.id.messageLv);
		View row = row(lv, "请问法会几点开始？");
		assertTrue(texts(row).contains("善缘居士"));
		// replyTv opens the bar for that question; the sent reply shows after the temple's name
		// and a colon.
		row.findViewById(R.id.replyTv).performClick();
		assertEquals(View.VISIBLE, view(messages, R.id.msgBarLayout).getVisibility());
		((EditText) view(messages, R.id.msgEt)).setText("上午九点");
		view(messages, R.id.sendBtn).performClick();
		waitForText(lv, "灵隐寺:上午九点");
		// The reply is stored in the first question's questionReplyInfos.
		assertEquals("上午九点", server.store().questions.get(0).getAsJsonArray("questionReplyInfos")
				.get(0).getAsJsonObject().get("replyContent").getAsString());
	}

	@Test
	public void prayWallAndRecordsShowAndARecordOpensItsPage() throws Exception {
		Activity home = fromColumn(main(), "圣堂组织", 0);
		Activity pray = open(home, R.id.prayTv);
		assertTrue(pray instanceof PrayActivity);
		ListView wall = view(pray, R.id.prayWallLv);
		// Wall rows show the user's name, a colon and the wish.
		row(wall, "善缘居士:愿家人平安健康");
		ListView records = view(pray, R.id.prayRecordLv);
		View row = row(records, "供灯祈福");
		int p = records.getPositionForView(row);
		// The record is clicked through the list so its item listener gets the position, passed
		// again as the id.
		records.performItemClick(row, p, p);
		Intent web = shadowOf(pray).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		// The record opens a WebActivity whose mUrl ends with the record's page under
		// /files/pray/.
		assertTrue(web.getStringExtra("mUrl").endsWith("/files/pray/72002.html"));
		assertTrue(fetch(web.getStringExtra("mUrl"), null).contains("供灯一盏"));
	}

	// ---------------------------------------------------------------- rules

	@Test
	public void aUserBlacklistedByTheMasterMayNotComment() throws Exception {
		Activity main = main();
		// 明心法师 blacklists USER in the store before the blog screen is opened.
		server.store().setBlacklisted(MINGXIN, USER, true);
		Activity blog = masterBlog(main);
		row((ListView) view(blog, R.id.blogLv), "行住坐卧，皆是修行。").findViewById(R.id.ll_comment).performClick();
		Activity comments = next(blog);
		view(comments, R.id.addIb).performClick();
		assertEquals("对方设置您无权评论该条心语", lastToast());
		// The add button only toasts the refusal; no screen is started, so getNextStartedActivity
		// gives null.
		assertEquals(null, shadowOf(comments).getNextStartedActivity());
	}

	// ---------------------------------------------------------------- helpers

	/**
	 * The famous masters list, started with the intent of the home tab's column card
	 * (HomeColumnLeftFragment, "more" of a column of type 3). The card needs its font asset to
	 * show.
	 */
	private static Activity famousTemple(Activity main) {
		// setup() takes the screen through its lifecycle to resumed, so its list request is sent;
		// the type extra is empty.
		Intent intent = new Intent(main, FamousTempleActivity.class).putExtra("type", "");
		return Robolectric.buildActivity(FamousTempleActivity.class, intent).setup().get();
	}

	/** A master page of the famous masters list: its blog screen. */
	private Activity masterBlog(Activity main) throws Exception {
		Activity famous = famousTemple(main);
		Activity page = openRow(famous, (ListView) view(famous, R.id.listview), "明心法师");
		// Waiting for 一念清净 makes sure the page's data has arrived before blogTv is tapped.
		waitForText(page.getWindow().getDecorView(), "一念清净");
		Activity blog = open(page, R.id.blogTv);
		assertTrue(blog instanceof MasterBlogActivity);
		return blog;
	}

	/** The JY tab's discovery list, loaded. */
	private static ListView jy(Activity main) throws Exception {
		view(main, R.id.rl_jy).performClick();
		final ListView lv = view(main, R.id.discoveryLv);
		// The wait ends once discoveryLv has at least one row, not once all its columns are bound.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null && lv.getAdapter().getCount() > 0;
			}
		});
		return lv;
	}

	/** The row of a discovery column, as the list binds it. */
	private static View column(ListView lv, String name) {
		ListAdapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			// Rows are built from the adapter rather than read from the screen, so columns out of
			// view are found too; a row counts only if it has both typeTv and the grid gv.
			View row = a.getView(i, null, lv);
			TextView type = (TextView) row.findViewById(R.id.typeTv);
			if (type != null && row.findViewById(R.id.gv) != null && name.equals(type.getText().toString())) {
				return row;
			}
		}
		throw new AssertionError("no column " + name);
	}

	/** Taps an item of a discovery column's grid: the master page it opens. */
	private static Activity fromColumn(Activity main, String column, int item) throws Exception {
		GridView gv = (GridView) column(jy(main), column).findViewById(R.id.gv);
		// The item's view comes from the grid's adapter and its position is also passed as the id;
		// next(main) gives the screen the click started.
		gv.performItemClick(gv.getAdapter().getView(item, null, gv), item, item);
		return next(main);
	}

	/** Taps a function tile of the personal center. */
	private static Activity tile(Activity center, String name) throws Exception {
		GridView gv = view(center, R.id.functionGv);
		for (int i = 0; i < gv.getAdapter().getCount(); i++) {
			// name.equals is true only when the adapter item is the same String, so the tiles'
			// items must be their labels.
			if (name.equals(gv.getAdapter().getItem(i))) {
				gv.performItemClick(gv.getAdapter().getView(i, null, gv), i, i);
				return next(center);
			}
		}
		throw new AssertionError("no tile " + name);
	}

	/** Logs out through the settings and logs in as another user: the main screen. */
	private static Activity switchTo(Activity main, String phone, String pwd) throws Exception {
		Activity settings = open(open(main, R.id.personalCenterIb), R.id.settingTv);
		Activity login = open(settings, R.id.btn_exit);
		assertTrue(login instanceof LoginActivity);
		((EditText) view(login, R.id.username)).setText(phone);
		((EditText) view(login, R.id.pwd)).setText(pwd);
		view(login, R.id.login).performClick();
		Activity next = next(login);
		// The new login must land on MainActivity, which the caller goes on from.
		assertTrue(next instanceof MainActivity);
		return next;
	}

	/** Picks an entry of a more menu (FSinnper). */
	private static void menu(Activity a, String label) {
		view(a, R.id.moreBtn).performClick();
		// The latest ListPopupWindow is taken from the application's shadow; the matching entry is
		// clicked through the popup so its item listener runs.
		ListPopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
		ListAdapter adapter = popup.getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (texts(adapter.getView(i, null, popup.getListView())).contains(label)) {
				popup.performItemClick(i);
				return;
			}
		}
		throw new AssertionError("no menu entry " + label);
	}

	/** Confirms the hint dialog showing the title. */
	private static void confirm(String title) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Checking the title first makes sure the confirmed dialog is the expected one and not an
		// older one still recorded.
		assertEquals(title, ((TextView) d.findViewById(R.id.title)).getText().toString());
		d.findViewById(R.id.confirm).performClick();
	}

	/** Waits for a row of the list that shows the text, scrolls it into view and returns it as laid out. */
	private static View row(final ListView lv, final String text) throws Exception {
		// found is a one-element array because the anonymous Callable cannot assign a local
		// variable.
		final View[] found = new View[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < lv.getChildCount(); i++) {
					// texts returns a collection, so a match needs a whole text equal to the
					// string: 关注 does not match a row showing 已关注. Laid-out children are searched
					// first, so the view returned is the one on screen.
					if (texts(lv.getChildAt(i)).contains(text)) {
						found[0] = lv.getChildAt(i);
						return true;
					}
				}
				ListAdapter a = lv.getAdapter();
				for (int i = 0; a != null && i < a.getCount(); i++) {
					if (texts(a.getView(i, null, lv)).contains(text)) {
						// If the text is only in the adapter, the list scrolls to it and false is
						// returned; the next poll finds it among the children. Text found in
						// neither keeps the wait going.
						lv.setSelection(i);
						break;
					}
				}
				return false;
			}
		});
		return found[0];
	}

	/** Taps the row showing the text: the screen it opens. */
	private static Activity openRow(Activity a, ListView lv, String text) throws Exception {
		View row = row(lv, text);
		int p = lv.getPositionForView(row);
		// getPositionForView gives the adapter position of the laid-out row, and the adapter's id
		// for that position is passed as the click's id.
		lv.performItemClick(row, p, lv.getAdapter().getItemId(p));
		return next(a);
	}

	private static void waitForCount(final ListView lv, final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Header and footer views are counted by the adapter, so they are subtracted: 20
				// rows with one footer give 21 - 0 - 1 = 20.
				return lv.getAdapter() != null && lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == n;
			}
		});
	}

	private static void waitForText(final View v, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(v).contains(text);
			}
		});
	}

	private static void waitForToast(final String text) throws Exception {
		try {
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return text.equals(lastToast());
				}
			});
		} catch (AssertionError e) {
			// If the wait ends in an AssertionError, assertEquals fails again with a message
			// naming the expected and the last toast.
			assertEquals(text, lastToast());
		}
	}

	private Callable<Boolean> followed(final long master, final boolean on) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Comparing membership with on lets one helper wait for both the follow and the
				// unfollow of USER.
				return server.store().followed(USER).contains(master) == on;
			}
		};
	}

	private static Callable<Boolean> finished(final Activity a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		};
	}

	/**
	 * Puts a user on the blacklist the way the server is asked to (/master/addBlackList); no
	 * screen of the app sends it.
	 */
	private void blacklist(final long owner, long black) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("masterId", String.valueOf(owner));
		params.put("blackId", String.valueOf(black));
		Map<String, String> post = new HashMap<String, String>();
		post.put("param", Util.getEncryptStr(params));
		// done is an array so the callback can set it; the wait returns once onSuccess has run.
		final boolean[] done = new boolean[1];
		HttpUtil.post(Urls.getAddBlackListUrl(), post, new HttpUtil.RequestNotify() {
			@Override
			public void onSuccess(JSONObject obj) {
				done[0] = true;
			}

			@Override
			public void onFailure(int code, String msg) {
				throw new AssertionError(msg);
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		});
	}

	/** What a web view gets from the address, posting the form fields when given (redirects followed). */
	private static String fetch(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// With a form the request becomes a POST whose body is the UTF-8 form; without one it
			// is a plain GET.
			c.getOutputStream().write(form.getBytes("UTF-8"));
		}
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	/** A long press on a row, as the list reports it to its listener. */
	private static void longPress(ListView lv, View row) {
		int p = lv.getPositionForView(row);
		// The list's listener is called directly instead of sending a touch, with the row's
		// adapter position and its item id.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row, p, lv.getAdapter().getItemId(p));
	}

	/** Drags a row of a swipe-menu list to the left, past half of its menu. */
	private static void swipeLeft(ListView lv, View row) throws Exception {
		long t = SystemClock.uptimeMillis();
		float y = row.getTop() + row.getHeight() / 2f;
		// All events share the down time t; ten moves of width/20 carry the finger from 5 px
		// inside the right edge to half the list's width left of it. For a 400 px list: down at
		// 395, moves to 375, 355 and on to 195, up at 195.
		float x = lv.getWidth() - 5;
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * lv.getWidth() / 20f, y, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - lv.getWidth() / 2f, y, 0));
	}

}
