package com.op.one.view.ad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 轮播图下面的圆点: one dot per real page of the ViewFlow it is given (ViewFlow.setFlowIndicator),
 * the current one filled. The filled dot follows the finger while the pages are dragged.
 */
public class CircleFlowIndicator extends View {

	private ViewFlow mViewFlow;
	private float mRadius;
	private float mSpacing;
	private final Paint mActivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mInactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mCurrent = 0;
	private float mOffset = 0f;

	public CircleFlowIndicator(Context context) {
		super(context);
		init();
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		mRadius = 3.5f * density;
		mSpacing = 6f * density;
		mActivePaint.setStyle(Paint.Style.FILL);
		mActivePaint.setColor(Color.WHITE);
		mInactivePaint.setStyle(Paint.Style.FILL);
		mInactivePaint.setColor(0x88FFFFFF);
	}

	/** Set by ViewFlow.setFlowIndicator. */
	public void setViewFlow(ViewFlow viewFlow) {
		mViewFlow = viewFlow;
		requestLayout();
		invalidate();
	}

	/** The page shown now has changed (real position, 0 .. count-1). */
	public void onSwitched(int realPosition) {
		mCurrent = realPosition;
		mOffset = 0f;
		invalidate();
	}

	/** The pages are between two positions: offset is -1 .. 1 from the current one. */
	public void onScrolled(int realPosition, float offset) {
		mCurrent = realPosition;
		mOffset = Math.max(-1f, Math.min(1f, offset));
		invalidate();
	}

	private int getCount() {
		return mViewFlow == null ? 0 : mViewFlow.getViewsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		int wantW = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + count * 2 * mRadius
				+ Math.max(0, count - 1) * mSpacing);
		int wantH = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * mRadius);
		setMeasuredDimension(resolveSize(wantW, widthMeasureSpec), resolveSize(wantH, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count <= 1) {
			return; // 一张图不显示圆点
		}
		float step = 2 * mRadius + mSpacing;
		float total = count * 2 * mRadius + (count - 1) * mSpacing;
		int innerW = getWidth() - getPaddingLeft() - getPaddingRight();
		float left = getPaddingLeft() + (innerW - total) / 2f + mRadius;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * step, cy, mRadius, mInactivePaint);
		}
		float pos = mCurrent + mOffset;
		if (pos < 0) {
			pos += count;
		}
		if (pos > count - 1) {
			// 最后一张和第一张之间: 跳到较近的一端
			pos = Math.round(pos) % count;
		}
		canvas.drawCircle(left + pos * step, cy, mRadius, mActivePaint);
	}
}
