/*
 * Lists the entries attached to one calendar day, each row showing a type label and a name. The
 * label comes from the entry's type string alone, and the list is shown in the order given, so any
 * festival-first ordering comes from the caller. The list is held by reference and read on every
 * call, so in-place changes show after notifyDataSetChanged.
 */
package com.op.one.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.op.one.R;
import com.op.one.entity.FoliInfo;

import java.util.List;

/**
 * 佛历选中日的条目：节日(type "2")和活动(type "1")，节日在前。
 * 活动条目可点击，由 CalendarActivity 打开活动详情。
 */
public class DateAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<FoliInfo> foliInfos;

	public DateAdapter(Context context, List<FoliInfo> foliInfos) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.foliInfos = foliInfos;
	}

	@Override
	public int getCount() {
		return foliInfos.size();
	}

	@Override
	public FoliInfo getItem(int position) {
		return foliInfos.get(position);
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
			convertView = mInflater.inflate(R.layout.item_date, null);
			holder.typeTv = (TextView) convertView.findViewById(R.id.typeTv);
			holder.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FoliInfo foliInfo = foliInfos.get(position);
		// Calling equals on the literal tolerates a null type; every value other than 2, including
		// null or unknown codes, is labelled as an activity.
		holder.typeTv.setText("2".equals(foliInfo.getType()) ? "节日" : "活动");
		holder.nameTv.setText(foliInfo.getName());
		return convertView;
	}

	static class ViewHolder {
		TextView typeTv;
		TextView nameTv;
	}
}
