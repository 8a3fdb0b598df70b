/*
 * Feeds the grid inside a discovery column, showing an image and name for each item. The list it
 * reads is shared with the outer adapter, which fills it in place before asking for a refresh.
 * Only an even number of items is reported, because the outer row draws an odd last item
 * separately.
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

public class GlobleSearchAtyAdapter2 extends BaseAdapter {

	private Context context;

	private LayoutInflater mInflater;

	private List<DiscoveryColumnItem> discoveryColumnItems;

	public GlobleSearchAtyAdapter2(Context context,
			List<DiscoveryColumnItem> discoveryColumnItems) {

		this.context = context;

		mInflater = LayoutInflater.from(context);

		this.discoveryColumnItems = discoveryColumnItems;
	}

	@Override
	public int getCount() {
		
		// An even size is returned as is and an odd size loses one: 7 gives 6, 1 gives 0. The
		// empty branch returns size(), which is 0.
		if (discoveryColumnItems.size()>0) {
			return discoveryColumnItems.size() % 2 == 0 ? discoveryColumnItems
					.size() : discoveryColumnItems.size() - 1;
		} else {
			return discoveryColumnItems.size();
		}

	}

	@Override
	public Object getItem(int arg0) {

		return null;
	}

	@Override
	public long getItemId(int arg0) {

		return 0;
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent) {

		ViewHolder holder;

		if (converView == null) {
			holder = new ViewHolder();
			converView = mInflater.inflate(R.layout.item_globle_search_aty2,
					null);
			holder.iv = (ImageView) converView.findViewById(R.id.iv);
			holder.tv = (TextView) converView.findViewById(R.id.tv);
			converView.setTag(holder);
		} else {
			holder = (ViewHolder) converView.getTag();
		}

		// Positions run from 0 to getCount()-1, so the dropped odd last item is never read here.
		BitmapHelp.display(holder.iv, discoveryColumnItems.get(position)
				.getImagePath());
		holder.tv.setText(discoveryColumnItems.get(position).getName());

		return converView;
	}

	class ViewHolder {
		ImageView iv;
		TextView tv;
	}
}
