/*
 * Fills a list with one row per string in the given array, and shows a fixed label and icon for
 * four known strings. getView reuses row views that were inflated earlier. A ViewHolder kept in
 * the view's tag lets a reused row skip the child lookups.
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

public class MicroHomeMoreAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;

	private String[] text;

	public MicroHomeMoreAdapter(Context context, String[] text) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.text = text;
	}

	@Override
	public int getCount() {
		return text.length;
	}

	@Override
	public Object getItem(int position) {
		// Rows offer no item object and no stable id, so a click handler has to read the string
		// from the array by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A view is inflated only when none is offered for reuse.
        if (convertView == null) {
        	holder = new ViewHolder();
        	convertView = mInflater.inflate(R.layout.item_microhome_more, null);
        	holder.imageIv = (ImageView) convertView.findViewById(R.id.imageIv);
        	holder.textTv = (TextView) convertView.findViewById(R.id.textTv);
        	convertView.setTag(holder);
        } else {
        	holder = (ViewHolder) convertView.getTag();
        }

        // A string that matches none of the four branches sets neither text nor icon, so a reused
        // row keeps its previous label and icon.
        if (text[position].equals("推荐")) {
        	holder.textTv.setText("推荐");
        	holder.imageIv.setImageResource(R.drawable.ic_recommend);
        } else if (text[position].equals("举报")) {
        	holder.textTv.setText("举报");
        	holder.imageIv.setImageResource(R.drawable.ic_report);
        } else if (text[position].equals("关注")) {
        	holder.textTv.setText("关注");
        	holder.imageIv.setImageResource(R.drawable.ic_follow);
        } else if (text[position].equals("取消关注")) {
        	holder.textTv.setText("取消关注");
        	holder.imageIv.setImageResource(R.drawable.ic_cancel_follow);
        }

		return convertView;
	}
	
	class ViewHolder {
		ImageView imageIv;
		TextView textTv;
	}
}
