/*
 * Hosts two pages in a ViewPager and keeps the host activity's tab bar in step with it: page
 * changes, whether from swiping or from switchPage, are reported through OnPageSelectedListener
 * when the activity implements it. A page requested before the view exists is remembered in
 * currentPage and applied when the pager is built. After recreation the pager uses the page
 * fragments restored by the child FragmentManager, and updateUserInfo forwards a user change only
 * to pages whose views exist.
 */
package com.op.one.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.op.one.R;
import com.op.one.adapter.SlidingMenuAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 结缘页(主页第二个标签)：左右两页，0 广场(JYDiscoveryFragment)，1 关注(JYFollowFragment)。
 * 页签本身在 MainActivity 的标题栏里：标题栏点击调用 switchPage，滑动翻页时通过
 * OnPageSelectedListener 通知宿主更新页签状态。
 */
public class JYFragment extends Fragment {

	public static final int PAGE_DISCOVERY = 0;
	public static final int PAGE_FOLLOW = 1;

	private View rootView;
	private ViewPager viewPager;

	/**
	 * These are default instances; restorePages may replace both after recreation, so always go
	 * through these fields.
	 */
	private JYDiscoveryFragment discoveryFragment = new JYDiscoveryFragment();
	private JYFollowFragment followFragment = new JYFollowFragment();
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private List<String> tabs = new ArrayList<String>();

	private OnPageSelectedListener onPageSelectedListener;
	/** 视图建立之前收到的 switchPage 先记下，建好后再切换 */
	private int currentPage = PAGE_DISCOVERY;

	/**
	 * List positions match PAGE_DISCOVERY and PAGE_FOLLOW, which switchPage and restorePages rely
	 * on.
	 */
	public JYFragment() {
		tabs.add("广场");
		tabs.add("关注");
		fragments.add(discoveryFragment);
		fragments.add(followFragment);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof OnPageSelectedListener) {
			onPageSelectedListener = (OnPageSelectedListener) activity;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		onPageSelectedListener = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_jy, null);
			initView();
			initViewData();
			initEvent();
		}
		// 复用的 rootView 可能还挂在旧的 parent 上，先摘下来
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	private void initView() {
		viewPager = (ViewPager) rootView.findViewById(R.id.jyViewPager);
	}

	private void initViewData() {
		// Must run before setAdapter so the adapter is given the restored fragments and
		// updateUserInfo reaches the pages actually shown.
		restorePages();
		viewPager.setAdapter(new SlidingMenuAdapter(getChildFragmentManager(), fragments, tabs));
		// 两页都保留，切换时不重新加载
		viewPager.setOffscreenPageLimit(fragments.size());
		// The page listener is added only later, in initEvent, so setCurrentItem reports nothing
		// here; the explicit notify lets the host mark the right tab.
		viewPager.setCurrentItem(currentPage);
		notifyPageSelected(currentPage);
	}

	/** 重建后子页面由 child FragmentManager 恢复，改用恢复出来的实例 */
	private void restorePages() {
		List<Fragment> restored = getChildFragmentManager().getFragments();
		// A null list from getFragments means nothing is there to restore, and the default
		// instances are kept.
		if (restored == null) {
			return;
		}
		for (Fragment f : restored) {
			if (f instanceof JYDiscoveryFragment) {
				discoveryFragment = (JYDiscoveryFragment) f;
				fragments.set(PAGE_DISCOVERY, f);
			} else if (f instanceof JYFollowFragment) {
				followFragment = (JYFollowFragment) f;
				fragments.set(PAGE_FOLLOW, f);
			}
		}
	}

	private void initEvent() {
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentPage = position;
				notifyPageSelected(position);
			}
		});
	}

	private void notifyPageSelected(int position) {
		if (onPageSelectedListener != null) {
			onPageSelectedListener.onPageSelected(position);
		}
	}

	/**
	 * 切到 0 广场 / 1 关注。页面已经是这一页时只刷新页签状态。
	 */
	public void switchPage(int position) {
		if (position < 0 || position >= fragments.size()) {
			return;
		}
		currentPage = position;
		if (viewPager != null) {
			// Changing the item fires onPageSelected through the listener, which stores the page
			// and notifies; staying on the same item fires nothing, so the host is notified
			// directly.
			if (viewPager.getCurrentItem() != position) {
				viewPager.setCurrentItem(position);
			} else {
				notifyPageSelected(position);
			}
		}
	}

	/**
	 * 登录用户变了(MainActivity.onNewIntent)：让已经建好界面的两页重新读用户并加载数据。
	 * 还没建界面的页面在建界面时自然会读到新用户。
	 */
	public void updateUserInfo() {
		// getView is null before onCreateView and after onDestroyView, so pages the pager has not
		// built are skipped.
		if (discoveryFragment.isAdded() && discoveryFragment.getView() != null) {
			discoveryFragment.updateUserInfo();
		}
		if (followFragment.isAdded() && followFragment.getView() != null) {
			followFragment.updateUserInfo();
		}
	}

	public interface OnPageSelectedListener {
		void onPageSelected(int position);
	}
}
