/*
 * Lists the current user's own sign records. Each row shows the sign name, the activity name, and
 * sign-in and sign-out times as month-day hour:minute. Row views are cached in a ViewHolder and
 * rebound when a row is recycled. Times are strings of epoch milliseconds, parsed on each bind,
 * and any parse failure leaves the field empty.
 */
package com.op.one.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.op.one.R;
import com.op.one.entity.MySignInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SignRecordWithMeAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private List<MySignInfo> mySignInfos;
    private SimpleDateFormat MM_dd_HH_mm = new SimpleDateFormat("MM-dd HH:mm");

    public SignRecordWithMeAdapter(Context context, List<MySignInfo> mySignInfos) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.mySignInfos = mySignInfos;
    }

    @Override
    public int getCount() {
        return mySignInfos.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem gives null and getItemId gives 0 for every row, so callers read the record from
        // their own list by position.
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
            convertView = mInflater.inflate(R.layout.item_sign_record_with_me, null);
            holder.eventNameTv = (TextView) convertView.findViewById(R.id.eventNameTv);
            holder.jyNameTv = (TextView) convertView.findViewById(R.id.jyNameTv);
            holder.signInTimeTv = (TextView) convertView.findViewById(R.id.signInTimeTv);
            holder.signOutTimeTv = (TextView) convertView.findViewById(R.id.signOutTimeTv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final MySignInfo mySignInfo = mySignInfos.get(position);
        // eventNameTv takes getSignName and jyNameTv takes getActivityName.
        holder.eventNameTv.setText(mySignInfo.getSignName());
        holder.jyNameTv.setText(mySignInfo.getActivityName());
        try {
            // Long.parseLong throws on a null or non-numeric start date, and the catch leaves the
            // sign-in text empty.
            holder.signInTimeTv.setText(MM_dd_HH_mm.format(new Date(Long.parseLong(mySignInfo.getSignStartDate()))));
        } catch (Exception e) {
            holder.signInTimeTv.setText("");
        }
        try {
            // null, the text "null" and an empty string hide the sign-out field. Any other value
            // sets VISIBLE before parsing, so an unparseable value ends in the catch with the
            // field shown but empty.
            if (mySignInfo.getSignEndDate() != null && !mySignInfo.getSignEndDate().equals("null") && !mySignInfo.getSignEndDate().equals("")) {
                holder.signOutTimeTv.setVisibility(View.VISIBLE);
                holder.signOutTimeTv.setText(MM_dd_HH_mm.format(new Date(Long.parseLong(mySignInfo.getSignEndDate()))));
            } else {
                holder.signOutTimeTv.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            holder.signOutTimeTv.setText("");
        }

        return convertView;
    }

    class ViewHolder {
        TextView eventNameTv;
        TextView jyNameTv;
        TextView signInTimeTv;
        TextView signOutTimeTv;
    }
}
