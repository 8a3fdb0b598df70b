/*
 * Shows two collected-item lists as swipeable pages under a sliding tab strip, with a back button
 * that closes the screen. initData builds the tab titles and the fragments as parallel lists, so
 * index 0 pairs the first title with AtyCollectedFragment and index 1 pairs the second with
 * MeditationJourneyCollectedFragment. initViewData hands both lists to one adapter and then binds
 * the strip to the pager.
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
import com.op.one.fragment.AtyCollectedFragment;
import com.op.one.fragment.MeditationJourneyCollectedFragment;
import com.op.one.view.SlidingTabLayout;
import com.op.one.view.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;

public class StoreActivity extends FActivity implements View.OnClickListener {

    private ImageButton backIb;
    private SlidingTabLayout indicator;
    private ViewPager viewPager;
    private List<String> tabs = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_store);

        initSystemBar();
        initData();
        initView();
        initViewData();
        initEvent();
    }

    @Override
    @TargetApi(19)
    protected void initSystemBar() {
        // The translucent status bar flag is used only from API 19 on, so older devices keep the
        // default bar without the tint.
        if (Build.VERSION.SDK_INT > 18) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setTintColor(getResources().getColor(R.color.tab_head_color));
        }
    }

    @Override
    protected void initData() {
        // Titles and fragments are added in the same order so each tab label lines up with its
        // page.
        tabs.add("结缘");
        tabs.add("禅记");
        fragments.add(new AtyCollectedFragment());
        fragments.add(new MeditationJourneyCollectedFragment());
    }

    @Override
    protected void initView() {
        backIb = (ImageButton) findViewById(R.id.backIb);
        indicator = (SlidingTabLayout) findViewById(R.id.indicator);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
    }

    @Override
    protected void initViewData() {
        viewPager.setAdapter(new SlidingMenuAdapter(getSupportFragmentManager(), fragments, tabs));
        // With only two pages, a limit of 2 keeps both fragments alive while swiping between tabs.
        viewPager.setOffscreenPageLimit(2);
        indicator.setViewPager(viewPager);
    }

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
