/*
 * Welcome screen that shows a pager of two welcome images followed by an end page with a login
 * button. The paging itself is handed to GuideContoler, which receives the image ids and the
 * inflated end page.
 */
package com.op.one.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.guide.GuideContoler;
import com.op.one.view.SystemBarTintManager;

public class WelComeActivity extends FActivity {

	private GuideContoler contoler;
	/**
	 * The drawable ids passed to the guide controller together with the end page view.
	 */
	private int[] imgIds = {R.drawable.welcome1, R.drawable.welcome2};
	public static final String LOGIN_USERINFO = "login_userinfo";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_welcome);
		initSystemBar();
		initData();
		initView();
		initViewData();
		initEvent();
	}

	@TargetApi(19)
	@Override
	protected void initSystemBar() {
		if (Build.VERSION.SDK_INT > 18) {
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			// A tint colour of 0 is fully transparent ARGB, so the translucent status bar shows
			// the welcome images through it.
			tintManager.setTintColor(0);
		}
	}

	@Override
	protected void initData() {
		// Must be created before initView, which calls contoler.init.
		contoler = new GuideContoler(this);
	}

	@Override
	protected void initView() {
		View view = LayoutInflater.from(this).inflate(R.layout.layout_welcome_pager_end, null);
		contoler.init(imgIds, view);
		
		// The login button sits in the inflated end page, so it is looked up on that view and not
		// on the activity layout; this activity is not finished when login starts.
		view.findViewById(R.id.bt_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 跳转到登录页面
				startActivity(new Intent(WelComeActivity.this, LoginActivity.class));
			}
		});
	}

	@Override
	protected void initViewData() {
		
	}

	@Override
	protected void initEvent() {
		
	}
}
