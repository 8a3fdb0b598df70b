/*
 * Base for the app's screens. It tints the status bar and keeps one loading dialog that subclasses
 * show and hide. It also offers a small JavaScript bridge for web pages. Subclasses fill the four
 * abstract init hooks and call them from onCreate after setContentView. Both show overloads and
 * onDestroy share the one dialog field, and onDestroy closes the dialog so it does not outlive the
 * activity.
 */
package com.op.one;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

import com.op.one.utils.SPUtil;
import com.op.one.utils.ToastUtil;
import com.op.one.view.CustomProgressDialog;
import com.op.one.view.SystemBarTintManager;

/**
 * 所有页面的基类。子类在 onCreate 里 setContentView 之后依次调用
 * initSystemBar / initData / initView / initViewData / initEvent。
 * 另外提供加载中的进度框和网页(WebView)调用原生方法的 JS 接口。
 */
public abstract class FActivity extends FragmentActivity {
	/**
	 * Created on the first show and set back to null by hideProgressDialog, so each show after a
	 * hide builds a new dialog.
	 */
	private CustomProgressDialog mProgressDialog;

	/**
	 * 沉浸式状态栏: 4.4 以上状态栏半透明, 并着上标题栏的颜色。需要别的颜色的页面重写它。
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	protected void initSystemBar() {
		// SDK_INT > 18 means API 19 (KitKat) and above, the first level that has
		// FLAG_TRANSLUCENT_STATUS; on 18 or lower the window is left unchanged.
		if (Build.VERSION.SDK_INT > 18) {
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setTintColor(getResources().getColor(R.color.tab_head_color));
		}
	}

	/** 读取 Intent 参数等数据 */
	protected abstract void initData();

	/** 找到控件 */
	protected abstract void initView();

	/** 给控件填数据(常在这里发请求) */
	protected abstract void initViewData();

	/** 设置监听 */
	protected abstract void initEvent();

	/**
	 * 显示加载框, content 为提示文字, 按返回键可以关掉。已经显示时只更新文字。页面正在关闭时不显示。
	 */
	protected void showProgressDialog(String content) {
		showProgressDialog(content, true);
	}

	/**
	 * 显示加载框; cancelable 为 false 时返回键关不掉, 只能由 hideProgressDialog 关闭
	 * (如等待后台服务发送完成的广播)。
	 */
	protected void showProgressDialog(String content, boolean cancelable) {
		// Once finish has begun, no dialog is created or shown for this window.
		if (isFinishing()) {
			return;
		}
		if (mProgressDialog == null) {
			mProgressDialog = CustomProgressDialog.createDialog(this);
		}
		// Message and cancelable are applied on every call, so calling again while the dialog is
		// showing only updates them.
		mProgressDialog.setMessage(content);
		mProgressDialog.setCancelable(cancelable);
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	/** 关闭加载框(没有显示时什么也不做) */
	protected void hideProgressDialog() {
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				try {
					mProgressDialog.dismiss();
				} catch (IllegalArgumentException e) {
					// 窗口已随页面销毁
				}
			}
			// Cleared even when dismiss threw, so the next show starts with a fresh dialog.
			mProgressDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		// The dialog is closed before the superclass tears the activity down.
		hideProgressDialog();
		super.onDestroy();
	}

	/**
	 * 网页里的脚本通过 addJavascriptInterface(new WebActivityJavaScriptInterface(), "activity")
	 * 以 window.activity.xxx() 调用这些方法。脚本在 WebView 的后台线程调用, 这里转到主线程执行。
	 * 页面需要更多方法时继承它(见 WebActivity.WebActivityJavaScriptInterface1)。
	 */
	public class WebActivityJavaScriptInterface {

		/** 弹出提示 */
		@JavascriptInterface
		public void showToast(final String msg) {
			ToastUtil.show(FActivity.this, msg);
		}

		/** 关闭当前页面 */
		@JavascriptInterface
		public void close() {
			// finish is posted to the main thread through runOnUiThread instead of being called on
			// the caller's thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			});
		}

		/** 当前登录用户的 id, 未登录为 "0" */
		@JavascriptInterface
		public String getUserId() {
			return SPUtil.instance().getUserId();
		}

		/** 登录方式: "normal", "guest", 未登录为 "" */
		@JavascriptInterface
		public String getLoginType() {
			return SPUtil.instance().getLoginType();
		}
	}
}
