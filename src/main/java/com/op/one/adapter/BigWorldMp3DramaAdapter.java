/*
 * Lists audio files by title, one text row each, and reuses row holders for recycled views.
 * getItem and getItemId return fixed placeholders. OnDramaSelected only declares a callback that
 * takes a position.
 */
package com.op.one.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.op.one.R;
import com.op.one.entity.UniverseFile;

import java.util.ArrayList;
import java.util.List;

public class BigWorldMp3DramaAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context context;
    /**
     * The empty list is replaced by the constructor's argument, which is kept without copying, so
     * the caller's later changes show after notifyDataSetChanged.
     */
    private List<UniverseFile> universeFiles = new ArrayList<>();

    public BigWorldMp3DramaAdapter(Context context, List<UniverseFile> universeFiles) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.universeFiles = universeFiles;
    }

    @Override
    public int getCount() {
        return universeFiles.size();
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
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.item_big_world_mp3_drama, null);
            holder.mp3NameTv = (TextView) view.findViewById(R.id.mp3NameTv);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Rows follow list order, so position i shows the title of the i-th file.
        UniverseFile universeFile = universeFiles.get(i);
        holder.mp3NameTv.setText(universeFile.getTitle());
        return view;
    }

    public interface OnDramaSelected {
        void select(int position);
    }

    class ViewHolder {
        TextView mp3NameTv;
    }
}
