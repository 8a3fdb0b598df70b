/*
 * Binds a list of activity entries to rows showing the first picture, the name, a start-to-end
 * time range and the place. When the list hands back a recycled view, the row reuses that view's
 * holder. getItem and getItemId return fixed placeholders, so callers read entries from the list
 * they passed in.
 */
package com.op.one.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.op.one.R;
import com.op.one.entity.AtyInfo;
import com.op.one.utils.BitmapHelp;
import com.op.one.utils.Util;

import java.util.List;

public class AtyCollectedAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context context;
    private List<AtyInfo> atyInfos;

    public AtyCollectedAdapter(Context context, List<AtyInfo> atyInfos) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.atyInfos = atyInfos;
    }

    @Override
    public int getCount() {
        return atyInfos.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        // A new row is inflated only when there is no recycled view; the holder stored as the
        // view's tag spares repeated findViewById calls.
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.item_aty_collected, null);
            holder.atyIv = (ImageView) view.findViewById(R.id.atyIv);
            holder.atyTitleTv = (TextView) view.findViewById(R.id.atyTitleTv);
            holder.atyDateTv = (TextView) view.findViewById(R.id.atyDateTv);
            holder.atyLocationTv = (TextView) view.findViewById(R.id.atyLocationTv);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        AtyInfo atyInfo = atyInfos.get(i);
        // Only the first picture is shown. The image is cleared when the picture list is empty.
        if (Util.isNotEmpty(atyInfo.getActivityPic())) {
            BitmapHelp.display(holder.atyIv, atyInfo.getActivityPic().get(0));
        } else {
            holder.atyIv.setImageDrawable(null);
        }
        holder.atyTitleTv.setText(atyInfo.getActivityName());
        holder.atyDateTv.setText(getTimeStr(atyInfo.getStartDate(), atyInfo.getEndDate()));
        holder.atyLocationTv.setText(atyInfo.getLocation());
        return view;
    }

    /**
     * Both ends use the same month-day hour-minute pattern with no year, joined by " - ", so an
     * event within one day repeats its date on both sides.
     */
    private String getTimeStr(long startDate, long endDate) {
        String format = "MM月dd日 HH:mm";
        return Util.getTimeStr(startDate, format) + " - " + Util.getTimeStr(endDate, format);
    }

    class ViewHolder {
        ImageView atyIv;
        TextView atyTitleTv, atyDateTv, atyLocationTv;
    }
}
