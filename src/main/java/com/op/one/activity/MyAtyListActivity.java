/*
 * Shows the user's own listings in four swipeable tabs. Each tab is an AtyListFragment built with
 * a filter string: empty, "0", "1" or "2". The labels of the last two tabs depend on whether the
 * user's type is 3, but the fragments are the same either way. SlidingMenuAdapter pairs fragments
 * and titles by position, and SlidingTabLayout is bound to the pager to draw the tabs.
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
import android.widget.TextView;

import com.op.one.FActivity;
import com.op.one.FApplication;
import com.op.one.R;
import com.op.one.adapter.SlidingMenuAdapter;
import com.op.one.fragment.AtyListFragment;
import com.op.one.view.SlidingTabLayout;
import com.op.one.view.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;

public class MyAtyListActivity extends FActivity {

    private SlidingTabLayout mTabLayout;
    public ViewPager mViewPager;
    private TextView mHeadTitleTv;
    private ImageButton mBack;

    private List<String> mTab = new ArrayList<>();
    private List<Fragment> mFragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_viewpager);
        initSystemBar();
        initData();
        initView();
        initViewData();
        initEvent();
    }

    @Override
    @TargetApi(19)
    protected void initSystemBar() {
        if (Build.VERSION.SDK_INT>18){
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setTintColor(getResources().getColor(R.color.tab_head_color));
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mTabLayout = (SlidingTabLayout) findViewById(R.id.st_tab);
        mHeadTitleTv = (TextView) findViewById(R.id.tab_head_title);
        mBack = (ImageButton) findViewById(R.id.tab_head_back);
    }

    @Override
    protected void initViewData() {

        mHeadTitleTv.setText("我的结缘");

        mTab.add("全部");
        mTab.add("待审核");
        // Only the titles change with the user type. The filter strings below stay the same.
        if (FApplication.getInstance().getUserInfo().getUserType() == 3) {
            mTab.add("已发布");
            mTab.add("发布失败");
        } else {
            mTab.add("已报名");
            mTab.add("报名失败");
        }


        // These go in the same order as the titles in mTab, because the adapter matches the two
        // lists by index.
        mFragments.add(new AtyListFragment(""));
        mFragments.add(new AtyListFragment("0"));
        mFragments.add(new AtyListFragment("1"));
        mFragments.add(new AtyListFragment("2"));

        mViewPager.setAdapter(new SlidingMenuAdapter(getSupportFragmentManager(), mFragments, mTab));
        // With four pages and a limit of 4, no page is ever far enough away to be dropped. Each
        // fragment stays alive once it has been created.
        mViewPager.setOffscreenPageLimit(4);

        mTabLayout.setViewPager(mViewPager);
    }

    @Override
    protected void initEvent() {

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
