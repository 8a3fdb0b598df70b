/*
 * Binds a list of AtyInfo records to rows inflated from item_min_home2_aty, caching the image and
 * four text views in a ViewHolder tag. For each record it shows the first picture, or none when
 * the picture list is empty, plus the name and a status label from the numeric code. Time and
 * location are shown only when the link URL is empty. The list is kept by reference and read on
 * every getCount and getView.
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

public class MinHome2AtyAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<AtyInfo> atyInfos;

	public MinHome2AtyAdapter(Context context, List<AtyInfo> atyInfos) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.atyInfos = atyInfos;
	}

	@Override
	public int getCount() {
		return atyInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_min_home2_aty, null);
			holder.atyIv = (ImageView) convertView.findViewById(R.id.atyIv);
			holder.titleTv = (TextView) convertView.findViewById(R.id.titleTv);
			holder.statusTv = (TextView) convertView.findViewById(R.id.statusTv);
			holder.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
			holder.locationTv = (TextView) convertView
					.findViewById(R.id.locationTv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// getActivityPic must be non-null. An empty list clears the image so a reused row does not
		// show another record's picture.
		AtyInfo atyInfo = atyInfos.get(position);
		if (atyInfo.getActivityPic().size() > 0) {
			BitmapHelp.display(holder.atyIv, atyInfo.getActivityPic().get(0));
		} else {
			holder.atyIv.setImageDrawable(null);
		}
		holder.titleTv.setText(atyInfo.getActivityName());
		// Labels exist only for codes 0 through 8. For any other value no setText runs, and the
		// view keeps its earlier text.
		switch (atyInfo.getStatus()) {
		case 0:
			holder.statusTv.setText("草稿");
			break;
		case 1:
			holder.statusTv.setText("准备中");
			break;
		case 2:
			holder.statusTv.setText("报名中");
			break;
		case 3:
			holder.statusTv.setText("进行中");
			break;
		case 4:
			holder.statusTv.setText("已结束");
			break;
		case 5:
			holder.statusTv.setText("待审核");
			break;
		case 6:
			holder.statusTv.setText("不通过");
			break;
		case 7:
			holder.statusTv.setText("下架");
			break;
		case 8:
			holder.statusTv.setText("暂停");
			break;
		}
		// Visibility is set in both branches because a recycled row may have been hidden by a
		// linked record before being bound to an unlinked one.
		if (Util.isNotEmpty(atyInfo.getLinkUrl())) {
			holder.timeTv.setVisibility(View.GONE);
			holder.locationTv.setVisibility(View.GONE);
		} else {
			holder.timeTv.setVisibility(View.VISIBLE);
			holder.locationTv.setVisibility(View.VISIBLE);
			holder.timeTv.setText(atyInfo.getActivityTimeStr());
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
}
