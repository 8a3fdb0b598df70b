/*
 * Shows one numbered checkbox per file of a UniverseInfo and keeps at most one of them checked,
 * acting as an episode picker. The selection lives in status, keyed by file id, not in the
 * recycled checkboxes. getView sets each box from that map, and a click that checks a box rewrites
 * the map, tells the listener the position and redraws.
 */
package com.op.one.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.op.one.R;
import com.op.one.entity.UniverseFile;
import com.op.one.entity.UniverseInfo;

import java.util.HashMap;
import java.util.Map;

public class BigWorldMovieDramaAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context context;
    private OnDramaClickListener onDramaClickListener;
    private UniverseInfo universeInfo;
    /**
     * Maps file id to checked flag; an id missing from the map counts as unchecked.
     */
    private Map<String, Boolean> status = new HashMap<>();

    public BigWorldMovieDramaAdapter(Context context, UniverseInfo universeInfo, OnDramaClickListener onDramaClickListener) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.universeInfo = universeInfo;
        this.onDramaClickListener = onDramaClickListener;
    }

    @Override
    public int getCount() {
        // The first time the count is read for a non-empty list, the first file is marked checked,
        // so episode 1 starts selected. Once that id is in the map, even as false, this is
        // skipped, so a later selection stands.
        if (universeInfo.getUniverseFileList().size() > 0 && status.get(universeInfo.getUniverseFileList().get(0).getId()) == null)
            status.put(universeInfo.getUniverseFileList().get(0).getId(), true);
        return universeInfo.getUniverseFileList().size();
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
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.item_big_world_movie_drama, null);
            holder.dramaCb = (CheckBox) view.findViewById(R.id.dramaCb);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final UniverseFile universeFile = universeInfo.getUniverseFileList().get(position);
        // Labels start at 1, so position 0 shows "1".
        holder.dramaCb.setText(String.valueOf(position + 1));

        final ViewHolder itemHolder = holder;
        holder.dramaCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemHolder.dramaCb.isChecked()) {
                    // Clearing every known key before setting the clicked one keeps a single
                    // selection; for example, with A true and B clicked, A becomes false and B
                    // true.
                    for (String key : status.keySet()) {
                        status.put(key, false);
                    }
                    status.put(universeFile.getId(), true);
                    onDramaClickListener.click(position);
                    notifyDataSetChanged();
                } else {
                    // Unchecking is not stored; the redraw resets the box from status, so the
                    // selected episode stays checked.
                    notifyDataSetChanged();
                }
            }
        });
        // The null check comes first because unboxing a missing entry would throw.
        if (status.get(universeFile.getId()) != null && status.get(universeFile.getId())) {
            holder.dramaCb.setChecked(true);
        } else {
            holder.dramaCb.setChecked(false);
        }
        return view;
    }

    public interface OnDramaClickListener {
        void click(int position);
    }

    class ViewHolder {
        CheckBox dramaCb;
    }
}
