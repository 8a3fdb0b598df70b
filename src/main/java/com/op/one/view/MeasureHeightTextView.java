/*
 * Re-measures a TextView so its height fits the number of wrapped lines. After the normal measure
 * pass, onMeasure keeps the measured width and replaces the height with a value built in
 * getMaxLineHeight from a fresh StaticLayout. The wrap width is the value from setParentViewWidth
 * when it is non-zero, otherwise the parent's measured width, minus the parent's horizontal
 * padding in both cases.
 */
package com.op.one.view;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MeasureHeightTextView extends TextView {

	private Context context;
	private int parentWidth = 0;

	public MeasureHeightTextView(Context context) {
		super(context);
		this.context = context;
	}

	public MeasureHeightTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public MeasureHeightTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * A non-zero value replaces the parent's measured width in the wrapping calculation; 0 goes
	 * back to reading the parent.
	 */
	public void setParentViewWidth(int parentWidth) {
		this.parentWidth = parentWidth;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The height is replaced only once the TextView has built a layout; before that the size
		// from super.onMeasure stands.
		Layout layout = getLayout();
		if (null != layout) {
			// The text height is rounded up before the compound top and bottom padding is added;
			// e.g. 62.3 px of text with 10 px of padding on each side gives 63 + 20 = 83.
			int height = (int) FloatMath.ceil(getMaxLineHeight(getText().toString())) + getCompoundPaddingTop() + getCompoundPaddingBottom();
			int width = getMeasuredWidth();
			setMeasuredDimension(width, height);
		}
	}

	private float getMaxLineHeight(String str) {
		// 获取每一行的字高
		float paddingLeftAndRight = 0f;
		float parentViewWidth = 0f;
		// Every branch reads the same two values from the parent; the view must sit in a
		// ViewGroup, because the last branch casts getParent() to one.
		if (getParent() instanceof LinearLayout) {
			parentViewWidth = ((LinearLayout) getParent()).getMeasuredWidth();
			paddingLeftAndRight = ((LinearLayout) getParent()).getPaddingLeft() + ((LinearLayout) getParent()).getPaddingRight();
		} else if (getParent() instanceof RelativeLayout) {
			parentViewWidth = ((RelativeLayout) getParent()).getMeasuredWidth();
			paddingLeftAndRight = ((RelativeLayout) getParent()).getPaddingLeft() + ((RelativeLayout) getParent()).getPaddingRight();
		} else if (getParent() instanceof AbsListView) {
			parentViewWidth = ((AbsListView) getParent()).getMeasuredWidth();
			paddingLeftAndRight = ((AbsListView) getParent()).getPaddingLeft() + ((AbsListView) getParent()).getPaddingRight();
		} else if (getParent() instanceof FrameLayout) {
			parentViewWidth = ((FrameLayout) getParent()).getMeasuredWidth();
			paddingLeftAndRight = ((FrameLayout) getParent()).getPaddingLeft() + ((FrameLayout) getParent()).getPaddingRight();
		} else {
			parentViewWidth = ((ViewGroup) getParent()).getMeasuredWidth();
			paddingLeftAndRight = ((ViewGroup) getParent()).getPaddingLeft() + ((ViewGroup) getParent()).getPaddingRight();
		}
		float realWidth = 0f;
		if (parentWidth == 0) {
			// parentView的实际宽度，包括parentViewPaddingLeft，parentViewPaddingRight
			realWidth = parentViewWidth;
		} else {
			realWidth = parentWidth;
		}
		@SuppressWarnings("deprecation")
		int lines = new StaticLayout(str, getPaint(), (int) Math.max(0, realWidth - paddingLeftAndRight), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false).getLineCount();
		float textHeight = getPaint().getFontMetrics().descent - getPaint().getFontMetrics().ascent;
		// Each line counts as descent minus ascent, and 2 px is added to the total; three lines of
		// 20 px give 62.
		float height = lines * textHeight;
		return 2 + height;
	}
}
