/*
 * Binds the user's own activities to item_aty_with_me rows. Each row shows the first activity
 * picture or none, a status label for codes 0 to 8, the title, an icon picked from the entry's
 * data source, the time, the location and the enrolment count. Row views are looked up once when
 * inflated and reused through a ViewHolder tag.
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

public class AtyWithMeAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<AtyInfo> atyInfos;
	
	/**
	 * The list is kept by reference and must not be null, since getCount calls size() on it.
	 */
	public AtyWithMeAdapter(Context context, List<AtyInfo> atyInfos) {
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
			convertView = mInflater.inflate(R.layout.item_aty_with_me, null);
			holder.atyIv = (ImageView) convertView.findViewById(R.id.atyIv);
			holder.titleTv = (TextView) convertView.findViewById(R.id.titleTv);
			holder.statusWithMeIv = (ImageView) convertView.findViewById(R.id.statusWithMeIv);
			holder.statusTv = (TextView) convertView.findViewById(R.id.statusTv);
			holder.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
			holder.locationTv = (TextView) convertView.findViewById(R.id.locationTv);
			holder.enrollNumTv = (TextView) convertView.findViewById(R.id.enrollNumTv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		AtyInfo atyInfo = atyInfos.get(position);
		
		// 设置活动图片
		if (atyInfo.getActivityPic().size() > 0) {
				BitmapHelp.display(holder.atyIv,atyInfo.getActivityPic().get(0));
		} else {
			// Clearing matters because a recycled row would otherwise show the previous entry's
			// picture.
			holder.atyIv.setImageDrawable(null);
		}
		// 设置活动状态
		switch (atyInfo.getStatus()) {
		// Codes outside 0 to 8 set nothing, so the label from the row's earlier entry stays.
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
		holder.titleTv.setText(atyInfo.getActivityName());
		// Data source 0 shows the enrol icon and 2 the manager icon. Any other value clears the icon.
		if (atyInfo.getDataSource()==0) {
			holder.statusWithMeIv.setImageResource(R.drawable.ic_enroll);
		} else if (atyInfo.getDataSource()==2) {
			holder.statusWithMeIv.setImageResource(R.drawable.ic_manager);
		} else {
			// Without this a reused row would keep the icon of the entry it showed before.
			holder.statusWithMeIv.setImageDrawable(null);
		}
		
		// Time and location are always filled here and their visibility is never changed, whether
		// or not the entry has a link URL.
		holder.timeTv.setText(atyInfo.getActivityTimeStr());
		holder.locationTv.setText(atyInfo.getLocation());
		// The count goes through String.valueOf because TextView.setText with an int argument
		// would treat it as a string resource id.
		holder.enrollNumTv.setText(String.valueOf(atyInfo.getEnterNum()));
		
		return convertView;
	}
	
	/**
	 * Holds the seven views found at inflation so later binds skip findViewById.
	 */
	class ViewHolder {
		ImageView atyIv;
		ImageView statusWithMeIv;
		TextView titleTv;
		TextView statusTv;
		TextView timeTv;
		TextView locationTv;
		TextView enrollNumTv;
	}
	
	/**
	 * Joins the start and end times from Util.getTimeStr with " - ", using one month, day, hour
	 * and minute pattern for both.
	 */
	private String getTimeStr(long start, long end) {
		String format = "MM月dd日 HH:mm";
		return Util.getTimeStr(start, format) + " - "
				+ Util.getTimeStr(end, format);
	}
}
