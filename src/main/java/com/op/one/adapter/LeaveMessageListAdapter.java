/*
 * Lists questions with the asker's avatar, name, date and text, and under each one the first reply
 * when there is one. A reply button appears only when the adapter was built with canReply and the
 * question has no reply yet. Tapping it passes the question id to the OnMessageReply callback
 * given to the constructor. Rows are reused through a ViewHolder in the view tag, so every
 * visibility is set explicitly on each bind.
 */
package com.op.one.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.op.one.R;
import com.op.one.entity.QuestionInfo;
import com.op.one.entity.QuestionReplyInfo;
import com.op.one.utils.BitmapHelp;
import com.op.one.view.RoundedImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 
 * @Description 留言列表的adapter
 */
public class LeaveMessageListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<QuestionInfo> questionInfos;
	private boolean canReply = false;
	/**
	 * One formatter is shared by every row and is used only by getView.
	 */
	private SimpleDateFormat yyyy_MM_dd = new SimpleDateFormat("yyyy-MM-dd");
	private OnMessageReply onMessageReply;

	public interface OnMessageReply {
		void reply(String id);
	}

	public LeaveMessageListAdapter(Context context, List<QuestionInfo> questionInfos, boolean canReply, OnMessageReply onMessageReply) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.questionInfos = questionInfos;
		this.canReply = canReply;
		this.onMessageReply = onMessageReply;
	}

	public int getCount() {
		return this.questionInfos.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	class ViewHolder {
		RoundedImageView headIv;
		TextView nameTv;
		TextView timeTv;
		TextView replyTv;
		TextView contentTv;
		View divideIv;
		TextView replyContentTv;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_leave_message_list, null);
			holder.headIv = (RoundedImageView) convertView.findViewById(R.id.headIv);
			holder.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
			holder.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
			holder.replyTv = (TextView) convertView.findViewById(R.id.replyTv);
			holder.contentTv = (TextView) convertView.findViewById(R.id.contentTv);
			holder.divideIv = convertView.findViewById(R.id.divideIv);
			holder.replyContentTv = (TextView) convertView.findViewById(R.id.replyContentTv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		QuestionInfo questionInfo = questionInfos.get(position);
		BitmapHelp.display(holder.headIv, questionInfo.getQuestionHeadPic());
		holder.nameTv.setText(questionInfo.getQuestionName());

		// The question time is read as epoch milliseconds held in a string. This parse sits
		// outside the try below, so a non-numeric or null time throws out of getView.
		holder.timeTv.setText(yyyy_MM_dd.format(new Date(Long.parseLong(questionInfo.getQuestionTime()))));

		holder.contentTv.setText(questionInfo.getQuestionContent());
		// The button is set both ways because a recycled row may still carry the visibility from
		// an earlier question.
		if (!canReply) {
			holder.replyTv.setVisibility(View.GONE);
		} else {
			holder.replyTv.setVisibility(View.VISIBLE);
		}
		// A null reply list or reply name is only logged. The divider and reply text are then
		// hidden.
		try {
			List<QuestionReplyInfo> questionReplyInfos = questionInfo.getQuestionReplyInfos();
			if (questionReplyInfos.size() == 0) {
				holder.divideIv.setVisibility(View.GONE);
				holder.replyContentTv.setVisibility(View.GONE);
			} else {
				holder.divideIv.setVisibility(View.VISIBLE);
				holder.replyContentTv.setVisibility(View.VISIBLE);
				// Only the first reply is shown, with replyName and a colon in front of it.
				SpannableString ss = new SpannableString(questionInfo.getReplyName() + ":" + questionReplyInfos.get(0).getReplyContent());
				// The colour covers the name and the colon. A reply name "abc" gives a span from 0
				// to 4 over "abc:", and the reply text stays in the default colour.
				ss.setSpan(new ForegroundColorSpan(Color.parseColor("#72161B")), 0, questionInfo.getReplyName().length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.replyContentTv.setText(ss);
				// A question that already has a reply loses its reply button, so only unanswered
				// questions can be replied to.
				if (canReply) {
					holder.replyTv.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			holder.divideIv.setVisibility(View.GONE);
			holder.replyContentTv.setVisibility(View.GONE);
		}

		// The listener is replaced on every bind so that it captures this row's position and not
		// the one the recycled view showed before.
		holder.replyTv.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				onMessageReply.reply(questionInfos.get(position).getId());
			}
		});
		return convertView;
	}
}
