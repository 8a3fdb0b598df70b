/*
 * Binds a list of MasterInfo records to list rows that show an avatar, name, verification badge,
 * address and sign text. getView reuses recycled rows through a ViewHolder stored in the row's
 * tag, so each row looks up its child views only once. Every bind then sets each field again,
 * because a recycled row still holds the previous item's content.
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
import com.op.one.entity.MasterInfo;
import com.op.one.utils.BitmapHelp;
import com.op.one.utils.Util;
import com.op.one.view.RoundedImageView;

import java.util.List;

/**
 * 寺院/机构列表：头像、名称、认证标记、地址和简介。
 * 点击由 TempleOrganizationActivity 处理(打开微主页)。
 */
public class TempleOrganizationAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<MasterInfo> masterInfos;

	public TempleOrganizationAdapter(Context context, List<MasterInfo> masterInfos) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.masterInfos = masterInfos;
	}

	@Override
	public int getCount() {
		return masterInfos.size();
	}

	@Override
	public MasterInfo getItem(int position) {
		return masterInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is available. The new row's holder is attached
		// as its tag so later reuse can skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_temple_organization, null);
			holder.headIv = (RoundedImageView) convertView.findViewById(R.id.headIv);
			holder.vIv = (ImageView) convertView.findViewById(R.id.vIv);
			holder.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
			holder.addressTv = (TextView) convertView.findViewById(R.id.addressTv);
			holder.descTv = (TextView) convertView.findViewById(R.id.descTv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MasterInfo masterInfo = masterInfos.get(position);
		BitmapHelp.display(holder.headIv, masterInfo.getHeadPic());
		holder.nameTv.setText(masterInfo.getNickName());
		// 只有 isCredit 为 "1" 才显示认证标记
		holder.vIv.setVisibility("1".equals(masterInfo.getIsCredit()) ? View.VISIBLE : View.INVISIBLE);
		// Visibility is set in both branches because a recycled row that showed an address must be
		// hidden again when this item has none. GONE removes the space the view would take instead
		// of leaving a gap.
		if (Util.isNotEmpty(masterInfo.getAddress())) {
			holder.addressTv.setVisibility(View.VISIBLE);
			holder.addressTv.setText(masterInfo.getAddress());
		} else {
			holder.addressTv.setVisibility(View.GONE);
		}
		holder.descTv.setText(masterInfo.getSign());
		return convertView;
	}

	static class ViewHolder {
		RoundedImageView headIv;
		ImageView vIv;
		TextView nameTv;
		TextView addressTv;
		TextView descTv;
	}
}
