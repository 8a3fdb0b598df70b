/*
 * Shows one web page in a WebView, with a title bar, a back button and a share button. The address
 * and share details come from intent extras. onCreate runs a fixed sequence: tint the status bar,
 * read the extras and start listening for call state, wire up the views and WebView clients, load
 * the address, then attach the click listeners. Links stay inside this WebView except "tel:"
 * links, which are handed to the system, and back steps through the WebView history before it
 * finishes the activity. Incoming calls pause page audio through page-defined JavaScript
 * functions, and full-screen video replaces the WebView with a separate container shown in
 * landscape.
 */
package com.op.one.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.utils.Util;
import com.op.one.view.FDialog;
import com.op.one.view.SystemBarTintManager;

@SuppressLint("SetJavaScriptEnabled")
public class WebActivity extends FActivity implements View.OnClickListener{

	private ImageButton mBackIb;
	private ImageButton shareIb;
	private TextView titleTv;
	private WebView mWebView;
	private FrameLayout videoView;
	/**
	 * Overwritten in initData, and getStringExtra gives null when the extra is absent, so this can
	 * be null; initViewData checks it with Util.isNotEmpty before loading.
	 */
	private String mUrl = "";
	/**
	 * A missing "canShare" extra also yields true, so the share button hides only when a caller
	 * passes false explicitly.
	 */
	private boolean canShare = true;
	private String shareIcon = "";
	private String shareTitle = "";
	/**
	 * Kept in a field so onDestroy can unregister the same instance it registered.
	 */
	private MyPhoneStateListener mPhoneStateListener;
	
	/**
	 * Non-null only while a full-screen video view is shown; onShowCustomView also uses it as the
	 * "already full screen" flag.
	 */
	private View xCustomView;
	private WebChromeClient.CustomViewCallback xCustomViewCallback;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_webview);
		initSystemBar();
		initData();
		initView();
		initViewData();
		// Order matters: initViewData needs both the extras from initData and the views from
		// initView, so it runs after them.
		initEvent();
	}

	@TargetApi(19)
	@Override
	protected void initSystemBar() {
		// A check of greater than 18 means API 19 and up, the first level that has
		// FLAG_TRANSLUCENT_STATUS.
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
		mUrl = getIntent().getStringExtra("mUrl");
		canShare = getIntent().getBooleanExtra("canShare", true);
		shareIcon = getIntent().getStringExtra("shareIcon");
		shareTitle = getIntent().getStringExtra("shareTitle");
		
		TelephonyManager tpm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		mPhoneStateListener = new MyPhoneStateListener();
		// Starts call-state callbacks into MyPhoneStateListener; onDestroy stops them with
		// LISTEN_NONE.
		tpm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	protected void initView() {
		mBackIb = (ImageButton) findViewById(R.id.backIb);
		titleTv = (TextView) findViewById(R.id.titleTv);
		shareIb = (ImageButton) findViewById(R.id.shareIb);
		mWebView=(WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setDomStorageEnabled(true);// 开启DOM storage API 功能
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);// 设置缓存
		
		// Page scripts reach this object as the global "activity".
		mWebView.addJavascriptInterface(new FActivity.WebActivityJavaScriptInterface(), "activity");
		mWebView.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageFinished(WebView view, String url) {
				// The title bar follows the document title of each page once it finishes loading.
				titleTv.setText(view.getTitle());
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true means this method decides every navigation: "tel:" links go out
				// as ACTION_VIEW intents, and everything else is loaded again in this same
				// WebView.
				if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
               }else{
            	   view.loadUrl(url);
               }
				return true;
			}
			
		});
		mWebView.setWebChromeClient(new xWebChromeClient());
		videoView = (FrameLayout) findViewById(R.id.videoView);
	}

	@Override
	protected void initViewData() {
		// INVISIBLE rather than GONE, so the button still takes its space in the title bar.
		if (!canShare) shareIb.setVisibility(View.INVISIBLE);
		if (Util.isNotEmpty(mUrl)) {
			if (mUrl.startsWith("http://") || mUrl.startsWith("https://")) {
				 mWebView.loadUrl(mUrl);
			}else {
				mUrl = "http://"+mUrl;
				mWebView.loadUrl(mUrl);
			}
		}
	}

	@Override
	protected void initEvent() {
		mBackIb.setOnClickListener(this);
		shareIb.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Behaves like the hardware back key: it pops WebView history first and finishes only when
		// there is none left.
		if (v == mBackIb) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			}else {
				finish();
			}
		}else if(v == shareIb) {
			// An empty icon becomes "" and an empty title becomes the built-in default. The shared
			// text is the current page title, and the link is the WebView's current URL, not the
			// starting mUrl.
			FDialog.showShare(this, Util.isEmpty(shareIcon) ? "":shareIcon, Util.isEmpty(shareTitle) ? "一度分享":shareTitle, 
					titleTv.getText().toString(), mWebView.getUrl(), null);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true only when history consumed the key; after finish() it returns false, so the
		// default key handling still runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
				return true;
			}else {
				finish();
			}
		}
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering and then nulling the field means the listener is removed at most once.
		if (mPhoneStateListener != null) {
			TelephonyManager tpm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			tpm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
			mPhoneStateListener = null;
		}
		// Swaps the current page for an empty one when the activity goes away.
		mWebView.loadUrl("about:blank");
	}
	
	class MyPhoneStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Ringing pauses the page audio and idle resumes it; the off-hook state falls to
			// default and changes nothing.
			switch (state) {
			// 中断暂停音频
			case TelephonyManager.CALL_STATE_RINGING:
				mWebView.loadUrl("javascript:audioPauseFunc()");
				break;
			// 重新播放音频
			case TelephonyManager.CALL_STATE_IDLE:
				mWebView.loadUrl("javascript:audioPlayFunc()");
				break;
			default:
				break;
			}
		}
	}
	
	/**自己实现的JS方法调用类**/
	public class WebActivityJavaScriptInterface1 extends FActivity.WebActivityJavaScriptInterface {
		/**
		 * Page-callable orientation switches: fullScreen forces landscape and exitFullScreen
		 * forces portrait.
		 */
		@JavascriptInterface
		public void fullScreen(){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		@JavascriptInterface
		public void exitFullScreen(){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
	/**视频全屏实现类**/
	public class xWebChromeClient extends WebChromeClient {

		/**
		 * While a custom view is already showing, a new one is refused by telling its callback it
		 * is hidden straight away.
		 */
		@Override
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
			if (xCustomView != null) {
				callback.onCustomViewHidden();
			} else {
				// The view and its callback are stored so onHideCustomView can undo this. The
				// WebView is hidden, the container is raised above it, and the screen is forced
				// into landscape.
				videoView.addView(view);
				xCustomView = view;
				xCustomViewCallback = callback;
				mWebView.setVisibility(View.INVISIBLE);
				videoView.setVisibility(View.VISIBLE);
				videoView.bringToFront();
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}

		@Override
		public void onHideCustomView() {
			// The WebView is made visible again even if no custom view was recorded.
			mWebView.setVisibility(View.VISIBLE);
			if (xCustomView != null) {
				xCustomView.setVisibility(View.GONE);
				videoView.removeView(xCustomView);
				xCustomView = null;
				videoView.setVisibility(View.GONE);
				// The callback is told only after the view has been removed and the container
				// hidden, and portrait is restored after that.
				xCustomViewCallback.onCustomViewHidden();
				//恢复竖屏
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Only calls the base implementation and adds no behaviour.
			super.onProgressChanged(view, newProgress);
		}
	}
}
