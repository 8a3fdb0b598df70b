/*
 * Lists sign entries, one row each, showing the entry's sign name and activity name. A delete icon
 * appears only on entries whose creator id equals the user id held by SPUtil. The adapter does not
 * remove anything itself. A tap on the icon passes the row position to the OnDeleteListener given
 * to the constructor, and the caller decides what to do with the list it owns.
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
import com.op.one.entity.SignServiceInfo;
import com.op.one.utils.SPUtil;

import java.util.List;

public class SignServiceWithMeAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;

	private List<SignServiceInfo> signServiceInfos;
	private OnDeleteListener onDeleteListener;

	public SignServiceWithMeAdapter(Context context, List<SignServiceInfo> signServiceInfos, OnDeleteListener onDeleteListener) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.signServiceInfos = signServiceInfos;
		this.onDeleteListener = onDeleteListener;
	}

	@Override
	public int getCount() {
		return signServiceInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
        	holder = new ViewHolder();
        	convertView = mInflater.inflate(R.layout.item_sign_service_with_me, null);
        	holder.eventNameTv = (TextView) convertView.findViewById(R.id.eventNameTv);
        	holder.jyNameTv = (TextView) convertView.findViewById(R.id.jyNameTv);
        	holder.delIv = (ImageView) convertView.findViewById(R.id.delIv);
        	convertView.setTag(holder);
        } else {
        	holder = (ViewHolder) convertView.getTag();
        }
        
        SignServiceInfo signServiceInfo = signServiceInfos.get(position);
        holder.eventNameTv.setText(signServiceInfo.getSignName());
        holder.jyNameTv.setText(signServiceInfo.getActivityName());
        // getCreatorId() must not be null here, because equals is called on it. GONE hides the
        // icon and also takes it out of the row's layout.
        if (signServiceInfo.getCreatorId().equals(SPUtil.instance().getUserId())) {
			holder.delIv.setVisibility(View.VISIBLE);
		} else {
			holder.delIv.setVisibility(View.GONE);
		}
        // A new listener is set on every bind, so a reused view reports the position of the row it
        // now shows, not the row it was first inflated for.
        holder.delIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onDeleteListener.delete(position);
			}
		});
        
		return convertView;
	}
	
	class ViewHolder {
		TextView eventNameTv;
		TextView jyNameTv;
		ImageView delIv;
	}
	
	/**
	 * position is the row's index into the list passed to the constructor at the time of the tap.
	 */
	public interface OnDeleteListener {
		void delete(int position);
	}
}
