/*
 * Drives the big-world screens under Robolectric, from a main screen through the lists, their
 * columns, the movie, mp3 and rich-text detail screens and the comment screens. It checks both
 * what the views show and what the server's store holds. The helpers chain together: zen opens a
 * list and waits for rows, tap clicks a row and returns the activity it started, detail also waits
 * for that screen's title, and comments starts a comment screen directly with the extra it reads.
 * Tests share the server's store and the "op.server" system property, which the paging test
 * changes and then restores.
 */
package com.op.one;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.op.one.activity.BigWorldActivity;
import com.op.one.activity.BigWorldColumnActivity;
import com.op.one.activity.BigWorldCommentCreateActivity;
import com.op.one.activity.BigWorldMovieActivity;
import com.op.one.activity.BigWorldMp3Activity;
import com.op.one.activity.BigWorldMp3CommentActivity;
import com.op.one.activity.BigWorldRichTextActivity;
import com.op.one.activity.BigWorldRichTextCommentActivity;
import com.op.one.activity.GuideActivity;
import com.op.one.activity.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonObject;

/**
 * The big world: the 观禅/听禅/禅味 lists and their columns, the movie, mp3 and rich-text screens
 * with praise and collect, and the comments. Reached from the home tab's header.
 */
public class BigWorldTest extends StandInCase {
	/**
	 * User id whose praise and collect records click polls in the store; the guest test checks id
	 * 10000 instead.
	 */
	private static final long USER = 10001;

	// ---------------------------------------------------------------- lists and columns

	@Test
	public void seeZenListsItsItemsAndEachRowOpensTheScreenOfItsType() throws Exception {
		// zen returns only once the list has rows, so the names below are read from a filled
		// adapter.
		Activity list = zen(main(), R.id.seeZenTv);
		assertTrue(texts(list).contains("观禅"));
		assertEquals("[禅堂晨钟, 一日禅修纪录, 禅修入门课]", rowNames(list, R.id.bigWorldLv).toString());

		// Row 0 opens the movie screen and passes the item id as a String extra, not a number.
		Activity movie = tap(list, R.id.bigWorldLv, 0);
		assertEquals(BigWorldMovieActivity.class, movie.getClass());
		assertEquals("50001", movie.getIntent().getStringExtra("id"));

		// The column screen fetches its own rows, so its list is waited on separately from the
		// big-world list.
		Activity column = tap(list, R.id.bigWorldLv, 2);
		assertEquals(BigWorldColumnActivity.class, column.getClass());
		loaded(column, R.id.columnLv);
		assertEquals("禅修入门课", ((TextView) view(column, R.id.titleTv)).getText().toString());
		assertEquals("[坐禅入门, 经行要领, 止观浅说]", rowNames(column, R.id.columnLv).toString());
		// Each column row opens the screen for its own type: movie, mp3 and rich text in row
		// order.
		assertEquals(BigWorldMovieActivity.class, tap(column, R.id.columnLv, 0).getClass());
		assertEquals(BigWorldMp3Activity.class, tap(column, R.id.columnLv, 1).getClass());
		Activity text = tap(column, R.id.columnLv, 2);
		assertEquals(BigWorldRichTextActivity.class, text.getClass());
		assertEquals("50013", text.getIntent().getStringExtra("id"));
	}

	@Test
	public void columnSearchFindsByKeyword() throws Exception {
		Activity column = tap(zen(main(), R.id.seeZenTv), R.id.bigWorldLv, 2);
		final ListView lv = loaded(column, R.id.columnLv);
		EditText search = view(column, R.id.searchEt);

		// The filtered count is polled rather than asserted at once, since the result only arrives
		// some time after the text changes.
		search.setText("行走");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter().getCount() == 1;
			}
		});
		assertEquals("[经行要领]", rowNames(column, R.id.columnLv).toString());

		// A keyword with no match empties the list but leaves the column title in place.
		search.setText("念佛");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter().getCount() == 0;
			}
		});
		assertEquals("禅修入门课", ((TextView) view(column, R.id.titleTv)).getText().toString());
	}

	@Test
	public void aFullPageIsFollowedByTheNextOnPullingUp() throws Exception {
		// Twenty added items plus the two already in this list make 22, so the first page of 20 is
		// full and a second page holds the remaining 2.
		for (int i = 1; i <= 20; i++) {
			server.store().addUniverse("3", "7", "禅味短文" + i, "第" + i + "篇");
		}
		Activity list = zen(main(), R.id.tasteZenTv);
		assertTrue(texts(list).contains("禅味"));
		final ListView lv = view(list, R.id.bigWorldLv);
		assertEquals(20, lv.getAdapter().getCount());

		// Selects the last row and lays out the rows so the list sits at its end before the
		// pull-up.
		lv.setSelection(19);
		shadowOf(lv).populateItems();
		System.setProperty("op.server", "http://127.0.0.1:1/service"); // no server: the first pull fails
		pullUp(view(list, R.id.refreshLayout));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The failure toast together with the footer back at its pull hint shows that a
				// failed page can be pulled again.
				return "网络连接失败".equals(lastToast()) && texts(list).contains("上拉加载更多");
			}
		});
		// Restores the real server so the second pull succeeds.
		System.setProperty("op.server", server.baseUrl());
		pullUp(view(list, R.id.refreshLayout));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// 20 rows from the first page plus 2 from the second give 22.
				return lv.getAdapter().getCount() == 22;
			}
		});
		// Index 1 is an item that existed before the test and index 21 is the twentieth added one,
		// so the second page is appended after the first in order.
		assertEquals("素斋小记", rowNames(list, R.id.bigWorldLv).get(1));
		assertEquals("禅味短文20", rowNames(list, R.id.bigWorldLv).get(21));
	}

	// ---------------------------------------------------------------- praise and collect

	@Test
	public void moviePraiseAndCollectAreKeptAndCancelled() throws Exception {
		Activity list = zen(main(), R.id.seeZenTv);
		Activity movie = detail(list, 0, "禅堂晨钟");
		// The detail page is loaded from a file named after the item id.
		assertTrue(shadowOf((WebView) view(movie, R.id.webView)).getLastLoadedUrl().endsWith("/files/universe_50001.html"));
		praiseAndCollect(movie, "50001", R.id.bigWorldMoviePraiseLayout, R.id.bigWorldMovieCollectLayout);
		// Finishing and reopening from the same list shows that the selected state is read back
		// from the server, not kept by the finished screen.
		movie.finish();

		Activity again = detail(list, 0, "禅堂晨钟");
		assertTrue(view(again, R.id.bigWorldMoviePraiseLayout).isSelected());
		assertTrue(view(again, R.id.bigWorldMovieCollectLayout).isSelected());
	}

	@Test
	public void mp3PraiseAndCollectAreKeptAndItsPageAudioPausesForACall() throws Exception {
		Activity list = zen(main(), R.id.listenZenTv);
		assertTrue(texts(list).contains("听禅"));
		Activity mp3 = detail(list, 0, "心经讲记");
		assertEquals(BigWorldMp3Activity.class, mp3.getClass());
		WebView page = view(mp3, R.id.descWebView);
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/files/universe_50021.html"));

		TelephonyManager phone = (TelephonyManager) mp3.getSystemService(Context.TELEPHONY_SERVICE);
		// A ringing call makes the page run its pause function, and going idle runs its play
		// function.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "13900000009");
		assertEquals("javascript:audioPauseFunc()", shadowOf(page).getLastLoadedUrl());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		assertEquals("javascript:audioPlayFunc()", shadowOf(page).getLastLoadedUrl());

		// The pause and play steps above do not disturb praise and collect on the same screen.
		praiseAndCollect(mp3, "50021", R.id.bigWorldMp3PraiseLayout, R.id.bigWorldMp3CollectLayout);
		mp3.finish();
		Activity again = detail(list, 0, "心经讲记");
		assertTrue(view(again, R.id.bigWorldMp3PraiseLayout).isSelected());
	}

	@Test
	public void richTextPraiseAndCollectAreKeptAndCancelled() throws Exception {
		Activity list = zen(main(), R.id.tasteZenTv);
		Activity text = detail(list, 0, "茶禅一味");
		assertEquals(BigWorldRichTextActivity.class, text.getClass());
		praiseAndCollect(text, "50031", R.id.bigWorldRichTextPraiseLayout, R.id.bigWorldRichTextCollectLayout);
		text.finish();
		Activity again = detail(list, 0, "茶禅一味");
		assertTrue(view(again, R.id.bigWorldRichTextCollectLayout).isSelected());
	}

	@Test
	public void aGuestIsAskedToLogInAndNothingIsPraised() throws Exception {
		// Guest path: the guide screen leads to login, the guest button leads to main.
		Activity login = next(Robolectric.buildActivity(GuideActivity.class).setup().get());
		view(login, R.id.loginByGuest).performClick();
		Activity main = next(login);
		assertTrue(main instanceof MainActivity);
		Activity movie = detail(zen(main, R.id.seeZenTv), 1, "一日禅修纪录");

		// A guest's praise only opens a dialog with a login button; the view stays unselected and
		// the store has no praise for id 10000.
		view(movie, R.id.bigWorldMoviePraiseLayout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		assertNotNull(dialog.findViewById(R.id.loginBtn));
		assertFalse(view(movie, R.id.bigWorldMoviePraiseLayout).isSelected());
		assertFalse(server.store().universePraised(10000, "50002"));
	}

	@Test
	public void anItemTakenOffTheShelfShowsTheServersMessageAndCloses() throws Exception {
		Activity list = zen(main(), R.id.seeZenTv);
		// The item is removed before the tap, so the detail request finds it missing; the screen
		// shows the server's message and finishes itself.
		server.store().removeUniverse("50002");
		final Activity movie = tap(list, R.id.bigWorldLv, 1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return movie.isFinishing();
			}
		});
		assertEquals("内容不存在或已下架", lastToast());
	}

	// ---------------------------------------------------------------- comments

	@Test
	public void aNewCommentShowsInTheMp3CommentList() throws Exception {
		Activity mp3 = detail(zen(main(), R.id.listenZenTv), 0, "心经讲记");
		Activity comments = comments(mp3, BigWorldMp3CommentActivity.class, "id", "50021", R.id.bigWorldMp3CommentLv);
		assertTrue(texts(comments).containsAll(Arrays.asList("明心法师", "闻法欢喜")));
		comments.finish();

		final Activity create = comments(mp3, BigWorldCommentCreateActivity.class, "universeId", "50021", 0);
		((EditText) view(create, R.id.contentEt)).setText("  随喜赞叹  ");
		assertEquals("92", ((TextView) view(create, R.id.hintTv)).getText().toString());
		view(create, R.id.sendBtn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return create.isFinishing();
			}
		});
		// Index 0 is the first broadcast the application sent.
		Intent sent = shadowOf(create.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.op.one.BROADCAST_BIG_WORLD_COMMENT_CREATE", sent.getAction());
		// Index 0 of the stored list is the new comment, and its nickname comes from the logged-in
		// user, not from anything typed.
		JsonObject stored = server.store().universeCommentList("50021").get(0);
		assertEquals("随喜赞叹", stored.get("content").getAsString());
		assertEquals("善缘居士", stored.get("nickName").getAsString());

		Activity again = comments(mp3, BigWorldMp3CommentActivity.class, "id", "50021", R.id.bigWorldMp3CommentLv);
		ListView lv = view(again, R.id.bigWorldMp3CommentLv);
		// The existing comment plus the new one make 2 rows, with the new one first.
		assertEquals(2, lv.getAdapter().getCount());
		// A row is built with a null convertView; texts gives its strings in order, so the
		// nickname is first and the content last.
		List<String> first = texts(lv.getAdapter().getView(0, null, lv));
		assertEquals("善缘居士", first.get(0));
		assertEquals("随喜赞叹", first.get(first.size() - 1));
	}

	@Test
	public void theRichTextCommentListShowsItsComments() throws Exception {
		Activity text = detail(zen(main(), R.id.tasteZenTv), 0, "茶禅一味");
		Activity comments = comments(text, BigWorldRichTextCommentActivity.class, "id", "50031", R.id.bigWorldRichTextCommentLv);
		ListView lv = view(comments, R.id.bigWorldRichTextCommentLv);
		assertEquals(1, lv.getAdapter().getCount());
		// Same row layout as the mp3 list: nickname first, content last.
		List<String> row = texts(lv.getAdapter().getView(0, null, lv));
		assertEquals("慧觉法师", row.get(0));
		assertEquals("吃茶去", row.get(row.size() - 1));
	}

	@Test
	public void anEmptyCommentIsRefused() throws Exception {
		Activity text = detail(zen(main(), R.id.tasteZenTv), 0, "茶禅一味");
		Activity create = comments(text, BigWorldCommentCreateActivity.class, "universeId", "50031", 0);
		((EditText) view(create, R.id.contentEt)).setText("   ");
		view(create, R.id.sendBtn).performClick();
		assertEquals("请输入评论内容", lastToast());
		assertFalse(create.isFinishing());
		assertEquals(1, server.store().universeCommentList("50031").size());
	}

	// ---------------------------------------------------------------- helpers

	/** The home tab's 观禅/听禅/禅味 entry clicked: the big-world list, loaded. */
	private static Activity zen(Activity main, int entry) throws Exception {
		Activity list = open(main, entry);
		assertEquals(BigWorldActivity.class, list.getClass());
		loaded(list, R.id.bigWorldLv);
		return list;
	}

	/**
	 * The null check comes first so the count is read only once an adapter has been set.
	 */
	private static ListView loaded(Activity a, int listId) throws Exception {
		final ListView lv = view(a, listId);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null && lv.getAdapter().getCount() > 0;
			}
		});
		return lv;
	}

	private static List<String> rowNames(Activity a, int listId) {
		ListView lv = view(a, listId);
		List<String> out = new ArrayList<String>();
		// Each row is built fresh and read through nameTv, so every list passed here must use rows
		// that have that view.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			out.add(((TextView) row.findViewById(R.id.nameTv)).getText().toString());
		}
		return out;
	}

	/** Taps a row of the list and returns the screen that it opens. */
	private static Activity tap(Activity a, int listId, int position) throws Exception {
		ListView lv = view(a, listId);
		// The row's position is passed as both position and id; next then returns the activity
		// that the click started.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		return next(a);
	}

	/** Taps a row of a big-world list and waits until the detail screen shows the title. */
	private static Activity detail(Activity list, int position, final String title) throws Exception {
		final Activity d = tap(list, R.id.bigWorldLv, position);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The title view is read on every poll, because the detail screen fills it in
				// after its data arrives.
				return title.equals(((TextView) d.findViewById(R.id.titleTv)).getText().toString());
			}
		});
		return d;
	}

	/**
	 * No screen of the program opens the comment screens (the detail screens show the stand-in's
	 * web page): they are started from the detail screen with the extra that they read.
	 */
	private static Activity comments(Activity from, Class<? extends Activity> screen, String extra, String id, int listId)
			throws Exception {
		// The extra's key depends on the screen: "id" for the comment lists, "universeId" for the
		// create screen.
		from.startActivity(new Intent(from, screen).putExtra(extra, id));
		Activity a = next(from);
		// A listId of 0 means there is no list to wait for, as with the create screen.
		if (listId != 0) {
			loaded(a, listId);
		}
		return a;
	}

	/** Praise, cancel, collect, cancel, praise and collect again; the stand-in keeps each. */
	private void praiseAndCollect(Activity a, final String id, int praiseId, int collectId) throws Exception {
		final View praise = view(a, praiseId);
		final View collect = view(a, collectId);
		assertFalse(praise.isSelected());
		assertFalse(collect.isSelected());
		// Each click flips the view's state, so the six clicks go on, off, on, off, then on and
		// on, leaving both praise and collect selected.
		click(praise, id, true, true);
		click(praise, id, true, false);
		click(collect, id, false, true);
		click(collect, id, false, false);
		click(praise, id, true, true);
		click(collect, id, false, true);
	}

	private void click(View v, final String id, final boolean praise, final boolean on) throws Exception {
		v.performClick();
		// The view changes at once on the click, before the store is updated, so the store is
		// polled afterwards.
		assertEquals(on, v.isSelected());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The praise flag chooses whether the praise or the collect record for USER and
				// this item is compared with the expected state.
				boolean kept = praise ? server.store().universePraised(USER, id) : server.store().universeCollected(USER, id);
				return kept == on;
			}
		});
	}
}
