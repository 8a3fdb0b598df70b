/*
 * Shows activity categories as radio buttons with one selection, held in a map from category id to
 * a checked flag. Tapping a button sets every stored flag to false, marks that category true,
 * redraws the list and then passes the category's id and name to the listener. getView rebuilds
 * each button's checked state from the map, so the map, not the widget, is the source of the
 * selection. setSelect lets a caller mark an id before the list draws.
 */
package com.op.one.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.op.one.R;
import com.op.one.entity.AtyCategoryInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AtyCategoryAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private OnClickListener onClickListener;
	private List<AtyCategoryInfo> atyCategoryInfos = new ArrayList<AtyCategoryInfo>();
	
	/**
	 * Only ids that have been selected ever become keys; an id with no key counts as unchecked.
	 */
	private Map<String,Boolean> status = new HashMap<>();
	public AtyCategoryAdapter(Context context,
			List<AtyCategoryInfo> atyCategoryInfos, OnClickListener onClickListener) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.atyCategoryInfos = atyCategoryInfos;
		this.onClickListener = onClickListener;
	}

	@Override
	public int getCount() {
		return atyCategoryInfos.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_aty_cateory, null);
			holder.categoryRb = (RadioButton) convertView.findViewById(R.id.categoryRb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.categoryRb.setText(atyCategoryInfos.get(position).getName());
		holder.categoryRb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Existing keys are set to false rather than removed, which keeps the map to ids
				// touched so far.
				for (String key : status.keySet()) {
					status.put(key, false);
				}
				status.put(atyCategoryInfos.get(position).getId(), true);
				
				// Redrawing is what unchecks the button of the previously selected row, since each
				// row reads its state from the map.
				AtyCategoryAdapter.this.notifyDataSetChanged();
				
				// The listener is not checked for null, so the constructor must be given one or a
				// tap will throw.
				onClickListener.onClick(atyCategoryInfos.get(position).getId(), atyCategoryInfos.get(position).getName());
			}
			
		});
		// The null test is needed because unboxing the null returned for a missing key would
		// throw.
		if (status.get(atyCategoryInfos.get(position).getId())!=null&&status.get(atyCategoryInfos.get(position).getId())) {
			holder.categoryRb.setChecked(true);
		} else {
			holder.categoryRb.setChecked(false);
		}
		
		return convertView;
	}
	class ViewHolder {
		RadioButton categoryRb;
	}
	
	/**
	 * Adds a true flag without clearing the others, so two calls with different ids leave both
	 * checked until the next tap resets the map.
	 */
	public void setSelect(String id) {
		status.put(id, true);
	}
	
	public interface OnClickListener {
		void onClick(String id, String name);
	}
}
