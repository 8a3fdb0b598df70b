/*
 * Binds collected items to item_collect rows: the owner's portrait in a circular image, the owner
 * name, the creation date and the collected entity's image and name. Rows are reused through a
 * ViewHolder tag, and every field is written on each bind, so nothing from a previous entry
 * remains. getItem returns null and getItemId returns 0 for every position, so no item can be
 * looked up through the adapter itself.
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
import com.op.one.entity.CollectInfo;
import com.op.one.utils.BitmapHelp;
import com.op.one.utils.Util;
import com.op.one.view.CircleImageView;

import java.util.List;

public class CollectAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<CollectInfo> collectInfos;
	
	/**
	 * The list is kept by reference; changes to it appear once notifyDataSetChanged is called.
	 */
	public CollectAdapter(Context context, List<CollectInfo> collectInfos) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.collectInfos = collectInfos;
	}

	@Override
	public int getCount() {
		return collectInfos.size();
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_collect, null);
			holder.headIv = (CircleImageView) convertView.findViewById(R.id.headIv);
			holder.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
			holder.dateTv = (TextView) convertView.findViewById(R.id.dateTv);
			holder.collectIv = (ImageView) convertView.findViewById(R.id.collectIv);
			holder.collectTv = (TextView) convertView.findViewById(R.id.collectTv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		CollectInfo collectInfo = collectInfos.get(position);
		// Both images are loaded through BitmapHelp from URL strings carried by the entry, the
		// portrait here and the entity image below.
		BitmapHelp.display(holder.headIv, collectInfo.getOwnerPortrait());
		holder.nameTv.setText(collectInfo.getOwnerName());
		// The creation date goes through Util.getTimeStr with a year, month, day pattern separated
		// by slashes.
		holder.dateTv.setText(Util.getTimeStr(collectInfo.getCreateDate(),"yyyy/MM/dd"));
		BitmapHelp.display(holder.collectIv, collectInfo.getEntityImage());
		holder.collectTv.setText(collectInfo.getEntityName());
		return convertView;
	}
	
	/**
	 * Caches the five row views found at inflation for reuse on later binds.
	 */
	class ViewHolder {
		CircleImageView headIv;
		TextView nameTv;
		TextView dateTv;
		ImageView collectIv;
		TextView collectTv;
	}
}
