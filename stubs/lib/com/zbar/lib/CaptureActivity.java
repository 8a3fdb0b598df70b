// Stand-in for zbar's scanner screen (com.zbar.lib.CaptureActivity): there is no camera; the decoded text comes from
// the starting Intent's extra "scan_text" and reaches handleDecode as a real decode result would. As in the app's
// scanner, handleDecode acts on the text itself:
//  - DES text (DESUtils) of {"type":2,"objId":userId} (personal QR): opens that user's home page;
//  - DES text of {"type":1,"objId":eventId} (sign event QR: SignEventDetailActivity encrypts the event's qrCode, which the
//    server stand-in makes exactly that JSON): signs the user in to the event (/sign/event/scanqrcode with eventId and the
//    decrypted qrCode) and shows the outcome;
//  - an http(s) url (activity QR): opens it in WebActivity;
//  - anything else: a toast.
package com.zbar.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.op.one.activity.MinHome1Activity;
import com.op.one.activity.MinHome2Activity;
import com.op.one.activity.WebActivity;
import com.op.one.entity.MasterInfo;
import com.op.one.handler.MasterHandler;
import com.op.one.utils.DESUtils;
import com.op.one.utils.HttpUtil;
import com.op.one.utils.SPUtil;
import com.op.one.utils.ToastUtil;
import com.op.one.utils.Urls;
import com.op.one.utils.Util;
import com.op.one.view.FDialog;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class CaptureActivity extends Activity {
	/** Extra holding the text the camera would have decoded. */
	public static final String EXTRA_SCAN_TEXT = "scan_text";

	private static final int QR_TYPE_SIGN_EVENT = 1;
	private static final int QR_TYPE_USER = 2;

	private final Handler handler = new Handler();
	private boolean decoded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the camera preview's place, with the usual hint
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		TextView hintTv = new TextView(this);
		hintTv.setTextColor(Color.WHITE);
		hintTv.setGravity(Gravity.CENTER);
		hintTv.setText("将二维码放入框内，即可自动扫描");
		root.addView(hintTv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		setContentView(root);

		final String scanText = getIntent().getStringExtra(EXTRA_SCAN_TEXT);
		if (scanText != null) {
			// the decode result arrives as a message, as from the decode thread
			handler.post(new Runnable() {
				@Override
				public void run() {
					handleDecode(scanText);
				}
			});
		}
	}

	/** Called with the text of a decoded QR code. */
	public void handleDecode(String result) {
		if (decoded || isFinishing()) {
			return;
		}
		decoded = true;
		if (TextUtils.isEmpty(result)) {
			ToastUtil.show(this, "扫描失败");
			finish();
			return;
		}
		String plain = DESUtils.decryptStr(result);
		JSONObject code = null;
		if (plain != null) {
			try {
				code = new JSONObject(plain);
			} catch (Exception e) {
				code = null;
			}
		}
		if (code != null && code.optInt("type") == QR_TYPE_USER && Util.isNotEmpty(code.optString("objId"))) {
			openUserPage(code.optString("objId"));
		} else if (code != null && code.optInt("type") == QR_TYPE_SIGN_EVENT && Util.isNotEmpty(code.optString("objId"))) {
			signIn(code.optString("objId"), plain);
		} else if (result.startsWith("http://") || result.startsWith("https://")) {
			startActivity(new Intent(this, WebActivity.class).putExtra("mUrl", result));
			finish();
		} else {
			ToastUtil.show(this, "无法识别的二维码");
			finish();
		}
	}

	/** Opens the home page of the user, by the type of the account, as the personal center does. */
	private void openUserPage(String userId) {
		Map<String, String> params = new HashMap<String, String>();
		Map<String, String> encryptParams = new HashMap<String, String>();
		params.put("userId", SPUtil.instance().getUserId());
		params.put("masterId", userId);
		encryptParams.put("param", Util.getEncryptStr(params));
		HttpUtil.post(Urls.masterDetailExtend(), encryptParams, new HttpUtil.RequestNotify() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				MasterInfo masterInfo = new MasterHandler(jsonObject).getMasterInfo();
				if (masterInfo.getType().equals("a") || masterInfo.getType().equals("d")) {
					startActivity(new Intent(CaptureActivity.this, MinHome1Activity.class).putExtra("masterInfo", masterInfo));
				} else if (masterInfo.getType().equals("b") || masterInfo.getType().equals("c")) {
					startActivity(new Intent(CaptureActivity.this, MinHome2Activity.class).putExtra("masterInfo", masterInfo));
				}
				finish();
			}

			@Override
			public void onFailure(int code, String msg) {
				ToastUtil.show(CaptureActivity.this, msg);
				finish();
			}
		});
	}

	/** Signs the user in to the sign event and shows the outcome; the screen closes with the tip. */
	private void signIn(String eventId, String qrCode) {
		Map<String, String> params = new HashMap<String, String>();
		Map<String, String> encryptParams = new HashMap<String, String>();
		params.put("userId", SPUtil.instance().getUserId());
		params.put("eventId", eventId);
		params.put("qrCode", qrCode);
		encryptParams.put("param", Util.getEncryptStr(params));
		HttpUtil.post(Urls.signEventScanQrCode(), encryptParams, new HttpUtil.RequestNotify() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				showTip("签到成功", jsonObject.optString("signName"));
			}

			@Override
			public void onSuccess(String result) {
				showTip("签到成功", result);
			}

			@Override
			public void onFailure(int code, String msg) {
				showTip("签到失败", msg);
			}
		});
	}

	private void showTip(String title, String desc) {
		if (isFinishing()) {
			return;
		}
		Dialog dialog = FDialog.showSignEventTip(this, title, desc);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				finish();
			}
		});
	}
}
