/*
 * Binds a list of activity entries to item_aty rows, one row per AtyInfo in the given list. Each
 * row shows the first activity picture or none, the title, a status label picked from codes 0 to
 * 8, and the time and place unless the entry carries a link URL, in which case those two views are
 * hidden. Views are looked up once per inflated row and reused through a ViewHolder tag.
 */
package com.op.one.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.op.one.R;
import com.op.one.entity.AtyInfo;
import com.op.one.utils.BitmapHelp;
import com.op.one.utils.Util;

import java.util.List;

public class AtyAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<AtyInfo> atyInfos;
	
	/**
	 * The list is kept as given; getCount calls size() on it directly, so it must not be null.
	 */
	public AtyAdapter(Context context, List<AtyInfo> atyInfos) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.atyInfos = atyInfos;
	}

	@Override
	public int getCount() {
		return atyInfos.size();
	}

	@Override
	public AtyInfo getItem(int position) {
		return atyInfos.get(position);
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
			convertView = mInflater.inflate(R.layout.item_aty, null);
			holder.atyIv = (ImageView) convertView.findViewById(R.id.atyIv);
			holder.titleTv = (TextView) convertView.findViewById(R.id.titleTv);
			holder.statusTv = (TextView) convertView.findViewById(R.id.statusTv);
			holder.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
			holder.locationTv = (TextView) convertView.findViewById(R.id.locationTv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		AtyInfo atyInfo = atyInfos.get(position);
		
		// 设置活动图片
		if (atyInfo.getActivityPic().size() > 0) {
				BitmapHelp.display(holder.atyIv,atyInfo.getActivityPic().get(0));
		} else {
			// Clearing the image is needed because a recycled row would otherwise keep the
			// previous entry's picture.
			holder.atyIv.setImageDrawable(null);
		}
		// 设置活动标题
		holder.titleTv.setText(atyInfo.getActivityName());
		// 设置活动状态
		switch (atyInfo.getStatus()) {
		// A code outside 0 to 8 matches no case, so statusTv keeps whatever text the recycled row
		// last held.
		case 0:
			// 草稿
			holder.statusTv.setText("草稿");
			break;
		case 1:
			// 准备中
			holder.statusTv.setText("准备中");
			break;
		case 2:
			// 报名中
			holder.statusTv.setText("报名中");
			break;
		case 3:
			// 进行中
			holder.statusTv.setText("进行中");
			break;
		case 4:
			// 已结束
			holder.statusTv.setText("已结束");
			break;
		case 5:
			// 待审核
			holder.statusTv.setText("待审核");
			break;
		case 6:
			// 不通过
			holder.statusTv.setText("不通过");
			break;
		case 7:
			// 下架
			holder.statusTv.setText("下架");
			break;
		case 8:
			// 暂停
			holder.statusTv.setText("暂停");
			break;
		}
		// Link entries hide time and location; the else branch sets them visible again because a
		// recycled row may have been hidden by an earlier link entry.
		if (Util.isNotEmpty(atyInfo.getLinkUrl())) {
			holder.timeTv.setVisibility(View.GONE);
			holder.locationTv.setVisibility(View.GONE);
		} else {
			holder.timeTv.setVisibility(View.VISIBLE);
			holder.locationTv.setVisibility(View.VISIBLE);
			// 设置活动时间
			holder.timeTv.setText(atyInfo.getActivityTimeStr());
			// 设置活动地点
			holder.locationTv.setText(atyInfo.getLocation());
		}
		
		return convertView;
	}

	class ViewHolder {
		ImageView atyIv;
		TextView titleTv;
		TextView statusTv;
		TextView timeTv;
		TextView locationTv;
	}

	/**
	 * Joins two Util.getTimeStr results with " - ", both formatted with the month, day, hour and
	 * minute pattern.
	 */
	private String getTimeStr(long start, long end) {
		String format = "MM月dd日 HH:mm";
		return Util.getTimeStr(start, format) + " - "
				+ Util.getTimeStr(end, format);
	}
}
