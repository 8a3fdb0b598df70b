/*
 * Feeds a looping image carousel. getCount reports Integer.MAX_VALUE for any list whose size is
 * not 1, and getView folds every position back into the list with a modulo, so scrolling does not
 * reach an end. Each row reuses one inflated ImageView through a ViewHolder tag and loads the URL
 * through BitmapHelp, or shows a default drawable when the list is empty. An optional listener
 * receives the wrapped index of a tapped image.
 */
package com.op.one.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.op.one.R;
import com.op.one.utils.BitmapHelp;
import com.op.one.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class AdImageAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private OnClickListener onClickListener;
	private List<String> imgList = new ArrayList<String>();
	
	/**
	 * The list is kept by reference, so changes the caller makes to it appear on the next redraw.
	 */
	public AdImageAdapter(Context context, List<String> imgList){
		mInflater = LayoutInflater.from(context);
		this.imgList = imgList;
	}
	
	public AdImageAdapter(Context context, List<String> imgList, OnClickListener onClickListener){
		this(context, imgList);
		this.onClickListener = onClickListener;
	}
    
	@Override
	public int getCount() {
		//系统会根据你返回的长度，决定滑动的次数,我们这里返回一个尽量大的值，以便模拟无限循环
		return imgList.size() != 1 ? Integer.MAX_VALUE:1;
	} 

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {  
		ViewHolder viewHolder;
		if(convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.image_item, null);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imgView);
			convertView.setTag(viewHolder);				//设置tag
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// These layout settings are applied again on every bind, not only when the row is first
		// inflated.
		viewHolder.imageView.setAdjustViewBounds(true);
		viewHolder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		viewHolder.imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		if(Util.isNotEmpty(imgList)) {
			// Folds the huge adapter position into the real list, e.g. with 3 images position 7
			// gives index 1.
			int index = position % imgList.size();
			String url = imgList.get(index);
			
			BitmapHelp.display(viewHolder.imageView, url);
		}else{
			viewHolder.imageView.setImageResource(R.drawable.ic_default);
		}
		
		if(onClickListener!=null) {
			// A fresh listener is set on each bind and replaces the one a recycled view held, so
			// the captured position always belongs to the row now shown.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(Util.isNotEmpty(imgList)) {
						// Reports the wrapped index rather than the raw position, e.g. position 5
						// with 2 images reports 1.
						onClickListener.click(position%imgList.size());
					}
				}
			});
		}
		return convertView;
	}

	
	static class ViewHolder {  
		ImageView imageView;
	}  

	public interface OnClickListener{
		void click(int position);
	}
}
