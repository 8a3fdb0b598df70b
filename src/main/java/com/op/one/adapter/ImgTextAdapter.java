/*
 * Feeds a ListView with timeline entries of text and pictures, binding each ImgTextInfo into a
 * recycled row through a ViewHolder. setList replaces the shared list, and for admins it puts a
 * placeholder entry with trend id -1 at index 0. getView draws that entry as an "add" row that
 * opens ImgTextSendActivity, while addList appends entries without a placeholder. getView groups
 * rows by day by comparing each entry's MM-dd with the next entry's, and passes picture taps to
 * imageBrower, which opens PicPagerActivity. Delete taps are reported by position to the
 * OnDeleteListener given to the constructor.
 */
package com.op.one.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.op.one.R;
import com.op.one.activity.ImgTextSendActivity;
import com.op.one.activity.PicPagerActivity;
import com.op.one.entity.ImageInfo;
import com.op.one.entity.ImgTextInfo;
import com.op.one.utils.SPUtil;
import com.op.one.utils.Util;
import com.op.one.view.ExpandableTextView;
import com.op.one.view.NoScrollGridView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ImgTextAdapter extends BaseAdapter {
	private Context context;
	private List<ImgTextInfo> mImgTextInfos;
	private LayoutInflater mInflater;
	private OnDeleteListener listener;
	private String activityId;
	private static final int DEFAULT_WIDTH = 80; // item width passed to the picture grid

	private boolean isAdmin = false;
	/**
	 * Expanded or collapsed state of each row's ExpandableTextView, keyed by list position so it
	 * survives view recycling. setList clears it because positions then point at different
	 * entries.
	 */
	private final SparseBooleanArray mCollapsedStatus = new SparseBooleanArray();

	public ImgTextAdapter(Context context, List<ImgTextInfo> mImgTextInfos,
			OnDeleteListener listener, String activityId) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.mImgTextInfos = mImgTextInfos;
		this.activityId = activityId;
		this.listener = listener;
	}

	/**
	 * Mutates the list passed to the constructor rather than holding the new one. For admins,
	 * index 0 becomes the placeholder, so data entries shift by one and delete positions count it.
	 */
	public void setList(List<ImgTextInfo> list, boolean isAdmin) {
		this.isAdmin = isAdmin;
		mImgTextInfos.clear();
		mCollapsedStatus.clear();
		if (isAdmin) {
			mImgTextInfos.add(new ImgTextInfo(-1L));
		}
		mImgTextInfos.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Appends a further page without adding a placeholder. Collapse state is kept because existing
	 * positions do not move.
	 */
	public void addList(List<ImgTextInfo> list, boolean isAdmin) {
		this.isAdmin = isAdmin;
		mImgTextInfos.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mImgTextInfos.size();
	}

	@Override
	public ImgTextInfo getItem(int position) {
		return mImgTextInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ImgTextInfo info = mImgTextInfos.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_imgtext, null);
			holder.day = (TextView) convertView.findViewById(R.id.day);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.circle = (ImageView) convertView.findViewById(R.id.circle);
			holder.add = (TextView) convertView.findViewById(R.id.add);
			holder.line = convertView.findViewById(R.id.line_02);
			holder.zhanwei = convertView.findViewById(R.id.view);
			holder.delete = (TextView) convertView.findViewById(R.id.delete);
			holder.text = (ExpandableTextView) convertView
					.findViewById(R.id.expand_text_view);
			holder.gridView = (NoScrollGridView) convertView
					.findViewById(R.id.gridView);
			holder.dayLayout = (RelativeLayout) convertView.findViewById(R.id.rl_day);
			holder.topRl = (RelativeLayout) convertView.findViewById(R.id.ll_01);
			holder.bottomLl = (LinearLayout) convertView.findViewById(R.id.ll_bottom);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// Both branches set the margin so that a recycled row that once sat at position 0 does not
		// keep its 30 px top margin.
		if (position == 0) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.topRl.getLayoutParams();
			lp.setMargins(0, 30, 0, 0);
			holder.topRl.setLayoutParams(lp);
		}else {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.topRl.getLayoutParams();
			lp.setMargins(0, 0, 0, 0);
			holder.topRl.setLayoutParams(lp);
		}

		// Only the placeholder inserted by setList matches here; it hides every content view and
		// shows the add prompt instead.
		if (position == 0 && info.getTrendId() == -1) {
			holder.circle.setImageResource(R.drawable.ic_imgtext_add);
			holder.add.setVisibility(View.VISIBLE);
			holder.time.setVisibility(View.GONE);
			holder.delete.setVisibility(View.GONE);
			holder.text.setVisibility(View.GONE);
			holder.gridView.setVisibility(View.GONE);
			holder.bottomLl.setVisibility(View.GONE);
			holder.dayLayout.setVisibility(View.GONE);
			holder.line.setVisibility(View.VISIBLE);
		} else {
			holder.circle.setImageResource(R.drawable.ic_imgtext_time);
			holder.add.setVisibility(View.GONE);
			holder.time.setVisibility(View.VISIBLE);
			holder.delete.setVisibility(View.VISIBLE);
			holder.time.setVisibility(View.VISIBLE);
			holder.text.setVisibility(View.VISIBLE);
			if (Util.isNotEmpty(info.getImageList()))
				holder.gridView.setVisibility(View.VISIBLE);
			else
				holder.gridView.setVisibility(View.GONE);
			holder.bottomLl.setVisibility(View.VISIBLE);
			holder.time.setText(new SimpleDateFormat("HH:mm").format(new Date(
					info.getDate())));
			holder.day.setText(new SimpleDateFormat("MM-dd").format(new Date(
					info.getDate())));

			// Passing position lets the text view look up and store its expanded state in
			// mCollapsedStatus, so the state follows the entry rather than the recycled view.
			holder.text.setText(info.getText(), mCollapsedStatus,
					position);
			holder.gridView.setAdapter(new PicGridAdapter(info.getImageList(),
					context, DEFAULT_WIDTH));
			holder.gridView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							imageBrower(position, info.getImageList());
						}
					});
			// A row shows its MM-dd header when it is the last row or when the next row falls on
			// another day; otherwise it shows the connecting line. For entries at 03-05 10:00,
			// 03-05 08:00 and 03-04 09:00, the first row gets a line and no header, and the second
			// row gets the 03-05 header.
			if (position == mImgTextInfos.size() - 1) {
				holder.line.setVisibility(View.GONE);
				holder.dayLayout.setVisibility(View.VISIBLE);
			} else if (new SimpleDateFormat("MM-dd").format(
					new Date(info.getDate())).equals(
					new SimpleDateFormat("MM-dd").format(new Date(
							mImgTextInfos.get(position + 1).getDate())))) {
				holder.line.setVisibility(View.VISIBLE);
				holder.dayLayout.setVisibility(View.GONE);
			} else {
				holder.line.setVisibility(View.GONE);
				holder.dayLayout.setVisibility(View.VISIBLE);
			}
			// Overrides the VISIBLE set above, so the delete button shows only on entries whose
			// org id equals the stored user id.
			if (info.getOrgId().equals(SPUtil.instance().getUserId())) {
				holder.delete.setVisibility(View.VISIBLE);
			} else
				holder.delete.setVisibility(View.GONE);
		}

		// Listeners are reset on every bind so that a recycled view acts for its current position.
		// Both act only when isAdmin was true in the last setList or addList call.
		holder.add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isAdmin)
					context.startActivity(new Intent(context,
							ImgTextSendActivity.class).putExtra("activityId",
							activityId));
			}
		});

		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isAdmin)
					listener.delete(position);
			}
		});
		return convertView;
	}

	/**
	 * Sends the whole picture list plus the tapped index. The cast throws at runtime if the list's
	 * class is not Serializable.
	 */
	private void imageBrower(int position, List<ImageInfo> mImageInfos) {
		Intent intent = new Intent(context, PicPagerActivity.class);
		intent.putExtra("image_urls",
				(Serializable) mImageInfos);
		intent.putExtra("image_index", position);
		context.startActivity(intent);
	}

	static class ViewHolder {
		TextView day;
		TextView time;
		ImageView circle;
		View zhanwei;
		View line;
		TextView add;
		TextView delete;
		ExpandableTextView text;
		NoScrollGridView gridView;
		RelativeLayout dayLayout;
		RelativeLayout topRl;
		LinearLayout bottomLl;
	}

	/**
	 * The position includes the admin placeholder at index 0 when one is present.
	 */
	public interface OnDeleteListener {
		void delete(int position);
	}
}
