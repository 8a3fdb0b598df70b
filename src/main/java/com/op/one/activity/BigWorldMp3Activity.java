/*
 * Shows one audio item whose id arrives in the intent extra "id", and lets the user share, collect
 * or like it. initViewData posts the encrypted user and item ids, and the callback passes the JSON
 * reply to the handler on the main thread. The handler builds universeInfo, sets the title, loads
 * the detail page into the WebView and marks the collect and like buttons. The click handlers read
 * and flip that same universeInfo. A call-state listener, registered in initData and removed in
 * onDestroy, pauses and resumes the page's audio through JavaScript.
 */
package com.op.one.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.entity.UniverseInfo;
import com.op.one.entity.UserInfo;
import com.op.one.handler.UniverseInfoHandler;
import com.op.one.utils.HttpUtil;
import com.op.one.utils.SPUtil;
import com.op.one.utils.ToastUtil;
import com.op.one.utils.Urls;
import com.op.one.utils.Util;
import com.op.one.view.FDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 大千世界--mp3类
 */
public class BigWorldMp3Activity extends FActivity {
	/**
	 * Message codes for the request result; handleMessage switches on them, and msg.obj holds the
	 * JSON reply or the error text.
	 */
	private final static int GET_UNIVERSE_INFO_SUCCESS = 5;
	private final static int GET_UNIVERSE_INFO_FAIL = 6;

	/**
	 * Read once when the activity object is constructed, before onCreate; its userId goes into
	 * every request this screen sends.
	 */
	private UserInfo userInfo = SPUtil.instance().getUserInfo();
	private ImageButton backIb;
	private TextView titleTv;
	private LinearLayout bigWorldMp3ShareLayout;
	private LinearLayout bigWorldMp3CollectLayout;
	private LinearLayout bigWorldMp3PraiseLayout;
	private WebView descWebView;
	private Animation animation;
	private String id;
	/**
	 * Set only in the success branch of the handler; the share, collect and like click handlers
	 * all read it.
	 */
	private UniverseInfo universeInfo;
	private MyPhoneStateListener phoneStateListener;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so HTTP
	 * callbacks from any thread are replayed here on the UI thread where views may be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Closes the dialog opened in initViewData, for success and failure alike.
			hideProgressDialog();
			switch (msg.what) {
				case GET_UNIVERSE_INFO_SUCCESS:
					UniverseInfoHandler universeInfoHandler = new UniverseInfoHandler((JSONObject) msg.obj);
					universeInfo = universeInfoHandler.getUniverseInfo();

					titleTv.setText(universeInfo.getTitle());
					descWebView.loadUrl(universeInfo.getDetailUrl());

					// Both flags are the strings "1" or "0"; any other value leaves the button's
					// selected state as it was.
					if (universeInfo.getIsCollect().equals("1")) {
						bigWorldMp3CollectLayout.setSelected(true);
					} else if (universeInfo.getIsCollect().equals("0")) {
						bigWorldMp3CollectLayout.setSelected(false);
					}

					if (universeInfo.getPraiseStatus().equals("1")) {
						bigWorldMp3PraiseLayout.setSelected(true);
					} else if (universeInfo.getPraiseStatus().equals("0")) {
						bigWorldMp3PraiseLayout.setSelected(false);
					}
					break;

				case GET_UNIVERSE_INFO_FAIL:
					// With no item to show, the error text is toasted and the screen closes.
					ToastUtil.show(BigWorldMp3Activity.this, msg.obj.toString());
					finish();
					break;

				default:
					break;
			}
		}
	};



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_big_world_mp3);

		// initData must run before initViewData because the request needs id, and initView must
		// run first so the handler finds its views.
		initData();
		initView();
		initViewData();
		initEvent();
	}

	@Override
	protected void initData() {
		id = getIntent().getStringExtra("id");

		TelephonyManager tpm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		phoneStateListener = new MyPhoneStateListener();
		// Registers for call-state changes; onDestroy unregisters the same listener instance.
		tpm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	protected void initView() {
		backIb = (ImageButton) findViewById(R.id.backIb);
		titleTv = (TextView) findViewById(R.id.titleTv);
		bigWorldMp3ShareLayout = (LinearLayout) findViewById(R.id.bigWorldMp3ShareLayout);
		bigWorldMp3CollectLayout = (LinearLayout) findViewById(R.id.bigWorldMp3CollectLayout);
		bigWorldMp3PraiseLayout = (LinearLayout) findViewById(R.id.bigWorldMp3PraiseLayout);
		descWebView = (WebView) findViewById(R.id.descWebView);

		descWebView.getSettings().setJavaScriptEnabled(true);  //设置支持JavaScript
		descWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);  //设置允许JS弹窗
		descWebView.getSettings().setDomStorageEnabled(true);  //设置可以使用localStorage
		descWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);  //开启缓存

		// Page scripts can reach a WebActivityJavaScriptInterface object under the global name
		// "activity".
		descWebView.addJavascriptInterface(new WebActivityJavaScriptInterface(), "activity");
		// A plain WebViewClient keeps clicked links inside this view instead of handing them to an
		// outside browser.
		descWebView.setWebViewClient(new WebViewClient());  //自己打开链接
		descWebView.setWebChromeClient(new WebChromeClient());
	}

	@Override
	protected void initViewData() {
		showProgressDialog("\u5927\u5343\u4e16\u754c");

		// 获取宇宙真相--一个
		Map<String, String> params = new HashMap<String, String>();
		Map<String, String> encryptParams = new HashMap<String, String>();
		// The plain map is encrypted by Util.getEncryptStr into one string, and the request body
		// carries only the key "param". For example, userId 42 and id "7" become a single
		// encrypted "param" value.
		params.put("userId", String.valueOf(userInfo.getUserId()));
		params.put("id",id);
		encryptParams.put("param", Util.getEncryptStr(params));
		HttpUtil.post(Urls.getUniverseInfo(), encryptParams, new HttpUtil.RequestNotify() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				handler.sendMessage(handler.obtainMessage(GET_UNIVERSE_INFO_SUCCESS, jsonObject));
			}

			@Override
			public void onFailure(int code, String msg) {
				handler.sendMessage(handler.obtainMessage(GET_UNIVERSE_INFO_FAIL, msg));
			}
		});
	}

	@Override
	protected void initEvent() {
		backIb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		bigWorldMp3ShareLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The share dialog is built from the loaded item's fields; its reprint callback
				// opens ReprintActivity with the title, thumbnail, blogType "6" and the item id as
				// referId.
				FDialog.showShare(FDialog.SHARE_TYPE.DAQIANYP, BigWorldMp3Activity.this, universeInfo.getShareUrl(), universeInfo.getTitle(), universeInfo.getDescription(), universeInfo.getId(), universeInfo.getThumbnail(), new FDialog.OnReprint() {
					@Override
					public void reprint() {
						Intent intent = new Intent(BigWorldMp3Activity.this, ReprintActivity.class);
						intent.putExtra("reprintText", universeInfo.getTitle());
						intent.putExtra("reprintImage", universeInfo.getThumbnail());
						intent.putExtra("blogType", String.valueOf(6));
						intent.putExtra("referId", universeInfo.getId());
						startActivity(intent);
					}
				});
			}
		});

		bigWorldMp3CollectLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A guest login gets a login prompt, and the collect state stays unchanged.
				if (SPUtil.instance().getLoginType().equals("guest")) {
					FDialog.showGuestLogin(BigWorldMp3Activity.this);
				} else if (universeInfo.getIsCollect().equals("1")) {
					// The button and the local flag flip before the request is sent; both
					// callbacks are empty, so the local state stays as set whatever the server
					// replies.
					bigWorldMp3CollectLayout.setSelected(false);
					universeInfo.setIsCollect(String.valueOf(0));
					// 大千世界--取消收藏
					Map<String, String> params = new HashMap<String, String>();
					Map<String, String> encryptParams = new HashMap<String, String>();
					params.put("userId", String.valueOf(userInfo.getUserId()));
					params.put("universeId", universeInfo.getId());
					encryptParams.put("param", Util.getEncryptStr(params));
					HttpUtil.post(Urls.universeCancelCollect(), encryptParams, new HttpUtil.RequestNotify() {
						@Override
						public void onSuccess(JSONObject jsonObject) {

						}

						@Override
						public void onFailure(int code, String msg) {

						}
					});
				} else if (universeInfo.getIsCollect().equals("0")) {
					bigWorldMp3CollectLayout.setSelected(true);
					universeInfo.setIsCollect(String.valueOf(1));
					// 大千世界--收藏
					Map<String, String> params = new HashMap<String, String>();
					Map<String, String> encryptParams = new HashMap<String, String>();
					params.put("userId", String.valueOf(userInfo.getUserId()));
					params.put("universeId", universeInfo.getId());
					encryptParams.put("param", Util.getEncryptStr(params));
					HttpUtil.post(Urls.universeCollect(), encryptParams, new HttpUtil.RequestNotify() {
						@Override
						public void onSuccess(JSONObject jsonObject) {

						}

						@Override
						public void onFailure(int code, String msg) {

						}
					});
				}
			}
		});

		bigWorldMp3PraiseLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Like the collect button, this gives guests the login prompt and flips only for
				// "1" or "0".
				if (SPUtil.instance().getLoginType().equals("guest")) {
					FDialog.showGuestLogin(BigWorldMp3Activity.this);
				} else if (universeInfo.getPraiseStatus().equals("1")) {
					bigWorldMp3PraiseLayout.setSelected(false);
					universeInfo.setPraiseStatus(String.valueOf(0));
					// The animation is reloaded from R.anim.enlarge on every tap and played for
					// both like and unlike.
					animation = AnimationUtils.loadAnimation(BigWorldMp3Activity.this, R.anim.enlarge);
					bigWorldMp3PraiseLayout.startAnimation(animation);
					// 大千世界--取消点赞
					Map<String, String> params = new HashMap<String, String>();
					Map<String, String> encryptParams = new HashMap<String, String>();
					params.put("userId", String.valueOf(userInfo.getUserId()));
					params.put("universeId", universeInfo.getId());
					encryptParams.put("param", Util.getEncryptStr(params));
					HttpUtil.post(Urls.universeCancelPraise(), encryptParams, new HttpUtil.RequestNotify() {
						@Override
						public void onSuccess(JSONObject jsonObject) {

						}

						@Override
						public void onFailure(int code, String msg) {

						}
					});
				} else if (universeInfo.getPraiseStatus().equals("0")) {
					bigWorldMp3PraiseLayout.setSelected(true);
					universeInfo.setPraiseStatus(String.valueOf(1));
					animation = AnimationUtils.loadAnimation(BigWorldMp3Activity.this, R.anim.enlarge);
					bigWorldMp3PraiseLayout.startAnimation(animation);
					// 大千世界--点赞
					Map<String, String> params = new HashMap<String, String>();
					Map<String, String> encryptParams = new HashMap<String, String>();
					params.put("userId", String.valueOf(userInfo.getUserId()));
					params.put("universeId", universeInfo.getId());
					encryptParams.put("param", Util.getEncryptStr(params));
					HttpUtil.post(Urls.universePraise(), encryptParams, new HttpUtil.RequestNotify() {
						@Override
						public void onSuccess(JSONObject jsonObject) {

						}

						@Override
						public void onFailure(int code, String msg) {

						}
					});
				}
			}

		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		// Replacing the page with a blank one ends the page's scripts and its audio once the
		// screen is gone.
		descWebView.loadUrl("about:blank");
	}

	//监听来电状态
	class MyPhoneStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// IDLE, when no call is active, resumes playback and RINGING pauses it; OFFHOOK and
			// any other state do nothing.
			switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					// A javascript: URL runs the named function inside the currently loaded page,
					// so audioPlayFunc and audioPauseFunc must be defined by the page loaded from
					// getDetailUrl.
					descWebView.loadUrl("javascript:audioPlayFunc()");  //音频播放
					break;

				case TelephonyManager.CALL_STATE_RINGING:
					descWebView.loadUrl("javascript:audioPauseFunc()");  //音频暂停
					break;

				default:
					break;
			}
		}
	}
}
