/*
 * Builds a horizontal row of clickable cells, one per item of a SwipeMenu, and reports a tap on a
 * cell together with that item's position. Each cell is a vertical, centred LinearLayout that
 * carries the item's background and, when the item has a title, a single-line label. Taps reach
 * the listener only after setLayout has supplied a SwipeMenuLayout whose menu is shown.
 */
package com.op.one.view.swipemenulistview;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * The row of buttons of one {@link SwipeMenu}, shown to the right of a row's content.
 */
class SwipeMenuView extends LinearLayout {

	interface OnSwipeItemClickListener {
		void onItemClick(SwipeMenuView view, SwipeMenu menu, int index);
	}

	private SwipeMenu mMenu;
	private OnSwipeItemClickListener mListener;
	private SwipeMenuLayout mLayout;

	SwipeMenuView(SwipeMenu menu, OnSwipeItemClickListener listener) {
		super(menu.getContext());
		mMenu = menu;
		mListener = listener;
		setOrientation(HORIZONTAL);
		List<SwipeMenuItem> items = menu.getMenuItems();
		// Each cell keeps its loop index, so position 0 is the leftmost button and onItemClick
		// reports the same order as getMenuItems.
		for (int i = 0; i < items.size(); i++) {
			addItem(items.get(i), i);
		}
	}

	private void addItem(SwipeMenuItem item, final int index) {
		Context context = getContext();
		LinearLayout parent = new LinearLayout(context);
		parent.setOrientation(VERTICAL);
		parent.setGravity(Gravity.CENTER);
		if (item.getBackground() != null) {
			// A constant state yields a new drawable instance, so rows built from the same item
			// don't share one drawable object; without a constant state the item's own drawable is
			// used.
			parent.setBackground(item.getBackground().getConstantState() != null
					? item.getBackground().getConstantState().newDrawable() : item.getBackground());
		}
		parent.setClickable(true);
		parent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps before setLayout, or while the layout reports its menu as not shown, are
				// dropped.
				if (mListener != null && mLayout != null && mLayout.isMenuShown()) {
					mListener.onItemClick(SwipeMenuView.this, mMenu, index);
				}
			}
		});
		if (!TextUtils.isEmpty(item.getTitle())) {
			TextView title = new TextView(context);
			title.setText(item.getTitle());
			title.setGravity(Gravity.CENTER);
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
			title.setTextColor(item.getTitleColor());
			title.setSingleLine(true);
			parent.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// A width of zero or less falls back to WRAP_CONTENT, and the cell's height always fills
		// the row.
		int width = item.getWidth() > 0 ? item.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT;
		addView(parent, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	SwipeMenu getMenu() {
		return mMenu;
	}

	void setLayout(SwipeMenuLayout layout) {
		mLayout = layout;
	}

	SwipeMenuLayout getLayout() {
		return mLayout;
	}
}
