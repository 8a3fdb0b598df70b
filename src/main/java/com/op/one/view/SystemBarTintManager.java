package com.op.one.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 状态栏着色：when the activity's status bar is translucent (FLAG_TRANSLUCENT_STATUS or the
 * theme's windowTranslucentStatus, API 19+), a view of the status bar's height is added at the
 * top of the window's decor view; enabling the tint shows it and setTintColor colours it, so the
 * colour shows through the translucent status bar. Without a translucent status bar it does
 * nothing.
 */
public class SystemBarTintManager {

	/** Default tint: translucent black */
	public static final int DEFAULT_TINT_COLOR = 0x99000000;

	private boolean mStatusBarAvailable;
	private View mStatusBarTintView;
	private int mStatusBarHeight;

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public SystemBarTintManager(Activity activity) {
		Window win = activity.getWindow();
		ViewGroup decorViewGroup = (ViewGroup) win.getDecorView();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 主题里声明的半透明状态栏
			TypedArray a = activity.obtainStyledAttributes(new int[] { android.R.attr.windowTranslucentStatus });
			try {
				mStatusBarAvailable = a.getBoolean(0, false);
			} finally {
				a.recycle();
			}
			// 代码里设置的半透明状态栏
			WindowManager.LayoutParams winParams = win.getAttributes();
			if ((winParams.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) {
				mStatusBarAvailable = true;
			}
		}
		mStatusBarHeight = getStatusBarHeight(activity.getResources());
		if (mStatusBarAvailable) {
			setupStatusBarView(activity, decorViewGroup);
		}
	}

	private void setupStatusBarView(Activity activity, ViewGroup decorViewGroup) {
		mStatusBarTintView = new View(activity);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				mStatusBarHeight);
		params.gravity = Gravity.TOP;
		mStatusBarTintView.setLayoutParams(params);
		mStatusBarTintView.setBackgroundColor(DEFAULT_TINT_COLOR);
		mStatusBarTintView.setVisibility(View.GONE);
		decorViewGroup.addView(mStatusBarTintView);
	}

	private static int getStatusBarHeight(Resources res) {
		int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			try {
				return res.getDimensionPixelSize(resourceId);
			} catch (Resources.NotFoundException e) {
				// fall through to the usual height
			}
		}
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, res.getDisplayMetrics());
	}

	/** Shows or hides the status bar tint (only when the status bar is translucent). */
	public void setStatusBarTintEnabled(boolean enabled) {
		if (mStatusBarAvailable) {
			mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
		}
	}

	/** Colours the status bar tint. */
	public void setTintColor(int color) {
		if (mStatusBarAvailable) {
			mStatusBarTintView.setBackgroundColor(color);
		}
	}
}
