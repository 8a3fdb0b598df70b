/*
 * Drives a grid of chosen local images plus one trailing slot that acts as an add button, so the
 * count is the number of paths plus one. Picture cells show the image and a delete button that
 * removes that path and refreshes the grid. The trailing slot shows an add icon, which is hidden
 * once nine pictures are present. The path list is the caller's own object, since the constructor
 * stores the reference, so deletions here change it directly.
 */
package com.op.one.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.op.one.R;
import com.op.one.utils.BitmapHelp;
import com.op.one.utils.Util;

import java.util.ArrayList;

public class PicSendAdapter extends BaseAdapter {
	private Context context;
	private int selectedPosition = -1;
	private LayoutInflater inflater;
	private boolean shape;
	private ArrayList<String> urls = new ArrayList<String>();

	public PicSendAdapter(Context ctx, ArrayList<String> urls) {
		this.context = ctx;
		inflater = LayoutInflater.from(ctx);
		this.urls = urls;

	}

	public boolean isShape() {
		return shape;
	}

	public void setShape(boolean shape) {
		this.shape = shape;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public int getCount() {
		return urls.size() + 1;
	}

	public Object getItem(int item) {
		return null;
	}

	public long getItemId(int id) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// The trailing slot is always inflated anew rather than taken from convertView, so its
		// layout never depends on what a recycled picture cell last showed.
		if (convertView == null || position == urls.size()) {
			convertView = inflater.inflate(R.layout.item_pic_send, parent,
					false);
			holder = new ViewHolder();
			holder.picIv = (ImageView) convertView.findViewById(R.id.picIv);
			holder.delIb = (ImageButton) convertView.findViewById(R.id.delIb);
			AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView
					.getLayoutParams();
			// Each cell is a square whose side is a quarter of the screen width minus a 40-unit
			// margin; for example, 1080 pixels with a 120-pixel margin gives (1080 - 120) / 4 =
			// 240. Inflating with the parent and false gives the view the parent's layout params
			// to edit.
			params.width = (Util.getScreenWidth(context) - Util.dip2px(
					context, 40)) / 4;
			params.height = (Util.getScreenWidth(context) - Util.dip2px(
					context, 40)) / 4;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (position == urls.size()) {
			// At nine pictures the add slot stays in the grid but hides its image, leaving an
			// empty cell.
			if (position == 9) {
				holder.picIv.setVisibility(View.GONE);
			} else {
				holder.picIv.setVisibility(View.VISIBLE);
				holder.picIv.setImageResource(R.drawable.ic_add3);
			}
			holder.delIb.setVisibility(View.GONE);
		} else {
			holder.delIb.setVisibility(View.VISIBLE);
			holder.picIv.setVisibility(View.VISIBLE);
			BitmapHelp.displayLocal(holder.picIv, urls.get(position));
		}
		// The listener captures this bind's position; after a removal, notifyDataSetChanged
		// rebinds every cell, so later taps use the refreshed positions. The add slot gets a
		// listener too, but its button is hidden.
		holder.delIb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				urls.remove(position);
				notifyDataSetChanged();
			}
		});

		return convertView;
	}

	static class ViewHolder {
		public ImageView picIv;
		public ImageButton delIb;
	}
}
