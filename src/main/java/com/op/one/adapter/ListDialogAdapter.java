/*
 * Shows a list of plain strings, one per row, in a single text view. The list is held by reference
 * and indexed directly by position, so getItem returns the same string the row displays and a
 * clicked position maps straight back to it.
 */
package com.op.one.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import com.op.one.R;

/**
 * 列表选择对话框(FDialog.showListDialog)的每一行文字。点击位置即 items 的下标。
 */
public class ListDialogAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<String> items;

	public ListDialogAdapter(Context context, List<String> items) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public String getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_list_dialog, null);
			holder.tv = (TextView) convertView.findViewById(R.id.tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Text is set on every bind, so a recycled row always shows the string at its current
		// position.
		holder.tv.setText(items.get(position));
		return convertView;
	}

	static class ViewHolder {
		TextView tv;
	}
}
