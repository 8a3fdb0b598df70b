/*
 * Renders a donation history. Each record shows an icon for its treasure type "1", "2" or "3", a
 * signed count, a description and its giving date as yyyy-MM-dd. Type "0" records are requests
 * whose description adds a cost of the count times 6, 4 or 2 by treasure type. Type "1" records
 * are transfers, shown as received with a plus sign when the receiver id equals the logged-in
 * user's id, or else as sent with a minus sign, with the other party's name coloured blue. The
 * current user is read once from SPUtil when the adapter is created.
 */
package com.op.one.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.op.one.R;
import com.op.one.entity.DonationInfo;
import com.op.one.entity.UserInfo;
import com.op.one.utils.SPUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DonationRecordsAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<DonationInfo> donationInfos;
	private SpannableStringBuilder builder;
	/**
	 * One formatter is created per adapter and reused for every row's date.
	 */
	private SimpleDateFormat yyyy_MM_dd = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Read at construction, so a change of logged-in user afterwards is not seen by this adapter.
	 */
	private UserInfo userInfo = SPUtil.instance().getUserInfo();
	
	public DonationRecordsAdapter(Context context,List<DonationInfo> donationInfos) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.donationInfos = donationInfos;
	}
	
	@Override
	public int getCount() {
		return donationInfos.size();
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
			convertView = inflater.inflate(R.layout.item_donation_record, null);
			holder.treasureIv = (ImageView) convertView.findViewById(R.id.treasureIv);
			holder.numTv = (TextView) convertView.findViewById(R.id.numTv);
			holder.desTv = (TextView) convertView.findViewById(R.id.desTv);
			holder.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Type fields are compared by calling equals on the getter's value, so a null there would
		// throw; a record whose type is neither "0" nor "1" leaves the count and description this
		// recycled view showed before.
		DonationInfo donationInfo = donationInfos.get(position);
		// 设置您的宝物图片 花：1;宝：2;果：3
		if (donationInfo.getTreasureType().equals("1")) {
			// Any other treasure code sets no image, so a recycled row keeps its previous icon.
			holder.treasureIv.setImageResource(R.drawable.ic_treasure_lotus);
		} else if (donationInfo.getTreasureType().equals("2")) {
			holder.treasureIv.setImageResource(R.drawable.ic_treasure_qibao);
		} else if (donationInfo.getTreasureType().equals("3")) {
			holder.treasureIv.setImageResource(R.drawable.ic_treasure_fruit);
		}
		//恭请
		if (donationInfo.getType().equals("0")) {
			// The count is a string shown as is, but the cost parses it with Integer.parseInt, so
			// a non-numeric count throws NumberFormatException.
			holder.numTv.setText("+"+donationInfo.getCount());
			if (donationInfo.getTreasureType().equals("1")) {
				// Cost is the count times 6, e.g. a count of "5" gives 30.
				holder.desTv.setText("本次恭请花"+donationInfo.getCount()+"，消耗菩提子"+Integer.parseInt(donationInfo.getCount())*6);
			} else if (donationInfo.getTreasureType().equals("2")) {
				// Cost is the count times 4, e.g. "5" gives 20.
				holder.desTv.setText("本次恭请宝"+donationInfo.getCount()+"，消耗菩提子"+Integer.parseInt(donationInfo.getCount())*4);
			} else if (donationInfo.getTreasureType().equals("3")) {
				// Cost is the count times 2, e.g. "5" gives 10.
				holder.desTv.setText("本次恭请果"+donationInfo.getCount()+"，消耗菩提子"+Integer.parseInt(donationInfo.getCount())*2);
			}
		}
		//收发
		else if (donationInfo.getType().equals("1")) {
			//_收
			if(donationInfo.getReceiveCustomerId().equals(String.valueOf(userInfo.getUserId()))) {
				// The receiver id is a string, so the user's numeric id is turned into a string
				// for the match; a match means this record is incoming.
				holder.numTv.setText("+"+donationInfo.getCount());
				if (donationInfo.getTreasureType().equals("1")) {
					SpannableString spStr = new SpannableString("收到来自"+donationInfo.getCustomerName()+"的花"+donationInfo.getCount());
					// The blue span starts after the four-character prefix "收到来自" and runs for the
					// sender name's length, e.g. a three-character name is coloured from index 4
					// up to 7.
					spStr.setSpan(new ForegroundColorSpan(Color.BLUE), 4, 4+donationInfo.getCustomerName().length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.desTv.setText(spStr);
				} else if (donationInfo.getTreasureType().equals("2")) {
					SpannableString spStr = new SpannableString("收到来自"+donationInfo.getCustomerName()+"的宝"+donationInfo.getCount());
					spStr.setSpan(new ForegroundColorSpan(Color.BLUE), 4, 4+donationInfo.getCustomerName().length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.desTv.setText(spStr);
				} else if (donationInfo.getTreasureType().equals("3")) {
					SpannableString spStr = new SpannableString("收到来自"+donationInfo.getCustomerName()+"的果"+donationInfo.getCount());
					spStr.setSpan(new ForegroundColorSpan(Color.BLUE), 4, 4+donationInfo.getCustomerName().length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.desTv.setText(spStr);
				}
			}
			//_发
			else {
				// Outgoing transfers show a minus sign in front of the same count string.
				holder.numTv.setText("-"+donationInfo.getCount());
				if (donationInfo.getTreasureType().equals("1")) {
					SpannableString spStr = new SpannableString("随喜"+donationInfo.getReceiveCustomerName()+"花"+donationInfo.getCount());
					// The span starts at 2 to skip the two-character prefix "随喜" and covers only
					// the receiver's name.
					spStr.setSpan(new ForegroundColorSpan(Color.BLUE), 2, 2+donationInfo.getReceiveCustomerName().length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.desTv.setText(spStr);
				} else if (donationInfo.getTreasureType().equals("2")) {
					SpannableString spStr = new SpannableString("随喜"+donationInfo.getReceiveCustomerName()+"宝"+donationInfo.getCount());
					spStr.setSpan(new ForegroundColorSpan(Color.BLUE), 2, 2+donationInfo.getReceiveCustomerName().length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.desTv.setText(spStr);
				} else if (donationInfo.getTreasureType().equals("3")) {
					SpannableString spStr = new SpannableString("随喜"+donationInfo.getReceiveCustomerName()+"果"+donationInfo.getCount());
					spStr.setSpan(new ForegroundColorSpan(Color.BLUE), 2, 2+donationInfo.getReceiveCustomerName().length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.desTv.setText(spStr);
				}
			}
		}
		// givingTime is parsed as milliseconds since the epoch; a non-numeric value makes
		// Long.parseLong throw.
		holder.timeTv.setText(yyyy_MM_dd.format(new Date(Long.parseLong(donationInfo.getGivingTime()))));
		return convertView;
	}

	/**
	 * Caches the four row views found at inflation so each bind only sets content.
	 */
	class ViewHolder {
		ImageView treasureIv;
		TextView numTv;
		TextView desTv;
		TextView timeTv;
	}
}
