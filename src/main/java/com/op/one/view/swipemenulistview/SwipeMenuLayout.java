/*
 * Holds one row's content view and its menu view side by side and slides both together by mOffset,
 * which stays between minus the menu width and 0. setOffset moves the children by the change in
 * offset without a new layout, and onLayout places them from the same offset so both agree.
 * smoothOpen and smoothClose set mTarget and post mAnimator, which steps toward it every 16 ms.
 * closeImmediately and detaching jump straight to the target.
 */
package com.op.one.view.swipemenulistview;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

/**
 * One row of a {@link SwipeMenuListView}: the adapter's row view, with the menu to its right.
 * The offset moves both to the left, from 0 (closed) to minus the menu width (open).
 */
class SwipeMenuLayout extends ViewGroup {

	private static final int FRAME_DELAY = 16;

	private View mContentView;
	private SwipeMenuView mMenuView;
	private int mPosition;
	private int mOffset;
	private int mTarget;

	private final Runnable mAnimator = new Runnable() {
		@Override
		public void run() {
			int distance = mTarget - mOffset;
			if (distance == 0) {
				return;
			}
			// Each frame covers a third of the remaining distance, but at least 6 dp, and never
			// more than what remains. Example at density 1: distance -90 gives step 30; distance
			// -4 gives step 6, cut to 4.
			int step = Math.max(dp(6), Math.abs(distance) / 3);
			if (step > Math.abs(distance)) {
				step = Math.abs(distance);
			}
			setOffset(mOffset + (distance > 0 ? step : -step));
			if (mOffset != mTarget) {
				postDelayed(this, FRAME_DELAY);
			}
		}
	};

	SwipeMenuLayout(Context context, View contentView, SwipeMenuView menuView) {
		super(context);
		mContentView = contentView;
		mMenuView = menuView;
		// The menu view keeps a reference back to this row, so a button click can find the row's
		// position and close it.
		mMenuView.setLayout(this);
		addView(mContentView);
		addView(mMenuView);
	}

	View getContentView() {
		return mContentView;
	}

	/** Puts a new content view in place of the old one (the adapter made a fresh row view) */
	void setContentView(View contentView) {
		removeView(mContentView);
		mContentView = contentView;
		// Index 0 keeps the content before the menu in child order.
		addView(mContentView, 0);
	}

	SwipeMenu getMenu() {
		return mMenuView.getMenu();
	}

	int getPosition() {
		return mPosition;
	}

	void setPosition(int position) {
		mPosition = position;
	}

	int getMenuWidth() {
		return mMenuView.getMeasuredWidth();
	}

	int getOffset() {
		return mOffset;
	}

	/** Left edge of the menu, in this layout's coordinates */
	int getMenuLeft() {
		return getWidth() + mOffset;
	}

	/** True while any part of the menu shows */
	boolean isMenuShown() {
		return mOffset < 0;
	}

	void setOffset(int offset) {
		// Example with menu width 200: offset -250 becomes -200 and 5 becomes 0.
		int clamped = Math.max(-getMenuWidth(), Math.min(0, offset));
		int delta = clamped - mOffset;
		if (delta == 0) {
			return;
		}
		mOffset = clamped;
		// offsetLeftAndRight shifts the children in place; because onLayout also reads mOffset, a
		// later layout keeps the same position.
		mContentView.offsetLeftAndRight(delta);
		mMenuView.offsetLeftAndRight(delta);
		invalidate();
	}

	void smoothOpen() {
		animateTo(-getMenuWidth());
	}

	void smoothClose() {
		animateTo(0);
	}

	void closeImmediately() {
		removeCallbacks(mAnimator);
		mTarget = 0;
		setOffset(0);
	}

	private void animateTo(int target) {
		removeCallbacks(mAnimator);
		mTarget = target;
		if (getHandler() == null) {
			// 未附着到窗口：直接到位
			setOffset(target);
			return;
		}
		post(mAnimator);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mAnimator);
		// An animation cut short ends at its target, so a reattached or recycled row is not left
		// half-open.
		if (mOffset != mTarget) {
			setOffset(mTarget);
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		ViewGroup.LayoutParams lp = mContentView.getLayoutParams();
		int lpHeight = lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT;
		// The content is forced to the row's width, and its height follows its own layout height
		// within the list's limits.
		mContentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				getChildMeasureSpec(heightMeasureSpec, 0, lpHeight));
		int height = mContentView.getMeasuredHeight();
		// 菜单：宽度取各项宽度之和，高度与内容相同
		mMenuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
		// When the menu became narrower, the offset is pulled back into range before onLayout
		// places the children.
		if (mOffset < -getMenuWidth()) {
			mOffset = -getMenuWidth();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		mContentView.layout(mOffset, 0, mOffset + width, height);
		// The menu starts at the content's right edge, so it shows exactly as far as the content
		// has moved left.
		mMenuView.layout(width + mOffset, 0, width + mOffset + mMenuView.getMeasuredWidth(), height);
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}
}
