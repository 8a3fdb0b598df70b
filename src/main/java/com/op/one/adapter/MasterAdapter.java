/*
 * Binds MasterInfo entries to rows that show an avatar, a nickname, a signature and a follow
 * button, reusing rows through a ViewHolder. The button's label and color come from getIsFollow.
 * In getView, a tap passes the row position and the current state ("1" following, "0" not) to the
 * OnFollowListener, unless the stored login type is guest, in which case a login dialog appears
 * instead. After the caller changes one entry, updateView redraws just that row through the
 * ListView given to the constructor, instead of rebinding every row.
 */
package com.op.one.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.op.one.R;
import com.op.one.entity.MasterInfo;
import com.op.one.utils.BitmapHelp;
import com.op.one.utils.SPUtil;
import com.op.one.view.FDialog;
import com.op.one.view.RoundedImageView;

import java.util.List;

public class MasterAdapter extends BaseAdapter {
	private Context context;
	private List<MasterInfo> mMasterInfos;
	private LayoutInflater mInflater;
	private OnFollowListener listener;
	/**
	 * Used only by updateView to map an item index to its on-screen child.
	 */
	private ListView listview;

	public MasterAdapter(Context context, List<MasterInfo> mMasterInfos,
			OnFollowListener listener, ListView listview) {
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		this.mMasterInfos = mMasterInfos;
		this.listener = listener;
		this.listview = listview;
	}

	@Override
	public int getCount() {
		return mMasterInfos.size();
	}

	@Override
	public MasterInfo getItem(int position) {
		return mMasterInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The ListView has children only for visible rows, so the child index is itemIndex minus the
	 * first visible position: with first visible 5 and itemIndex 7, child 2 is redrawn. A negative
	 * offset or a null child means the row is off screen, and getView binds it when it scrolls in.
	 * The follow listeners set here call the listener without the guest check that getView
	 * applies.
	 */
	public void updateView(final int itemIndex) {
		int visiblePosition = listview.getFirstVisiblePosition();
		if (itemIndex - visiblePosition >= 0) {
			// 得到要更新的item的view
			View view = listview.getChildAt(itemIndex - visiblePosition);
			// 直接更新该item的界面
			if (view != null) {
				ViewHolder holder = (ViewHolder) view.getTag();
				final MasterInfo m = mMasterInfos.get(itemIndex);
				// Looks the views up again on the row and stores them back into the holder taken
				// from its tag.
				holder.headPic = (RoundedImageView) view.findViewById(R.id.head_pic);
				holder.name = (TextView) view.findViewById(R.id.name);
				holder.info = (TextView) view.findViewById(R.id.info);
				holder.follow = (Button) view.findViewById(R.id.follow);
				BitmapHelp.display(holder.headPic, m.getHeadPic());
				holder.name.setText(m.getNickName());
				holder.info.setText(m.getSign());
				if (m.getIsFollow() == 1) {
					holder.follow.setText("已关注");
					holder.follow.setTextColor(Color.parseColor("#D07D2B"));
					holder.follow.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							listener.follow(itemIndex, "1");
						}
					});
				} else {
					holder.follow.setText("关注");
					holder.follow.setTextColor(Color.parseColor("#888888"));
					holder.follow.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							listener.follow(itemIndex, "0");
						}
					});
				}
			}
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final MasterInfo m = mMasterInfos.get(position) ;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_master, null);
			holder.headPic = (RoundedImageView) convertView.findViewById(R.id.head_pic);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.info = (TextView) convertView.findViewById(R.id.info);
			holder.follow = (Button) convertView.findViewById(R.id.follow);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BitmapHelp.display(holder.headPic, m.getHeadPic());
		holder.name.setText(m.getNickName());
		holder.info.setText(m.getSign());
		if (m.getIsFollow() == 1) {
			holder.follow.setText("已关注");
			holder.follow.setTextColor(Color.parseColor("#D07D2B"));
			holder.follow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Guest users get a login prompt, and the follow callback is skipped.
					if (SPUtil.instance().getLoginType().equals("guest")) {
						FDialog.showGuestLogin(context);
					} else
						listener.follow(position, "1");
				}
			});
		} else {
			holder.follow.setText("关注");
			holder.follow.setTextColor(Color.parseColor("#888888"));
			holder.follow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (SPUtil.instance().getLoginType().equals("guest")) {
						FDialog.showGuestLogin(context);
					} else
						listener.follow(position, "0");
				}
			});
		}

		return convertView;
	}

	static class ViewHolder {
		RoundedImageView headPic;
		TextView name;
		TextView info;
		Button follow;
	}

	public interface OnFollowListener {
		/**
		 * isFollow is the state before the tap: "1" when already following, "0" when not.
		 */
		void follow(int position, String isFollow);
	}
}
