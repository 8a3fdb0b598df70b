/*
 * Fills a small menu from an array of strings, one row from item_minhome1_more per entry, each
 * with a label and an icon. The ViewHolder caches the two child views on the row's tag, and the
 * count is the array length.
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

public class MinHome1MoreAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private String[] text;

	public MinHome1MoreAdapter(Context context, String[] text) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.text = text;
	}

	@Override
	public int getCount() {
		return text.length;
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
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater
					.inflate(R.layout.item_minhome1_more, null);
			holder.imageIv = (ImageView) convertView.findViewById(R.id.imageIv);
			holder.textTv = (TextView) convertView.findViewById(R.id.textTv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only three fixed labels are recognised, each paired with its own drawable. Any other
		// string sets neither text nor icon, so a recycled row keeps its previous content. equals
		// is called on the array entry, so entries must be non-null.
		if (text[position].equals("举报")) {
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
