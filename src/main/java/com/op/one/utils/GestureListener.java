/*
 * Turns horizontal flings on a view into calls to left() or right(). onTouch feeds every event to
 * a GestureDetector that reports back to this object. onFling filters by distance, direction and
 * speed, then dispatches on the sign of the horizontal movement. Subclasses override left and
 * right.
 */
package com.op.one.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 左右滑动手势, 设为控件的 OnTouchListener 后, 向左滑调用 left(), 向右滑调用 right()。
 * 按下事件不消费, 控件自己的点击照常工作; 识别为滑动时消费抬起事件。
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

	/** 最小滑动距离(dp) */
	private static final int MIN_DISTANCE_DP = 50;

	private GestureDetector gestureDetector;
	private int minDistance;
	private int minVelocity;

	public GestureListener(Context context) {
		gestureDetector = new GestureDetector(context, this);
		float density = context.getResources().getDisplayMetrics().density;
		// Converts 50 dp to pixels with rounding: 75px at density 1.5, and 138px at density 2.75
		// (137.5 + 0.5).
		minDistance = (int) (MIN_DISTANCE_DP * density + 0.5f);
		// The device's own minimum fling speed, in pixels per second.
		minVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Guards against a fling whose start or end event is missing.
		if (e1 == null || e2 == null) {
			return false;
		}
		float dx = e2.getX() - e1.getX();
		float dy = e2.getY() - e1.getY();
		// 以水平方向为主的滑动才算
		if (Math.abs(dx) < minDistance || Math.abs(dx) < Math.abs(dy) || Math.abs(velocityX) < minVelocity) {
			return false;
		}
		if (dx < 0) {
			return left();
		} else {
			return right();
		}
	}

	/** 向左滑动, 子类重写; 返回 true 表示已处理 */
	public boolean left() {
		// The default returns true, so the lift event is consumed even when a subclass overrides
		// only one direction.
		return true;
	}

	/** 向右滑动, 子类重写; 返回 true 表示已处理 */
	public boolean right() {
		return true;
	}
}
