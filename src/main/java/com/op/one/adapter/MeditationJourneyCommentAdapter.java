/*
 * Binds comments to rows showing the commenter's avatar, name, a time and the content. Unlike the
 * other comment adapters, it does no date handling: the time arrives in the entry already as a
 * string and is shown as given. Row views are found once per inflation and cached in a ViewHolder
 * tag, and each bind rewrites all four, so recycled rows carry nothing over. The list is held by
 * reference and read on every call, so in-place changes show after notifyDataSetChanged.
 */
package com.op.one.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.op.one.R;
import com.op.one.entity.MeditationJourneyCommentListInfo;
import com.op.one.utils.BitmapHelp;
import com.op.one.view.RoundedImageView;

import java.util.List;

/**
 * 禅记评论列表：评论人头像、昵称、时间(服务端已格式化的字符串)、内容。
 */
public class MeditationJourneyCommentAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<MeditationJourneyCommentListInfo> meditationJourneyCommentInfos;

	public MeditationJourneyCommentAdapter(Context context,
			List<MeditationJourneyCommentListInfo> meditationJourneyCommentInfos) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.meditationJourneyCommentInfos = meditationJourneyCommentInfos;
	}

	@Override
	public int getCount() {
		return meditationJourneyCommentInfos.size();
	}

	@Override
	public MeditationJourneyCommentListInfo getItem(int position) {
		return meditationJourneyCommentInfos.get(position);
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
			convertView = mInflater.inflate(R.layout.item_meditation_journey_comment, null);
			holder.headIv = (RoundedImageView) convertView.findViewById(R.id.headIv);
			holder.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
			holder.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
			holder.contentTv = (TextView) convertView.findViewById(R.id.contentTv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MeditationJourneyCommentListInfo info = meditationJourneyCommentInfos.get(position);
		// The avatar is requested on every bind, so a recycled row is pointed at the current
		// commenter's picture.
		BitmapHelp.display(holder.headIv, info.getCustomerHeadPic());
		holder.nameTv.setText(info.getCustomerName());
		// No empty or zero check is made; whatever string the entry holds is displayed.
		holder.timeTv.setText(info.getTimeStr());
		holder.contentTv.setText(info.getContent());
		return convertView;
	}

	static class ViewHolder {
		RoundedImageView headIv;
		TextView nameTv;
		TextView timeTv;
		TextView contentTv;
	}
}
