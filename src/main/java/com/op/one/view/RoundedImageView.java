package com.op.one.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片 (头像等).
 * The image is drawn by ImageView as usual (any scale type, any drawable), into an offscreen
 * layer; everything outside the rounded rectangle (or the circle in oval mode) is then cleared.
 */
public class RoundedImageView extends ImageView {

	/** Corner radius used when none is set, in dp. */
	public static final float DEFAULT_RADIUS_DP = 6f;

	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	private float mCornerRadius;
	private boolean mOval = false;

	private final Path mPath = new Path();
	private final RectF mRect = new RectF();
	private Paint mMaskPaint;

	public RoundedImageView(Context context) {
		super(context);
		init(null);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		// 布局没有指定 scaleType 时居中裁剪, 填满圆角区域
		if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "scaleType") == null) {
			setScaleType(ScaleType.CENTER_CROP);
		}
		mCornerRadius = DEFAULT_RADIUS_DP * getResources().getDisplayMetrics().density;
		mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mMaskPaint.setColor(Color.BLACK);
		mMaskPaint.setStyle(Paint.Style.FILL);
		mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
	}

	/** true: the image is cut to a circle (the largest one that fits the view). */
	public void setOval(boolean oval) {
		mOval = oval;
		invalidate();
	}

	/** Builds the outline of the visible area. */
	private void buildPath() {
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float right = getWidth() - getPaddingRight();
		float bottom = getHeight() - getPaddingBottom();
		mPath.reset();
		if (right <= left || bottom <= top) {
			return;
		}
		if (mOval) {
			float cx = (left + right) / 2f;
			float cy = (top + bottom) / 2f;
			float r = Math.min(right - left, bottom - top) / 2f;
			mPath.addCircle(cx, cy, r, Path.Direction.CW);
		} else {
			mRect.set(left, top, right, bottom);
			mPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		if (w == 0 || h == 0 || getDrawable() == null) {
			super.onDraw(canvas);
			return;
		}
		int saved = canvas.saveLayer(0, 0, w, h, null, Canvas.ALL_SAVE_FLAG);
		super.onDraw(canvas);
		// 清除圆角以外的部分
		buildPath();
		mPath.setFillType(Path.FillType.INVERSE_WINDING);
		canvas.drawPath(mPath, mMaskPaint);
		canvas.restoreToCount(saved);
	}
}
