/*
 * Decides where the app goes at launch. It first makes sure the temp, temp-picture, temp-voice and
 * picture folders exist. On the first run of an installed version it waits one second, marks that
 * version as seen and opens LoginActivity. Otherwise postData replays the last login: it reads the
 * stored login type and posts either the saved credentials or the guest account to the login URL.
 * The HTTP callbacks only forward the result to mHandler. mHandler stores the login type and user
 * info, opens MainActivity or LoginActivity, and finishes this screen.
 */
package com.op.one.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.handler.LoginHandler;
import com.op.one.utils.FileUtils;
import com.op.one.utils.HttpUtil;
import com.op.one.utils.SPUtil;
import com.op.one.utils.ToastUtil;
import com.op.one.utils.Urls;
import com.op.one.utils.Util;
import com.op.one.view.SystemBarTintManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 引导页
 */
public class GuideActivity extends FActivity{
	/**
	 * Cache key under which the raw "userInfo" string from a successful login response is stored;
	 * public so other screens can read the same entry.
	 */
	public static final String LOGIN_USERINFO = "login_userinfo";
	private static final int GET_DATA_SUCCESS = 1;
	private static final int GET_DATA_FAIL = 2;
	private static final int SKIP_LOGIN = 3;
	private static final int LOGIN_BY_GUEST_SUCCESS = 8;
	private static final int LOGIN_BY_GUEST_FAIL = 9;
	/**
	 * Created as a field with the no-argument constructor, so it is bound to the thread that
	 * constructs the activity; HTTP callbacks post here so navigation and preference writes happen
	 * on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs before every outcome, so any progress dialog is dismissed whichever branch
			// follows.
			hideProgressDialog();
			switch (msg.what) {
				case GET_DATA_SUCCESS:
					JSONObject json = (JSONObject) msg.obj;
					// The LoginHandler object is never read afterwards; only its construction from
					// the response is needed here.
					@SuppressWarnings("unused")
					LoginHandler handler = new LoginHandler(json);
					// Storing "normal" makes the next launch's postData take the saved-credentials
					// branch.
					SPUtil.instance().setLoginType("normal");
					SPUtil.instance().setCache(LOGIN_USERINFO, json.optString("userInfo"));
					startActivity(new Intent(GuideActivity.this, MainActivity.class));
					finish();
					break;
				// On failure the server response text is shown and the user falls back to the
				// manual login screen.
				case GET_DATA_FAIL:
					ToastUtil.show(GuideActivity.this, msg.obj.toString());
					startActivity(new Intent(GuideActivity.this, LoginActivity.class));
					finish();
					break;
				case SKIP_LOGIN:
					// Clearing the first-run flag for this version means the next launch skips the
					// delay and goes through postData instead.
					SPUtil.instance().setVersionFirstIn(Util.getAPKVersion(GuideActivity.this), false);
					startActivity(new Intent(GuideActivity.this, LoginActivity.class));
					finish();
					break;
				case LOGIN_BY_GUEST_SUCCESS:
					// The guest identity is written into the stored credentials so the rest of the
					// app sees a named user.
					SPUtil.instance().setUserName("guest");
					SPUtil.instance().setUserPwd("123456");
					JSONObject json4 = (JSONObject) msg.obj;
					@SuppressWarnings("unused")
					LoginHandler handler4 = new LoginHandler(json4);
					SPUtil.instance().setLoginType("guest");
					SPUtil.instance().setCache(LOGIN_USERINFO, json4.optString("userInfo"));
					startActivity(new Intent(GuideActivity.this, MainActivity.class));
					finish();
					break;
				case LOGIN_BY_GUEST_FAIL:
					ToastUtil.show(GuideActivity.this, msg.obj.toString());
					startActivity(new Intent(GuideActivity.this, LoginActivity.class));
					finish();
					break;
				default:
					break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_guide);
		initSystemBar();
		init();
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	protected void initSystemBar() {
		// API level 19 and above, matching the KitKat target, are the levels that support
		// FLAG_TRANSLUCENT_STATUS.
		if (Build.VERSION.SDK_INT > 18){
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			// An all-zero ARGB tint leaves the translucent status bar fully transparent over this
			// page's layout.
			tintManager.setTintColor(0x00000000);
		}
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initViewData() {

	}

	@Override
	protected void initEvent() {

	}
	/**
	 * Must run before postData, because the request and later screens rely on these folders
	 * existing.
	 */
	protected void init() {
        File fileDir = new File(Util.getTmpFilePath(this));
        if (!fileDir.exists()) {
        	FileUtils.createOrExistsFolder(Util.getTmpFilePath(this));
        }

        File fileDir2 = new File(Util.getTmpPicPath(this));
        if (!fileDir2.exists()) {
        	FileUtils.createOrExistsFolder(Util.getTmpPicPath(this));
        }

        File fileDir3 = new File(Util.getTmpVoicePath(this));
        if (!fileDir3.exists()) {
        	// The File overload is used here and for the picture folder, while the first two
        	// folders pass the path string.
        	FileUtils.createOrExistsFolder(new File(Util.getTmpVoicePath(this)));
        }

        File fileDir4 = new File(Util.getPicPath(this));
        if (!fileDir4.exists()) {
        	FileUtils.createOrExistsFolder(new File(Util.getPicPath(this)));
        }

		// 检查你的版本是否第一次运行
		if (!SPUtil.instance().IsVersionFirstIn(Util.getAPKVersion(this))) {
			postData();
		} else {
			mHandler.sendEmptyMessageDelayed(SKIP_LOGIN, 1000);
		}
	}

	/**
	 * Branches on the login type saved by mHandler; an empty value means no login was ever stored,
	 * so the login screen opens directly with no request.
	 */
	protected void postData(){
		// getLoginType must not return null here, or equals would throw.
		if (SPUtil.instance().getLoginType().equals("")) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		} else if (SPUtil.instance().getLoginType().equals("normal")) {
			Map<String, String> map = new HashMap<String, String>();
			Map<String, String> postMap = new HashMap<String, String>();
			map.put("phone", SPUtil.instance().getUserName());
			map.put("password", SPUtil.instance().getUserPwd());
			// The server gets a single "param" field holding the encrypted credential map, not the
			// phone and password as separate fields.
			postMap.put("param", Util.getEncryptStr(map));
			HttpUtil.post(Urls.getLoginUrl(), postMap, new HttpUtil.RequestNotify() {

				@Override
				public void onSuccess(JSONObject result) {
					mHandler.sendMessage(mHandler.obtainMessage(GET_DATA_SUCCESS, result));
				}

				@Override
				public void onFailure(int statusCode, String response) {
					mHandler.sendMessage(mHandler.obtainMessage(GET_DATA_FAIL, response));
				}
			});
		} else if (SPUtil.instance().getLoginType().equals("guest")) {
			Map<String, String> map = new HashMap<String, String>();
			Map<String, String> postMap = new HashMap<String, String>();
			map.put("phone", "guest");
			map.put("password", "123456");
			postMap.put("param", Util.getEncryptStr(map));
			HttpUtil.post(Urls.getLoginUrl(), postMap, new HttpUtil.RequestNotify() {

				@Override
				public void onSuccess(JSONObject result) {
					mHandler.sendMessage(mHandler.obtainMessage(LOGIN_BY_GUEST_SUCCESS, result));
				}

				@Override
				public void onFailure(int statusCode, String response) {
					mHandler.sendMessage(mHandler.obtainMessage(LOGIN_BY_GUEST_FAIL, response));
				}
			});
		}
	}
	
}
