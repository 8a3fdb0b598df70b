package com.op.one.view.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 主页的 ViewPager: 页面固定, 不能左右滑动, 只由底部 Tab 切换 (setCurrentItem).
 * The pages keep their own touch handling (for example an inner ViewPager), since this pager never
 * takes a swipe for itself. Switching from code jumps straight to the page, without the slide.
 * setScrollable(true) gives back the ordinary swiping ViewPager.
 */
public class FixedAutoViewPager extends ViewPager {

	private boolean mScrollable = false;
	private boolean mSmoothScroll = false;

	public FixedAutoViewPager(Context context) {
		super(context);
	}

	public FixedAutoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** true lets the user swipe between pages; false (the default) fixes the pages. */
	public void setScrollable(boolean scrollable) {
		mScrollable = scrollable;
	}

	public boolean isScrollable() {
		return mScrollable;
	}

	/** Whether setCurrentItem(int) slides to the page (default false: it jumps). */
	public void setSmoothScroll(boolean smoothScroll) {
		mSmoothScroll = smoothScroll;
	}

	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item, mSmoothScroll);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mScrollable) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mScrollable) {
			return false;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		// 不滑动时也不要让父布局以为这里可以横向滚动
		return mScrollable && super.canScrollHorizontally(direction);
	}
}
