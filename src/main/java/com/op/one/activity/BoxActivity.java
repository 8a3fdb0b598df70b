/*
 * Shows three tabbed pages (treasure, exchange, records) in a ViewPager with a sliding tab strip
 * on top. `initData` builds the titles and fragments and reads the start tab from the intent.
 * `initViewData` then connects the pager, the tab strip and the start position.
 */
package com.op.one.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.adapter.SlidingMenuAdapter;
import com.op.one.fragment.DonationRecordsFragment;
import com.op.one.fragment.MyBoxFragment;
import com.op.one.fragment.TreasureExchangeFragment;
import com.op.one.view.SlidingTabLayout;
import com.op.one.view.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 宝箱
 * 
 * @File BoxActivity.java
 * @Package com.op.one.activity
 */
public class BoxActivity extends FActivity implements View.OnClickListener {

	private ImageButton backIb;// 返回按钮
	private SlidingTabLayout indicator;// 指示器
	private ViewPager viewPager;// 视图页面

	private List<String> tabs = new ArrayList<String>();
	private List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * The page shown first. It is taken from the `index` intent extra and defaults to 0.
	 */
	private int index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_box);

		initSystemBar();

		initData();

		initView();

		initViewData();

		initEvent();

	}

	@Override
	@TargetApi(19)
	protected void initSystemBar() {
		if (Build.VERSION.SDK_INT > 18) {
			Window window = this.getWindow();
			window.setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setTintColor(getResources().getColor(R.color.tab_head_color));
		}
	}
	
	/**
	 * 初始化数据
	 */
	@Override
	protected void initData() {
		// A caller passes `index` to open a specific tab. For example, 2 opens the third page,
		// "记录".
		index = getIntent().getIntExtra("index", 0);
		// The titles are added in the same order as the fragments below, and both lists are handed
		// to the adapter together. A new tab must be added to both lists at the same position.
		tabs.add("宝物");
		tabs.add("兑换");
		tabs.add("记录");
		fragments.add(new MyBoxFragment());
		fragments.add(new TreasureExchangeFragment());
		fragments.add(new DonationRecordsFragment());
	}

	/**
	 * 初始化控件
	 */
	@Override
	protected void initView() {
		backIb = (ImageButton) findViewById(R.id.backIb);
		indicator = (SlidingTabLayout) findViewById(R.id.indicator);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
	}

	/**
	 * 初始化数据
	 */
	@Override
	protected void initViewData() {
		// The pager gets its adapter before the tab strip is bound to it and before the start page
		// is selected, so the pages exist by the time they are used.
		viewPager.setAdapter(new SlidingMenuAdapter(getSupportFragmentManager(), fragments, tabs));
		indicator.setViewPager(viewPager);
		viewPager.setCurrentItem(index);
	}

	/**
	 * 初始化事件
	 */
	@Override
	protected void initEvent() {
		backIb.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view == backIb) {
			finish();
		}
	}
}
