/*
 * Binds a list of AtyInfo entries to rows that show a picture loaded through BitmapHelp and a
 * name, and reuses inflated rows through a ViewHolder kept in the view tag. The count is trimmed
 * to an even number, so an odd-sized list never shows its last entry.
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

import java.util.List;

public class HomeAdapter2 extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;

	private List<AtyInfo> atyInfos;

	public HomeAdapter2(Context context, List<AtyInfo> atyInfos) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.atyInfos = atyInfos;
	}

	public int getCount() {
		// Odd sizes are rounded down to the nearest even number: 5 entries give a count of 4, so
		// the fifth entry is never bound. An empty list gives 0 without reaching the parity check.
		return this.atyInfos.size() > 0 ? (this.atyInfos.size() % 2 == 0 ? this.atyInfos.size() : this.atyInfos.size() - 1) : this.atyInfos.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	class ViewHolder {
		ImageView iv;
		TextView tv;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_home2, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv);
			holder.tv = (TextView) convertView.findViewById(R.id.tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BitmapHelp.display(holder.iv, atyInfos.get(position).getActivityPicUrl());
		holder.tv.setText(atyInfos.get(position).getActivityName());
		return convertView;
	}

}
