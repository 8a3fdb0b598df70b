/*
 * Tab strip for a ViewPager. setViewPager fills the layout with one equal-width title TextView per
 * adapter page and puts an internal page-change listener on the pager. That listener stores the
 * scroll position and offset and redraws, so onDraw can slide a thick indicator between tabs over
 * a thin bottom line, with dividers between titles. It also recolors the selected title and passes
 * each event on to the listener from setViewPagerOnChangeListener. Tab clicks move the pager to
 * the tab's index; sizes and colors come from styled attributes read once in the constructor.
 */
package com.op.one.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.op.one.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class SlidingTabLayout extends LinearLayout {

	private final int DEFAULT_INDICATOR_COLOR = 0xffFF00FF;
	private final int DEFAULT_DIVIDER_COLOR = 0xff000000;
	private final int DEFAULT_TEXT_SIZE = 14;
	private final int DEFAULT_TEXT_PADDING = 10;
	private final int DEFAULT_DIVIDER_WIDTH = 1;
	private final int DEFAULT_INDICATOR_HEIGHT = 5;
	private final int DEFAULT_BOTTOM_LINE_HEIGHT = 1;
	private final int DEFAULT_DIVIDER_MARGIN = 8;
	private final int DEFAULT_BOTTOM_LINE_COLOR = 0xff000000;

	private int mIndicatorColor = DEFAULT_INDICATOR_COLOR;
	private int mDividerColor = DEFAULT_DIVIDER_COLOR;
	private int mDividerMargin = DEFAULT_DIVIDER_MARGIN;
	private int mBottomLineColor = DEFAULT_BOTTOM_LINE_COLOR;
	private int mBottomLineHeight;
	private int mIndicatorHeight;
	private int mDividerWidth;
	private int mPadding;

	private static String DEFAULT_TITLE_COLOR = "#888888";
	private static String TITLE_SELECT_COLOR = "#D07D2B";

	private Paint mDividerPaint;
	private Paint mIndicatorPaint;
	private Paint mBottomPaint;
	private ViewPager mViewPager;
	private TabItemName mItemName;
	private List<TextView> mTextViews;
	private int mSelectedPosition;
	private float mSelectionOffset;
	private ViewPager.OnPageChangeListener mListener;

	public SlidingTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// Defaults are in dp and are turned into pixels with the screen density; at density 2 the
		// 5 dp indicator becomes 10 px.
		mBottomLineHeight = (int) (DEFAULT_BOTTOM_LINE_HEIGHT * getResources().getDisplayMetrics().density);
		mIndicatorHeight = (int) (DEFAULT_INDICATOR_HEIGHT * getResources().getDisplayMetrics().density);
		mDividerWidth = (int) (DEFAULT_DIVIDER_WIDTH * getResources().getDisplayMetrics().density);
		mPadding = (int) (DEFAULT_TEXT_PADDING * getResources().getDisplayMetrics().density);
		
		// Only the attributes set in XML are visited; any that are absent keep the density-scaled
		// defaults above.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SlidingTabLayout);
		final int N = typedArray.getIndexCount();
		LogUtils.v("=========getIndexCount=========" + N);
		for (int i = 0; i < N; ++i) {
			int attr = typedArray.getIndex(i);
			// getIndex returns a position in the SlidingTabLayout styleable array, so cases 0 to 7
			// must follow that array's declared order.
			switch (attr) {
			case 0:
				mIndicatorColor = typedArray.getColor(attr, DEFAULT_INDICATOR_COLOR);
				break;

			case 1:
				mDividerColor = typedArray.getColor(attr, DEFAULT_DIVIDER_COLOR);
				break;

			case 2:
				mBottomLineColor = typedArray.getColor(attr, DEFAULT_BOTTOM_LINE_COLOR);
				break;

			case 3:
				mPadding = (int) typedArray.getDimension(attr, DEFAULT_TEXT_PADDING * getResources().getDisplayMetrics().density);
				break;

			case 4:
				mDividerMargin = (int) typedArray.getDimension(attr, DEFAULT_DIVIDER_MARGIN * getResources().getDisplayMetrics().density);
				LogUtils.v("=========mDividerMargin=========" + mDividerMargin);
				break;

			case 5:
				mIndicatorHeight = (int) typedArray.getDimension(attr, DEFAULT_INDICATOR_HEIGHT * getResources().getDisplayMetrics().density);
				break;

			case 6:
				mBottomLineHeight = (int) typedArray.getDimension(attr, DEFAULT_BOTTOM_LINE_HEIGHT * getResources().getDisplayMetrics().density);
				break;

			case 7:
				mDividerWidth = (int) typedArray.getDimension(attr, DEFAULT_DIVIDER_WIDTH * getResources().getDisplayMetrics().density);
				break;
			
			default:
				break;
			}
		}
		
		typedArray.recycle();
		
		// Must run after the attribute loop, because the paints take the final colors and divider
		// width once and are not updated later.
		initView();
	}

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	private void initView() {
		// ViewGroups are flagged not to draw themselves; clearing the flag makes onDraw run even
		// without a background.
		setWillNotDraw(false);

		mDividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mDividerPaint.setColor(mDividerColor);
		mDividerPaint.setStrokeWidth(mDividerWidth);

		mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mIndicatorPaint.setColor(mIndicatorColor);

		mBottomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBottomPaint.setColor(mBottomLineColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (0 == getChildCount()) {
			return;
		}

		final int height = getHeight(); // 高度
		int left;
		int right;

		// Thick colored underline below the current selection
		View selectView = getChildAt(mSelectedPosition);
		left = selectView.getLeft();
		right = selectView.getRight();

		// A positive offset means the pager sits between this tab and the next, so both edges are
		// blended toward the next child; with offset 0.25, current tab 0..100 and next 100..200,
		// the indicator spans 25..125.
		if (mSelectionOffset > 0f) {
			View nextView = getChildAt(mSelectedPosition + 1);
			left = (int) (mSelectionOffset * nextView.getLeft() + (1f - mSelectionOffset) * left);
			right = (int) (mSelectionOffset * nextView.getRight() + (1f - mSelectionOffset) * right);
		}

		// The bottom line is drawn first so the indicator paints over it.
		canvas.drawRect(0, height - mBottomLineHeight, getWidth(), height, mBottomPaint);
		canvas.drawRect(left, height - mIndicatorHeight, right, height, mIndicatorPaint);

		// Vertical separators between the titles
		for (int i = 0; i < getChildCount() - 1; i++) {
			// One divider at the right edge of every tab but the last, inset by mDividerMargin at
			// the top and bottom.
			View child = getChildAt(i);
			canvas.drawLine(child.getRight(), mDividerMargin, child.getRight(), height - mDividerMargin, mDividerPaint);
		}
	}

	public void setViewPager(ViewPager viewPager) {
		// Existing tabs are cleared before the null check, so a null pager leaves the strip empty
		// and then throws.
		removeAllViews();

		if (null == viewPager) {
			throw new RuntimeException("ViewPager不能为空");
		}
		this.mViewPager = viewPager;
		// Replaces any listener already on the pager; callers that want page events register
		// through setViewPagerOnChangeListener, before or after this call.
		this.mViewPager.setOnPageChangeListener(new InternalViewPagerChange());
		populateTabLayout();
	}
	
	public void setViewPagerOnChangeListener(ViewPager.OnPageChangeListener pagerOnChangeListener) {
		mListener = pagerOnChangeListener;
	}

	private void populateTabLayout() {
		PagerAdapter adapter = mViewPager.getAdapter();
		View.OnClickListener tabOnClickListener = new TabOnClickListener();

		// The adapter must also implement TabItemName or this cast throws ClassCastException; tab
		// i shows getTabName(i).
		mItemName = (TabItemName) adapter;
		mTextViews = new ArrayList<TextView>();
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView textView = createDefaultTabView(getContext());
			textView.setOnClickListener(tabOnClickListener);
			textView.setText(mItemName.getTabName(i));
			// Only tab 0 starts highlighted; after that, highlighting is changed in
			// onPageSelected.
			if (i == 0) {
				textView.setTextColor(Color.parseColor(TITLE_SELECT_COLOR));
			}
			addView(textView);
			mTextViews.add(textView);
		}
	}

	private TextView createDefaultTabView(Context context) {
		TextView textView = new TextView(context);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE);
		textView.setGravity(Gravity.CENTER);
		// Width 0 with weight 1 splits the strip evenly, e.g. four tabs in a 400 px strip get 100
		// px each.
		LayoutParams layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
		textView.setLayoutParams(layoutParams);
		textView.setPadding(mPadding, mPadding, mPadding, mPadding);
		textView.setTextColor(Color.parseColor(DEFAULT_TITLE_COLOR));
		textView.setAllCaps(true);
		return textView;
	}

	private void viewPagerChange(int position, float positionOffset) {
		// Called for every scroll frame; invalidate makes onDraw run again with the new position
		// and offset.
		mSelectedPosition = position;
		mSelectionOffset = positionOffset;
		invalidate();
	}

	private class TabOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The children are exactly the tabs added by populateTabLayout in page order, so the
			// child index is the page index.
			for (int i = 0; i < getChildCount(); i++) {
				if (v == getChildAt(i)) {
					mViewPager.setCurrentItem(i);
					break;
				}
			}
		}

	}

	private class InternalViewPagerChange implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			if (null != mListener) {
				mListener.onPageScrollStateChanged(state);
			}

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			LogUtils.v("=============position=" + position + ",====positionOffset=" + positionOffset);
			viewPagerChange(position, positionOffset);

			if (null != mListener) {
				mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

		}

		@Override
		public void onPageSelected(int position) {
			if (null != mListener) {
				mListener.onPageSelected(position);
			}

			if (null == mTextViews || mTextViews.size() < position) {
				return;
			}

			// Exactly one title gets the selected color, and every other title is reset to the
			// default title color.
			for (int i = 0; i < mTextViews.size(); i++) {
				if (i == position) {
					mTextViews.get(i).setTextColor(Color.parseColor(TITLE_SELECT_COLOR));
				} else {
					mTextViews.get(i).setTextColor(Color.parseColor(DEFAULT_TITLE_COLOR));
				}
			}
		}
	}

	/**
	 * Implemented by the pager's adapter to supply each tab's title.
	 */
	public interface TabItemName {
		String getTabName(int position);
	}
}
