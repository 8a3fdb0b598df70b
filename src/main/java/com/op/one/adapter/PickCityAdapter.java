/*
 * Shows a single-choice list of cities from item_pick_city and tracks the choice in a map from
 * city id to a flag rather than in the views. Tapping a row or its radio button clears every flag,
 * sets the tapped city's flag, and refreshes. getView then checks the radio button and shows the
 * marker for the flagged city. setSelect presets a choice and getSelected reads it back.
 */
package com.op.one.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.op.one.R;
import com.op.one.entity.CityInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PickCityAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<CityInfo> cityInfos;
	/**
	 * Only ids that have been selected at least once have an entry, and a city with no entry is
	 * drawn unchecked. After any selection at most one value is true.
	 */
	private Map<String, Boolean> status = new HashMap<String, Boolean>();

	public PickCityAdapter(Context context, List<CityInfo> cityInfos) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.cityInfos = cityInfos;
	}

	@Override
	public int getCount() {
		return cityInfos.size();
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
			convertView = mInflater.inflate(R.layout.item_pick_city, null);
			holder.cityNameRb = (RadioButton) convertView
					.findViewById(R.id.cityNameRb);
			holder.pickedIv = (ImageView) convertView
					.findViewById(R.id.pickedIv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final CityInfo cityInfo = cityInfos.get(position);
		holder.cityNameRb.setText(cityInfo.getCityName());
		holder.cityNameRb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (String key : status.keySet()) {
					status.put(key, false);
				}
				status.put(cityInfo.getCityId(), true);
				notifyDataSetChanged();
			}
		});
		// The whole row does the same as the radio button, so a tap anywhere on the item selects
		// the city.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (String key : status.keySet()) {
					status.put(key, false);
				}
				status.put(cityInfo.getCityId(), true);
				notifyDataSetChanged();
			}
		});
		// Every branch sets both the checked state and the marker, because a recycled row may
		// still show the previous city's selection.
		if (status.get(cityInfo.getCityId()) != null) {
			if (status.get(cityInfo.getCityId())) {
				holder.cityNameRb.setChecked(true);
				holder.pickedIv.setVisibility(View.VISIBLE);
			} else {
				holder.cityNameRb.setChecked(false);
				holder.pickedIv.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.cityNameRb.setChecked(false);
			holder.pickedIv.setVisibility(View.INVISIBLE);
		}
		return convertView;

	}

	class ViewHolder {
		RadioButton cityNameRb;
		ImageView pickedIv;
	}

	/**
	 * Updates only the map; the caller must call notifyDataSetChanged for the list to show the
	 * choice. Any id is accepted, including one not in cityInfos.
	 */
	public void setSelect(String cityId) {
		for (String key : status.keySet()) {
			status.put(key, false);
		}
		status.put(cityId, true);
	}

	/**
	 * Returns the first id whose flag is true, or an empty string when nothing has been selected.
	 */
	public String getSelected() {
		String cityId = "";
		for (String key : status.keySet()) {
			if (status.get(key)) {
				cityId = key;
				break;
			}
		}
		return cityId;
	}
}
