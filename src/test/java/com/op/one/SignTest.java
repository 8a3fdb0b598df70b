/*
 * Drives the sign-event screens end to end under Robolectric against the stub server set up by
 * StandInCase. Each test logs in through main(), seeds events, sign-ins and authorizations
 * straight into server.store(), then works the screens by clicks and typed text. It checks both
 * the views and the store afterwards. Replies arrive on other threads, so every check that depends
 * on one goes through waitFor or settle, which turn the main looper until it holds. The QR checks
 * read the detail screen's image back with ZXing and decrypt its text with DESUtils.
 */
package com.op.one;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.op.one.activity.SignEventAuthedActivity;
import com.op.one.activity.SignEventCreateActivity;
import com.op.one.activity.SignEventDetailActivity;
import com.op.one.activity.SignEventSignedActivity;
import com.op.one.activity.SignServiceChoiceActivity;
import com.op.one.activity.SignWithMeActivity;
import com.op.one.entity.SignServiceInfo;
import com.op.one.fragment.SignRecordWithMeFragment;
import com.op.one.fragment.SignServiceWithMeFragment;
import com.op.one.utils.DESUtils;
import com.zbar.lib.CaptureActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.server.Store;

/**
 * Sign events: create, the detail with its QR code and a scan of it, authorizations, signed records,
 * the service choice and the user's own records and services. Nothing in the program opens the create,
 * authorization and service-choice screens, nor shows the two "with me" fragments: those tests log in
 * from the launcher and then start them with the extras their screens read.
 */
public class SignTest extends StandInCase {
	/**
	 * Id of the account that main() logs in: the create test finds the new event under
	 * signEventsOf(ME), so events the app creates are stored for this user.
	 */
	private static final long ME = 10001;
	/**
	 * A second user: its events are not the logged-in user's, so they show in the service lists
	 * only once authorized to ME.
	 */
	private static final long MASTER = 20001;

	/**
	 * Create screen: the confirm button follows the name field, the related activity comes from a
	 * picker dialog, and confirming opens the new event's detail.
	 */
	@Test
	public void createPicksTheRelatedActivityAndOpensTheNewEventsDetailWithItsQrCode() throws Exception {
		main();
		Activity create = start(SignEventCreateActivity.class, new Intent());
		waitForDialogsToClose();
		Button confirm = view(create, R.id.confirmBtn);
		((EditText) view(create, R.id.eventNameEt)).setText("   ");
		// A name of only spaces must keep confirm disabled, while any visible character enables
		// it.
		assertFalse(confirm.isEnabled());
		((EditText) view(create, R.id.eventNameEt)).setText("晨间签到");
		assertTrue(confirm.isEnabled());

		view(create, R.id.jyNameTv).performClick();
		// The picker is the most recent dialog; its title text proves it is the related-activity
		// picker and not some other dialog.
		Dialog picker = ShadowDialog.getLatestDialog();
		assertTrue(texts(picker.getWindow().getDecorView()).contains("选择关联活动"));
		clickRow((ListView) picker.findViewById(R.id.lv), "七日禅修营");
		assertEquals("七日禅修营", ((TextView) view(create, R.id.jyNameTv)).getText().toString());

		confirm.performClick();
		// next waits for the intent the create screen starts and builds that activity, as the
		// system would.
		final Activity detail = next(create);
		assertTrue(detail instanceof SignEventDetailActivity);
		// The signed count label shows only once the detail request has answered, so this wait
		// makes the later text checks see loaded data.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(detail).contains("已签名单(0)");
			}
		});
		assertTrue(texts(detail).contains("晨间签到"));
		assertTrue(texts(detail).contains("七日禅修营"));
		List<JsonObject> mine = server.store().signEventsOf(ME);
		assertEquals(1, mine.size());
		// The picked row stands for activity id "30002", the same id the scan test passes to
		// createSignEvent with that activity name.
		assertEquals("30002", mine.get(0).get("activityId").getAsString());
		// the QR image holds the DES text of the event's code
		assertEquals("{\"type\":1,\"objId\":\"" + mine.get(0).get("id").getAsString() + "\"}", scanned(detail));
	}

	@Test
	public void scanningTheDetailsQrCodeSignsTheUserInAndTheSignedListShowsTheRecord() throws Exception {
		Activity main = main();
		JsonObject event = server.store().createSignEvent(ME, "晨间签到", false, "30002", "七日禅修营");
		final Activity detail = detail(event);
		// The raw text the camera would read, still encrypted, handed unchanged to scan.
		String qrText = qrText(detail);

		// scan returns the tip dialog's title and description in that order.
		assertEquals(Arrays.asList("签到成功", "晨间签到"), scan(main, qrText));
		assertEquals(1, server.store().signRecordsOf(event.get("id").getAsString()).size());
		// a second scan of a one-time sign event is refused
		assertEquals(Arrays.asList("签到失败", "您已签到，不能重复签到"), scan(main, qrText));

		// Clicking the signed count opens the list of sign-in records.
		final Activity signed = open(detail, R.id.eventSignedTv);
		assertTrue(signed instanceof SignEventSignedActivity);
		final ListView list = view(signed, R.id.eventSignedLv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// rows builds every row through getView, so the wait ends once the asynchronously
				// loaded records reach the adapter.
				return rows(list).contains("善缘居士");
			}
		});
		assertTrue(rows(list).contains("13800000000"));
	}

	@Test
	public void authorizationIsAddedByMobileNumberAndCancelled() throws Exception {
		main();
		JsonObject event = server.store().createSignEvent(ME, "晨间签到", false, "", "");
		final String eventId = event.get("id").getAsString();
		Activity authed = authed(eventId);
		final ListView list = view(authed, R.id.authorizationListLv);

		view(authed, R.id.addTv).performClick();
		final Dialog add = ShadowDialog.getLatestDialog();
		((EditText) add.findViewById(R.id.phoneEt)).setText("13900000001");
		// The search sends the number to the server, and the user's name appears in the dialog
		// once the answer arrives.
		add.findViewById(R.id.searchTv).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "明心法师".equals(((TextView) add.findViewById(R.id.userInfoTv)).getText().toString());
			}
		});
		// Confirming adds the authorization; the list below only shows it after its reload, hence
		// the wait.
		add.findViewById(R.id.confirmTv).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list).contains("明心法师");
			}
		});
		assertTrue(rows(list).contains("13900000001"));
		assertEquals(1, server.store().signAuthorizesOf(eventId).size());

		// getView with a null convertView inflates a fresh row for position 0; its cancel button
		// opens a confirm dialog, whose confirm sends the delete.
		list.getAdapter().getView(0, null, list).findViewById(R.id.cancelTv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Both must hold, because the store empties as soon as the delete is handled,
				// while the adapter empties only when the screen reloads.
				return server.store().signAuthorizesOf(eventId).isEmpty() && list.getAdapter().getCount() == 0;
			}
		});
	}

	@Test
	public void aCancelTappedWhileARefreshReplacesTheListDeletesTheTappedAuthorization() throws Exception {
		main();
		final Store store = server.store();
		final String eventId = store.createSignEvent(ME, "晨间签到", false, "", "").get("id").getAsString();
		// Three authorizations on ME's event, for authors 20001, 20002 and 20003.
		for (long author : new long[] { 20001, 20002, 20003 }) {
			store.authorize(eventId, ME, author);
		}
		Activity authed = authed(eventId);
		final ListView list = view(authed, R.id.authorizationListLv);
		// meanwhile 明心法师 is cancelled on another screen
		ListView other = view(authed(eventId), R.id.authorizationListLv);
		// A second authorization screen on the same event cancels one row; settle then waits until
		// that delete has fully completed.
		row(other, "明心法师").findViewById(R.id.cancelTv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		settle();
		// The first screen was not reloaded, so it still holds all three rows even though the
		// store now holds two.
		assertEquals(3, list.getAdapter().getCount());

		// the user pulls to refresh and taps 慧觉法师's cancel before the new list arrives
		pullDown(view(authed, R.id.refreshLayout));
		// The cancel tap opens its confirm dialog, and the dialog stays open while the refresh
		// answer is still pending.
		row(list, "慧觉法师").findViewById(R.id.cancelTv).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The refresh has now replaced the adapter's data with the two remaining rows, so
				// positions may have shifted under the open dialog.
				return list.getAdapter().getCount() == 2;
			}
		});
		// Confirming must delete the authorization whose row was tapped. Three, minus the one
		// cancelled on the other screen, minus the tapped one, leaves only author 20003.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		settle();
		assertEquals(1, store.signAuthorizesOf(eventId).size());
		assertEquals("20003", store.signAuthorizesOf(eventId).get(0).get("authorId").getAsString());
	}

	@Test
	public void anEmptyOrUnknownNumberIsRefusedAndNothingIsAuthorized() throws Exception {
		main();
		String eventId = server.store().createSignEvent(ME, "晨间签到", false, "", "").get("id").getAsString();
		Activity authed = authed(eventId);
		view(authed, R.id.addTv).performClick();
		final Dialog add = ShadowDialog.getLatestDialog();

		// With the field empty the refusal toasts at once, with no request, so no wait is needed
		// here.
		add.findViewById(R.id.searchTv).performClick();
		assertEquals("手机号为空", lastToast());

		((EditText) add.findViewById(R.id.phoneEt)).setText("13711112222");
		add.findViewById(R.id.searchTv).performClick();
		// An unknown number goes to the server, and its refusal text arrives later as a toast.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "无此用户信息".equals(lastToast());
			}
		});
		// With no user found, confirm must neither close the dialog nor store an authorization.
		add.findViewById(R.id.confirmTv).performClick();
		assertTrue(add.isShowing());
		assertTrue(server.store().signAuthorizesOf(eventId).isEmpty());
	}

	@Test
	public void signedRecordsAreSearchedByNameOrMobile() throws Exception {
		main();
		Store store = server.store();
		// Two sign-ins, by ME and MASTER, so the full list holds two rows before the search.
		JsonObject event = store.createSignEvent(ME, "晨间签到", true, "", "");
		store.signIn(event.get("id").getAsString(), ME);
		store.signIn(event.get("id").getAsString(), MASTER);
		Activity signed = open(detail(event), R.id.eventSignedTv);
		final ListView list = view(signed, R.id.eventSignedLv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 2;
			}
		});

		((EditText) view(signed, R.id.searchEt)).setText("明心");
		final ListView found = view(signed, R.id.searchedEventSignedLv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return found.getAdapter().getCount() == 1;
			}
		});
		assertTrue(rows(found).contains("明心法师"));
		assertEquals(View.GONE, view(signed, R.id.refreshLayout).getVisibility());
	}

	@Test
	public void serviceChoiceListsMyEventsFiltersThemAndReturnsTheChosenOne() throws Exception {
		main();
		Store store = server.store();
		// ME owns the morning event and MASTER owns the other two, and only the evening one is
		// authorized to ME. That gives two rows: the own event and the authorized one.
		store.createSignEvent(ME, "晨间签到", false, "", "");
		String evening = store.createSignEvent(MASTER, "晚课签到", false, "", "").get("id").getAsString();
		store.createSignEvent(MASTER, "午斋签到", false, "", "");
		server.store().authorize(evening, MASTER, ME);

		Activity choice = start(SignServiceChoiceActivity.class, new Intent());
		final ListView list = view(choice, R.id.mySignServiceLv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 2;
			}
		});
		assertFalse(rows(list).contains("午斋签到"));

		((EditText) view(choice, R.id.searchEt)).setText("晚课");
		// The filter text leaves one of the two rows.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 1;
			}
		});
		// Choosing a row finishes the screen with RESULT_OK and the chosen SignServiceInfo under
		// the extra "signServiceInfo".
		clickRow(list, "晚课签到");
		assertTrue(choice.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(choice).getResultCode());
		SignServiceInfo chosen = (SignServiceInfo) shadowOf(choice).getResultIntent().getSerializableExtra("signServiceInfo");
		assertEquals(evening, chosen.getId());
	}

	@Test
	public void mySignRecordsShowFromThePersonalCentersSignTile() throws Exception {
		Activity main = main();
		JsonObject event = server.store().createSignEvent(MASTER, "晨间签到", false, "30002", "七日禅修营");
		server.store().signIn(event.get("id").getAsString(), ME);

		Activity center = open(main, R.id.personalCenterIb);
		GridView tiles = view(center, R.id.functionGv);
		// clickRow finds the grid tile by its text and clicks it as the grid's item-click listener
		// would see it.
		clickRow(tiles, "签到");
		Activity mine = next(center);
		assertTrue(mine instanceof SignWithMeActivity);
		final ListView list = view(mine, R.id.mySignRecordLv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list).contains("晨间签到");
			}
		});
		assertTrue(rows(list).contains("七日禅修营"));

		// The same fragment shown alone loads the same record from the server.
		final ListView inFragment = (ListView) host(new SignRecordWithMeFragment()).findViewById(R.id.mySignRecordLv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(inFragment).contains("晨间签到");
			}
		});
	}

	@Test
	public void myServicesListCreatedAndAuthorizedEventsAndTheCreatorDeletesOne() throws Exception {
		main();
		Store store = server.store();
		final String morning = store.createSignEvent(ME, "晨间签到", false, "", "").get("id").getAsString();
		String evening = store.createSignEvent(MASTER, "晚课签到", false, "", "").get("id").getAsString();
		// The evening event is MASTER's, authorized to ME, so ME may see it but not delete it.
		server.store().authorize(evening, MASTER, ME);

		final ListView list = (ListView) host(new SignServiceWithMeFragment()).findViewById(R.id.mySignServiceLv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 2;
			}
		});
		View eveningRow = row(list, "晚课签到");
		// The delete icon shows only on rows of events ME created.
		assertEquals(View.GONE, eveningRow.findViewById(R.id.delIv).getVisibility());
		View morningRow = row(list, "晨间签到");
		assertEquals(View.VISIBLE, morningRow.findViewById(R.id.delIv).getVisibility());

		morningRow.findViewById(R.id.delIv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		// Both the store and the list must drop to one: the row goes only once the server has
		// deleted the event.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.store().signEventsOf(ME).size() == 1 && list.getAdapter().getCount() == 1;
			}
		});
		assertEquals(Arrays.asList("晚课签到"), names(list));
	}

	@Test
	public void aDeleteTheServerRefusesKeepsTheRowAndAfterADeleteAPullUpBringsTheNextPage() throws Exception {
		main();
		final Store store = server.store();
		List<String> ids = new ArrayList<String>();
		// Twenty-two events named 签到1 to 签到22; the first page holds 20 and includes 签到22, so 签到1
		// is not on it.
		for (int i = 1; i <= 22; i++) {
			ids.add(store.createSignEvent(ME, "签到" + i, false, "", "").get("id").getAsString());
		}
		View fragment = host(new SignServiceWithMeFragment());
		final ListView list = (ListView) fragment.findViewById(R.id.mySignServiceLv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 20;
			}
		});

		// the user deletes 签到22: its row goes once the server has deleted it
		row(list, "签到22").findViewById(R.id.delIv).performClick();
		confirm("确定删除签到服务？");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 19;
			}
		});
		assertFalse(names(list).contains("签到22"));

		// pulling up at the foot of the list asks for the next page, which brings the oldest service
		list.setSelection(list.getCount() - 1);
		shadowOf(list).populateItems();
		pullUp(fragment.findViewById(R.id.refreshLayout));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return names(list).contains("签到1");
			}
		});

		// 签到21 was deleted meanwhile elsewhere: the server refuses, the row stays and its message shows
		store.deleteSignEvent(ids.get(20));
		row(list, "签到21").findViewById(R.id.delIv).performClick();
		confirm("确定删除签到服务？");
		// The server refuses this delete, and its message arrives as a toast while the row stays.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "签到事件不存在".equals(lastToast());
			}
		});
		assertTrue(names(list).contains("签到21"));
	}

	// ---- helpers of these tests

	/** Starts a screen with the extras its openers give it. */
	private static Activity start(Class<? extends Activity> screen, Intent extras) {
		// setClass makes the extras-only intent target the screen; setup runs create, start and
		// resume; idle runs what those posted.
		Activity a = Robolectric.buildActivity(screen, extras.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** The detail screen of an event, as the lists of events open it, once its QR code shows. */
	private Activity detail(JsonObject event) throws Exception {
		// The detail reads these two extras, the same ones its openers in the lists pass.
		final Activity detail = start(SignEventDetailActivity.class, new Intent()
				.putExtra("eventId", event.get("id").getAsString())
				.putExtra("activityName", event.get("activityName").getAsString()));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The QR drawable is set only after the event loads, so qrText can read it only
				// after this wait.
				return ((ImageView) detail.findViewById(R.id.codeIv)).getDrawable() != null;
			}
		});
		return detail;
	}

	/** The authorization screen of an event, as its creator (canAuth) would open it. */
	private static Activity authed(String eventId) throws Exception {
		// canAuth true gives the creator's view, with the add and cancel controls the
		// authorization tests click.
		Activity a = start(SignEventAuthedActivity.class, new Intent()
				.putExtra("eventId", eventId).putExtra("canAuth", true));
		// The screen's loading dialog must close before clicks, or the next getLatestDialog would
		// still return it.
		waitForDialogsToClose();
		return a;
	}

	/** The text that a camera reads from the QR image of the detail screen. */
	private static String qrText(Activity detail) throws Exception {
		Bitmap bmp = ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.codeIv)).getDrawable()).getBitmap();
		int[] px = new int[bmp.getWidth() * bmp.getHeight()];
		// The bitmap's ARGB pixels are copied into one row-major array, of width times height
		// ints, for ZXing's luminance source.
		bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), px);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// PURE_BARCODE tells the reader the image holds only the code, unrotated, so it decodes it
		// without searching for it in a photo.
		hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
	}

	/** The plain text behind the QR image of the detail screen. */
	private static String scanned(Activity detail) throws Exception {
		// Decrypting gives the event's JSON, as the create test compares it.
		return DESUtils.decryptStr(qrText(detail));
	}

	/** The main screen's scan button, the camera reading the text: the title and text of the tip shown. */
	private static List<String> scan(Activity main, String text) throws Exception {
		view(main, R.id.saoIb).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The scan button must start CaptureActivity; its intent is taken from the main screen and
		// built here by hand.
		assertEquals(CaptureActivity.class.getName(), intent.getComponent().getClassName());
		// The previous latest dialog is kept so the wait below ends only on a new tip, not an
		// older dialog.
		final Dialog before = ShadowDialog.getLatestDialog();
		// EXTRA_SCAN_TEXT hands the text to the capture screen as if the camera had read it.
		Robolectric.buildActivity(CaptureActivity.class, intent.putExtra(CaptureActivity.EXTRA_SCAN_TEXT, text)).setup();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		View tip = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		List<String> out = new ArrayList<String>();
		out.add(((TextView) tip.findViewById(R.id.titleTv)).getText().toString());
		out.add(((TextView) tip.findViewById(R.id.descTv)).getText().toString());
		return out;
	}

	/** Confirms the hint dialog showing the title. */
	private static void confirm(String title) {
		Dialog d = ShadowDialog.getLatestDialog();
		// The title check makes sure the confirmed dialog is the expected one.
		assertEquals(title, ((TextView) d.findViewById(R.id.title)).getText().toString());
		d.findViewById(R.id.confirm).performClick();
	}

	private static void waitForDialogsToClose() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A null latest dialog means none was ever shown, which counts as closed.
				return ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing();
			}
		});
	}

	/** Shows the fragment in a plain screen and returns its view. */
	private static View host(Fragment f) {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// The fragment goes into the screen's content root, and executePendingTransactions runs
		// the commit now so getView is non-null on return.
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		a.getSupportFragmentManager().executePendingTransactions();
		return f.getView();
	}

	private static List<String> rows(AdapterView<?> list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// texts skips hidden views and empty text views, so each row adds only what the user
			// would see.
			out.addAll(texts(list.getAdapter().getView(i, null, list)));
		}
		return out;
	}

	private static List<String> names(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row's first visible text is taken as its name, such as the event name in the
			// service rows.
			out.add(texts(list.getAdapter().getView(i, null, list)).get(0));
		}
		return out;
	}

	private static View row(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The view is a fresh inflation, not the one in the list, but clicks on its buttons
			// still run the adapter's listeners.
			View v = list.getAdapter().getView(i, null, list);
			if (texts(v).contains(text)) {
				return v;
			}
		}
		// The error lists every row's texts, to show what the list held.
		throw new AssertionError("no row " + text + " in " + rows(list));
	}

	private static void clickRow(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (texts(v).contains(text)) {
				// performItemClick passes the row, its position and its id to the list's
				// item-click listener, as a touch on that row would.
				list.performItemClick(v, i, list.getAdapter().getItemId(i));
				return;
			}
		}
		throw new AssertionError("no row " + text + " in " + rows(list));
	}
}
