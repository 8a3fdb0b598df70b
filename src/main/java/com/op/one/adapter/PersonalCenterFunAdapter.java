/*
 * Fills a grid of feature cells from two parallel arrays that hold a name and an icon resource for
 * each index. The cell count follows the names array alone; the icons array may be shorter or
 * null, and any extra cells show text only. getItem hands back the name string, not a resource id.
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

/**
 * 个人中心的功能格子：图标加名称。
 * funs 与 icons 按下标一一对应；getItem 返回名称，个人中心按名称分发点击。
 */
public class PersonalCenterFunAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private String[] funs;
	private int[] icons;

	public PersonalCenterFunAdapter(Context context, String[] funs, int[] icons) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.funs = funs;
		this.icons = icons;
	}

	@Override
	public int getCount() {
		return funs.length;
	}

	@Override
	public Object getItem(int position) {
		return funs[position];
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
			convertView = mInflater.inflate(R.layout.item_personal_center_fun, null);
			holder.iconIv = (ImageView) convertView.findViewById(R.id.iconIv);
			holder.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Names are set on every bind, so a recycled cell always shows the name at its current
		// index.
		holder.nameTv.setText(funs[position]);
		// 图标数组比名称短时只显示文字
		if (icons != null && position < icons.length) {
			holder.iconIv.setVisibility(View.VISIBLE);
			holder.iconIv.setImageResource(icons[position]);
		} else {
			// INVISIBLE rather than GONE keeps the icon's space, so text-only cells stay aligned
			// with the others; the VISIBLE call in the other branch undoes this on recycled cells.
			holder.iconIv.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView iconIv;
		TextView nameTv;
	}
}
