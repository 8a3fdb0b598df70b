package com.op.one.view.pullableview;

import android.view.View;
import android.widget.AbsListView;

/**
 * Works out how far a list has scrolled, in pixels, from its scroll callbacks.
 * Set it as (or call it from) the list's OnScrollListener; the listener gets each change
 * (positive when the content moves up) and the total since the last reset.
 */
public class ListScrollDistanceCalculator implements AbsListView.OnScrollListener {

	public interface ScrollDistanceListener {
		void onScrollDistanceChanged(int delta, int total);
	}

	private ScrollDistanceListener mListener;
	private boolean mListScrollStarted;
	private int mFirstVisiblePosition;
	private int mFirstVisibleTop;
	private int mFirstVisibleHeight;
	private int mTotalScrollDistance;

	public ListScrollDistanceCalculator() {
	}

	public ListScrollDistanceCalculator(ScrollDistanceListener listener) {
		mListener = listener;
	}

	public void setScrollDistanceListener(ScrollDistanceListener listener) {
		mListener = listener;
	}

	public int getTotalScrollDistance() {
		return mTotalScrollDistance;
	}

	public void reset() {
		mTotalScrollDistance = 0;
		mListScrollStarted = false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (view.getCount() == 0 || view.getChildCount() == 0) {
			return;
		}
		if (scrollState != SCROLL_STATE_IDLE && !mListScrollStarted) {
			// 记录开始滚动时第一个可见项的位置
			remember(view);
			mListScrollStarted = true;
		} else if (scrollState == SCROLL_STATE_IDLE) {
			mListScrollStarted = false;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (!mListScrollStarted || view.getChildCount() == 0) {
			return;
		}
		View firstChild = view.getChildAt(0);
		int top = firstChild.getTop();
		int height = firstChild.getHeight();
		int delta;
		if (firstVisibleItem == mFirstVisiblePosition) {
			delta = mFirstVisibleTop - top;
		} else if (firstVisibleItem > mFirstVisiblePosition) {
			// 向上滚过了一项或多项：按上次记录的项高估算
			delta = mFirstVisibleTop + mFirstVisibleHeight - top
					+ (firstVisibleItem - mFirstVisiblePosition - 1) * height;
		} else {
			delta = -(top + height - mFirstVisibleTop
					+ (mFirstVisiblePosition - firstVisibleItem - 1) * height);
		}
		if (delta != 0) {
			mTotalScrollDistance += delta;
			if (mListener != null) {
				mListener.onScrollDistanceChanged(delta, mTotalScrollDistance);
			}
		}
		remember(view);
	}

	private void remember(AbsListView view) {
		View firstChild = view.getChildAt(0);
		mFirstVisiblePosition = view.getFirstVisiblePosition();
		mFirstVisibleTop = firstChild.getTop();
		mFirstVisibleHeight = firstChild.getHeight();
	}
}
