/*
 * Supplies square image cells for a three-column grid. Each cell's side is recomputed on every
 * bind as the screen width minus a margin, divided by three. It is written into the cell's layout
 * params before the image is loaded. The image URL prefers the thumbnail and falls back to the
 * original picture. A null list is replaced by an empty one, so the grid then shows no cells.
 */
package com.op.one.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.op.one.R;
import com.op.one.entity.ImageInfo;
import com.op.one.utils.BitmapHelp;
import com.op.one.utils.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态/心语里的九宫格图片。每格是正方形，边长为 (屏幕宽 - marginDp) / 3，
 * 显示缩略图；点击由外层 GridView 的 OnItemClickListener 处理(打开 PicPagerActivity)。
 */
public class PicGridAdapter extends BaseAdapter {

	/** 未指定时左右留白的总宽度(dp)，与同一行里语音块的计算一致 */
	private static final int DEFAULT_MARGIN = 36;

	private Context context;
	private LayoutInflater mInflater;
	private List<ImageInfo> imageInfos;
	/**
	 * Converted with Util.dip2px at bind time rather than once in the constructor.
	 */
	private int marginDp;

	public PicGridAdapter(Context context, List<ImageInfo> imageInfos) {
		// The argument order differs between the two constructors; this one forwards to the
		// three-argument form with DEFAULT_MARGIN.
		this(imageInfos, context, DEFAULT_MARGIN);
	}

	/**
	 * @param marginDp 屏幕宽度中不属于图片格子的部分(dp)
	 */
	public PicGridAdapter(List<ImageInfo> imageInfos, Context context, int marginDp) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.imageInfos = imageInfos == null ? new ArrayList<ImageInfo>() : imageInfos;
		this.marginDp = marginDp;
	}

	@Override
	public int getCount() {
		return imageInfos.size();
	}

	@Override
	public ImageInfo getItem(int position) {
		return imageInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating against the parent without attaching gives the view layout params
			// generated by the grid, which the cast below relies on; the null branch covers a view
			// that has none.
			convertView = mInflater.inflate(R.layout.item_pic_grid, parent, false);
			holder.picIv = (ImageView) convertView.findViewById(R.id.picIv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Integer division drops the remainder; with a screen 1080 px wide and a margin that comes
		// to 108 px, each side is 324 px.
		int side = (Util.getScreenWidth(context) - Util.dip2px(context, marginDp)) / 3;
		AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView.getLayoutParams();
		if (params == null) {
			params = new AbsListView.LayoutParams(side, side);
		} else {
			params.width = side;
			params.height = side;
		}
		// Params are reapplied on every bind, so a recycled cell always gets the side computed for
		// this call.
		convertView.setLayoutParams(params);

		ImageInfo imageInfo = imageInfos.get(position);
		// 缩略图为空时退回原图
		String url = Util.isNotEmpty(imageInfo.getThumbnailPic()) ? imageInfo.getThumbnailPic()
				: imageInfo.getOriginalPic();
		BitmapHelp.display(holder.picIv, url);
		return convertView;
	}

	static class ViewHolder {
		ImageView picIv;
	}
}
