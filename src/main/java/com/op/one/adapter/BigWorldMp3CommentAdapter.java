package com.op.one.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.op.one.R;
import com.op.one.entity.UniverseCommentListInfo;
import com.op.one.utils.BitmapHelp;
import com.op.one.view.RoundedImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 大千世界音频的评论列表：头像、昵称、时间、内容。
 * 列表由页面持有，刷新时原地 clear/addAll 后 notifyDataSetChanged。
 */
public class BigWorldMp3CommentAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<UniverseCommentListInfo> universeCommentListInfos;
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public BigWorldMp3CommentAdapter(Context context, List<UniverseCommentListInfo> universeCommentListInfos) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.universeCommentListInfos = universeCommentListInfos;
	}

	@Override
	public int getCount() {
		return universeCommentListInfos.size();
	}

	@Override
	public UniverseCommentListInfo getItem(int position) {
		return universeCommentListInfos.get(position);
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
			convertView = mInflater.inflate(R.layout.item_big_world_comment, null);
			holder.headIv = (RoundedImageView) convertView.findViewById(R.id.headIv);
			holder.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
			holder.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
			holder.contentTv = (TextView) convertView.findViewById(R.id.contentTv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		UniverseCommentListInfo info = universeCommentListInfos.get(position);
		BitmapHelp.display(holder.headIv, info.getHeadPic());
		holder.nameTv.setText(info.getNickName());
		// createDate 为毫秒时间戳，0 表示没有时间
		holder.timeTv.setText(info.getCreateDate() > 0 ? format.format(new Date(info.getCreateDate())) : "");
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
