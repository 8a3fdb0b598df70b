/*
 * Lists authorized sign-in helpers, each row showing an avatar, a name, a mobile number and a
 * cancel button. The adapter never changes the list itself. A tap on the cancel button only passes
 * the row's position to the OnCancelListener given at construction, and the owner of the list acts
 * on it. Views are cached in a ViewHolder tag, and every bind rewrites the three fields and the
 * button's click listener.
 */
package com.op.one.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.op.one.R;
import com.op.one.entity.SignAuthorizeInfo;
import com.op.one.utils.BitmapHelp;
import com.op.one.view.RoundedImageView;

import java.util.List;

/**
 * 签到授权列表：被授权人头像、姓名、手机号和"取消授权"按钮。
 * 取消按钮把行号交给 OnCancelListener，由页面确认并删除。
 */
public class SignEventAuthedAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private OnCancelListener onCancelListener;
	private List<SignAuthorizeInfo> signAuthorizeInfos;

	public SignEventAuthedAdapter(Context context, OnCancelListener onCancelListener,
			List<SignAuthorizeInfo> signAuthorizeInfos) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.onCancelListener = onCancelListener;
		this.signAuthorizeInfos = signAuthorizeInfos;
	}

	@Override
	public int getCount() {
		return signAuthorizeInfos.size();
	}

	@Override
	public SignAuthorizeInfo getItem(int position) {
		return signAuthorizeInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_sign_event_authed, null);
			holder.headIv = (RoundedImageView) convertView.findViewById(R.id.headIv);
			holder.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
			holder.mobileTv = (TextView) convertView.findViewById(R.id.mobileTv);
			holder.cancelTv = (TextView) convertView.findViewById(R.id.cancelTv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SignAuthorizeInfo signAuthorizeInfo = signAuthorizeInfos.get(position);
		// The avatar is requested on every bind, so a recycled row is pointed at the current
		// person's picture.
		BitmapHelp.display(holder.headIv, signAuthorizeInfo.getAuthorHeadPic());
		holder.nameTv.setText(signAuthorizeInfo.getAuthorName());
		holder.mobileTv.setText(signAuthorizeInfo.getAuthorMobile());
		// 每次绑定都重设监听，复用的行报告的是当前行号
		holder.cancelTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null listener is allowed; the button then does nothing when tapped.
				if (onCancelListener != null) {
					onCancelListener.cancel(position);
				}
			}
		});
		return convertView;
	}

	static class ViewHolder {
		RoundedImageView headIv;
		TextView nameTv;
		TextView mobileTv;
		TextView cancelTv;
	}

	/**
	 * Receives the list position of the row whose cancel button was tapped, as it stood when that
	 * row was last bound.
	 */
	public interface OnCancelListener {
		void cancel(int position);
	}
}
