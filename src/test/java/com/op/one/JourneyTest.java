/*
 * Drives the meditation journey screens end to end under Robolectric against a stub server, and
 * each test seeds or checks that server's store. Before each test, three copies of one small PNG
 * are written under the app's files dir and offered through Gallery, so that the picture picker
 * shows them. The tests open screens, tap views and dialog buttons, and then wait with waitFor
 * until list rows or store state catch up, because requests finish off the main thread. Results of
 * child screens are handed back by hand through returnResult, and the upload service that a screen
 * starts is run by runPushService.
 */
package com.op.one;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.op.one.activity.MeditationJourneyActivity;
import com.op.one.activity.MeditationJourneyCommentActivity;
import com.op.one.activity.MeditationJourneyCreateActivity;
import com.op.one.activity.MeditationJourneyDetailActivity;
import com.op.one.activity.MeditationJourneyDetailWithMeActivity;
import com.op.one.activity.MeditationJourneyWithMeActivity;
import com.op.one.activity.StoreActivity;
import com.op.one.service.PushService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The meditation journey: list and detail, comments, create and edit, with me, collected. */
public class JourneyTest extends StandInCase {
	/** A 1x1 PNG, the pictures of the gallery. */
	private static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC");
	/**
	 * Absolute paths in the order cover, lotus, pine. pick turns its indices into grid positions
	 * from this order, and its wait compares the grid's count with this list's size.
	 */
	private static final List<String> GALLERY = new ArrayList<String>();

	@Before
	public void gallery() throws Exception {
		// The list is static, so it lasts across tests; without this clear each test would add
		// three more paths, and pick's count wait and Gallery's rows would grow with them.
		GALLERY.clear();
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM");
		dir.mkdirs();
		for (String name : new String[] { "cover.png", "lotus.png", "pine.png" }) {
			File f = new File(dir, name);
			FileOutputStream out = new FileOutputStream(f);
			out.write(PNG);
			out.close();
			GALLERY.add(f.getAbsolutePath());
		}
		Gallery.holds(GALLERY.toArray(new String[0]));
		// Both permissions are granted, so a check on either one passes when the picker reads
		// MediaStore.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.READ_MEDIA_IMAGES);
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void listPagesInAndTheDetailKeepsLikeAndCollect() throws Exception {
		Activity list = journeys();
		ListView lv = view(list, R.id.meditationJourneyLv);
		// rows waits for at least two rows and returns all of them; the unpublished note in the
		// store must be absent from every row.
		List<String> rows = rows(lv, 2);
		assertTrue(rows.get(0).contains("晨钟暮鼓") && rows.get(0).contains("慧觉法师") && rows.get(0).contains("2026-01-10 5次浏览"));
		assertTrue(rows.get(1).contains("禅堂七日记"));
		assertFalse(rows.toString().contains("未公开的笔记"));

		Activity detail = detail(list, 1);
		assertEquals("明心法师", text(detail, R.id.titleTv));
		assertEquals("0", text(detail, R.id.praiseTv));
		// Like and collect are both tapped before any waiting. The like count changes at once on
		// screen, while the store's state is only checked later, inside waitFor.
		view(detail, R.id.praiseLayout).performClick();
		view(detail, R.id.collectLayout).performClick();
		assertEquals("1", text(detail, R.id.praiseTv));
		final long me = myId();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return store().journeyLikers("50001").contains(me) && store().journeysCollected(me).contains("50001");
			}
		});

		// A new detail screen reads the state back from the server, which proves that like and
		// collect were stored and were not only shown locally.
		Activity again = detail(list, 1);
		assertEquals("1", text(again, R.id.praiseTv));
		assertTrue(view(again, R.id.praiseLayout).isSelected() && view(again, R.id.collectLayout).isSelected());
		// Tapping both again undoes them, and the count drops from 1 back to 0 before the store
		// confirms.
		view(again, R.id.praiseLayout).performClick();
		view(again, R.id.collectLayout).performClick();
		assertEquals("0", text(again, R.id.praiseTv));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return store().journeyLikers("50001").isEmpty() && store().journeysCollected(me).isEmpty();
			}
		});
		assertEquals(14, store().journey("50001").get("artBrowseNum").getAsInt());
	}

	@Test
	public void aNewCommentShowsAndDeletingItRemovesIt() throws Exception {
		Activity list = journeys();
		Activity comments = comments(detail(list, 1));
		final ListView lv = view(comments, R.id.meditationJourneyCommentLv);
		assertTrue(rows(lv, 1).get(0).contains("随喜赞叹"));

		Activity create = open(comments, R.id.addIb);
		((EditText) view(create, R.id.contentEt)).setText("坐中一念清凉");
		// After the send, rows(lv, 2) waits for the list to reload, and the new comment comes
		// first.
		view(create, R.id.sendBtn).performClick();
		List<String> now = rows(lv, 2);
		assertTrue(create.isFinishing());
		assertTrue(now.get(0).contains("坐中一念清凉") && now.get(0).contains("善缘居士"));
		assertEquals(2, store().journeyCommentsOf("50001").size());

		longPress(lv, 0);
		// The dialog button with id copy is the one whose click leads to the deletion checked
		// below: one row shown and one comment left in the store.
		click(ShadowDialog.getLatestDialog(), R.id.copy);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter().getCount() == 1 && store().journeyCommentsOf("50001").size() == 1;
			}
		});
	}

	@Test
	public void afterDeletingOneOfAFullPageOfCommentsAPullUpBringsTheRest() throws Exception {
		// 21 comments of the user on the article, newer than the other user's one
		for (int i = 1; i <= 21; i++) {
			// Each comment is put at the front, and each createTime is 60000 later than the one
			// before. So 心得21 is the newest and heads the list, and the seeded comment by the
			// other user is the oldest.
			store().journeyComments().add(0, stub.server.Json.obj("id", String.valueOf(store().newId()), "articleId", "50001",
					"customerId", "10001", "content", "心得" + i, "createTime", 1767916800000L + i * 60000L));
		}
		final Activity comments = comments(detail(journeys(), 1));
		final ListView lv = view(comments, R.id.meditationJourneyCommentLv);
		assertTrue(rows(lv, 20).get(0).contains("心得21"));
		// A page holds 20 rows: 22 comments exist, and the first load shows 20 of them.
		assertEquals(20, lv.getAdapter().getCount());

		longPress(lv, 0);
		click(ShadowDialog.getLatestDialog(), R.id.copy);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Deleting one leaves 19 shown, while the store still holds 21 of the 22. The
				// pull-up must then still reach the oldest comment at the foot, even though one
				// comment less is shown than was paged in.
				return lv.getAdapter().getCount() == 19 && store().journeyCommentsOf("50001").size() == 21;
			}
		});
		pullUp(comments, lv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv)).contains("随喜赞叹");
			}
		});

		// a comment already gone from the server stays, with the server's message
		store().journeyComments().remove(store().journeyCommentsOf("50001").get(0));
		final int shown = lv.getAdapter().getCount();
		longPress(lv, 0);
		click(ShadowDialog.getLatestDialog(), R.id.copy);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "评论不存在".equals(lastToast());
			}
		});
		assertEquals(shown, lv.getAdapter().getCount());
		// 心得21 was deleted earlier, so 心得20 is the row that stays at the top after the refused
		// delete.
		assertTrue(rows(lv, 1).get(0).contains("心得20"));
	}

	@Test
	public void anArticleWithSectionsIsSubmittedAndShowsWithMe() throws Exception {
		Activity withMe = open(journeys(), R.id.meditationJourneyWithMeTv);
		ListView mine = view(withMe, R.id.meditationJourneyLv);
		// Waits for the user's own list to load before adding, so that the later rows(mine, 2)
		// sees the refreshed list.
		rows(mine, 1);
		tap(view(withMe, R.id.addIv));
		Activity create = next(withMe);
		assertTrue(create instanceof MeditationJourneyCreateActivity);

		((EditText) view(create, R.id.meditationJourneyNameEt)).setText("山居日记");
		view(create, R.id.meditationJourneyIv).performClick();
		// Index 0 picks cover.png as the cover.
		pick(create, 0);
		// a text section, then two picture sections put before it
		view(create, R.id.addMeditationTravelIb).performClick();
		// In the section dialog, sendTv starts a text section, and sendIv (below) starts a picture
		// section.
		click(ShadowDialog.getLatestDialog(), R.id.sendTv);
		Activity travel = next(create);
		((EditText) view(travel, R.id.contentEt)).setText("晨起打坐一炷香");
		view(travel, R.id.sendBtn).performClick();
		returnResult(create, travel);
		view(create, R.id.addMeditationTravelIb).performClick();
		click(ShadowDialog.getLatestDialog(), R.id.sendIv);
		// Picking lotus and pine gives two picture sections, both placed before the text one, so
		// the container then holds pine, lotus, text in some order that has the text last.
		pick(create, 1, 2);
		android.widget.LinearLayout sections = view(create, R.id.containerLayout);
		assertEquals(3, sections.getChildCount());
		// the second picture section is deleted
		sections.getChildAt(1).findViewById(R.id.delIv).performClick();
		click(ShadowDialog.getLatestDialog(), R.id.confirm);
		assertEquals(2, sections.getChildCount());
		assertEquals("晨起打坐一炷香", ((TextView) sections.getChildAt(1).findViewById(R.id.travelTv)).getText().toString());

		view(create, R.id.confrimTv).performClick();
		// Robolectric records a startService call without running it, so the upload only happens
		// when the test runs the service.
		runPushService();
		Activity shown = next(create);
		assertTrue(shown instanceof MeditationJourneyDetailWithMeActivity);
		assertTrue(create.isFinishing());

		JsonObject a = store().journeys().get(0);
		assertEquals("山居日记", a.get("artTitle").getAsString());
		assertEquals("10001", a.get("artAuthor").getAsString());
		// New articles are stored with status "0"; the status test below sees "1" once the article
		// is shown in the public list.
		assertEquals("0", a.get("artStatus").getAsString());
		assertTrue(a.get("artCover").getAsString().contains("/files/"));
		assertEquals(2, a.getAsJsonArray("sections").size());
		assertTrue(a.getAsJsonArray("sections").get(0).getAsJsonObject().getAsJsonArray("pictrues").get(0)
				.getAsJsonObject().get("originalPic").getAsString().endsWith("lotus.png"));
		assertEquals("晨起打坐一炷香", a.getAsJsonArray("sections").get(1).getAsJsonObject().get("content").getAsString());
		// The with-me list reloads after publishing, and the new article is its first row.
		assertTrue(rows(mine, 2).get(0).contains("山居日记"));
	}

	@Test
	public void anArticleAndOneOfItsSectionsAreEdited() throws Exception {
		Activity withMe = open(journeys(), R.id.meditationJourneyWithMeTv);
		Activity mine = withMeDetail(withMe);
		final Activity edit = open(mine, R.id.editTv);
		// The edit screen fills in the title only once the article has loaded, so the test waits
		// for that title first.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(edit, R.id.meditationJourneyNameEt).equals("初学打坐");
			}
		});
		android.widget.LinearLayout sections = view(edit, R.id.containerLayout);
		assertEquals(1, sections.getChildCount());
		sections.getChildAt(0).performClick();
		Activity travel = next(edit);
		assertEquals("双盘未成，先学单盘。", text(travel, R.id.contentEt));
		// a paragraph of 800 characters, as the create screen takes up to 1000
		StringBuilder paragraph = new StringBuilder();
		// 80 copies of a 10-character sentence make 800 characters.
		for (int i = 0; i < 80; i++) {
			paragraph.append("双盘已成，日坐一香。");
		}
		((EditText) view(travel, R.id.contentEt)).setText(paragraph);
		view(travel, R.id.sendBtn).performClick();
		// RESULT_OK shows that the section editor accepted all 800 characters instead of refusing
		// them.
		assertEquals(Activity.RESULT_OK, shadowOf(travel).getResultCode());
		returnResult(edit, travel);
		assertEquals(paragraph.toString(), ((TextView) sections.getChildAt(0).findViewById(R.id.travelTv)).getText().toString());
		((EditText) view(edit, R.id.meditationJourneyNameEt)).setText("打坐百日");

		view(edit, R.id.confrimTv).performClick();
		runPushService();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return edit.isFinishing();
			}
		});
		JsonObject a = store().journey("50004");
		assertEquals("打坐百日", a.get("artTitle").getAsString());
		JsonObject section = a.getAsJsonArray("sections").get(0).getAsJsonObject();
		// The section keeps its existing id 50041, so the edit updates the stored section rather
		// than adding a new one.
		assertEquals("50041", section.get("id").getAsString());
		assertEquals(paragraph.toString(), section.get("content").getAsString());
	}

	@Test
	public void withMeShowsOwnArticlesVisibilityIsSwitchedAndDeleteRemoves() throws Exception {
		Activity main = main();
		Activity withMe = open(open(main, R.id.zenTv), R.id.meditationJourneyWithMeTv);
		final ListView mine = view(withMe, R.id.meditationJourneyLv);
		assertEquals(1, rows(mine, 1).size());
		assertTrue(rows(mine, 1).get(0).contains("初学打坐"));
		// An unselected lock in the row means the article is public.
		assertFalse(lockOfRow(mine, 0).isSelected());

		final Activity detail = withMeDetail(withMe);
		view(detail, R.id.lockLayout).performClick();
		click(ShadowDialog.getLatestDialog(), R.id.confirm);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Confirming the lock dialog sets status "1" in the store, and a freshly built row
				// then shows the lock selected.
				return "1".equals(store().journey("50004").get("artStatus").getAsString()) && lockOfRow(mine, 0).isSelected();
			}
		});
		// With status "1" the article joins the two seeded public ones, so the public list has
		// three rows.
		assertTrue(rows(view(open(main, R.id.zenTv), R.id.meditationJourneyLv), 3).toString().contains("初学打坐"));

		view(detail, R.id.delIv).performClick();
		click(ShadowDialog.getLatestDialog(), R.id.confirm);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return detail.isFinishing() && mine.getAdapter().getCount() == 0;
			}
		});
		// After the delete, three articles are left and the deleted title appears nowhere in the
		// store.
		assertTrue(store().journeys().size() == 3 && !store().journeys().toString().contains("初学打坐"));
	}

	@Test
	public void aCollectedArticleShowsInTheCollectedTabUntilUncollected() throws Exception {
		Activity main = main();
		// Row 0 of the public list is article 50002.
		Activity detail = detail(open(main, R.id.zenTv), 0);
		view(detail, R.id.collectLayout).performClick();
		final long me = myId();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return store().journeysCollected(me).contains("50002");
			}
		});
		final View tab = collectedTab();
		final ListView lv = (ListView) tab.findViewById(R.id.meditationJourneyLv);
		String row = rows(lv, 1).get(0);
		assertTrue(row.contains("晨钟暮鼓") && row.contains("慧觉法师") && row.contains("6次浏览"));

		// with no network the article stays
		System.setProperty("op.server", "http://127.0.0.1:1/service");
		longPress(lv, 0);
		click(ShadowDialog.getLatestDialog(), R.id.confirm);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "网络连接失败".equals(lastToast());
			}
		});
		assertEquals(1, lv.getAdapter().getCount());
		// The property is set back so that the second attempt reaches the stub server.
		System.setProperty("op.server", server.baseUrl());

		longPress(lv, 0);
		click(ShadowDialog.getLatestDialog(), R.id.confirm);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter().getCount() == 0 && store().journeysCollected(me).isEmpty();
			}
		});
		// Once the last collected article is gone, the tab shows its empty layout.
		assertEquals(View.VISIBLE, tab.findViewById(R.id.emptyLayout).getVisibility());
	}

	@Test
	public void afterUncollectingOneOfAFullPageAPullUpBringsTheRest() throws Exception {
		// the seeded user has collected an article, then 21 more
		final long me = 10001;
		// 50001 is collected first, so it is the oldest collection and the last row after paging.
		store().journeysCollected(me).add("50001");
		for (int i = 1; i <= 21; i++) {
			// Id "0" makes saveJourney create a new article, here owned by user 20002; each new
			// article is then collected after the previous one.
			JsonObject a = store().saveJourney(stub.server.Json.obj("id", "0", "artTitle", "随笔" + i, "artCover", "http://127.0.0.1/c.jpg"),
					new java.util.HashMap<String, stub.server.Req.Upload>(), 20002);
			store().journeysCollected(me).add(a.get("id").getAsString());
		}
		main();
		final View tab = collectedTab();
		final ListView lv = (ListView) tab.findViewById(R.id.meditationJourneyLv);
		assertTrue(rows(lv, 20).get(0).contains("随笔21"));
		assertEquals(20, lv.getAdapter().getCount());

		longPress(lv, 0);
		click(ShadowDialog.getLatestDialog(), R.id.confirm);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// As with comments, 22 collected articles minus the one uncollected leave 21 in
				// the store and 19 rows shown.
				return lv.getAdapter().getCount() == 19 && store().journeysCollected(me).size() == 21;
			}
		});
		pullUp(tab.findViewById(R.id.refreshLayout), lv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv)).contains("禅堂七日记");
			}
		});
	}

	@Test
	public void shareLikeAndDonateDoNothingBeforeTheDetailHasCome() throws Exception {
		Activity list = journeys();
		ListView lv = view(list, R.id.meditationJourneyLv);
		rows(lv, 2);
		final Activity detail;
		// The taps and the check inside this block run while the test holds the store's monitor,
		// before the detail has shown. Only after the block does the test wait for the title.
		synchronized (store()) {
			// the detail is still on its way
			lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
			detail = next(list);
			view(detail, R.id.shareIb).performClick();
			view(detail, R.id.praiseLayout).performClick();
			view(detail, R.id.donateLayout).performClick();
			assertFalse(view(detail, R.id.praiseLayout).isSelected() || view(detail, R.id.donateLayout).isSelected());
		}
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(detail, R.id.titleTv).length() > 0;
			}
		});
		// Because the early like tap did nothing, the count starts from 0 once the detail has
		// loaded, and one tap makes it 1.
		assertEquals("0", text(detail, R.id.praiseTv));
		view(detail, R.id.praiseLayout).performClick();
		assertEquals("1", text(detail, R.id.praiseTv));
		final long me = myId();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return store().journeyLikers("50001").contains(me);
			}
		});
	}

	@Test
	public void aShareToMomentsIsRecordedAndAReprintTakesTheChosenViewPermission() throws Exception {
		Activity detail = detail(journeys(), 1);
		// The share dialog's moments button is used only with this package installed.
		install("com.tencent.mm");
		view(detail, R.id.shareIb).performClick();
		click(ShadowDialog.getLatestDialog(), R.id.wxpyq);
		// The share recorded by the stub server must match this exact string for article 50001.
		assertEquals("6 50001 4", recordedShare());
		view(detail, R.id.shareIb).performClick();
		click(ShadowDialog.getLatestDialog(), R.id.znfx);
		Activity reprint = next(detail);
		assertEquals("禅堂七日记", text(reprint, R.id.reprintTv));
		Activity permission = open(reprint, R.id.permissionLayout);
		assertEquals(View.VISIBLE, view(permission, R.id.viewPermissionPublicIv).getVisibility());
		view(permission, R.id.viewPermissionPrivateLayout).performClick();
		// Choosing private hides the public mark, and the reprint screen then shows the private
		// label once the result is handed back.
		assertEquals(View.INVISIBLE, view(permission, R.id.viewPermissionPublicIv).getVisibility());
		view(permission, R.id.confirmTv).performClick();
		returnResult(reprint, permission);
		assertEquals("私密>", text(reprint, R.id.permissionTv));
	}

	@Test
	public void pullingUpLoadsTheNextPageOnlyAfterAFullPage() throws Exception {
		for (int i = 1; i <= 21; i++) {
			// Setting status "1" puts the 21 new articles in the public list, next to the two
			// seeded ones, for 23 in all.
			store().saveJourney(stub.server.Json.obj("id", "0", "artTitle", "随笔" + i, "artCover", "http://127.0.0.1/c.jpg"),
					new java.util.HashMap<String, stub.server.Req.Upload>(), 20002).addProperty("artStatus", "1");
		}
		Activity list = journeys();
		final ListView lv = view(list, R.id.meditationJourneyLv);
		assertEquals(20, rows(lv, 20).size());
		// The first page is full with 20 rows, so a pull-up loads the next page, which holds the
		// last 3 rows; the oldest of them is 禅堂七日记.
		pullUp(list, lv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter().getCount() == 23;
			}
		});
		assertTrue(rows(lv, 23).get(22).contains("禅堂七日记"));
		// That page held only 3 rows, fewer than 20, so this pull-up only shows the no-more-data
		// text and the count stays at 23.
		pullUp(list, lv);
		assertTrue(texts(list).contains("没有更多数据了"));
		assertEquals(23, lv.getAdapter().getCount());
	}

	// ------------------------------------------------------------------ refusals and failures

	@Test
	public void anArticleNeedsATitleACoverAndSectionsNeedContent() throws Exception {
		Activity withMe = open(journeys(), R.id.meditationJourneyWithMeTv);
		tap(view(withMe, R.id.addIv));
		Activity create = next(withMe);
		view(create, R.id.confrimTv).performClick();
		assertEquals("请输入标题", lastToast());
		((EditText) view(create, R.id.meditationJourneyNameEt)).setText("  ");
		view(create, R.id.confrimTv).performClick();
		assertEquals("请输入标题", lastToast());
		((EditText) view(create, R.id.meditationJourneyNameEt)).setText("山居日记");
		view(create, R.id.confrimTv).performClick();
		assertEquals("请选择封面", lastToast());
		// No service was started, so the refused publish never reached the upload step.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() == null);

		view(create, R.id.addMeditationTravelIb).performClick();
		click(ShadowDialog.getLatestDialog(), R.id.sendTv);
		Activity travel = next(create);
		((EditText) view(travel, R.id.contentEt)).setText("   ");
		view(travel, R.id.sendBtn).performClick();
		assertEquals("请至少输入段落内容或选择一张图片", lastToast());
		assertFalse(travel.isFinishing());
	}

	@Test
	public void anEmptyCommentIsRefusedAndOthersCommentsCannotBeDeleted() throws Exception {
		Activity comments = comments(detail(journeys(), 1));
		ListView lv = view(comments, R.id.meditationJourneyCommentLv);
		rows(lv, 1);
		longPress(lv, 0);
		// A long press on another user's comment shows no dialog at all.
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

		Activity create = open(comments, R.id.addIb);
		((EditText) view(create, R.id.contentEt)).setText("   ");
		view(create, R.id.sendBtn).performClick();
		assertEquals("请输入评论内容", lastToast());
		assertFalse(create.isFinishing());
		assertEquals(1, store().journeyCommentsOf("50001").size());
	}

	@Test
	public void anEditOfAnArticleDeletedMeanwhileFailsWithTheAppsMessage() throws Exception {
		Activity mine = withMeDetail(open(journeys(), R.id.meditationJourneyWithMeTv));
		final Activity edit = open(mine, R.id.editTv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(edit, R.id.meditationJourneyNameEt).equals("初学打坐");
			}
		});
		// The article is deleted in the store only after the edit screen has loaded it, so the
		// publish fails on the server side.
		store().deleteJourney("50004");
		view(edit, R.id.confrimTv).performClick();
		runPushService();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "文章发布失败".equals(lastToast());
			}
		});
		assertFalse(edit.isFinishing());
	}

	@Test
	public void anEditPublishedWhileAPicturePostIsSendingIsSentAfterIt() throws Exception {
		final Activity edit = open(withMeDetail(open(journeys(), R.id.meditationJourneyWithMeTv)), R.id.editTv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(edit, R.id.meditationJourneyNameEt).equals("初学打坐");
			}
		});
		((EditText) view(edit, R.id.meditationJourneyNameEt)).setText("打坐百日");
		// the service is still sending a picture post, as PicSendActivity starts it
		Intent post = new Intent(edit, PushService.class).putExtra("fromType", PushService.TYPE_SEND_PIC)
				.putExtra("blogType", "1").putExtra("content", "松下听风").putExtra("referId", "").putExtra("showScope", "1")
				.putStringArrayListExtra("urls", new ArrayList<String>(GALLERY.subList(1, 2)));
		// The service is started with the picture post and is left running, so that the edit is
		// delivered to the same instance.
		PushService service = Robolectric.buildService(PushService.class, post).create().startCommand(0, 1).get();
		view(edit, R.id.confrimTv).performClick();
		// The edit's intent is passed to the same service object as start id 2. The checks then
		// show that both the edit and the picture post reached the store.
		service.onStartCommand(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), 0, 2);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return edit.isFinishing();
			}
		});
		assertEquals("打坐百日", store().journey("50004").get("artTitle").getAsString());
		assertEquals("松下听风", store().postedBlogs().get(0).get("content").getAsString());
	}

	// ------------------------------------------------------------------ helpers

	private stub.server.Store store() {
		return server.store();
	}

	private static long myId() {
		// The user id the app keeps in its SPUtil.
		return com.op.one.utils.SPUtil.instance().getLongUserId();
	}

	/** The with-me list's first row: the user's article "初学打坐", loaded. */
	private Activity withMeDetail(Activity withMe) throws Exception {
		ListView lv = view(withMe, R.id.meditationJourneyLv);
		rows(lv, 1);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		Activity detail = next(withMe);
		assertTrue(detail instanceof MeditationJourneyDetailWithMeActivity);
		// The article content is loaded into a WebView, so the detail counts as loaded once the
		// last loaded URL names article 50004.
		final android.webkit.WebView page = view(detail, R.id.webView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(page).getLastLoadedUrl() != null && shadowOf(page).getLastLoadedUrl().contains("journey_50004");
			}
		});
		return detail;
	}

	private static View lockOfRow(ListView lv, int pos) {
		// getView with no convertView builds a fresh row from the adapter's current data, so the
		// state it shows is the state at the moment of the call.
		return lv.getAdapter().getView(pos, null, lv).findViewById(R.id.lockLayout);
	}

	private static List<View> touchables(View root) {
		return root.getTouchables();
	}

	/** Scrolls the list to its end and drags the finger up on it, as for "load more". */
	private static void pullUp(Activity a, ListView lv) throws Exception {
		pullUp(view(a, R.id.refreshLayout), lv);
	}

	/** The same on the list's refresh layout. */
	private static void pullUp(View refreshLayout, ListView lv) throws Exception {
		// an earlier result shown at the foot goes away first
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		// Selecting the last row scrolls the list to its end, which the pull-up needs in order to
		// count as a load-more.
		lv.setSelection(lv.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		pullUp(refreshLayout);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The collections screen (its entry is the personal area's) on its 禅记 tab: that tab's view. */
	private static View collectedTab() {
		// A new collections screen is built on every call, so its tab loads the collected list
		// again.
		Activity collections = Robolectric.buildActivity(StoreActivity.class).setup().get();
		for (View tab : touchables(view(collections, R.id.indicator))) {
			if (tab instanceof TextView && "禅记".equals(((TextView) tab).getText().toString())) {
				tab.performClick();
			}
		}
		// The 禅记 tab must be page 1 of the pager.
		assertEquals(1, ((android.support.v4.view.ViewPager) view(collections, R.id.viewPager)).getCurrentItem());
		android.support.v4.app.Fragment tab = null;
		for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) collections)
				.getSupportFragmentManager().getFragments()) {
			// Finds the collected fragment by its type; if several match, the last one wins.
			if (f instanceof com.op.one.fragment.MeditationJourneyCollectedFragment) {
				tab = f;
			}
		}
		return tab.getView();
	}

	/** main, then the home tab's meditation journey entry. */
	private Activity journeys() throws Exception {
		Activity list = open(main(), R.id.zenTv);
		assertTrue(list instanceof MeditationJourneyActivity);
		return list;
	}

	/** Taps a row of the public list and waits for the detail to load. */
	private Activity detail(Activity list, int row) throws Exception {
		ListView lv = view(list, R.id.meditationJourneyLv);
		// Waits until the row to tap exists; row is zero-based, so row 1 needs two rows.
		rows(lv, row + 1);
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
		final Activity detail = next(list);
		assertTrue(detail instanceof MeditationJourneyDetailActivity);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A non-empty title is taken as the sign that the detail has arrived.
				return text(detail, R.id.titleTv).length() > 0;
			}
		});
		return detail;
	}

	/** The article page's comment link: window.activity.openComment(). */
	private Activity comments(Activity detail) throws Exception {
		// Calls the Java object registered under the name activity directly, instead of running
		// the page's script.
		Object page = shadowOf((android.webkit.WebView) view(detail, R.id.webView)).getJavascriptInterface("activity");
		((MeditationJourneyDetailActivity.WebActivityJavaScriptInterface) page).openComment();
		Activity comments = next(detail);
		assertTrue(comments instanceof MeditationJourneyCommentActivity);
		return comments;
	}

	/** Waits until the list holds at least n rows and returns the texts of each row. */
	private static List<String> rows(final ListView lv, final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Header views are subtracted, so n counts data rows only. For example, with one
				// header and an adapter count of 24, the wait passes for any n up to 23.
				return lv.getAdapter() != null && lv.getAdapter().getCount() - lv.getHeaderViewsCount() >= n;
			}
		});
		List<String> out = new ArrayList<String>();
		// Returns every data row loaded so far, not just the first n.
		for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount(); i++) {
			out.add(texts(lv.getAdapter().getView(i, null, lv)).toString());
		}
		return out;
	}

	private static String text(Activity a, int id) {
		return ((TextView) view(a, id)).getText().toString();
	}

	private static void longPress(ListView lv, int pos) {
		// Calls the listener directly with pos as both position and id; if no listener is set this
		// fails, and no touch gesture is involved.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(pos, null, lv), pos, pos);
	}

	private static void click(Dialog d, int id) {
		// Makes a stale or hidden dialog fail the test, instead of letting it click a button that
		// nobody sees.
		assertTrue(d.isShowing());
		d.findViewById(id).performClick();
	}

	/** A finger put down and lifted on the view. */
	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// The up event comes 50 ms after the down, at the same point (5, 5) in the view's
		// coordinates.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/** Hands the result of a finished screen back to the screen that started it for a result. */
	private static void returnResult(Activity caller, Activity child) {
		assertTrue(child.isFinishing());
		// The child's own starting intent lets Robolectric match this result to the caller's
		// request.
		shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** In the picture picker the caller opened: taps the gallery pictures given (0 = cover.png, 1 = lotus.png, 2 = pine.png). */
	private static void pick(Activity caller, int... pictures) throws Exception {
		Activity picker = next(caller);
		final GridView grid = view(picker, R.id.gridView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The camera cell makes the grid one longer than the gallery, so a count above
				// GALLERY.size() means all pictures are listed.
				return grid.getAdapter().getCount() > GALLERY.size();
			}
		});
		for (int p : pictures) {
			int pos = p + 1; // the camera cell comes first
			grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
		}
		// In a single pick the picker may finish by itself, and then there is no done button to
		// press.
		if (!picker.isFinishing()) {
			view(picker, R.id.doneBtn).performClick();
		}
		returnResult(caller, picker);
	}

	/** Runs the upload service that the screen started, as the system would. */
	private static void runPushService() throws Exception {
		final Intent[] svc = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Polls for the intent, because the screen may start the service only after its
				// own work is done.
				svc[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
				return svc[0] != null;
			}
		});
		// Each call builds a new service instance and runs that one intent as start id 1.
		Robolectric.buildService(PushService.class, svc[0]).create().startCommand(0, 1);
	}
}
