/*
 * Full-screen pager over a list of images passed in the intent. initData filters the list and
 * checks the start position, and the adapter builds one ImageView per page. A page-change listener
 * keeps the n/total counter in step. Tapping any image closes the screen.
 */
package com.op.one.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.entity.ImageInfo;
import com.op.one.utils.BitmapHelp;
import com.op.one.utils.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片查看器：左右滑动浏览一组图片。
 * 启动参数：image_urls (List&lt;ImageInfo&gt;, Serializable)，image_index (打开时显示第几张)。
 * 点击图片关闭。
 */
public class PicPagerActivity extends FActivity {

	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_INDEX = "image_index";

	private ViewPager viewPager;
	private TextView indexTv;

	private List<ImageInfo> imageInfos = new ArrayList<ImageInfo>();
	private int index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_pic_pager);
		initData();
		initView();
		initViewData();
		initEvent();
	}

	/**
	 * Left empty and not called from onCreate, so this screen keeps the default status bar with no
	 * tint.
	 */
	@Override
	protected void initSystemBar() {
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initData() {
		Object extra = getIntent().getSerializableExtra(EXTRA_IMAGE_URLS);
		// Any Serializable List is accepted; elements that are not ImageInfo are skipped.
		if (extra instanceof List) {
			for (Object o : (List<Object>) extra) {
				if (o instanceof ImageInfo) {
					imageInfos.add((ImageInfo) o);
				}
			}
		}
		index = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		// An out-of-range start falls back to the first page: with 3 images an index of 5 becomes
		// 0, and with none every index becomes 0.
		if (index < 0 || index >= imageInfos.size()) {
			index = 0;
		}
	}

	@Override
	protected void initView() {
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		indexTv = (TextView) findViewById(R.id.indexTv);
	}

	@Override
	protected void initViewData() {
		viewPager.setAdapter(new ImagePagerAdapter());
		viewPager.setCurrentItem(index);
		updateIndex(index);
	}

	@Override
	protected void initEvent() {
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateIndex(position);
			}
		});
	}

	/** 例如 "2/5"；没有图片时不显示 */
	private void updateIndex(int position) {
		if (imageInfos.size() > 0) {
			indexTv.setVisibility(View.VISIBLE);
			// Position is zero-based, so position 1 of 5 shows 2/5.
			indexTv.setText((position + 1) + "/" + imageInfos.size());
		} else {
			indexTv.setVisibility(View.GONE);
		}
	}

	class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageInfos.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so an identity
			// comparison is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new ImageView is built for every page instantiated, and destroyItem removes it
			// from the container.
			ImageView imageView = new ImageView(PicPagerActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			ImageInfo imageInfo = imageInfos.get(position);
			// 查看大图时优先显示原图
			String url = Util.isNotEmpty(imageInfo.getOriginalPic()) ? imageInfo.getOriginalPic()
					: imageInfo.getThumbnailPic();
			BitmapHelp.display(imageView, url);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// Added at full size so FIT_CENTER scales the image within the whole page.
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
