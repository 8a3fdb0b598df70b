/*
 * Shows the adapter's rows in a modal ListPopupWindow anchored to this image view; a tap on the
 * view opens the popup, or closes it if it is already open. The popup is built on the first open
 * and reused after that, and its width is measured again from the widest row each time it is
 * shown.
 */
package com.op.one.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;

/**
 * 下拉选择按钮：a button (an image, e.g. the "more" icon) that drops down a list of the
 * adapter's rows under itself; a tap on a row closes the list and reports the row to the
 * {@link OnItemSeletedListener}.
 */
public class FSinnper extends ImageView implements View.OnClickListener {

	public interface OnItemSeletedListener {
		void onItemSeleted(AdapterView<?> parent, View view, int position, long id);
	}

	private ListAdapter mAdapter;
	private ListPopupWindow mPopup;
	private OnItemSeletedListener mListener;

	public FSinnper(Context context) {
		super(context);
		init();
	}

	public FSinnper(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FSinnper(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setClickable(true);
		setOnClickListener(this);
	}

	/**
	 * If the popup already exists, it is bound to the new adapter; if it is open, its width is
	 * measured again and show() is called so the open list updates. Before the first open, the
	 * adapter is only stored and gets bound in showPopup.
	 */
	public void setAdapter(ListAdapter adapter) {
		mAdapter = adapter;
		if (mPopup != null) {
			mPopup.setAdapter(adapter);
			if (mPopup.isShowing()) {
				mPopup.setContentWidth(measureContentWidth());
				mPopup.show();
			}
		}
	}

	public void setOnItemSeletedListener(OnItemSeletedListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		// With no adapter or no rows there is nothing to list, so the tap is ignored.
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		if (mPopup != null && mPopup.isShowing()) {
			mPopup.dismiss();
			return;
		}
		showPopup();
	}

	private void showPopup() {
		if (mPopup == null) {
			mPopup = new ListPopupWindow(getContext());
			mPopup.setModal(true);
			mPopup.setAnchorView(this);
			mPopup.setDropDownGravity(Gravity.END);
			mPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The list is closed before the listener is called.
					mPopup.dismiss();
					if (mListener != null) {
						mListener.onItemSeleted(parent, view, position, id);
					}
				}
			});
		}
		mPopup.setAdapter(mAdapter);
		mPopup.setContentWidth(measureContentWidth());
		mPopup.show();
	}

	/** Width of the widest row, so the list is as wide as its content */
	private int measureContentWidth() {
		int maxWidth = 0;
		View itemView = null;
		int itemType = 0;
		FrameLayout measureParent = new FrameLayout(getContext());
		int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < mAdapter.getCount(); i++) {
			int type = mAdapter.getItemViewType(i);
			// A convert view is reused only between rows of the same view type; when the type
			// changes, the previous view is dropped so getView never receives a view built for
			// another layout.
			if (type != itemType) {
				itemType = type;
				itemView = null;
			}
			itemView = mAdapter.getView(i, itemView, measureParent);
			// measure() reads the layout params, so a row built without them gets wrap_content
			// ones.
			if (itemView.getLayoutParams() == null) {
				itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			itemView.measure(widthSpec, heightSpec);
			maxWidth = Math.max(maxWidth, itemView.getMeasuredWidth());
		}
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		// The width is capped at the screen width and kept at least 120 dp; for example, on a 720
		// px wide screen with density 2, rows 150 px wide give max(min(150, 720), 240) = 240.
		return Math.max(Math.min(maxWidth, screenWidth), (int) (getResources().getDisplayMetrics().density * 120));
	}
}
