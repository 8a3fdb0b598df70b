package com.op.one.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.op.one.R;

/**
 * 可展开的文本：a text that shows at most {@link #DEFAULT_MAX_COLLAPSED_LINES} lines with a
 * "全文" toggle below it; the toggle opens the whole text ("收起" closes it again). The toggle
 * only shows when the text is longer than that.
 * <p>
 * Children: a TextView with id {@code expandable_text} and a TextView with id
 * {@code expand_collapse}. A layout may declare them; any that it does not declare are created
 * here.
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

	private static final int DEFAULT_MAX_COLLAPSED_LINES = 6;

	private TextView mTv;
	private TextView mButton;
	private int mMaxCollapsedLines = DEFAULT_MAX_COLLAPSED_LINES;
	private boolean mCollapsed = true;
	private boolean mRelayout;
	private SparseBooleanArray mCollapsedStatus;
	private int mPosition;

	public ExpandableTextView(Context context) {
		super(context);
		init();
	}

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		findViews();
	}

	private void findViews() {
		if (mTv == null) {
			View v = findViewById(R.id.expandable_text);
			if (v instanceof TextView) {
				mTv = (TextView) v;
			} else {
				mTv = new TextView(getContext());
				mTv.setId(R.id.expandable_text);
				mTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				mTv.setTextColor(Color.parseColor("#333333"));
				mTv.setLineSpacing(dp(3), 1.0f);
				addView(mTv, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}
		if (mButton == null) {
			View v = findViewById(R.id.expand_collapse);
			if (v instanceof TextView) {
				mButton = (TextView) v;
			} else {
				mButton = new TextView(getContext());
				mButton.setId(R.id.expand_collapse);
				mButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				mButton.setTextColor(Color.parseColor("#576b95"));
				mButton.setPadding(0, (int) dp(4), (int) dp(8), (int) dp(4));
				addView(mButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			mButton.setText(mCollapsed ? "全文" : "收起");
			mButton.setVisibility(View.GONE);
			mButton.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View view) {
		if (mButton.getVisibility() != View.VISIBLE) {
			return;
		}
		mCollapsed = !mCollapsed;
		mButton.setText(mCollapsed ? "全文" : "收起");
		if (mCollapsedStatus != null) {
			mCollapsedStatus.put(mPosition, mCollapsed);
		}
		mTv.setMaxLines(mCollapsed ? mMaxCollapsedLines : Integer.MAX_VALUE);
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!mRelayout || getVisibility() == View.GONE || mTv == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		mRelayout = false;
		// 先按全文测量，得到行数
		mButton.setVisibility(View.GONE);
		mTv.setMaxLines(Integer.MAX_VALUE);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mTv.getLineCount() <= mMaxCollapsedLines) {
			return;
		}
		// 文字较长：显示开关，收起时只显示前几行
		if (mCollapsed) {
			mTv.setMaxLines(mMaxCollapsedLines);
		}
		mButton.setVisibility(View.VISIBLE);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setText(CharSequence text) {
		findViews();
		mRelayout = true;
		mTv.setText(text);
		requestLayout();
	}

	/**
	 * Sets the text of a list row, keeping whether that row was opened.
	 *
	 * @param collapsedStatus the opened/closed state of each row (true = closed; missing = closed)
	 * @param position the row
	 */
	public void setText(CharSequence text, SparseBooleanArray collapsedStatus, int position) {
		mCollapsedStatus = collapsedStatus;
		mPosition = position;
		mCollapsed = collapsedStatus.get(position, true);
		findViews();
		mButton.setText(mCollapsed ? "全文" : "收起");
		setText(text);
	}

	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}
}
