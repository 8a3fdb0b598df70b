/*
 * Fills each enrollment row with the person's name, phone number and a status label. Rows are
 * recycled: getView inflates the layout only when no convertView is given and stores the looked-up
 * text views in a ViewHoler tag. Later calls fetch that holder and only reset the texts for the
 * new position.
 */
package com.op.one.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.op.one.R;
import com.op.one.entity.EnrollInfo;

import java.util.List;

public class EnrollRosterAdapter  extends BaseAdapter{
	
	private Context context;
	// //视图容器
	private LayoutInflater mInflater;
	private List<EnrollInfo> enrollInfos;
	
	public EnrollRosterAdapter(Context context, List<EnrollInfo> enrollInfos) {
		
		this.context = context;
		
		this.mInflater = LayoutInflater.from(context);
		
		this.enrollInfos = enrollInfos;
	}

	public int getCount() {
		
		return enrollInfos.size();
	}

	public Object getItem(int position) {
		
		
		return null;
	}

	public long getItemId(int position) {
		
		
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHoler holer;
		
		// A null convertView means no recycled row is available, so the layout is inflated and its
		// views are looked up once and cached in the tag.
		if(convertView==null){
			
			holer = new ViewHoler();
			
			convertView = mInflater.inflate(R.layout.item_enroll_roster, null);
			
			holer.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
			
			holer.telTv=(TextView) convertView.findViewById(R.id.telTv);
			
			holer.statusTv=(TextView) convertView.findViewById(R.id.statusTv);
			
			convertView.setTag(holer);
			
		}else {
			holer = (ViewHoler) convertView.getTag();
		}
		
		EnrollInfo enrollInfo = enrollInfos.get(position);
		
		holer.nameTv.setText(enrollInfo.getName());
		
		holer.telTv.setText(enrollInfo.getMobile());
		
		// The status arrives as a string and must hold a decimal integer, since Integer.parseInt
		// throws otherwise. Codes 0 to 4 each map to a fixed label; any other value matches no
		// case and statusTv is not set here.
		switch (Integer.parseInt(enrollInfo.getStatus())) {
		case 0:
			holer.statusTv.setText("待审核");
			break;
		case 1:
			holer.statusTv.setText("报名成功");
			break;
		case 2:
			holer.statusTv.setText("审核不通过");
			break;
		case 3:
			holer.statusTv.setText("取消报名");
			break;
		case 4:
			holer.statusTv.setText("未支付");
			break;
		}
		
		
		return convertView;
	}

	class ViewHoler {
		TextView nameTv;
		TextView telTv;
		TextView statusTv;
	}
	
}
