/*
 * Lets one content view be dragged down to start a refresh or up to start a load, with a head bar
 * and a foot bar built in code that move along with it. dispatchTouchEvent sees every event before
 * the content does. onPullMove turns finger movement into a damped pullDownY or pullUpY offset and
 * switches state, onRelease calls the listener, and onLayout places head, content and foot by that
 * offset. A main-looper Handler runs springBack, which eases the offset back in steps, and
 * finishDone, which ends the result display. At most one of the two offsets is non-zero at a time,
 * and ensureViews must find the content before any of this works.
 */
package com.op.one.view.pullableview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的容器。
 * <p>
 * The layout declares one content child (normally a {@link PullableListView}, or any view
 * implementing {@link Pullable}); the head (above the content) and the foot (below it) are
 * built here. Pulling the content down past the head height and releasing calls
 * {@link OnRefreshListener#onRefresh}; pulling it up at its end past the foot height calls
 * {@link OnRefreshListener#onLoadMore}. The caller ends the gesture with
 * {@link #refreshFinish(int)} / {@link #loadmoreFinish(int)}, which show the result briefly
 * and move the content back.
 */
public class PullToRefreshLayout extends FrameLayout {

	/** 结果：成功 */
	public static final int SUCCEED = 0;
	/** 结果：没有(更多)数据 */
	public static final int NO_MORE = 1;
	/** 结果：失败 */
	public static final int FAIL = 2;

	// 状态
	private static final int INIT = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int RELEASE_TO_LOAD = 3;
	private static final int LOADING = 4;
	/**
	 * DONE keeps the content at the head or foot while the result text shows; onPullMove will not
	 * start a new pull in either direction while in this state or while the opposite operation
	 * runs.
	 */
	private static final int DONE = 5;

	/** How long the result text stays before the head/foot hides, ms */
	private static final int RESULT_SHOW_TIME = 600;
	/** Animation frame delay, ms */
	private static final int FRAME_DELAY = 10;

	/**
	 * Both callbacks run on the UI thread from onRelease, inside the ACTION_UP or ACTION_CANCEL
	 * dispatch. The caller must later call refreshFinish or loadmoreFinish, because until then
	 * springBack holds the head or foot open.
	 */
	public interface OnRefreshListener {
		/** 刷新操作 */
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		/** 加载操作 */
		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	private OnRefreshListener mListener;
	/**
	 * Changed through changeState, except in endWithResult, which sets DONE directly because DONE
	 * has no text of its own.
	 */
	private int state = INIT;

	/** Offset of the content when pulled down (>= 0) */
	private float pullDownY = 0;
	/** Offset of the content when pulled up (<= 0) */
	private float pullUpY = 0;
	/** Distances to pass before release refreshes / loads: the head and foot heights */
	private float refreshDist;
	private float loadmoreDist;

	private float lastY;
	/**
	 * While true, springBack returns at once, so a queued frame cannot move the content under the
	 * finger.
	 */
	private boolean isTouching = false;
	/** Skip the move after a pointer change, so the offset does not jump */
	private boolean skipNextMove = false;
	/** The content got ACTION_CANCEL because a pull took over the gesture */
	private boolean contentCancelled = false;

	private View pullableView;
	private LinearLayout headView;
	private TextView headTv;
	private ProgressBar headPb;
	private LinearLayout footView;
	private TextView footTv;
	private ProgressBar footPb;

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/** Moves the content back towards where the current state wants it */
	private final Runnable springBack = new Runnable() {
		@Override
		public void run() {
			if (isTouching) {
				return;
			}
			boolean more = false;
			if (pullDownY > 0) {
				// While refreshing, loading or showing a result, the content comes back only to
				// the bar height, and never further out than it already is; otherwise it goes to
				// 0. Example: refreshDist 60, pullDownY 150, REFRESHING gives target 60.
				float target = (state == REFRESHING || state == DONE) ? Math.min(refreshDist, pullDownY) : 0;
				pullDownY = step(pullDownY, target);
				more = pullDownY > target;
			} else if (pullUpY < 0) {
				float target = (state == LOADING || state == DONE) ? Math.max(-loadmoreDist, pullUpY) : 0;
				// pullUpY is negative, so it is negated to let step work on positive numbers, then
				// negated back.
				pullUpY = -step(-pullUpY, -target);
				more = pullUpY < target;
			}
			// Only a fully returned, idle layout goes back to INIT; this clears a RELEASE_TO_*
			// state and resets the bar texts.
			if (pullDownY == 0 && pullUpY == 0 && state != REFRESHING && state != LOADING && state != DONE) {
				changeState(INIT);
			}
			requestLayout();
			// The runnable reposts itself every 10 ms until the target is reached; ACTION_DOWN
			// removes it.
			if (more) {
				mHandler.postDelayed(this, FRAME_DELAY);
			}
		}
	};

	/** Ends the result display of refreshFinish / loadmoreFinish */
	private final Runnable finishDone = new Runnable() {
		@Override
		public void run() {
			if (state == DONE) {
				changeState(INIT);
			}
			startSpringBack();
		}
	};

	public PullToRefreshLayout(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// The same distances are also the head and foot heights in ensureViews, so a pull that
		// passes the threshold shows exactly the whole bar.
		refreshDist = dp(60);
		loadmoreDist = dp(60);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/**
	 * 完成刷新操作，显示刷新结果。
	 *
	 * @param refreshResult {@link #SUCCEED}, {@link #NO_MORE} or {@link #FAIL}
	 */
	public void refreshFinish(int refreshResult) {
		ensureViews();
		if (headPb != null) {
			headPb.setVisibility(View.GONE);
		}
		if (state != REFRESHING) {
			// No refresh is running (or a load is): nothing to end.
			return;
		}
		if (headTv != null) {
			// Any value other than SUCCEED or NO_MORE shows the failure text.
			switch (refreshResult) {
			case SUCCEED:
				headTv.setText("刷新成功");
				break;
			case NO_MORE:
				headTv.setText("暂无数据");
				break;
			default:
				headTv.setText("刷新失败");
				break;
			}
		}
		endWithResult();
	}

	/**
	 * 完成加载操作，显示加载结果。
	 *
	 * @param loadResult {@link #SUCCEED}, {@link #NO_MORE} (nothing more to load) or {@link #FAIL}
	 */
	public void loadmoreFinish(int loadResult) {
		ensureViews();
		if (footPb != null) {
			footPb.setVisibility(View.GONE);
		}
		// Mirrors refreshFinish for the foot: called while not LOADING, it only hides the foot
		// spinner.
		if (state != LOADING) {
			return;
		}
		if (footTv != null) {
			switch (loadResult) {
			case SUCCEED:
				footTv.setText("加载成功");
				break;
			case NO_MORE:
				footTv.setText("没有更多数据了");
				break;
			default:
				footTv.setText("加载失败");
				break;
			}
		}
		endWithResult();
	}

	private void endWithResult() {
		// A pending finishDone is removed, so two finish calls end the display only once, 600 ms
		// after the later one. If the content is still out, DONE holds it at the bar until
		// finishDone resets the state and springs back.
		mHandler.removeCallbacks(finishDone);
		if (pullDownY > 0 || pullUpY < 0) {
			// 显示结果一会儿再收起
			state = DONE;
			mHandler.postDelayed(finishDone, RESULT_SHOW_TIME);
		} else {
			changeState(INIT);
			startSpringBack();
		}
	}

	private void changeState(int to) {
		state = to;
		// Before the bars exist, only the state is stored; ensureViews calls changeState(state)
		// after building them to bring the texts in line.
		if (headTv == null) {
			return;
		}
		switch (state) {
		case INIT:
			headTv.setText("下拉刷新");
			headPb.setVisibility(View.GONE);
			footTv.setText("上拉加载更多");
			footPb.setVisibility(View.GONE);
			break;
		case RELEASE_TO_REFRESH:
			headTv.setText("释放立即刷新");
			break;
		case REFRESHING:
			headTv.setText("正在刷新...");
			headPb.setVisibility(View.VISIBLE);
			break;
		case RELEASE_TO_LOAD:
			footTv.setText("释放立即加载");
			break;
		case LOADING:
			footTv.setText("正在加载...");
			footPb.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	private void startSpringBack() {
		// Removing before posting keeps a single springBack chain running.
		mHandler.removeCallbacks(springBack);
		mHandler.post(springBack);
	}

	private float step(float current, float target) {
		if (current <= target) {
			return current;
		}
		float d = Math.max(dp(3), (current - target) / 4f);
		return Math.max(target, current - d);
	}

	// ---- 内容与头尾视图 ----

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		ensureViews();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		ensureViews();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Both runnables are dropped so neither runs for a detached view.
		mHandler.removeCallbacks(springBack);
		mHandler.removeCallbacks(finishDone);
		super.onDetachedFromWindow();
	}

	/** Finds the content child and adds the head and foot views, once there is a content child. */
	private void ensureViews() {
		// A child implementing Pullable is preferred; otherwise the first child that is not the
		// head or foot is taken.
		if (pullableView == null) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (child instanceof Pullable) {
					pullableView = child;
					break;
				}
			}
			if (pullableView == null) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (child != headView && child != footView) {
						pullableView = child;
						break;
					}
				}
			}
		}
		// The bars are built once. Without a content child none are built, and every other method
		// falls back to plain FrameLayout behaviour.
		if (pullableView == null || headView != null) {
			return;
		}
		Context context = getContext();
		headView = new LinearLayout(context);
		headPb = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		headTv = new TextView(context);
		buildBar(headView, headPb, headTv);
		footView = new LinearLayout(context);
		footPb = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		footTv = new TextView(context);
		buildBar(footView, footPb, footTv);
		addView(headView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) refreshDist));
		addView(footView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) loadmoreDist));
		changeState(state);
	}

	/**
	 * The spinner sits 20 dp wide, 8 dp to the left of the text, and stays hidden until REFRESHING
	 * or LOADING shows it.
	 */
	private void buildBar(LinearLayout bar, ProgressBar pb, TextView tv) {
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER);
		int size = (int) dp(20);
		LinearLayout.LayoutParams pbLp = new LinearLayout.LayoutParams(size, size);
		pbLp.rightMargin = (int) dp(8);
		pb.setIndeterminate(true);
		pb.setVisibility(View.GONE);
		bar.addView(pb, pbLp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tv.setTextColor(Color.parseColor("#666666"));
		bar.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		ensureViews();
		if (pullableView == null) {
			super.onLayout(changed, left, top, right, bottom);
			return;
		}
		int l = getPaddingLeft();
		int t = getPaddingTop();
		// Only one offset is non-zero, so their sum is the signed shift: positive moves everything
		// down, negative moves it up.
		int offset = (int) (pullDownY + pullUpY);
		MarginLayoutParams lp = (MarginLayoutParams) pullableView.getLayoutParams();
		int cl = l + lp.leftMargin;
		int ct = t + lp.topMargin + offset;
		int cw = pullableView.getMeasuredWidth();
		int ch = pullableView.getMeasuredHeight();
		// The head's bottom meets the content's top and the foot's top meets its bottom, so both
		// slide in with the content and sit just outside its edges at offset 0.
		headView.layout(l, ct - headView.getMeasuredHeight(), l + headView.getMeasuredWidth(), ct);
		pullableView.layout(cl, ct, cl + cw, ct + ch);
		footView.layout(l, ct + ch, l + footView.getMeasuredWidth(), ct + ch + footView.getMeasuredHeight());
		// Any other child is laid out as FrameLayout would, at the top left
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child == pullableView || child == headView || child == footView || child.getVisibility() == GONE) {
				continue;
			}
			MarginLayoutParams clp = (MarginLayoutParams) child.getLayoutParams();
			child.layout(l + clp.leftMargin, t + clp.topMargin, l + clp.leftMargin + child.getMeasuredWidth(),
					t + clp.topMargin + child.getMeasuredHeight());
		}
	}

	// ---- 触摸 ----

	private boolean canPullDown() {
		if (pullableView instanceof Pullable) {
			return ((Pullable) pullableView).canPullDown();
		}
		// Without Pullable, the content counts as at its top when it cannot scroll up any further.
		return !pullableView.canScrollVertically(-1);
	}

	private boolean canPullUp() {
		if (pullableView instanceof Pullable) {
			return ((Pullable) pullableView).canPullUp();
		}
		return !pullableView.canScrollVertically(1);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		ensureViews();
		if (pullableView == null || !isEnabled()) {
			return super.dispatchTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			isTouching = true;
			skipNextMove = false;
			contentCancelled = false;
			// Stopping spring-back lets the finger take over from the current offset.
			mHandler.removeCallbacks(springBack);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			skipNextMove = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (skipNextMove) {
				skipNextMove = false;
				lastY = ev.getY();
				break;
			}
			float dy = ev.getY() - lastY;
			lastY = ev.getY();
			onPullMove(dy);
			// Once a pull has begun, the content gets a single ACTION_CANCEL copy so it drops its
			// press or scroll, and then no further events from this gesture.
			if (pullDownY > 0 || pullUpY < 0) {
				// 拉动中：内容不再收到这次手势
				if (!contentCancelled) {
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
					contentCancelled = true;
				}
				return true;
			} else if (contentCancelled) {
				// 拉回原位：把手势还给内容
				MotionEvent down = MotionEvent.obtain(ev);
				down.setAction(MotionEvent.ACTION_DOWN);
				super.dispatchTouchEvent(down);
				down.recycle();
				contentCancelled = false;
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isTouching = false;
			// A cancel is handled like a release, so a gesture taken by a parent can still start a
			// refresh.
			onRelease();
			// The content already received a cancel, so this UP or CANCEL is not passed to it.
			if (contentCancelled) {
				contentCancelled = false;
				return true;
			}
			break;
		default:
			break;
		}
		super.dispatchTouchEvent(ev);
		// 总是接收后续事件，空白处也能拉动
		return true;
	}

	private void onPullMove(float dy) {
		// Before the first measure, 600 dp stands in for the height.
		float height = getMeasuredHeight() > 0 ? getMeasuredHeight() : dp(600);
		// 阻尼：拉得越远越难拉
		float ratio = (float) (2 + 2 * Math.tan(Math.PI / 2 / height * Math.min(height * 0.99f, pullDownY + Math.abs(pullUpY))));
		float oldDown = pullDownY;
		float oldUp = pullUpY;
		// A pull already under way follows the finger either way but is clamped at 0, so it cannot
		// cross into the other direction. A new pull needs the content at its edge.
		if (pullDownY > 0) {
			pullDownY = Math.max(0, Math.min(height, pullDownY + dy / ratio));
		} else if (pullUpY < 0) {
			pullUpY = Math.min(0, Math.max(-height, pullUpY + dy / ratio));
		} else if (dy > 0 && state != LOADING && state != DONE && canPullDown()) {
			pullDownY = Math.min(height, dy / ratio);
		} else if (dy < 0 && state != REFRESHING && state != DONE && canPullUp()) {
			pullUpY = Math.max(-height, dy / ratio);
		}
		// Relayout happens only when an offset actually moved.
		if (oldDown != pullDownY || oldUp != pullUpY) {
			requestLayout();
		}
		// Crossing a threshold switches between INIT and RELEASE_TO_*. REFRESHING, LOADING and
		// DONE are left as they are.
		if (pullDownY > 0) {
			if (state == INIT && pullDownY >= refreshDist) {
				changeState(RELEASE_TO_REFRESH);
			} else if (state == RELEASE_TO_REFRESH && pullDownY < refreshDist) {
				changeState(INIT);
			}
		} else if (pullUpY < 0) {
			if (state == INIT && -pullUpY >= loadmoreDist) {
				changeState(RELEASE_TO_LOAD);
			} else if (state == RELEASE_TO_LOAD && -pullUpY < loadmoreDist) {
				changeState(INIT);
			}
		} else if (state == RELEASE_TO_REFRESH || state == RELEASE_TO_LOAD) {
			changeState(INIT);
		}
	}

	private void onRelease() {
		if (state == RELEASE_TO_REFRESH) {
			changeState(REFRESHING);
			if (mListener != null) {
				mListener.onRefresh(this);
			}
		} else if (state == RELEASE_TO_LOAD) {
			changeState(LOADING);
			if (mListener != null) {
				mListener.onLoadMore(this);
			}
		}
		// Spring-back runs after every release, taking the content to 0 or to the bar height for a
		// running operation.
		startSpringBack();
	}

	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}
}
