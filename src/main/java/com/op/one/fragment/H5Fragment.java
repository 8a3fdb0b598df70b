/*
 * Loads a web page into an embedded WebView with JavaScript and DOM storage enabled, and shows an
 * empty layout with a retry message when the URL is empty or a load fails. setUrl is the entry
 * point and must run only after onCreateView, because it uses the views that initView looks up.
 * Tapping the retry text reloads the stored URL through setUrl, and links tapped inside the page
 * are handed to WebActivity instead of being followed here.
 */
package com.op.one.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.op.one.R;
import com.op.one.activity.WebActivity;
import com.op.one.utils.Util;

public class H5Fragment extends Fragment {
	private View rootView;
	private WebView mWebView;
	private LinearLayout emptyLayout;
	private TextView emptyTv;
	private String mUrl = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The tree is built once and then reused; a later call detaches it from its old parent,
		// because a view can have only one.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_webview, null);
			this.initData();
			initView();
			initViewData();
			initEvent();
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	protected void initData() {
	}

	@SuppressLint("JavascriptInterface")
	protected void initView() {
		mWebView = (WebView) rootView.findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation opens in a separate WebActivity
				startActivity(new Intent(getActivity(), WebActivity.class)
						.putExtra("mUrl", url));
				// Returning true keeps this WebView on its current page, so the link opens only in
				// the new screen.
				return true;
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// emptyLayout is looked up after this client is set, which works because this
				// callback runs only after a load, and a load comes after initView.
				emptyLayout.setVisibility(View.VISIBLE);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		emptyLayout = (LinearLayout) rootView.findViewById(R.id.emptyLayout);
		emptyTv = (TextView) rootView.findViewById(R.id.emptyTv);
		emptyTv.setText("加载失败，请重试");
	}

	protected void initViewData() {
	}

	protected void initEvent() {
		emptyTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A retry does nothing until setUrl has stored a non-empty URL.
				if (Util.isNotEmpty(mUrl)) {
					emptyLayout.setVisibility(View.GONE);
					setUrl(mUrl);
				}
			}
		});
	}

	public void onClick(View v) {

	}

	public void setUrl(String url) {
		// An empty URL shows the error layout and keeps the previously stored mUrl.
		if (Util.isEmpty(url)) {
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			this.mUrl = url;
			if (Util.isNotEmpty(mUrl)) {
				if (!mUrl.startsWith("http://") && !mUrl.startsWith("https://")) {
					mUrl = "http://" + mUrl;
				}
				mWebView.loadUrl(this.mUrl);
			}
		}

	}
}
