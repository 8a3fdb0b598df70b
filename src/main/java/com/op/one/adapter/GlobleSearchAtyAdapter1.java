/*
 * Lists discovery columns, each showing a title, a "more" link and a grid of its items. Each row's
 * ViewHolder owns an item list and a GlobleSearchAtyAdapter2 that shares that list. The grid
 * adapter is attached once when the row is inflated; each bind clears the list, refills it from
 * the column and calls notifyDataSetChanged. The inner adapter shows only an even number of items,
 * so when a column has an odd count its last item is drawn in the separate layout. Clicks on
 * "more", a grid cell or that last item open the list or detail activities.
 */
package com.op.one.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.op.one.R;
import com.op.one.activity.AtyDetailActivity;
import com.op.one.activity.AtyListActivity;
import com.op.one.entity.DiscoveryColumn;
import com.op.one.entity.DiscoveryColumnItem;
import com.op.one.utils.BitmapHelp;
import com.op.one.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

public class GlobleSearchAtyAdapter1 extends BaseAdapter{
	
	private Context context;

	private LayoutInflater mInflater;
	
	private List<DiscoveryColumn> discoveryColumns;

	public GlobleSearchAtyAdapter1(Context context,List<DiscoveryColumn> discoveryColumns) {
		
	    this.context = context;
		
		mInflater = LayoutInflater.from(context);
		
		this.discoveryColumns=discoveryColumns;
		
	}
			
	@Override
	public int getCount() {
		
		return discoveryColumns.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		
          ViewHolder holder;
          
          if(convertView==null){
        	  
        	  holder = new ViewHolder();
        	  
        	  convertView = mInflater.inflate(R.layout.item_globle_search_aty1,null);
        	  
        	  holder.typeTv=(TextView) convertView.findViewById(R.id.typeTv);
        	  
        	  holder.moreTv=(TextView) convertView.findViewById(R.id.moreTv);
        	  
        	  holder.gv=(NoScrollGridView) convertView.findViewById(R.id.gv);
        	  // 奇数个时单独显示最后一个
        	  holder.layout=(FrameLayout) convertView.findViewById(R.id.layout);
        	  
        	  holder.iv=(ImageView) convertView.findViewById(R.id.iv);
        	  
        	  holder.tv=(TextView) convertView.findViewById(R.id.tv);
        	  
        	  // The adapter is attached only once per inflated row; recycled rows keep it and get
        	  // new data through the shared list instead.
        	  holder.gv.setAdapter(holder.adapter2);
        	  
        	  convertView.setTag(holder);
        	  
          }else{
        	  holder = (ViewHolder) convertView.getTag();
          }
          
          
          // Listeners are set again on every bind because a recycled row still carries the
          // listener from its earlier position, and the captured final position points each click
          // at the current column.
          holder.moreTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// 点击了查看更多经典项目
				context.startActivity(new Intent(context, AtyListActivity.class).putExtra("categoryId", discoveryColumns.get(position).getId()));
				
			}
		});
          
          // With 5 items the grid shows indices 0 to 3 and this layout shows index 4. With an even
          // count such as 4, the grid shows all of them and the layout is hidden. A column with no
          // items also counts as even.
          if(discoveryColumns.get(position).getItemList().size()%2==0){
        	  holder.layout.setVisibility(View.GONE);
          }else{
        	  holder.layout.setVisibility(View.VISIBLE);
        	  BitmapHelp.display(holder.iv, discoveryColumns.get(position).getItemList().get(discoveryColumns.get(position).getItemList().size()-1).getImagePath());
        	  holder.tv.setText(discoveryColumns.get(position).getItemList().get(discoveryColumns.get(position).getItemList().size()-1).getName());

          }
          
          holder.typeTv.setText(discoveryColumns.get(position).getName());
          
          // clear 
          holder.discoveryColumnItems.clear();
          // The holder's list is the same list object that adapter2 stores, so refilling it
          // changes the grid's data before the refresh below.
          holder.discoveryColumnItems.addAll(discoveryColumns.get(position).getItemList());
          
          holder.adapter2.notifyDataSetChanged();
          
          holder.gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int sposition, long arg3) {
				// sposition is an index in the grid, and the grid shows items from index 0 onward,
				// so it is used directly as an index into the column's item list.
				DiscoveryColumnItem discoveryColumnItem=discoveryColumns.get(position).getItemList().get(sposition);
					// 经典项目的活动详情
					context.startActivity(new Intent(context, AtyDetailActivity.class).putExtra("activityId", discoveryColumnItem.getEntityId()));
				
			}		
          });
          
          holder.layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// This listener runs only when the layout is visible, which means the count is odd
				// and at least one, so size()-1 is a valid index.
				DiscoveryColumnItem discoveryColumnItem=discoveryColumns.get(position).getItemList().get(discoveryColumns.get(position).getItemList().size()-1);
				// 是最后一个 跳转
				context.startActivity(new Intent(context, AtyDetailActivity.class).putExtra("activityId", discoveryColumnItem.getEntityId()));
			}
		});
          
        return convertView;
	}
	
     /**
      * Not static so that its field initialisers can read the enclosing adapter's context. Each
      * holder, and so each inflated row, gets its own list and its own grid adapter.
      */
     class ViewHolder {
    	 TextView typeTv;
    	 NoScrollGridView gv;
    	 TextView moreTv;
    	 FrameLayout layout;
    	 ImageView iv;
    	 TextView tv;
    	 List<DiscoveryColumnItem> discoveryColumnItems = new ArrayList<DiscoveryColumnItem>();
    	 
    	 GlobleSearchAtyAdapter2 adapter2 = new GlobleSearchAtyAdapter2(context, discoveryColumnItems);
    	}
}
