package com.op.one.view.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * ListView used as the content of a {@link PullToRefreshLayout}.
 * Pull down is allowed at the top of the list, pull up at its end; an empty list allows both.
 */
public class PullableListView extends ListView implements Pullable {

	/** false turns pulling up (load more) off for this list */
	private boolean canPullUp = true;

	public PullableListView(Context context) {
		super(context);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean canPullDown() {
		if (getCount() == 0 || getChildCount() == 0) {
			// 没有数据时可以下拉
			return true;
		}
		if (getFirstVisiblePosition() == 0) {
			View first = getChildAt(0);
			return first != null && first.getTop() >= getPaddingTop();
		}
		return false;
	}

	public void setCanPullUp(boolean canPullUp) {
		this.canPullUp = canPullUp;
	}

	@Override
	public boolean canPullUp() {
		if (!canPullUp) {
			return false;
		}
		if (getCount() == 0 || getChildCount() == 0) {
			// 没有数据时可以上拉
			return true;
		}
		if (getLastVisiblePosition() == getCount() - 1) {
			// 最后一项完全显示出来时可以上拉
			View last = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
			return last != null && last.getBottom() <= getHeight() - getPaddingBottom();
		}
		return false;
	}
}
