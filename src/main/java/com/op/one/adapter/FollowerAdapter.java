/*
 * Shows a list of MasterInfo users with avatar, nickname and signature, and keeps the follow
 * button hidden. getView binds rows through a cached ViewHolder tag. updateView redraws one row in
 * place by finding its child view in the stored ListView, without rebinding the whole list. Both
 * paths write the same fields, so a row looks the same whichever path drew it last.
 */
package com.op.one.adapter;

import android.content.Context;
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
import com.op.one.view.RoundedImageView;

import java.util.List;

public class FollowerAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<MasterInfo> mMasterInfos;
    private Context context;
    private OnFollowListener listener;
    /**
     * Held only so updateView can map a data index to an on-screen child view.
     */
    private ListView listview;

    public FollowerAdapter(Context context, List<MasterInfo> list, OnFollowListener listener, ListView listview) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.mMasterInfos = list;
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
        // The id is the position itself, so ids change when items are inserted or removed.
        return position;
    }

    /**
     * itemIndex is a position in mMasterInfos. The child index is itemIndex minus the first
     * visible position: with first visible 3 and itemIndex 5, child 2 is updated. A negative
     * difference means the row has scrolled above the screen and is skipped.
     */
    public void updateView(int itemIndex) {
        // 得到第一个可显示控件的位置，
        int visiblePosition = listview.getFirstVisiblePosition();
        // 只有当要更新的view在可见的位置时才更新，不可见时，跳过不更新
        if (itemIndex - visiblePosition >= 0) {
            // 得到要更新的item的view
            View view = listview.getChildAt(itemIndex - visiblePosition);
            // getChildAt returns null when the index is past the last visible child, for example
            // when the row has scrolled below the screen, so nothing is drawn.
            if (view != null) {
                // The holder's fields are looked up again from the view before use, then filled in
                // the same way getView fills them.
                ViewHolder holder = (ViewHolder) view.getTag();
                MasterInfo m = mMasterInfos.get(itemIndex);
                holder.headPic = (RoundedImageView) view.findViewById(R.id.head_pic);
                holder.name = (TextView) view.findViewById(R.id.name);
                holder.info = (TextView) view.findViewById(R.id.info);
                holder.follow = (Button) view.findViewById(R.id.follow);
                BitmapHelp.display(holder.headPic, m.getHeadPic());
                holder.name.setText(m.getNickName());
                holder.info.setText(m.getSign());
                holder.follow.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // The item is read before the view is prepared, so an out-of-range position throws before
        // any inflation happens.
        final MasterInfo m = mMasterInfos.get(position);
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
        // Visibility is set on every bind because a recycled row must not keep a state it had for
        // another item.
        holder.follow.setVisibility(View.GONE);
        return convertView;
    }


    /**
     * Callback taking a row position and a user id; the adapter only stores it in its constructor.
     */
    public interface OnFollowListener {
        void follow(int position, String userId);
    }

    static class ViewHolder {
        TextView name;
        TextView info;
        RoundedImageView headPic;
        Button follow;
    }
}
