/*
 * Binds a list of discovery items to list rows showing a cover image, a name and a description, in
 * the list's own order. getCount and getItem read the caller's list directly, so whoever owns the
 * list must call notifyDataSetChanged after changing it. getView inflates a row only when it is
 * given no recycled view. It caches the row's three views in a ViewHolder stored as the view tag.
 * On every call it rewrites all three from the item at that position.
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
import com.op.one.entity.DiscoveryColumnItem;
import com.op.one.utils.BitmapHelp;

import java.util.List;

/**
 * 大千世界(观禅/听禅/禅味)的条目列表：封面、标题、简介。
 * 点击由页面按 position 取 discoveryColumnItems 处理，所以这里不加表头、不改顺序。
 */
public class BigWorldAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<DiscoveryColumnItem> discoveryColumnItems;

	public BigWorldAdapter(Context context, List<DiscoveryColumnItem> discoveryColumnItems) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.discoveryColumnItems = discoveryColumnItems;
	}

	@Override
	public int getCount() {
		return discoveryColumnItems.size();
	}

	@Override
	public DiscoveryColumnItem getItem(int position) {
		return discoveryColumnItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift whenever items are inserted or removed before
		// it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its ViewHolder in the tag, so findViewById runs once per inflated
		// row rather than on every bind.
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_big_world, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv);
			holder.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
			holder.descTv = (TextView) convertView.findViewById(R.id.descTv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		DiscoveryColumnItem discoveryColumnItem = discoveryColumnItems.get(position);
		// The image is requested on every bind, recycled rows included, so a reused row is pointed
		// at the current item's cover.
		BitmapHelp.display(holder.iv, discoveryColumnItem.getImagePath());
		holder.nameTv.setText(discoveryColumnItem.getName());
		holder.descTv.setText(discoveryColumnItem.getDescription());
		return convertView;
	}

	static class ViewHolder {
		ImageView iv;
		TextView nameTv;
		TextView descTv;
	}
}
