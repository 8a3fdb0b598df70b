/*
 * Builds a full-screen guide pager on top of the activity's existing content. init turns each
 * drawable id into a center-cropped ImageView page, appends the optional caller view, and then
 * calls buildViews. buildViews creates a FrameLayout holding a ViewPager and a bottom row of dots,
 * one per page, and attaches it to android.R.id.content. The adapter and the dots share the mPages
 * list. Each page change first repaints the dots through selectDot and is then forwarded to the
 * caller's listener, if one is set.
 */
package com.op.one.guide;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 欢迎页: shows one page per picture and then the given last view (with the caller's own
 * buttons), in a ViewPager with dots at the bottom. The pages are put over the activity's
 * content, so init is called after setContentView. The dots are hidden on the last page.
 */
public class GuideContoler {

	/**
	 * Supplies the context for every created view, the display density, and the container the
	 * pager is added to.
	 */
	private final Activity mActivity;
	private ViewPager mViewPager;
	private LinearLayout mDotsLayout;
	/**
	 * Pages in display order. When mHasLastView is true, the final entry is the caller's view. The
	 * adapter, the dot loop and selectDot all index into this list.
	 */
	private final List<View> mPages = new ArrayList<View>();
	/**
	 * Holds one dot per page, at the same index as its page in mPages.
	 */
	private final List<View> mDots = new ArrayList<View>();
	/**
	 * Read at every event rather than copied into the pager, so it may be set before or after
	 * init. While it is null, only the dots react.
	 */
	private ViewPager.OnPageChangeListener mListener;
	private boolean mHasLastView = false;

	public GuideContoler(Activity activity) {
		mActivity = activity;
	}

	/** Pages from drawable resources only. */
	public void init(int[] imgIds) {
		init(imgIds, null);
	}

	/**
	 * @param imgIds  drawable resources, one page each
	 * @param lastView the page after them (may be null)
	 */
	public void init(int[] imgIds, View lastView) {
		// Clearing first stops a repeated init from appending to the pages of an earlier call.
		mPages.clear();
		if (imgIds != null) {
			for (int id : imgIds) {
				ImageView iv = new ImageView(mActivity);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				iv.setImageResource(id);
				iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				mPages.add(iv);
			}
		}
		mHasLastView = lastView != null;
		if (lastView != null) {
			// A view can have only one parent, and adding a view that is still attached elsewhere
			// throws IllegalStateException. The caller's view is therefore detached from any
			// layout it was inflated into.
			if (lastView.getParent() instanceof ViewGroup) {
				((ViewGroup) lastView.getParent()).removeView(lastView);
			}
			mPages.add(lastView);
		}
		buildViews();
	}

	/** Also tells the caller when the page changes. */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	private void buildViews() {
		// Converts the dp sizes below to pixels. At density 2.0 the dots are 16px with 10px side
		// margins, and the row sits 64px above the bottom.
		float density = mActivity.getResources().getDisplayMetrics().density;
		FrameLayout root = new FrameLayout(mActivity);

		mViewPager = new ViewPager(mActivity);
		// Gives the pager a view id that is unique within the hierarchy.
		mViewPager.setId(View.generateViewId());
		root.addView(mViewPager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		// 圆点
		mDotsLayout = new LinearLayout(mActivity);
		mDotsLayout.setOrientation(LinearLayout.HORIZONTAL);
		FrameLayout.LayoutParams dotsParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		dotsParams.bottomMargin = (int) (32 * density);
		root.addView(mDotsLayout, dotsParams);
		mDots.clear();
		int size = (int) (8 * density);
		int margin = (int) (5 * density);
		// Creates one dot for every page, including the caller's last view. selectDot hides the
		// whole row when that last page is showing.
		for (int i = 0; i < mPages.size(); i++) {
			View dot = new View(mActivity);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.leftMargin = margin;
			lp.rightMargin = margin;
			mDotsLayout.addView(dot, lp);
			mDots.add(dot);
		}

		mViewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mPages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// The key object for each position is the page view itself, as returned by
				// instantiateItem.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Pages are existing views that get reused, not recreated. A page that is still
				// attached somewhere is detached first so that container.addView does not throw.
				View page = mPages.get(position);
				if (page.getParent() != null) {
					((ViewGroup) page.getParent()).removeView(page);
				}
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Only removes the view from the pager. It stays in mPages and is added again when
				// its position comes back.
				container.removeView((View) object);
			}
		});
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The dots are updated before the caller is told, so the listener sees the new
				// state.
				selectDot(position);
				if (mListener != null) {
					mListener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (mListener != null) {
					mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (mListener != null) {
					mListener.onPageScrollStateChanged(state);
				}
			}
		});
		// Marks page 0 as current when the pager is first shown.
		selectDot(0);

		// 盖在 Activity 的内容上面
		ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
		// If the activity has no content container yet, the pager becomes the whole content view
		// instead.
		if (content != null) {
			content.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			mActivity.setContentView(root);
		}
	}

	private void selectDot(int position) {
		for (int i = 0; i < mDots.size(); i++) {
			// Builds a new oval for every dot on each call. The current dot is opaque white; the
			// others use alpha 0x66 on white, so they look faded.
			GradientDrawable d = new GradientDrawable();
			d.setShape(GradientDrawable.OVAL);
			d.setColor(i == position ? Color.WHITE : 0x66FFFFFF);
			mDots.get(i).setBackgroundDrawable(d);
		}
		// 最后一页 (登录按钮页) 不显示圆点
		boolean last = mHasLastView && position == mPages.size() - 1;
		// With three pictures plus a last view, size is 4. Positions 0 to 2 show the dots and
		// position 3 hides them. A guide of zero or one page never shows dots.
		mDotsLayout.setVisibility(last || mPages.size() <= 1 ? View.GONE : View.VISIBLE);
	}
}
