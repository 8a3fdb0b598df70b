/*
 * Lists SignServiceInfo entries for the user to choose from. Each row shows the sign name, the
 * creation date as year-month-day and the activity name. Row views are cached in a ViewHolder tag
 * on first inflate and only rebound on reuse.
 */
package com.op.one.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.op.one.R;
import com.op.one.entity.SignServiceInfo;
import com.op.one.utils.Util;

import java.util.List;

public class SignServiceChoiceAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private List<SignServiceInfo> signServiceInfos;

    public SignServiceChoiceAdapter(Context context, List<SignServiceInfo> signServiceInfos) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.signServiceInfos = signServiceInfos;
    }

    @Override
    public int getCount() {
        return signServiceInfos.size();
    }

    @Override
    public Object getItem(int position) {
        // Like getItemId, this returns a fixed value for every position, so a selection must be
        // resolved against the caller's list by position.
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
            // Inflating with a null parent happens only for a new row; recycled rows skip
            // inflation and findViewById entirely.
            convertView = mInflater.inflate(R.layout.item_sign_service_choice, null);
            holder.eventNameTv = (TextView) convertView.findViewById(R.id.eventNameTv);
            holder.dateTv = (TextView) convertView.findViewById(R.id.dateTv);
            holder.atyNameTv = (TextView) convertView.findViewById(R.id.atyNameTv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SignServiceInfo signServiceInfo = signServiceInfos.get(position);
        holder.eventNameTv.setText(signServiceInfo.getSignName());
        // getCreateDate must hold a numeric epoch-millisecond string, because Long.parseLong is
        // not caught here. Util.getTimeStr then formats it with the given year-month-day pattern.
        holder.dateTv.setText(Util.getTimeStr(Long.parseLong(signServiceInfo.getCreateDate()), "yyyy-MM-dd"));
        holder.atyNameTv.setText(signServiceInfo.getActivityName());

        return convertView;
    }

    class ViewHolder {
        TextView eventNameTv;
        TextView dateTv;
        TextView atyNameTv;
    }
}
