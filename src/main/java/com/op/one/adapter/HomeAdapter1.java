/*
 * Lists activity categories on the home screen, each showing a title, a "more" link and a grid of
 * its projects. Each row's ViewHolder owns a project list and a HomeAdapter2 built on it. The grid
 * adapter is attached once at inflation, and each bind clears and refills the list and then calls
 * notifyDataSetChanged. When a category has an odd number of projects, the last one is also drawn
 * in the separate layout with its own click target. Clicks on "more", a grid cell or that layout
 * start the list or detail activities for the current position.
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
import com.op.one.entity.AtyCategoryInfo;
import com.op.one.entity.AtyInfo;
import com.op.one.utils.BitmapHelp;
import com.op.one.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter1 extends BaseAdapter{
	
	private Context context;

	private LayoutInflater mInflater;
	
	private List<AtyCategoryInfo> atyCategoryInfos;

	public HomeAdapter1(Context context,List<AtyCategoryInfo> atyCategoryInfos) {
		
		this.context=context;
		
		this.mInflater=LayoutInflater.from(context);
		
		this.atyCategoryInfos=atyCategoryInfos;
	}

	@Override
	public int getCount() {
		
		return atyCategoryInfos.size();	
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
			
			convertView = mInflater.inflate(R.layout.item_home1, null);
			
			holder.typeTv = (TextView) convertView.findViewById(R.id.typeTv);
			
			holder.moreTv=(TextView) convertView.findViewById(R.id.moreTv);
			
			holder.gv=(NoScrollGridView) convertView.findViewById(R.id.gv);
			
			holder.layout=(FrameLayout) convertView.findViewById(R.id.layout);
			
			holder.iv=(ImageView) convertView.findViewById(R.id.iv);
			
			holder.tv = (TextView) convertView.findViewById(R.id.tv);
			
			// 为什么设置在这 因为 adapter2是类变量
			holder.gv.setAdapter(holder.adapter2);
			
			convertView.setTag(holder);
			
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Set again on each bind because recycled rows keep the listener of their earlier
		// position; the final position makes the category id match the row now shown.
		holder.moreTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// 点击了查看更多经典项目
				context.startActivity(new Intent(context, AtyListActivity.class).putExtra("categoryId", atyCategoryInfos.get(position).getId()));
			}
		});
		
       // With 3 projects the layout shows project index 2, using its picture url and name. With 0,
       // 2 or 4 projects it is hidden.
       if(atyCategoryInfos.get(position).getProjectList().size()%2==0){
        	
			holder.layout.setVisibility(View.GONE);
			
		}else{
			holder.layout.setVisibility(View.VISIBLE);
			
			BitmapHelp.display(holder.iv, atyCategoryInfos.get(position).getProjectList().get(atyCategoryInfos.get(position).getProjectList().size()-1).getActivityPicUrl());
			
			holder.tv.setText(atyCategoryInfos.get(position).getProjectList().get(atyCategoryInfos.get(position).getProjectList().size()-1).getActivityName());

		}
        
        holder.typeTv.setText(atyCategoryInfos.get(position).getName());
        
        // clear
        holder.atyInfos.clear();
        
        // The holder's atyInfos is the list passed to HomeAdapter2 when the holder was created, so
        // clearing and refilling it in place is how the grid gets new data.
        holder.atyInfos.addAll(atyCategoryInfos.get(position).getProjectList());
        
        holder.adapter2.notifyDataSetChanged();
        
        holder.gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int sposition, long arg3) {
					// sposition is the clicked grid position and is used directly as an index into
					// the category's project list.
					AtyInfo atyInfo=atyCategoryInfos.get(position).getProjectList().get(sposition);
					// 经典项目的活动详情
					context.startActivity(new Intent(context, AtyDetailActivity.class).putExtra("activityId", atyInfo.getActivityId()));	
			}
		});
		
		holder.layout.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View arg0) {
				// 点击跳转到最后一个活动
				AtyInfo atyInfo=atyCategoryInfos.get(position).getProjectList().get(atyCategoryInfos.get(position).getProjectList().size()-1);

				context.startActivity(new Intent(context, AtyDetailActivity.class).putExtra("activityId", atyInfo.getActivityId()));
				
			}
		});
		
		return convertView;
	}
	
	/**
	 * An inner class so its field initialisers can use the adapter's context; each inflated row
	 * therefore gets its own project list and grid adapter.
	 */
	class ViewHolder {
		TextView typeTv;
		TextView moreTv;
		NoScrollGridView gv;
		FrameLayout layout;
		ImageView iv;
		TextView tv;
		List<AtyInfo> atyInfos = new ArrayList<AtyInfo>();
		HomeAdapter2 adapter2 = new HomeAdapter2(context, atyInfos);
	}
}
