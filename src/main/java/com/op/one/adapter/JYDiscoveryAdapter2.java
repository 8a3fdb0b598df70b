/*
 * Shows DiscoveryColumnItem entries as rows with an image loaded from its path by BitmapHelp and a
 * name underneath. The item_jy_discovery3 layout is inflated only when no recycled view is passed
 * in, and otherwise the cached ViewHolder is read back from the tag. The reported count is always
 * even.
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

public class JYDiscoveryAdapter2 extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;

	private List<DiscoveryColumnItem> discoveryColumnItems;

	public JYDiscoveryAdapter2(Context context, List<DiscoveryColumnItem> discoveryColumnItems) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.discoveryColumnItems = discoveryColumnItems;
	}

	public int getCount() {
		// An odd size drops the last item: 7 items give 7 - 1 = 6 rows, while 6 items give 6 and
		// an empty list gives 0.
		return this.discoveryColumnItems.size() > 0 ? (this.discoveryColumnItems.size() % 2 == 0 ? this.discoveryColumnItems.size() : this.discoveryColumnItems.size() - 1) : this.discoveryColumnItems.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	class ViewHolder {
		ImageView iv;
		TextView tv;

	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_jy_discovery3, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv);
			holder.tv = (TextView) convertView.findViewById(R.id.tv);
			convertView.setTag(holder);
		} else {
			// The holder was stored in the tag at inflation, so a recycled row skips every
			// findViewById lookup.
			holder = (ViewHolder) convertView.getTag();
		}

		BitmapHelp.display(holder.iv, discoveryColumnItems.get(position).getImagePath());
		holder.tv.setText(discoveryColumnItems.get(position).getName());
		return convertView;
	}

}
