/*
 * Draws a ring and a progress arc whose sweep is progress/max of a full turn. max and progress are
 * only touched under the instance lock, and every change redraws through postInvalidate. onDraw
 * copies both values under the same lock, so a single frame never pairs a new max with an old
 * progress.
 */
package com.op.one.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 圆形进度条：a grey ring with the progress drawn over it as an arc, clockwise from the top.
 * setProgress may be called from any thread.
 */
public class RoundProgressBar extends View {

	private Paint paint;
	private RectF oval = new RectF();
	/** 圆环颜色 */
	private int roundColor = Color.parseColor("#dddddd");
	/** 进度颜色 */
	private int roundProgressColor = Color.parseColor("#a58147");
	/** 圆环宽度 */
	private float roundWidth;
	private int max = 100;
	private int progress = 0;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		roundWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
				getResources().getDisplayMetrics());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (w <= 0 || h <= 0) {
			return;
		}
		float cx = getPaddingLeft() + w / 2f;
		float cy = getPaddingTop() + h / 2f;
		// The radius is pulled in by half the stroke width so the stroke stays inside the padded
		// box; for example, a 100 px box with a 6 px stroke gives a radius of 50 - 3 = 47.
		float radius = Math.min(w, h) / 2f - roundWidth / 2f;

		// 外圆环
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setColor(roundColor);
		canvas.drawCircle(cx, cy, radius, paint);

		// 进度弧
		int m;
		int p;
		synchronized (this) {
			m = max;
			p = progress;
		}
		// Nothing is drawn when max is 0, which also avoids a division by zero, or when progress
		// is 0. For example, progress 25 of max 100 sweeps 90 degrees clockwise from the top
		// (-90).
		if (m > 0 && p > 0) {
			paint.setColor(roundProgressColor);
			oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
			canvas.drawArc(oval, -90, 360f * p / m, false, paint);
		}
	}

	public synchronized int getMax() {
		return max;
	}

	public synchronized void setMax(int max) {
		// MediaPlayer.getDuration() gives -1 when the length is unknown
		this.max = Math.max(0, max);
		// Lowering max pulls progress down to it, keeping 0 <= progress <= max.
		if (progress > this.max) {
			progress = this.max;
		}
		postInvalidate();
	}

	public synchronized int getProgress() {
		return progress;
	}

	/** Sets the progress, kept between 0 and max. */
	public synchronized void setProgress(int progress) {
		// Out-of-range values are clamped rather than rejected, so -5 becomes 0 and 150 with max
		// 100 becomes 100.
		if (progress < 0) {
			progress = 0;
		}
		if (progress > max) {
			progress = max;
		}
		this.progress = progress;
		postInvalidate();
	}
}
