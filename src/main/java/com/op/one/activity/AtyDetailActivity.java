/*
 * Shows one activity's details in a WebView, with a second "moments" tab (JCSJFragment) that is
 * created the first time it is opened. Every server call sends userId and activityId, encrypted
 * into a single "param" value. Every result is passed as a Message to mHandler, which keeps
 * atyInfo and the bottom bar (collect toggle, enrol button) in step. The moments fragment can also
 * push fresh details back through updateViews and updateView. While the screen is alive, a
 * phone-state listener pauses and resumes the page's audio around calls; onDestroy unregisters it.
 */
package com.op.one.activity;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.entity.AtyInfo;
import com.op.one.entity.UserInfo;
import com.op.one.fragment.JCSJFragment;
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

public class AtyDetailActivity extends FActivity implements View.OnClickListener {
	/**
	 * Message codes shared by the request callbacks and mHandler; each one picks a branch in
	 * handleMessage.
	 */
	private final static int COLLECT_SUCCESS = 1, COLLECT_FAIL = 2, CANCEL_COLLECT_SUCCESS = 3,
			CANCEL_COLLECT_FAIL = 4, 
			CANCEL_ENROLL_SUCCESS = 7, CANCEL_ENROLL_FAIL = 8, 
			GET_DATA_SUCCESS = 9, GET_DATA_FAIL = 16;
	/**
	 * Request code for the registration form opened in WebActivity; onActivityResult reloads the
	 * details when it returns.
	 */
	private final static int FILL_THE_REGISTRATION_FORM = 34;
	private WebView webView;
	private ImageButton backIb;
	private LinearLayout shareLayout, collectLayout;
	private TextView confirmBtn;
	// 详情(网页)和精彩瞬间两页
	private TextView detailTabTv, jcsjTabTv;
	private FrameLayout jcsjLayout;
	private JCSJFragment jcsjFragment;
	/**
	 * Read once when the activity is constructed, so changes to the stored user during this
	 * screen's life are not seen here.
	 */
	private UserInfo userInfo = SPUtil.instance().getUserInfo();

	private String activityId;
	/**
	 * Null until the first details response arrives; the share, collect and enrol handlers return
	 * early while it is null.
	 */
	private AtyInfo atyInfo;
	private MyPhoneStateListener phoneStateListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.aty_aty_detail);
		initSystemBar();
		initData();
		initView();
		initViewData();
		initEvent();
	}

	@TargetApi(19)
	@Override
	protected void initSystemBar() {
		// Only API 19 and above can use the translucent status flag; older versions keep the
		// default bar.
		if (android.os.Build.VERSION.SDK_INT > 18) {
			Window window = getWindow();
			// 设置透明状态栏
			window.setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setTintColor(getResources().getColor(
					R.color.tab_head_color));
		}
	}

	@Override
	protected void initData() {
		activityId = getIntent().getStringExtra("activityId");

		TelephonyManager tpm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		phoneStateListener = new MyPhoneStateListener();
		// Registers for call-state changes. onDestroy must undo this with LISTEN_NONE, or the
		// listener outlives the activity.
		tpm.listen(phoneStateListener, MyPhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	protected void initView() {
		backIb = (ImageButton) findViewById(R.id.backIb);

		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.addJavascriptInterface(new WebActivityJavaScriptInterface(), "activity");
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// Every navigation is handled here and the method always returns true, so the WebView
		// never follows a link on its own.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("tel:")) {
					Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
					startActivity(intent);
				} else {
					String host = Uri.parse(url).getHost();
					// A link on the same host as the detail page loads inside the WebView. Any
					// other host is handed to the system, and the failure is only logged when no
					// app can open it. Before the details arrive, every non-tel link goes to the
					// system.
					if (atyInfo != null && host != null
							&& host.equals(Uri.parse(atyInfo.getDetailUrl()).getHost())) {
						view.loadUrl(url);
					} else {
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						} catch (ActivityNotFoundException e) {
							LogUtils.e("no activity for url");
						}
					}
				}
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient());

		shareLayout = (LinearLayout) findViewById(R.id.shareLayout);
		collectLayout = (LinearLayout) findViewById(R.id.collectLayout);
		confirmBtn = (TextView) findViewById(R.id.confirmBtn);
		detailTabTv = (TextView) findViewById(R.id.detailTabTv);
		jcsjTabTv = (TextView) findViewById(R.id.jcsjTabTv);
		jcsjLayout = (FrameLayout) findViewById(R.id.jcsjLayout);
		jcsjFragment = (JCSJFragment) getSupportFragmentManager().findFragmentById(R.id.jcsjLayout); // a recreated screen gets its moments tab back
		// The details tab starts selected, matching the WebView being visible and the moments
		// layout hidden.
		detailTabTv.setSelected(true);
	}

	@Override
	protected void initViewData() {
		Map<String, String> params = new HashMap<String, String>();
		Map<String, String> encryptParams = new HashMap<String, String>();
		// The same userId and activityId pair is encrypted into "param" for every request on this
		// screen.
		params.put("userId", String.valueOf(userInfo.getUserId()));
		params.put("activityId", activityId);
		encryptParams.put("param", Util.getEncryptStr(params));
		HttpUtil.post(Urls.getAtyDetailUrl(), encryptParams, new HttpUtil.RequestNotify() {

			@Override
			public void onSuccess(JSONObject result) {
				mHandler.sendMessage(mHandler.obtainMessage(GET_DATA_SUCCESS, result));
			}

			@Override
			public void onFailure(int resultCode, String message) {
				mHandler.sendMessage(mHandler.obtainMessage(GET_DATA_FAIL, message));
			}
		});
	}

	@Override
	protected void initEvent() {
		backIb.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		collectLayout.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
		detailTabTv.setOnClickListener(this);
		jcsjTabTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Back steps through the WebView's history first and closes the screen only when there is
		// nothing to go back to.
		if (v == backIb) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
		} else if (v == detailTabTv) {
			detailTabTv.setSelected(true);
			jcsjTabTv.setSelected(false);
			webView.setVisibility(View.VISIBLE);
			jcsjLayout.setVisibility(View.GONE);
		} else if (v == jcsjTabTv) {
			// 精彩瞬间页第一次打开时才建, 它自己取详情里的图文列表
			if (jcsjFragment == null) {
				jcsjFragment = new JCSJFragment(activityId);
				getSupportFragmentManager().beginTransaction().add(R.id.jcsjLayout, jcsjFragment).commit();
			}
			detailTabTv.setSelected(false);
			jcsjTabTv.setSelected(true);
			webView.setVisibility(View.GONE);
			jcsjLayout.setVisibility(View.VISIBLE);
		} else if (v == shareLayout) {
			// details not loaded yet
			if (atyInfo == null) {
				return;
			}
			// Passes the activity time and location as the share text, joined by a newline.
			// Choosing reprint opens ReprintActivity with blog type "3" and the activity id as the
			// referenced id.
			FDialog.showShare(FDialog.SHARE_TYPE.ATY, this, atyInfo.getShareUrl(),
					atyInfo.getActivityName(),
					atyInfo.getActivityTimeStr() + "\n" + atyInfo.getLocation(),
					atyInfo.getActivityId(), atyInfo.getPublisherHeadPic(),
					new FDialog.OnReprint() {

						@Override
						public void reprint() {
							Intent intent = new Intent(AtyDetailActivity.this,
									ReprintActivity.class);
							intent.putExtra("reprintText",
									atyInfo.getActivityName());
							intent.putExtra("reprintImage",
									atyInfo.getActivityPicUrl());
							intent.putExtra("blogType", String.valueOf(3));
							intent.putExtra("referId", atyInfo.getActivityId());
							startActivity(intent);
						}
					});
		} else if (v == collectLayout) {
			// Guests get a login prompt instead of any collect action.
			if (SPUtil.instance().getLoginType().equals("guest")) {
				FDialog.showGuestLogin(AtyDetailActivity.this);
			} else {
				// details not loaded yet
				if (atyInfo == null) {
					return;
				}
				// isCollect 1 means already collected. Removing it asks for confirmation first,
				// while adding it posts straight away. mHandler then updates atyInfo and the
				// toggle's selected state.
				if (atyInfo.getIsCollect() == 1) {
					FDialog.showhint(this, "确认取消收藏", false, new FDialog.OnHintListener() {

						@Override
						public void confirm() {
							showProgressDialog("取消收藏");
							Map<String, String> params = new HashMap<String, String>();
							Map<String, String> encryptParams = new HashMap<String, String>();
							params.put("userId", String.valueOf(userInfo.getUserId()));
							params.put("activityId", activityId);
							encryptParams.put("param", Util.getEncryptStr(params));
							HttpUtil.post(Urls.getAtyCancelCollectUrl(), encryptParams,
									new HttpUtil.RequestNotify() {
										public void onSuccess(JSONObject result) {
											mHandler.sendMessage(mHandler.obtainMessage(
													CANCEL_COLLECT_SUCCESS, result));
										}

										public void onFailure(int resultCode, String message) {
											LogUtils.e("code:" + resultCode + ", msg:" + message);
											mHandler.sendMessage(mHandler.obtainMessage(
													CANCEL_COLLECT_FAIL, message));
										}
									});
						}
					});
				} else {
					showProgressDialog("收藏");
					Map<String, String> params = new HashMap<String, String>();
					Map<String, String> encryptParams = new HashMap<String, String>();
					params.put("userId", String.valueOf(userInfo.getUserId()));
					params.put("activityId", activityId);
					encryptParams.put("param", Util.getEncryptStr(params));
					HttpUtil.post(Urls.getAtyCollectUrl(), encryptParams, new HttpUtil.RequestNotify() {
						public void onSuccess(JSONObject result) {
							mHandler.sendMessage(mHandler.obtainMessage(COLLECT_SUCCESS, result));
						}

						public void onFailure(int resultCode, String message) {
							LogUtils.e("code:" + resultCode + ", msg:" + message);
							mHandler.sendMessage(mHandler.obtainMessage(COLLECT_FAIL, message));
						}
					});
				}
			}
		} else if (v == confirmBtn) {
			if (SPUtil.instance().getLoginType().equals("guest")) {
				FDialog.showGuestLogin(AtyDetailActivity.this);
			} else {
				// Enrolment actions need loaded details and canEnroll equal to 1; in any other
				// case the tap is ignored.
				if (atyInfo == null || atyInfo.getCanEnroll() != 1) {
					return;
				}
				// isEnroll 2 is shown as enrolled. Cancelling is refused once isSignin is 1;
				// otherwise a reason is asked for and sent with the cancel request.
				if (atyInfo.getIsEnroll() == 2) {
					if (atyInfo.getIsSignin() == 1) {
						ToastUtil.show(this, "已签到不可取消");
					} else {
						FDialog.showEdit(AtyDetailActivity.this, "请输入取消报名原因", "",
								new FDialog.OnEditListener() {

									@Override
									public void confirm(String string) {
										showProgressDialog("取消报名");
										Map<String, String> params = new HashMap<String, String>();
										Map<String, String> encryptParams = new HashMap<String, String>();
										params.put("userId", String.valueOf(userInfo.getUserId()));
										params.put("activityId", activityId);
										params.put("reason", string);
										encryptParams.put("param", Util.getEncryptStr(params));
										HttpUtil.post(Urls.getAtyCancelEnrollUrl(), encryptParams,
												new HttpUtil.RequestNotify() {

													@Override
													public void onSuccess(JSONObject result) {
														mHandler.sendMessage(mHandler
																.obtainMessage(
																		CANCEL_ENROLL_SUCCESS,
																		result));
													}

													@Override
													public void onFailure(int resultCode,
															String message) {
														mHandler.sendMessage(mHandler
																.obtainMessage(CANCEL_ENROLL_FAIL,
																		message));
													}
												});
									}
								});
					}
				} else if (atyInfo.getIsEnroll() == 0 ||
						atyInfo.getIsEnroll() == 4) {
					// Only isEnroll 0 or 4 reach enrolment. A user with an empty phone number is
					// sent to the profile screen to bind one first.
					if (userInfo.getPhone().equals("")) {
						FDialog.showhint(this, "您尚未绑定手机号，请前往个人中心绑定手机号后再次报名！", false,
								new FDialog.OnHintListener() {
									public void confirm() {
										startActivity(new Intent(AtyDetailActivity.this,
												UserDetailActivity.class));
									};
								});
						return;
					}
					if (atyInfo.getIsNeedRealName() == 1) {
						// When the activity needs a real name, status 0 or 3 is sent to
						// AuthActivity and status 1 (pending) is told to wait. Any other status
						// continues to the form.
						if (userInfo.getRealNamestatus() == 0
								|| userInfo.getRealNamestatus() == 3) {
							FDialog.showhint(AtyDetailActivity.this, "本活动需要实名验证", false,
									new FDialog.OnHintListener() {
										@Override
										public void confirm() {
											startActivity(new Intent(AtyDetailActivity.this,
													AuthActivity.class).putExtra("isShow", false));
										}
									});
							return;
						} else if (userInfo.getRealNamestatus() == 1) {
							ToastUtil.show(AtyDetailActivity.this, "实名认证待审核，请稍后再试");
							return;
						}
					}
					// "&userId=" is appended directly, so the enrol URL is expected to already
					// contain a query string. For example, user 42 gets the enrol URL followed by
					// "&userId=42".
					startActivityForResult(
							new Intent(this, WebActivity.class)
									.putExtra("mUrl",
											atyInfo.getEnrollUrl() + "&userId=" + userInfo.getUserId())
									.putExtra("canShare", false), FILL_THE_REGISTRATION_FORM);
				} else if (atyInfo.getIsEnroll() == 1) {
					ToastUtil.show(AtyDetailActivity.this, "报名审核中请耐心等待");
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The details are reloaded whatever resultCode the form returns, so the enrol button
		// reflects whatever happened inside the form.
		switch (requestCode) {
		case FILL_THE_REGISTRATION_FORM:
			Map<String, String> params = new HashMap<String, String>();
			Map<String, String> encryptParams = new HashMap<String, String>();
			params.put("userId", String.valueOf(userInfo.getUserId()));
			params.put("activityId", activityId);
			encryptParams.put("param", Util.getEncryptStr(params));
			HttpUtil.post(Urls.getAtyDetailUrl(), encryptParams, new HttpUtil.RequestNotify() {

				@Override
				public void onSuccess(JSONObject result) {
					mHandler.sendMessage(mHandler.obtainMessage(GET_DATA_SUCCESS, result));
				}

				@Override
				public void onFailure(int resultCode, String message) {
					mHandler.sendMessage(mHandler.obtainMessage(GET_DATA_FAIL, message));
				}
			});
			break;

		default:
			break;
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Hides the dialog for every message, including detail loads that never showed one.
			hideProgressDialog();
			switch (msg.what) {
			case COLLECT_SUCCESS:
				// Only the local flag changes on success; no details are fetched again.
				atyInfo.setIsCollect(1);
				collectLayout.setSelected(true);
				break;
			case COLLECT_FAIL:
				// On failure the toggle is set back to the state it had before the request.
				collectLayout.setSelected(false);
				ToastUtil.show(AtyDetailActivity.this, msg.obj.toString());
				break;
			case CANCEL_COLLECT_SUCCESS:
				atyInfo.setIsCollect(0);
				collectLayout.setSelected(false);
				break;
			case CANCEL_COLLECT_FAIL:
				collectLayout.setSelected(true);
				ToastUtil.show(AtyDetailActivity.this, msg.obj.toString());
				break;
			case GET_DATA_SUCCESS:
				JSONObject data = (JSONObject) msg.obj;
				// The details sit under the "activity" key. The page is loaded from them and the
				// bottom bar is refreshed.
				atyInfo = new AtyInfo(data.optJSONObject("activity"));
				webView.loadUrl(atyInfo.getDetailUrl());
				updateView(atyInfo);
				break;
			case GET_DATA_FAIL:
				ToastUtil.show(AtyDetailActivity.this, String.valueOf(msg.obj));
				break;
			case CANCEL_ENROLL_SUCCESS:
				// 精彩瞬间页打开着时由它重取详情: 不再是参与者, 它的列表也要跟着变
				if (jcsjFragment != null) {
					jcsjFragment.getData(true);
					break;
				}
				// When the moments tab was never opened, this screen fetches the details itself,
				// and the GET_DATA_SUCCESS branch reloads the page.
				Map<String, String> params = new HashMap<String, String>();
				Map<String, String> encryptParams = new HashMap<String, String>();
				params.put("userId", String.valueOf(userInfo.getUserId()));
				params.put("activityId", activityId);
				encryptParams.put("param", Util.getEncryptStr(params));
				HttpUtil.post(Urls.getAtyDetailUrl(), encryptParams, new HttpUtil.RequestNotify() {

					@Override
					public void onSuccess(JSONObject result) {
						mHandler.sendMessage(mHandler.obtainMessage(GET_DATA_SUCCESS, result));
					}

					@Override
					public void onFailure(int resultCode, String message) {
						mHandler.sendMessage(mHandler.obtainMessage(GET_DATA_FAIL, message));
					}
				});
				break;
			case CANCEL_ENROLL_FAIL:
				ToastUtil.show(AtyDetailActivity.this, msg.obj.toString());
			}
		}
	};

	/**
	 * 精彩瞬间页取到详情后调用: 它的第一次加载(isCancel 为 false)和取消报名后的重取(true)。
	 * 刷新底部的收藏和报名按钮; 网页还没有加载过, 或报名已取消时, 重新加载网页。
	 */
	public void updateViews(AtyInfo info, boolean isCancel) {
		// Avoids reloading the page when the moments tab's first fetch arrives after this screen
		// has already loaded it. After a cancellation the page is always reloaded.
		if (atyInfo == null || isCancel) {
			webView.loadUrl(info.getDetailUrl());
		}
		updateView(info);
	}

	/**
	 * 用取到的详情刷新底部的收藏状态和报名按钮(精彩瞬间页下拉刷新后也调用)。
	 */
	public void updateView(AtyInfo info) {
		// Replaces the shared atyInfo, so later taps act on these details.
		atyInfo = info;
		if (atyInfo.getIsCollect() == 1) {
			collectLayout.setSelected(true);
		} else {
			collectLayout.setSelected(false);
		}
		// The first colour pair is used when enrolment was rejected (isEnroll 3) or is closed
		// (canEnroll 0); every other state gets the second pair.
		if (atyInfo!=null&&atyInfo.getIsEnroll()==3||atyInfo.getCanEnroll()==0) {
			confirmBtn.setBackgroundColor(Color.parseColor("#81595b"));
			confirmBtn.setTextColor(Color.parseColor("#888888"));
		}else {
			confirmBtn.setBackgroundColor(Color.parseColor("#72161B"));
			confirmBtn.setTextColor(Color.parseColor("#FFFFFF"));
		}
		confirmBtn.setText(getStatus(atyInfo.getIsEnroll()));
	}

	/**
	 * Maps the enrolment flag to the button label; flag 2 gives the "enrolled" text. Flags 0 and 4
	 * share the "go enrol" label, and unknown flags give an empty label. It checks atyInfo's own
	 * flag for 3 first, so it needs atyInfo to be set.
	 */
	private String getStatus(int flag) {
		if (atyInfo.getIsEnroll() == 3) {
			return "审核失败";
		} else {
			if (flag == 0) {
				return "去报名";
			} else if (flag == 1) {
				return "待审核";
			} else if (flag == 2) {
				return "已报名";
			} else if (flag == 3) {
				return "审核失败";
			} else if (flag == 4) {
				return "去报名";
			} else  {
				return "";
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops call-state callbacks. Loading a blank page replaces the detail page so its scripts
		// and audio stop.
		TelephonyManager tpm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		tpm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		webView.loadUrl("about:blank");
	}

	/**
	 * 电话状态监听
	 */
	class MyPhoneStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Calls functions defined by the loaded page: it resumes audio when the line goes idle
			// and pauses it while ringing. Other states, such as off-hook, are ignored.
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE: // 挂断
				webView.loadUrl("javascript:audioPlayFunc()");
				break;
			case TelephonyManager.CALL_STATE_RINGING: // 响铃
				webView.loadUrl("javascript:audioPauseFunc()");
				break;
			default:
				break;
			}
		}
	}
}
