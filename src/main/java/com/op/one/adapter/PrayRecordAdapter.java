/*
 * Shows one text row per prayer record, containing the record's name, with row views cached in a
 * ViewHolder tag. The list is held by reference and read on every call. getItem returns the whole
 * record, so a click handler can reach fields beyond the displayed name.
 */
package com.op.one.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.op.one.R;
import com.op.one.entity.PrayRecordInfo;

import java.util.List;

/**
 * 祈福记录列表，每行显示祈福名称；点击后页面用 prayURL 打开网页。
 */
public class PrayRecordAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<PrayRecordInfo> prayRecordInfos;

	public PrayRecordAdapter(Context context, List<PrayRecordInfo> prayRecordInfos) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.prayRecordInfos = prayRecordInfos;
	}

	@Override
	public int getCount() {
		return prayRecordInfos.size();
	}

	@Override
	public PrayRecordInfo getItem(int position) {
		return prayRecordInfos.get(position);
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
			convertView = mInflater.inflate(R.layout.item_pray_record, null);
			holder.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the name is bound, so there is no other per-record content to clear when a row is
		// reused.
		holder.nameTv.setText(prayRecordInfos.get(position).getPrayName());
		return convertView;
	}

	static class ViewHolder {
		TextView nameTv;
	}
}
