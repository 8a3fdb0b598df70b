/*
 * Shows a two-tab search screen: a ViewPager holding a GlobleSearchAtyFragment and a
 * GlobleSearchPersonFragment, under two text tabs with indicator views. The starting page comes
 * from the "defaultIndex" extra and is styled directly in initViewData. After that, tapping a tab
 * only moves the pager, and the page-change listener added in initEvent restyles the tabs to match
 * the selected page.
 */
package com.op.one.activity;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.fragment.GlobleSearchAtyFragment;
import com.op.one.fragment.GlobleSearchPersonFragment;
import com.op.one.view.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局搜索
 *
 */
public class GlobleSearchActivity extends FActivity implements View.OnClickListener {

    private ImageButton backIb;
    private TextView atyTv, personTv;
    private View atyIndicatorIv, personIndicatorIv;
    private ViewPager viewPager;

    /**
     * Starting page from the intent; only 0 and 1 are handled below.
     */
    private int defaultIndex = 0;
    /**
     * Built once in initData and returned by the adapter by position. Index 0 pairs with atyTv,
     * index 1 with personTv.
     */
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_globle_search);
        initSystemBar();
        initData();
        initView();
        initViewData();
        initEvent();
    }

    /**
     * 设置状态栏样式
     */
    @Override
    @TargetApi(19)
    protected void initSystemBar() {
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
        defaultIndex = getIntent().getIntExtra("defaultIndex", 0);
        fragments.add(new GlobleSearchAtyFragment());
        fragments.add(new GlobleSearchPersonFragment());
    }

    @Override
    protected void initView() {
        backIb = (ImageButton) findViewById(R.id.backIb);
        atyTv = (TextView) findViewById(R.id.atyTv);
        atyIndicatorIv = findViewById(R.id.atyIndicatorIv);
        personTv = (TextView) findViewById(R.id.personTv);
        personIndicatorIv = findViewById(R.id.personIndicatorIv);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
    }

    @Override
    protected void initViewData() {
        viewPager.setAdapter(new MyFrageStatePagerAdapter(getSupportFragmentManager()));
        // With only two pages, a limit of 2 covers both, so neither fragment's page is torn down
        // when switching.
        viewPager.setOffscreenPageLimit(2);

        // The page-change listener is only added later in initEvent, so the initial tab styling
        // must be set here. Any index other than 0 or 1 leaves the tabs in their layout styling
        // and the pager on page 0.
        switch (defaultIndex) {
            case 0:
                atyTv.setTextColor(Color.parseColor("#D07D2B"));
                atyIndicatorIv.setVisibility(View.VISIBLE);
                personTv.setTextColor(Color.parseColor("#333333"));
                personIndicatorIv.setVisibility(View.INVISIBLE);
                viewPager.setCurrentItem(0);
                break;
            case 1:
                atyTv.setTextColor(Color.parseColor("#333333"));
                atyIndicatorIv.setVisibility(View.INVISIBLE);
                personTv.setTextColor(Color.parseColor("#D07D2B"));
                personIndicatorIv.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(1);
                break;
        }
    }

    @Override
    protected void initEvent() {
        backIb.setOnClickListener(this);
        atyTv.setOnClickListener(this);
        personTv.setOnClickListener(this);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int index) {
                // Uses the same highlight and plain colours as initViewData: the selected tab gets
                // the highlight colour and a visible indicator.
                switch (index) {
                    case 0:
                        atyTv.setTextColor(Color.parseColor("#D07D2B"));
                        atyIndicatorIv.setVisibility(View.VISIBLE);
                        personTv.setTextColor(Color.parseColor("#333333"));
                        personIndicatorIv.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        atyTv.setTextColor(Color.parseColor("#333333"));
                        atyIndicatorIv.setVisibility(View.INVISIBLE);
                        personTv.setTextColor(Color.parseColor("#D07D2B"));
                        personIndicatorIv.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        // A tab tap only changes the pager page; the tab restyling then happens in onPageSelected.
        if (view == backIb) {
            finish();
        } else if (view == atyTv) {
            viewPager.setCurrentItem(0);
        } else if (view == personTv) {
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * Returns the pre-built fragments from the list instead of creating new ones. The page count
     * is the list size, which is two.
     */
    class MyFrageStatePagerAdapter extends FragmentStatePagerAdapter {

        public MyFrageStatePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
