/*
 * Lists sign-in events, each row showing the event name, the name of its linked activity and a
 * signed-in count wrapped in fixed text. Row views are found once and cached in a ViewHolder tag,
 * and all three are rewritten on each bind. The list is held by reference and indexed directly by
 * position.
 */
package com.op.one.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.op.one.R;
import com.op.one.entity.SignDetail;

import java.util.List;

/**
 * 活动管理页里的签到事件列表：签到名称、关联活动和已签人数。
 * 点击由 AtyManagerActivity 处理(打开签到详情)。
 */
public class SignEventAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<SignDetail> signDetails;

	public SignEventAdapter(Context context, List<SignDetail> signDetails) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.signDetails = signDetails;
	}

	@Override
	public int getCount() {
		return signDetails.size();
	}

	@Override
	public SignDetail getItem(int position) {
		return signDetails.get(position);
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
			convertView = mInflater.inflate(R.layout.item_sign_event, null);
			holder.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
			holder.jyNameTv = (TextView) convertView.findViewById(R.id.jyNameTv);
			holder.numTv = (TextView) convertView.findViewById(R.id.numTv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SignDetail signDetail = signDetails.get(position);
		holder.nameTv.setText(signDetail.getSignName());
		holder.jyNameTv.setText(signDetail.getActivityName());
		// The count is concatenated between a fixed prefix and suffix with no spaces, so a count
		// of 12 appears as the prefix, 12, then the suffix.
		holder.numTv.setText("已签" + signDetail.getSignNum() + "人");
		return convertView;
	}

	static class ViewHolder {
		TextView nameTv;
		TextView jyNameTv;
		TextView numTv;
	}
}
