/*
 * Lists activities found by search, each row showing the first picture, name, status label and,
 * unless the activity has an external link, its time and location. Rows are recycled through a
 * cached ViewHolder tag, so every bind sets each view's content and visibility again.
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

public class GlobleSearchAtyAdapter3 extends BaseAdapter {

	private Context context;

	private LayoutInflater mInflater;

	private List<AtyInfo> atyInfos;

	public GlobleSearchAtyAdapter3(Context context, List<AtyInfo> atyInfos) {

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

		// The result is typed, so getView reads the item through this method rather than from the
		// list directly.
		return atyInfos.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_globle_search_aty3,
					null);
			holder.atyIv = (ImageView) convertView.findViewById(R.id.atyIv);

			holder.titleTv = (TextView) convertView.findViewById(R.id.titleTv);
			
			holder.statusTv = (TextView) convertView.findViewById(R.id.statusTv);
			
			holder.timeTv=(TextView) convertView.findViewById(R.id.timeTv);
			
			holder.locationTv=(TextView) convertView.findViewById(R.id.locationTv);
			

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// getActivityPic() must return a non-null list, since its size is read straight away.
		AtyInfo atyInfo = getItem(position);
		
		// Only the first picture is shown. With no pictures, the image view is cleared.
		if(atyInfo.getActivityPic().size()>0){
			BitmapHelp.display(holder.atyIv,atyInfo.getActivityPic().get(0));
		}else{
			// The image is cleared so a recycled row does not keep the picture of another
			// activity.
			holder.atyIv.setImageDrawable(null);
		}
		

		holder.titleTv.setText(atyInfo.getActivityName());
		
	    // 状态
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
		
		// 当外链有linkurl的时候 不显示后面的两个
		if(Util.isNotEmpty(atyInfo.getLinkUrl())){
			
			holder.timeTv.setVisibility(View.GONE);
			
			holder.locationTv.setVisibility(View.GONE);
			
		}else{
			// Visibility is restored here because a recycled row may have been hidden by the
			// linked-activity branch above.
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
