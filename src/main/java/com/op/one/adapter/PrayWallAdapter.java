/*
 * Shows PrayWallInfo entries as "prayer:content" rows, either once each or as an endless loop.
 * With looping on, getCount reports Integer.MAX_VALUE for a non-empty list, and getView maps each
 * position back onto the list with a modulo, so entries repeat in their list order.
 */
package com.op.one.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.op.one.R;
import com.op.one.entity.PrayWallInfo;

import java.util.List;

public class PrayWallAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private List<PrayWallInfo> prayWallInfos;
    /**
     * getCount reads this flag on every call. After setCanLoop, the attached view sees the new
     * count only once the adapter is notified of a change.
     */
    private boolean canLoop = false;

    public PrayWallAdapter(Context context, List<PrayWallInfo> prayWallInfos, boolean canLoop) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.prayWallInfos = prayWallInfos;
        this.canLoop = canLoop;
    }

    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
    }

    @Override
    public int getCount() {
        // An empty list gives 0 even when looping, so getView is never asked for a row and never
        // reaches the modulo by zero.
        return canLoop ? (prayWallInfos.size() == 0 ? 0 : Integer.MAX_VALUE) : prayWallInfos.size();
    }

    @Override
    public Object getItem(int position) {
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
            convertView = mInflater.inflate(R.layout.item_pray_wall, null);
            holder.prayTv = (TextView) convertView.findViewById(R.id.prayTv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Adding the size before taking the modulo keeps the index inside the list. With 3
        // entries, position 7 gives (3 + 7) % 3 = 1.
        PrayWallInfo prayWallInfo = prayWallInfos.get((prayWallInfos.size() + position) % prayWallInfos.size());
        holder.prayTv.setText(prayWallInfo.getPrayer() + ":" + prayWallInfo.getContent());

        return convertView;
    }

    class ViewHolder {
        TextView prayTv;
    }
}
