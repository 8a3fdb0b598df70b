package com.op.one.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.op.one.view.SlidingTabLayout;

import java.util.List;

/**
 * 带标签页的 ViewPager 适配器：fragments 与 titles 按下标配对，
 * SlidingTabLayout 通过 getTabName 读取标签文字。
 */
public class SlidingMenuAdapter extends FragmentPagerAdapter implements SlidingTabLayout.TabItemName {
	private List<Fragment> fragments;
	private List<String> titles;

	public SlidingMenuAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
		super(fm);
		this.fragments = fragments;
		this.titles = titles;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		if (titles != null && position < titles.size()) {
			return titles.get(position);
		}
		return "";
	}

	@Override
	public String getTabName(int position) {
		return getPageTitle(position).toString();
	}
}
