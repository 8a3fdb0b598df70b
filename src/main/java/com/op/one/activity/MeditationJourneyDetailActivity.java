/*
 * Shows one meditation article and lets the user like it, collect it, share it and donate to its
 * author. On creation it posts the encrypted article id and user id, and the handler fills the
 * title, the web view and the like and collect state from the reply. The like and collect buttons
 * change the screen at once and then send a request; the handler confirms each reply or undoes the
 * change. A call-state listener pauses the page's audio while the phone rings and resumes it when
 * the line goes idle, through the page's own JavaScript functions. The detail info stays null
 * until the first reply is handled.
 */
package com.op.one.activity;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.entity.MeditationJourneyDetailInfo;
import com.op.one.entity.UserInfo;
import com.op.one.handler.MeditationJourneyDetailHandler;
import com.op.one.utils.HttpUtil;
import com.op.one.utils.HttpUtil.RequestNotify;
import com.op.one.utils.SPUtil;
import com.op.one.utils.ToastUtil;
import com.op.one.utils.Urls;
import com.op.one.utils.Util;
import com.op.one.view.FDialog;
import com.op.one.view.FDialog.OnDonateListener;
import com.op.one.view.FDialog.OnReprint;
import com.op.one.view.FDialog.SHARE_TYPE;
import com.op.one.view.SystemBarTintManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 禅修详情
 */
public class MeditationJourneyDetailActivity extends FActivity implements OnClickListener {

	private ImageButton backIb;// 返回按钮
	private TextView titleTv;// 文章标题title
	private ImageButton shareIb;// 分享按钮
	private WebView webView;// 加载文章详情内容

	private LinearLayout praiseLayout;// 赞layout
	private TextView praiseTv;// 赞 textview
	private LinearLayout collectLayout;// 收藏layout
	private LinearLayout donateLayout;// 布施layout

	/**
	 * Read from the "articleId" intent extra. It is sent with every request and handed on to the
	 * comment screen.
	 */
	private String articleId;// 获取文章详情文章id

	/**
	 * Read once when the activity is built. A donation subtracts from this object's balances and
	 * writes it back to the cache.
	 */
	private UserInfo userInfo = SPUtil.instance().getUserInfo();
	/**
	 * Message codes for the handler below. They only need to be distinct from each other.
	 */
	private static final int GET_SUCCESS = 1;// 获取禅修详情页数据成功
	private static final int GET_FAIL = 2;// 获取禅修详情页数据失败

	private static final int PRAISE_SUCEESS = 3;// 点赞成功
	private static final int PRAISE_FAIL = 4;// 点赞失败
	private static final int CANCEL_PRAISE_SUCCESS = 5; // 取消点赞成功
	private static final int CANCEL_PRAISE_FAIL = 6;// 取消点赞失败

	private static final int COLLECT_SUCCESS = 7;// 收藏成功
	private static final int COLLECT_FAIL = 8;// 收藏失败
	private static final int CANCEL_COLLECT_SUCCESS = 9;// 取消收藏成功
	private static final int CANCEL_COLLECT_FAIL = 16;// 取消收藏失败

	/**
	 * Null until GET_SUCCESS is handled; onClick checks it before share, like and donate use it.
	 */
	private MeditationJourneyDetailInfo meditationJourneyDetailInfo;// 禅修详情page info
	private Animation animation;// 动画
	/**
	 * Kept in a field so onDestroy can unregister the same instance.
	 */
	private MyPhoneStateListener phoneStateListener;// 来电监听

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_meditation_journey_detail);

		// initView must run before initViewData, because the handler writes into the views when
		// the detail reply arrives. initEvent then attaches click handling to views that already
		// exist.
		initSystemBar();
		initData();
		initView();
		initViewData();
		initEvent();
	}

	@Override
	@TargetApi(19)
	protected void initSystemBar() {
		// 透明状态栏
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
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

		// Call-state changes reach MyPhoneStateListener until onDestroy registers LISTEN_NONE.
		TelephonyManager tpm = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
		phoneStateListener = new MyPhoneStateListener();
		tpm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	class MyPhoneStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Ringing pauses the article audio and idle resumes it. Off-hook does nothing, so
			// audio paused during ringing stays paused through the call.
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:// 挂断电话
				// Runs a function that must be defined by the loaded article page; the listener
				// only injects the call.
				webView.loadUrl("javascript:audioPlayFunc()");
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:// 接听电话
				break;
			case TelephonyManager.CALL_STATE_RINGING:// 响铃
				webView.loadUrl("javascript:audioPauseFunc()");
				break;
			}
		}
	}

	/**
	 * The page's own methods on top of the common ones: its comment link calls
	 * window.activity.openComment() to open this article's comments.
	 */
	public class WebActivityJavaScriptInterface extends FActivity.WebActivityJavaScriptInterface {
		/**
		 * WebView runs bridge methods on its own background thread, so the activity is started
		 * from a Runnable posted to the UI thread.
		 */
		@JavascriptInterface
		public void openComment() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					startActivity(new Intent(MeditationJourneyDetailActivity.this, MeditationJourneyCommentActivity.class)
							.putExtra("articleId", articleId));
				}
			});
		}
	}

	@Override
	protected void initView() {
		// 顶部bar
		backIb = (ImageButton) findViewById(R.id.backIb);
		titleTv = (TextView) findViewById(R.id.titleTv);
		shareIb = (ImageButton) findViewById(R.id.shareIb);

		// 加载文章详情内容
		webView = (WebView) findViewById(R.id.webView);
		// JavaScript is needed both for the "activity" bridge and for the audio functions the
		// phone listener calls.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient());
		// Exposed to page scripts as window.activity.
		webView.addJavascriptInterface(new WebActivityJavaScriptInterface(), "activity");// 供js调用native的方法

		// 底部layout
		praiseLayout = (LinearLayout) findViewById(R.id.praiseLayout);
		praiseTv = (TextView) findViewById(R.id.praiseTv);
		collectLayout = (LinearLayout) findViewById(R.id.collectLayout);
		donateLayout = (LinearLayout) findViewById(R.id.donateLayout);

	}

	@Override
	protected void initViewData() {
		showProgressDialog("禅记");
		Map<String, String> params = new HashMap<String, String>();
		Map<String, String> encryptParams = new HashMap<String, String>();
		params.put("articleId", articleId);
		params.put("customerId", String.valueOf(userInfo.getUserId()));
		// The plain parameters are turned into one string by Util.getEncryptStr, and only that
		// string goes in the POST body, under the key "param". Every request in this class uses
		// the same wrapping.
		encryptParams.put("param", Util.getEncryptStr(params));
		HttpUtil.post(Urls.meditArticleDetailExtend(), encryptParams, new RequestNotify() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				// Both callbacks only post a message, so all view updates happen in the handler.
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
		shareIb.setOnClickListener(this);
		praiseLayout.setOnClickListener(this);
		collectLayout.setOnClickListener(this);
		donateLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == backIb) {
			finish();
		} else if (meditationJourneyDetailInfo == null && v != collectLayout) {
			// Share, like and donate read the detail info, which is set only when GET_SUCCESS is
			// handled, so until then they do nothing.
		} else if (v == shareIb) {
			// The share sheet gets the share URL, the title, a fixed subtitle, the article id and
			// the cover. Its reprint option opens ReprintActivity with blogType "4" and the
			// article id as referId.
			FDialog.showShare(SHARE_TYPE.CHANXIU, this, meditationJourneyDetailInfo.getShareURL(),
					meditationJourneyDetailInfo.getArtTitle(), "人生若修行，一度伴我行", meditationJourneyDetailInfo.getId(),
					meditationJourneyDetailInfo.getArtCover(), new OnReprint() {

						@Override
						public void reprint() {
							Intent intent = new Intent(MeditationJourneyDetailActivity.this,
									ReprintActivity.class);
							intent.putExtra("reprintText", meditationJourneyDetailInfo.getArtTitle());
							intent.putExtra("reprintImage", meditationJourneyDetailInfo.getArtCover());

							intent.putExtra("blogType", String.valueOf(4));
							intent.putExtra("referId", meditationJourneyDetailInfo.getId());

							startActivity(intent);
						}
					});
		} else if (v == praiseLayout) {// 赞
			// A guest login type shows a login prompt instead of acting; the collect and donate
			// branches check the same way.
			if (SPUtil.instance().getLoginType().equals("guest")) {
				FDialog.showGuestLogin(this);
			} else {
				// The count is updated before the request is sent. For example, "12" becomes "13"
				// here, and PRAISE_FAIL takes it back to "12".
				if (!praiseLayout.isSelected()) {// 点赞数+1
					meditationJourneyDetailInfo.setArtLikeNum(String.valueOf(Integer
							.parseInt(meditationJourneyDetailInfo.getArtLikeNum()) + 1));
					praiseTv.setText(meditationJourneyDetailInfo.getArtLikeNum());
					praiseLayout.setSelected(true);
					praiseLayout.startAnimation(animation);
					Map<String, String> params = new HashMap<String, String>();
					Map<String, String> encryptParams = new HashMap<String, String>();
					params.put("articleId", articleId);
					params.put("customerId", String.valueOf(userInfo.getUserId()));
					encryptParams.put("param", Util.getEncryptStr(params));
					HttpUtil.post(Urls.meditArticleLikeYes(), encryptParams, new RequestNotify() {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							handler.sendEmptyMessage(PRAISE_SUCEESS);
						}

						@Override
						public void onFailure(int code, String msg) {
							handler.sendEmptyMessage(PRAISE_FAIL);
						}
					});
				} else {// 取消赞
					// The same optimistic update in reverse: "13" becomes "12" now, and
					// CANCEL_PRAISE_FAIL restores "13".
					meditationJourneyDetailInfo.setArtLikeNum(String.valueOf(Integer
							.parseInt(meditationJourneyDetailInfo.getArtLikeNum()) - 1));
					praiseTv.setText(meditationJourneyDetailInfo.getArtLikeNum());
					praiseLayout.setSelected(false);
					praiseLayout.startAnimation(animation);
					Map<String, String> params = new HashMap<String, String>();
					Map<String, String> encryptParams = new HashMap<String, String>();
					params.put("articleId", articleId);
					params.put("customerId", String.valueOf(userInfo.getUserId()));
					encryptParams.put("param", Util.getEncryptStr(params));
					HttpUtil.post(Urls.meditArticleLikeNo(), encryptParams, new RequestNotify() {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							handler.sendEmptyMessage(CANCEL_PRAISE_SUCCESS);
						}

						@Override
						public void onFailure(int code, String msg) {
							handler.sendEmptyMessage(CANCEL_PRAISE_FAIL);
						}
					});
				}
			}
		} else if (v == collectLayout) {
			if (SPUtil.instance().getLoginType().equals("guest")) {
				FDialog.showGuestLogin(this);
			} else {
				// Collecting does not read the detail info, which is why the null check in onClick
				// lets this button through before the detail loads. The selection flips at once
				// and the handler resets it if the request fails.
				if (!collectLayout.isSelected()) {
					collectLayout.setSelected(true);
					Map<String, String> params = new HashMap<String, String>();
					Map<String, String> encryptParams = new HashMap<String, String>();
					params.put("articleId", articleId);
					params.put("customerId", String.valueOf(userInfo.getUserId()));
					encryptParams.put("param", Util.getEncryptStr(params));
					HttpUtil.post(Urls.meditArticleCollectionYes(), encryptParams, new RequestNotify() {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							handler.sendEmptyMessage(COLLECT_SUCCESS);
						}

						@Override
						public void onFailure(int code, String msg) {
							handler.sendEmptyMessage(COLLECT_FAIL);
						}
					});
				} else {
					collectLayout.setSelected(false);
					Map<String, String> params = new HashMap<String, String>();
					Map<String, String> encryptParams = new HashMap<String, String>();
					params.put("articleId", articleId);
					params.put("customerId", String.valueOf(userInfo.getUserId()));
					encryptParams.put("param", Util.getEncryptStr(params));
					HttpUtil.post(Urls.meditArticleCollectionNo(), encryptParams, new RequestNotify() {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							handler.sendEmptyMessage(CANCEL_COLLECT_SUCCESS);
						}

						@Override
						public void onFailure(int code, String msg) {
							handler.sendEmptyMessage(CANCEL_COLLECT_FAIL);
						}
					});
				}
			}
		} else if (v == donateLayout) {
			if (SPUtil.instance().getLoginType().equals("guest")) {
				FDialog.showGuestLogin(this);
			} else {
				// The user id, turned into a string, is compared with the author field; if they
				// match, no donation popup is shown.
				if (String.valueOf(userInfo.getUserId()).equals(meditationJourneyDetailInfo.getArtAuthor())) {
					ToastUtil.show(this, "无法给自己随喜！");
				} else {
					// Stays selected while the popup is open; the dismiss listener below clears
					// it.
					donateLayout.setSelected(true);
					// The popup receives the user's three balances, the author as receiver, object
					// type "2" and the article id. It passes the chosen type, amount, receiver and
					// object back to donate().
					final PopupWindow ppw = FDialog.showDonate(this, String.valueOf(userInfo.getLotusCount()),
							String.valueOf(userInfo.getTreasureCount()), String.valueOf(userInfo.getFruitCount()),
							meditationJourneyDetailInfo.getArtAuthor(), String.valueOf(2), articleId,
							new OnDonateListener() {
								@Override
								public void donate(final String type, final String treasureCount, String receiverId,
										String objType, String objId) {
									Map<String, String> param = new HashMap<String, String>();
									Map<String, String> encryptParams = new HashMap<String, String>();
									param.put("userId", String.valueOf(userInfo.getUserId()));
									param.put("type", type);
									param.put("count", treasureCount);
									param.put("receiverId", receiverId);
									param.put("objType", objType);
									param.put("objId", objId);
									encryptParams.put("param", Util.getEncryptStr(param));
									HttpUtil.post(Urls.givingDonation(), encryptParams, new RequestNotify() {
										@Override
										public void onSuccess(JSONObject jsonObject) {
											// Only the balance of the donated type is reduced. For
											// example, lotus "50" with amount "5" gives "45". A
											// type other than "1", "2" or "3" changes no balance
											// but still plays the effect.
											if (type.equals("1")) {// 莲花
												userInfo.setLotusCount(String.valueOf(Integer.parseInt(userInfo
														.getLotusCount()) - Integer.parseInt(treasureCount)));
												// The whole userInfo is serialized, keeping only
												// fields marked @Expose, and stored under
												// "login_userinfo", so the reduced balance also
												// survives outside this screen.
												SPUtil.instance().setCache(
														"login_userinfo",
														new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
																.toJson(userInfo));
											} else if (type.equals("2")) {// 功德
												userInfo.setTreasureCount(String.valueOf(Integer.parseInt(userInfo
														.getTreasureCount()) - Integer.parseInt(treasureCount)));
												SPUtil.instance().setCache(
														"login_userinfo",
														new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
																.toJson(userInfo));
											} else if (type.equals("3")) {// 智慧果
												userInfo.setFruitCount(String.valueOf(Integer.parseInt(userInfo
														.getFruitCount()) - Integer.parseInt(treasureCount)));
												SPUtil.instance().setCache(
														"login_userinfo",
														new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
																.toJson(userInfo));
											}

											FDialog.showDonateEffect(MeditationJourneyDetailActivity.this, type);
										}

										@Override
										public void onFailure(int code, String msg) {
											ToastUtil.show(MeditationJourneyDetailActivity.this, "布施失败");
										}
									});
								}
							});
					// The popup's top-left corner is placed at the donate button's screen x and
					// 200 pixels above the button's top.
					int[] location = new int[2];
					donateLayout.getLocationOnScreen(location);
					ppw.showAtLocation(donateLayout, Gravity.NO_GRAVITY, location[0], location[1] - 200);
					ppw.setOnDismissListener(new OnDismissListener() {

						@Override
						public void onDismiss() {
							donateLayout.setSelected(false);
						}
					});
				}
			}
		}
	}

	/**
	 * Created while the activity is being built, so handleMessage runs on that thread's looper.
	 * Network callbacks reach the views only through here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs for every message code, including the like and collect results, not only the
			// detail load.
			hideProgressDialog();
			switch (msg.what) {
			case GET_SUCCESS:
				MeditationJourneyDetailHandler meditationJourneyDetailHandler = new MeditationJourneyDetailHandler(
						(JSONObject) msg.obj);
				meditationJourneyDetailInfo = meditationJourneyDetailHandler.getMeditationJourneyDetailInfo();

				// The title bar shows the author's name.
				titleTv.setText(meditationJourneyDetailInfo.getArtAuthorName());
				webView.loadUrl(meditationJourneyDetailInfo.getContentURL());

				praiseTv.setText(meditationJourneyDetailInfo.getArtLikeNum());

				// The like and collect flags are compared as the string "true"; any other value
				// leaves the button unselected.
				if (meditationJourneyDetailInfo.getIsLike().equals("true")) {
					praiseLayout.setSelected(true);
				} else {
					praiseLayout.setSelected(false);
				}

				if (meditationJourneyDetailInfo.getIsCollection().equals("true")) {
					collectLayout.setSelected(true);
				} else {
					collectLayout.setSelected(false);
				}
				break;
			case GET_FAIL:
				// Shows the failure text from the request and closes the screen, since there is no
				// article to show.
				ToastUtil.show(MeditationJourneyDetailActivity.this, msg.obj.toString());
				finish();
				break;
			case PRAISE_SUCEESS:
				// The success cases set again the state the click already set.
				praiseLayout.setSelected(true);
				break;
			case PRAISE_FAIL:
				ToastUtil.show(MeditationJourneyDetailActivity.this, "点赞失败");
				// Undoes the +1 made on click.
				meditationJourneyDetailInfo.setArtLikeNum(String.valueOf(Integer
						.parseInt(meditationJourneyDetailInfo.getArtLikeNum()) - 1));
				praiseTv.setText(meditationJourneyDetailInfo.getArtLikeNum());
				praiseLayout.setSelected(false);
				break;
			case CANCEL_PRAISE_SUCCESS:
				praiseLayout.setSelected(false);
				break;
			case CANCEL_PRAISE_FAIL:
				ToastUtil.show(MeditationJourneyDetailActivity.this, "取消点赞失败");
				// Undoes the -1 made on click.
				meditationJourneyDetailInfo.setArtLikeNum(String.valueOf(Integer
						.parseInt(meditationJourneyDetailInfo.getArtLikeNum()) + 1));
				praiseTv.setText(meditationJourneyDetailInfo.getArtLikeNum());
				praiseLayout.setSelected(true);
				break;
			case COLLECT_SUCCESS:
				collectLayout.setSelected(true);
				break;
			case COLLECT_FAIL:
				ToastUtil.show(MeditationJourneyDetailActivity.this, "收藏失败");
				collectLayout.setSelected(false);
				break;
			case CANCEL_COLLECT_SUCCESS:
				collectLayout.setSelected(false);
				break;
			case CANCEL_COLLECT_FAIL:
				ToastUtil.show(MeditationJourneyDetailActivity.this, "取消收藏失败");
				collectLayout.setSelected(true);
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE)).listen(phoneStateListener,
				PhoneStateListener.LISTEN_NONE);
		// Replaces the article page, so its scripts and audio no longer run after the activity is
		// gone.
		webView.loadUrl("about:blank");
	}
}
