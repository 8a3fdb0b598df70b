/*
 * Membership page hosted in a WebView. The user and master ids from the intent are encrypted into
 * one param field and posted as a form body to the join page, which gets the same JavaScript
 * bridge as other web screens. Back navigation, by the title button or the hardware key, walks the
 * WebView history before closing the activity.
 */
package com.op.one.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.utils.HttpUtil;
import com.op.one.utils.Urls;
import com.op.one.utils.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 加入会员：微主页的"会员"入口。打开服务端的入会 H5 页面，
 * 以 POST 方式带上 param(加密的 userId、masterId)，页面里完成入会。
 * 启动参数：userId、masterId (都是字符串)。
 */
@SuppressLint("SetJavaScriptEnabled")
public class JoinActivity extends FActivity implements View.OnClickListener {

	private ImageButton backIb;
	private TextView titleTv;
	private WebView mWebView;

	private String userId;
	private String masterId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_join);
		initSystemBar();
		initData();
		initView();
		initViewData();
		initEvent();
	}


	@Override
	protected void initData() {
		userId = getIntent().getStringExtra("userId");
		masterId = getIntent().getStringExtra("masterId");
	}

	@Override
	protected void initView() {
		backIb = (ImageButton) findViewById(R.id.backIb);
		titleTv = (TextView) findViewById(R.id.titleTv);
		mWebView = (WebView) findViewById(R.id.webview);
		// Scripts, DOM storage and the activity bridge let the page use toast, close, user id and
		// login type.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		mWebView.addJavascriptInterface(new FActivity.WebActivityJavaScriptInterface(), "activity");
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// The page title replaces the default heading only when it is non-empty.
				if (Util.isNotEmpty(view.getTitle())) {
					titleTv.setText(view.getTitle());
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link opens inside this WebView instead of being handed elsewhere.
				view.loadUrl(url);
				return true;
			}
		});
	}

	@Override
	protected void initViewData() {
		titleTv.setText("加入会员");
		Map<String, String> params = new HashMap<String, String>();
		// Missing extras are sent as empty strings rather than null.
		params.put("userId", userId == null ? "" : userId);
		params.put("masterId", masterId == null ? "" : masterId);
		String postData;
		try {
			// The encrypted value is URL-encoded because postUrl sends these bytes as a form body.
			// UTF-8 is always available in Java, so the fallback to an empty param is not normally
			// taken.
			postData = "param=" + URLEncoder.encode(Util.getEncryptStr(params), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			postData = "param=";
		}
		// 与接口请求一样，设置了 op.server 时指向它
		mWebView.postUrl(HttpUtil.getRealUrl(Urls.getJoinH5Url()), postData.getBytes());
	}

	@Override
	protected void initEvent() {
		backIb.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == backIb) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				finish();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only while there is history; otherwise the default handling closes the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mWebView.loadUrl("about:blank");
	}
}
