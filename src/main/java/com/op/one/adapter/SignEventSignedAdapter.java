/*
 * Lists the sign records of an event. Each row shows an avatar, name, phone number, and sign-in
 * and sign-out times as month-day hour:minute. Row views are cached in a ViewHolder on first
 * inflate and rebound on reuse. Both times arrive as strings of epoch milliseconds and are parsed
 * on every bind; a value that fails to parse blanks the text instead of ending the bind.
 */
package com.op.one.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.op.one.R;
import com.op.one.entity.SignRecordInfo;
import com.op.one.utils.BitmapHelp;
import com.op.one.view.RoundedImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SignEventSignedAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private List<SignRecordInfo> signRecordInfos;
    /**
     * One formatter is shared by all rows and formats in the device's default time zone.
     */
    private SimpleDateFormat MM_dd_HH_mm = new SimpleDateFormat("MM-dd HH:mm");

    public SignEventSignedAdapter(Context context, List<SignRecordInfo> signRecordInfos) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.signRecordInfos = signRecordInfos;
    }

    @Override
    public int getCount() {
        return signRecordInfos.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns null and getItemId returns 0 for every row, so click handlers must look
        // records up in the list by position.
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
            convertView = mInflater.inflate(R.layout.item_sign_event_signed, null);
            holder.headIv = (RoundedImageView) convertView.findViewById(R.id.headIv);
            holder.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
            holder.telTv = (TextView) convertView.findViewById(R.id.telTv);
            holder.signInTimeTv = (TextView) convertView.findViewById(R.id.signInTimeTv);
            holder.signOutTimeTv = (TextView) convertView.findViewById(R.id.signOutTimeTv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SignRecordInfo signRecordInfo = signRecordInfos.get(position);
        // BitmapHelp loads the getSignHead image into the rounded avatar view.
        BitmapHelp.display(holder.headIv, signRecordInfo.getSignHead());
        holder.nameTv.setText(signRecordInfo.getSignName());
        holder.telTv.setText(signRecordInfo.getSignMobile());
        // A null or non-numeric start date makes Long.parseLong throw; the catch then leaves the
        // sign-in time empty.
        try {
            holder.signInTimeTv.setText(MM_dd_HH_mm.format(new Date(Long.parseLong(signRecordInfo.getSignStartDate()))));
        } catch (Exception e) {
            holder.signInTimeTv.setText("");
        }
        try {
            // A missing end time can be null, the text "null" or an empty string. All three hide
            // the sign-out view; any other value makes it visible before parsing.
            if (signRecordInfo.getSignEndDate() != null && !signRecordInfo.getSignEndDate().equals("null") && !signRecordInfo.getSignEndDate().equals("")) {
                holder.signOutTimeTv.setVisibility(View.VISIBLE);
                holder.signOutTimeTv.setText(MM_dd_HH_mm.format(new Date(Long.parseLong(signRecordInfo.getSignEndDate()))));
            } else {
                holder.signOutTimeTv.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // VISIBLE is already set by the time an end date fails to parse, so a non-numeric
            // value shows an empty sign-out field.
            holder.signOutTimeTv.setText("");
        }

        return convertView;
    }

    class ViewHolder {
        RoundedImageView headIv;
        TextView nameTv;
        TextView telTv;
        TextView  signInTimeTv;
        TextView signOutTimeTv;
    }
}
