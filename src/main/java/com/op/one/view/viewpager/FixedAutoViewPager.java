package com.op.one.view.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 主页的 ViewPager: 页面固定, 不能左右滑动, 只由底部 Tab 切换 (setCurrentItem).
 * The pages keep their own touch handling (for example an inner ViewPager), since this pager never
 * takes a swipe for itself. Switching from code jumps straight to the page, without the slide.
 */
public class FixedAutoViewPager extends ViewPager {

	public FixedAutoViewPager(Context context) {
		super(context);
	}

	public FixedAutoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item, false);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		// 页面不滑动, 也不要让父布局以为这里可以横向滚动
		return false;
	}
}
