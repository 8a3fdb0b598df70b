/*
 * Binds a list of MeditationJourneyInfo entries to item_meditation_journey_collected rows, showing
 * the author's avatar and name, a date string, a cover image, a title and a browse count. Each
 * row's views are found once and kept in a ViewHolder in the row's tag, so recycled rows skip the
 * lookups.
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
import com.op.one.entity.MeditationJourneyInfo;
import com.op.one.utils.BitmapHelp;
import com.op.one.view.CircleImageView;

import java.util.List;

public class MeditationJourneyCollectedAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    private List<MeditationJourneyInfo> meditationJourneyInfos;

    public MeditationJourneyCollectedAdapter(Context context,
                                             List<MeditationJourneyInfo> meditationJourneyInfos) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.meditationJourneyInfos = meditationJourneyInfos;

    }

    @Override
    public int getCount() {
        // The list must be non-null; it is read without a check, unlike an adapter that treats
        // null as empty.
        return meditationJourneyInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Holds one row's child views; it is created only when a row is inflated and is then reused
     * through the view's tag.
     */
    class ViewHolder {
        CircleImageView headIv;
        TextView nameTv;
        TextView dateTv;
        ImageView meditationIv;
        TextView meditationTv;
        TextView readCountTv;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_meditation_journey_collected, null);
            holder.headIv = (CircleImageView) convertView.findViewById(R.id.headIv);
            holder.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
            holder.dateTv = (TextView) convertView.findViewById(R.id.dateTv);
            holder.meditationIv = (ImageView) convertView.findViewById(R.id.meditationIv);
            holder.meditationTv = (TextView) convertView.findViewById(R.id.meditationTv);
            holder.readCountTv = (TextView) convertView.findViewById(R.id.readCountTv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The row position indexes the list directly, so the list and the displayed count must
        // stay in step.
        MeditationJourneyInfo meditationJourneyInfo = meditationJourneyInfos.get(position);
        BitmapHelp.display(holder.headIv, meditationJourneyInfo.getArtHeadPath());
        holder.nameTv.setText(meditationJourneyInfo.getArtAuthorName());
        holder.dateTv.setText(meditationJourneyInfo.getArtTimeStr());
        BitmapHelp.display(holder.meditationIv, meditationJourneyInfo.getArtCover());
        holder.meditationTv.setText(meditationJourneyInfo.getArtTitle());
        // The browse count is shown as a number followed by a fixed suffix.
        holder.readCountTv.setText(meditationJourneyInfo.getArtBrowseNum() + "次浏览");
        return convertView;
    }

}
