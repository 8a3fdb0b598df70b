/*
 * Binds blog comments to rows showing an avatar, a nickname, a time and the content. The adapter
 * keeps the caller's list reference and reads it on every call. The caller therefore adds or
 * removes entries in place and then calls notifyDataSetChanged; there is no setter, so a
 * replacement list object would not be seen. getView inflates a row only when there is nothing to
 * recycle, caches the four views in a ViewHolder tag, and rewrites every field on each bind.
 */
package com.op.one.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.op.one.R;
import com.op.one.entity.BlogCommentInfo;
import com.op.one.utils.BitmapHelp;
import com.op.one.view.RoundedImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 心语评论列表：头像、昵称、评论时间、内容。
 * 列表由 BlogCommentActivity 持有并原地修改，这里只读。
 */
public class BlogCommentAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<BlogCommentInfo> blogCommentInfos;
	/**
	 * Per-adapter formatter giving year-month-day hour:minute in the default time zone, with
	 * seconds dropped.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public BlogCommentAdapter(Context context, List<BlogCommentInfo> blogCommentInfos) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.blogCommentInfos = blogCommentInfos;
	}

	@Override
	public int getCount() {
		return blogCommentInfos.size();
	}

	@Override
	public BlogCommentInfo getItem(int position) {
		return blogCommentInfos.get(position);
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
			convertView = mInflater.inflate(R.layout.item_blog_comment, null);
			holder.headIv = (RoundedImageView) convertView.findViewById(R.id.headIv);
			holder.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
			holder.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
			holder.contentTv = (TextView) convertView.findViewById(R.id.contentTv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BlogCommentInfo blogCommentInfo = blogCommentInfos.get(position);
		BitmapHelp.display(holder.headIv, blogCommentInfo.getHeadPic());
		holder.nameTv.setText(blogCommentInfo.getNickName());
		// createDate 为毫秒时间戳，0 表示没有时间
		if (blogCommentInfo.getCreateDate() > 0) {
			// Only strictly positive timestamps are formatted; zero and negative values both take
			// the else branch.
			holder.timeTv.setText(format.format(new Date(blogCommentInfo.getCreateDate())));
		} else {
			// Clearing the text matters for recycled rows: without it, a comment with no timestamp
			// would show the time of whichever comment last used the row.
			holder.timeTv.setText("");
		}
		holder.contentTv.setText(blogCommentInfo.getContent());
		return convertView;
	}

	static class ViewHolder {
		RoundedImageView headIv;
		TextView nameTv;
		TextView timeTv;
		TextView contentTv;
	}
}
