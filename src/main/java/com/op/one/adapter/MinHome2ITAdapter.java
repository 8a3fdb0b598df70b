/*
 * Binds content entries to rows showing a thumbnail, a title, a description and a type label.
 * getView fills the first three directly and derives the label from the entry's type code through
 * getTypeName, hiding the label view when the code is unknown. The adapter's own positions index
 * the list directly, with no offset of their own. Row views are cached in a ViewHolder tag and
 * rewritten on every bind.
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
import com.op.one.entity.UniverseInfo;
import com.op.one.utils.BitmapHelp;

import java.util.List;

/**
 * 微主页(寺院/机构)的"图文"列表：封面、标题、简介和类型标签。
 * type "1" 音频, "2" 视频, "3" 图文，与 MinHome2Activity 的点击分发一致。
 * 列表有一个表头，点击位置由页面减一后取数据。
 */
public class MinHome2ITAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<UniverseInfo> universeInfos;

	public MinHome2ITAdapter(Context context, List<UniverseInfo> universeInfos) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.universeInfos = universeInfos;
	}

	@Override
	public int getCount() {
		return universeInfos.size();
	}

	@Override
	public UniverseInfo getItem(int position) {
		return universeInfos.get(position);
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
			convertView = mInflater.inflate(R.layout.item_min_home2_it, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv);
			holder.titleTv = (TextView) convertView.findViewById(R.id.titleTv);
			holder.descTv = (TextView) convertView.findViewById(R.id.descTv);
			holder.typeTv = (TextView) convertView.findViewById(R.id.typeTv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		UniverseInfo universeInfo = universeInfos.get(position);
		BitmapHelp.display(holder.iv, universeInfo.getThumbnail());
		holder.titleTv.setText(universeInfo.getTitle());
		holder.descTv.setText(universeInfo.getDescription());
		String typeName = getTypeName(universeInfo.getType());
		// An unknown or null type yields an empty name, and the label is collapsed with GONE; the
		// VISIBLE call in the other branch restores it on a recycled row that was collapsed
		// before.
		if (typeName.length() > 0) {
			holder.typeTv.setVisibility(View.VISIBLE);
			holder.typeTv.setText(typeName);
		} else {
			holder.typeTv.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Maps codes 1, 2 and 3 to audio, video and rich-text labels. Calling equals on the literal
	 * handles null, and any other code returns an empty string, never null.
	 */
	private String getTypeName(String type) {
		if ("1".equals(type)) {
			return "音频";
		} else if ("2".equals(type)) {
			return "视频";
		} else if ("3".equals(type)) {
			return "图文";
		}
		return "";
	}

	static class ViewHolder {
		ImageView iv;
		TextView titleTv;
		TextView descTv;
		TextView typeTv;
	}
}
