/*
 * Binds search results for people, showing avatar, nickname, signature and a verified badge. Rows
 * are recycled through a cached ViewHolder tag, and every bind resets each view, including the
 * badge's visibility.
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
import com.op.one.entity.MasterInfo;
import com.op.one.utils.BitmapHelp;
import com.op.one.view.RoundedImageView;

import java.util.List;

public class GlobleSearchPersonAdapter2 extends BaseAdapter {
	
	private Context context;

	private LayoutInflater mInflater;
	
	private List<MasterInfo> masterInfos;

	public GlobleSearchPersonAdapter2(Context context,List<MasterInfo> masterInfos) {
		   
		this.context=context;
		
		mInflater = LayoutInflater.from(context);
		
		this.masterInfos=masterInfos;
	}
			
	@Override
	public int getCount() {
		
		return masterInfos.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		if(convertView==null){
			
			holder = new ViewHolder();
			
			convertView = mInflater.inflate(R.layout.item_globle_search_person3,null);
			
			holder.headIv=(RoundedImageView) convertView.findViewById(R.id.headIv);
			
			holder.vIv=(ImageView) convertView.findViewById(R.id.vIv);
			
			holder.nameTv=(TextView) convertView.findViewById(R.id.nameTv);
			
			holder.descTv=(TextView) convertView.findViewById(R.id.descTv);
			
			convertView.setTag(holder);
			
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		MasterInfo masterInfo = masterInfos.get(position);
		
		BitmapHelp.display(holder.headIv, masterInfo.getHeadPic());
		
		// 是否已认证
		if(masterInfo.getIsCredit().equals("1")){
			holder.vIv.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the badge's space, so the row layout does not shift
			// between verified and unverified users.
			holder.vIv.setVisibility(View.INVISIBLE);
		}
		
		holder.nameTv.setText(masterInfo.getNickName());
		
		holder.descTv.setText(masterInfo.getSign());
		

		return convertView;
	}
	
	class ViewHolder {
		RoundedImageView headIv;
		ImageView vIv;
		TextView nameTv;
		TextView descTv;
	}
	
}
