/*
 * Binds a list of PointInfo records to list rows. Each row shows the signed point change, the
 * change date as year-month-day and the reason. getView inflates the row layout only when no
 * recycled view is given, and keeps its three text views in a ViewHolder tag so that reused rows
 * only get new text. The constructor stores the caller's list itself, so any change to that list
 * reaches the view only after notifyDataSetChanged.
 */
package com.op.one.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.op.one.R;
import com.op.one.entity.PointInfo;
import com.op.one.utils.CalendarLunar;
import com.op.one.utils.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PointAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context context;
    /**
     * The constructor overwrites this empty list with its argument, so getCount, getItem and
     * getView all read the caller's list.
     */
    private List<PointInfo> pointInfos = new ArrayList<PointInfo>();
    /**
     * One formatter is shared by every row. It reads getChangeDate as epoch milliseconds and
     * formats it in the device's default time zone.
     */
    private SimpleDateFormat yyyy_MM_dd = new SimpleDateFormat("yyyy-MM-dd");

    public PointAdapter(Activity context, List<PointInfo> pointInfos) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.pointInfos = pointInfos;
    }

    @Override
    public int getCount() {
        return pointInfos.size();
    }

    @Override
    public PointInfo getItem(int position) {
        return pointInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids change when items are inserted or removed
        // before a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflating with a null parent gives a fresh row for the first few positions; after that
        // the list hands back scrolled-off rows whose holder is read from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_point, null);
            holder.pointTv = (TextView) convertView.findViewById(R.id.pointTv);
            holder.dateTv = (TextView) convertView.findViewById(R.id.dateTv);
            holder.reasonTv = (TextView) convertView.findViewById(R.id.reasonTv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final PointInfo pointInfo = pointInfos.get(position);
        // Only values above zero get a plus sign; zero and negatives go to the else branch, so -5
        // prints as "-5" through Math.abs and 0 prints as "-0".
        if (pointInfo.getChangePoints() > 0) {
            holder.pointTv.setText("+" + String.valueOf(pointInfo.getChangePoints()));
        } else {
            holder.pointTv.setText("-" + String.valueOf(Math.abs(pointInfo.getChangePoints())));
        }

        holder.dateTv.setText(yyyy_MM_dd.format(new Date(pointInfo.getChangeDate())));
        holder.reasonTv.setText("缘起：" + pointInfo.getReason());

        return convertView;
    }

    class ViewHolder {
        TextView pointTv;
        TextView dateTv;
        TextView reasonTv;
    }

    /** 获得“MM月dd日 星期  农历”格式的日期 */
    private String getDateStr(long date) {
        // Builds the result in three parts: month and day from Util.getTimeStr, then the weekday
        // followed by two spaces, then the lunar date followed by one trailing space.
        String dateStr = Util.getTimeStr(date, "MM月dd日 ");
        dateStr += getWeekOfDate(date) + "  ";
        dateStr += getLunarDateStr(date) + " ";
        return dateStr;
    }

    /** 根据日期得到星期 */
    private String getWeekOfDate(long date) {
        String[] weekDays = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(date));
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes
        // weekDays directly: Wednesday is 4, giving index 3 and "周三". The clamp only affects
        // results below zero.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0) {
            w = 0;
        }
        return weekDays[w];
    }

    private String getLunarDateStr(long date) {
        // The unpadded pattern gives year, month and day as plain numbers. They are split on "-"
        // and passed as three strings to getSubLunarDate.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
        String dateStr = sdf.format(new Date(date));
        CalendarLunar lunar = new CalendarLunar();
        return lunar.getSubLunarDate(dateStr.split("-")[0], dateStr.split("-")[1], dateStr.split("-")[2]);
    }
}
