/*
 * Shows blocked users with avatar, nickname and a cancel button. Pressing the button passes the
 * row position to a delete listener of the type declared in ImgTextAdapter. Unlike getItem and
 * getItemId in the other adapters here, these return the real entry and use the position as the
 * id.
 */
package com.op.one.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.op.one.R;
import com.op.one.entity.FansInfo;
import com.op.one.utils.BitmapHelp;
import com.op.one.view.RoundedImageView;

import java.util.List;

/**
 * 黑名单适配器
 */
public class BlackListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    private List<FansInfo> mFansInfos;
    private ImgTextAdapter.OnDeleteListener listener;

    public BlackListAdapter(Context context, List<FansInfo> mFansInfos, ImgTextAdapter.OnDeleteListener listener) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.mFansInfos = mFansInfos;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return mFansInfos.size();
    }

    @Override
    public FansInfo getItem(int position) {
        return mFansInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The flag is ignored; calling this only redraws the list.
     */
    public void setGroup(boolean b) {
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        FansInfo f = mFansInfos.get(position);
        // A fresh row is inflated on every call and convertView is not used, so each button's
        // listener captures the position of its own row.
        ViewHolder holder = new ViewHolder();
        View view = mInflater.inflate(R.layout.item_blacklist, null);
        holder.headPic = (RoundedImageView) view.findViewById(R.id.head_pic);
        holder.name = (TextView) view.findViewById(R.id.name);
        holder.cancel = (Button) view.findViewById(R.id.btn_cancel);
        holder.name.setText(f.getNickName());
        BitmapHelp.display(holder.headPic, f.getHeadPic());
        holder.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets the position, not the entry, so the caller looks the user up
                // in the same list it handed in.
                listener.delete(position);
            }
        });
        return view;
    }

    static class ViewHolder {
        RoundedImageView headPic;
        TextView name;
        Button cancel;
    }

}
