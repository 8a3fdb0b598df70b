/*
 * Shows one article chosen by the "articleId" intent extra and lets its owner edit, delete, share
 * or reprint it, and switch it between public and private. The detail request, the delete and both
 * visibility requests all post their outcome as a message to one Handler, which hides the progress
 * dialog, updates the lock button or closes the screen, and broadcasts deletions and visibility
 * changes to other screens. The loaded content URL is shown in a WebView. A broadcast receiver
 * reloads that page, and a phone-state listener calls page JavaScript to pause and resume audio
 * around incoming calls. Both listeners are registered in initData and removed in onDestroy.
 */
package com.op.one.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.entity.MeditationJourneyDetailInfo;
import com.op.one.entity.UserInfo;
import com.op.one.handler.MeditationJourneyDetailHandler;
import com.op.one.utils.HttpUtil;
import com.op.one.utils.SPUtil;
import com.op.one.utils.ToastUtil;
import com.op.one.utils.Urls;
import com.op.one.utils.Util;
import com.op.one.view.FDialog;
import com.op.one.view.SystemBarTintManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 修行与我 修行详情
 * 
 */
public class MeditationJourneyDetailWithMeActivity extends FActivity implements View.OnClickListener {
	/**
	 * 顶部返回按钮
	 */
	private ImageButton backIb;
	/**
	 * 编辑按钮
	 */
	private TextView editTv;

	/**
	 * 详情
	 */
	private WebView webView;
	/**
	 * 删除
	 */
	private ImageView delIv;
	/**
	 * 分享,保存
	 */
	private TextView shareTv;
	
	/**
	 * Each request has a success and a failure code, and handleMessage dispatches on them, so all
	 * eight values must stay distinct.
	 */
	private static final int GET_SUCCESS=1;
	private static final int GET_FAIL=2;
	
	private static final int DEL_SUCCESS=3;
	private static final int DEL_FAIL=4;
	
	private static final int PUBLIC_SUCCESS=5;
	private static final int PUBLIC_FAIL=6;
	
	private static final int CANCEL_PUBLIC_SUCCESS=7;
	private static final int CANCEL_PUBLIC_FAIL=8;

	/**
	 * 当前用户
	 */
	private UserInfo userInfo = SPUtil.instance().getUserInfo();

	/**
	 * Built during field initialisation, so it runs on the looper of the thread that constructs
	 * the activity. Every case begins by hiding the progress dialog, including the visibility
	 * toggles, which never show one.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			hideProgressDialog();
			switch (msg.what) {
			case GET_SUCCESS:
				// Network callbacks only forward the raw JSON. Parsing into
				// meditationJourneyDetailInfo happens here, and sharing later reads the parsed
				// object.
				MeditationJourneyDetailHandler meditationJourneyDetailHandler = new MeditationJourneyDetailHandler((JSONObject) msg.obj);
				meditationJourneyDetailInfo = meditationJourneyDetailHandler.getMeditationJourneyDetailInfo();

				webView.loadUrl(meditationJourneyDetailInfo.getContentURL());

				// Status "1" selects the lock button, and the selected state means public, the
				// same state PUBLIC_SUCCESS sets before broadcasting visible "1".
				if (meditationJourneyDetailInfo.getArtStatus().equals("1")) {
					lockLayout.setSelected(true);
				} else {
					lockLayout.setSelected(false);
				}
				break;
			case GET_FAIL:
				// A failed load closes the screen because there is no content to show.
				ToastUtil.show(MeditationJourneyDetailWithMeActivity.this, msg.obj.toString());
				finish();
				break;
			case DEL_SUCCESS:
				// Tells any listening list screen which article is gone before closing.
				sendBroadcast(new Intent("com.op.one.BROADCAST_MEDITATION_JOURNEY_DELETE").putExtra("articleId", articleId));
				finish();
				break;
			case DEL_FAIL:
				ToastUtil.show(MeditationJourneyDetailWithMeActivity.this, msg.obj.toString().trim());
				break;
				
			case PUBLIC_SUCCESS:
				// The confirm handler already selected the button optimistically. This re-asserts
				// it and broadcasts the new visibility as the string "1".
				lockLayout.setSelected(true);
				sendBroadcast(new Intent("com.op.one.BROADCAST_MEDITATION_JOURNEY_VISIBLE_CHANGE").putExtra("articleId", articleId).putExtra("visible", String.valueOf(1)));
				break;
				
			case PUBLIC_FAIL:
				// Rolls back the optimistic selection made in confirm.
				lockLayout.setSelected(false);
				ToastUtil.show(MeditationJourneyDetailWithMeActivity.this, "公开失败");
				break;
			case CANCEL_PUBLIC_SUCCESS:
				lockLayout.setSelected(false);
				sendBroadcast(new Intent("com.op.one.BROADCAST_MEDITATION_JOURNEY_VISIBLE_CHANGE").putExtra("articleId", articleId).putExtra("visible", String.valueOf(0)));
				break;
				
			case CANCEL_PUBLIC_FAIL:
				lockLayout.setSelected(true);
				ToastUtil.show(MeditationJourneyDetailWithMeActivity.this, "取消公开失败");
				break;
			}
		};
	};

	/**
	 * 宝墨修行ID
	 */
	private String articleId;

	/**
	 * Stays null until GET_SUCCESS arrives.
	 */
	private MeditationJourneyDetailInfo meditationJourneyDetailInfo;

	/**
	 * 私密按钮
	 */
	private LinearLayout lockLayout;
	
	/**
	 * 按钮放大动画
	 */
	private Animation animation;

	/**
	 * Kept in a field so onDestroy can unregister this exact instance with LISTEN_NONE.
	 */
	private MyPhoneStateListener phoneStateListener;

	/**
	 * Order matters: initData reads articleId, and initView creates webView and lockLayout before
	 * initViewData starts the request whose response uses them.
	 */
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_meditation_journey_detail_with_me);
		initSystemBar();
		initData();
		initView();
		initViewData();
		initEvent();

	};
	
	@TargetApi(19)
    protected void initSystemBar() {
    	// FLAG_TRANSLUCENT_STATUS needs API 19, so older versions keep the default status bar. The
    	// tint manager paints the header colour behind the now-transparent bar.
    	if (Build.VERSION.SDK_INT > 18) {
    		Window window = getWindow();
    		 window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
    		         WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    		 SystemBarTintManager tintManager = new SystemBarTintManager(this);
    		 tintManager.setStatusBarTintEnabled(true);
    		 tintManager.setTintColor(getResources().getColor(R.color.tab_head_color));
        }
    }

	@Override
	protected void initData() {
		articleId = getIntent().getStringExtra("articleId");
		animation = AnimationUtils.loadAnimation(this, R.anim.enlarge);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.op.one.BROADCAST_SEND_MEDITATION_JOURNEY");
		// Must stay paired with unregisterReceiver in onDestroy.
		registerReceiver(myReceiver, filter);
		
		TelephonyManager tpm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		phoneStateListener = new MyPhoneStateListener();
		tpm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	protected void initView() {
		backIb = (ImageButton) findViewById(R.id.backIb);
		editTv = (TextView) findViewById(R.id.editTv);

		webView = (WebView) findViewById(R.id.webView);
		// JavaScript must stay on because the call-state listener drives the page through
		// javascript: URLs. Page scripts can reach the activity under the name "activity".
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// Setting a WebViewClient keeps link navigation inside this WebView rather than handing it
		// to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient());
		webView.addJavascriptInterface(new WebActivityJavaScriptInterface(), "activity");

		delIv = (ImageView) findViewById(R.id.delIv);
		shareTv = (TextView) findViewById(R.id.shareTv);
		
		lockLayout = (LinearLayout) findViewById(R.id.lockLayout);
	}

	@Override
	protected void initViewData() {
		showProgressDialog("禅记");
		Map<String, String> params = new HashMap<String, String>();
		Map<String, String> encryptParams = new HashMap<String, String>();
		params.put("articleId", articleId);
		params.put("customerId", String.valueOf(userInfo.getUserId()));
		// The plain parameters are encrypted into one "param" field. The delete and visibility
		// requests follow the same pattern.
		encryptParams.put("param", Util.getEncryptStr(params));
		HttpUtil.post(Urls.meditArticleDetailExtend(), encryptParams, new HttpUtil.RequestNotify() {

			@Override
			public void onSuccess(JSONObject jsonObject) {
				handler.sendMessage(handler.obtainMessage(GET_SUCCESS, jsonObject));
			}

			@Override
			public void onFailure(int code, String msg) {
				handler.sendMessage(handler.obtainMessage(GET_FAIL, msg));
			}
		});
	}

	@Override
	protected void initEvent() {
		backIb.setOnClickListener(this);
		editTv.setOnClickListener(this);
		delIv.setOnClickListener(this);
		shareTv.setOnClickListener(this);
		lockLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == backIb) {
			finish();
		} else if (v == editTv) {
			// The edit screen gets the same articleId. This screen reloads its page when the
			// BROADCAST_SEND_MEDITATION_JOURNEY broadcast arrives.
			startActivity(new Intent(this, MeditationJourneyCreateActivity.class).putExtra("articleId", articleId));

		} else if (v == delIv) {
			FDialog.showhint(this, "确认删除", false, new FDialog.OnHintListener() {

				@Override
				public void confirm() {
					showProgressDialog("禅记");
					Map<String, String> params = new HashMap<String, String>();
					Map<String, String> encryptParams = new HashMap<String, String>();
					params.put("articleId", articleId);
					encryptParams.put("param", Util.getEncryptStr(params));
					HttpUtil.post(Urls.meditArticleDelete(), encryptParams, new HttpUtil.RequestNotify() {

						@Override
						public void onSuccess(JSONObject jsonObject) {
							handler.sendEmptyMessage(DEL_SUCCESS);
						}

						@Override
						public void onFailure(int code, String msg) {
							handler.sendMessage(handler.obtainMessage(DEL_FAIL, msg));
						}
					});

				}
			});

		} else if (v == shareTv) {
			// Sharing uses the title, cover, id and share URL from the loaded details. Reprint
			// forwards the title and cover with blogType "4" and the article id as referId.
			FDialog.showShare(FDialog.SHARE_TYPE.CHANXIU, this, meditationJourneyDetailInfo.getShareURL(), meditationJourneyDetailInfo.getArtTitle(), "人生若修行，一度伴我行", meditationJourneyDetailInfo.getId(),meditationJourneyDetailInfo.getArtCover(), new FDialog.OnReprint() {
				@Override
				public void reprint() {
					Intent intent = new Intent(MeditationJourneyDetailWithMeActivity.this, ReprintActivity.class);
					intent.putExtra("reprintText", meditationJourneyDetailInfo.getArtTitle());
					intent.putExtra("reprintImage", meditationJourneyDetailInfo.getArtCover());
					intent.putExtra("blogType", String.valueOf(4));// 修行
					intent.putExtra("referId", meditationJourneyDetailInfo.getId());
					startActivity(intent);
				}
			});

		} else if (v == lockLayout) {
			// A selected button means the article is public, so a tap offers to make it private,
			// and otherwise offers to publish it.
			if (lockLayout.isSelected()) {
				FDialog.showhint(this, "确定取消公开文章么?", false, new FDialog.OnHintListener() {
					
					@Override
					public void confirm() {
						// The button flips and animates before the request returns, and
						// CANCEL_PUBLIC_FAIL restores it.
						lockLayout.setSelected(false);
						lockLayout.startAnimation(animation);
						Map<String, String> params = new HashMap<String, String>();
						Map<String, String> encryptParams = new HashMap<String, String>();
						params.put("articleId", articleId);
						params.put("flag", "false");
						encryptParams.put("param", Util.getEncryptStr(params));
						HttpUtil.post(Urls.meditArticleIsVisible(), encryptParams, new HttpUtil.RequestNotify() {

							@Override
							public void onSuccess(JSONObject jsonObject) {
								handler.sendEmptyMessage(CANCEL_PUBLIC_SUCCESS);
							}

							@Override
							public void onFailure(int code, String msg) {
								handler.sendEmptyMessage(CANCEL_PUBLIC_FAIL);
							}
						});

					}
				});
				
			} else {
				FDialog.showhint(this, "公开文章将有机会被推荐为精选禅记，功德无量！", false, new FDialog.OnHintListener() {
					
					@Override
					public void confirm() {
						// Same optimistic flip as above, undone by PUBLIC_FAIL.
						lockLayout.setSelected(true);
						lockLayout.startAnimation(animation);
						Map<String, String> params = new HashMap<String, String>();
						Map<String, String> encryptParams = new HashMap<String, String>();
						params.put("articleId", articleId);
						params.put("flag", "true");
						encryptParams.put("param", Util.getEncryptStr(params));
						HttpUtil.post(Urls.meditArticleIsVisible(), encryptParams, new HttpUtil.RequestNotify() {

							@Override
							public void onSuccess(JSONObject jsonObject) {
								handler.sendEmptyMessage(PUBLIC_SUCCESS);
							}

							@Override
							public void onFailure(int code, String msg) {
								handler.sendEmptyMessage(PUBLIC_FAIL);
							}
						});
					}
				});
				
				
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When opened from HomeFragment or MeditationJourneyActivity, Back opens the user's
			// journey list instead of only closing this screen.
			if ("HomeFragment".equals(getIntent().getStringExtra("from")) || "MeditationJourneyActivity".equals(getIntent().getStringExtra("from"))) {
				startActivity(new Intent(this, MeditationJourneyWithMeActivity.class));
				finish();
			} else {
				finish();
			}

		}
		return false;
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myReceiver);
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		// Loading a blank page stops whatever the article page was still running, such as audio.
		webView.loadUrl("about:blank");
	};
	
	/**
	 * Ringing pauses page audio and idle resumes it. OFFHOOK is not handled, so audio stays paused
	 * for the whole call until the line is idle again.
	 */
	class MyPhoneStateListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				webView.loadUrl("javascript:audioPauseFunc()");
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				webView.loadUrl("javascript:audioPlayFunc()");
				break;
			}
		}
	}
	
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context paramContext, Intent intent) {
        	if (intent.getAction().equals("com.op.one.BROADCAST_SEND_MEDITATION_JOURNEY")) {
        		// Reloading fetches the page again, so edits sent from the create screen appear.
        		webView.reload();
			}
        }
    };
}
