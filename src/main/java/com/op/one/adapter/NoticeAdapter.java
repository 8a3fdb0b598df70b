/*
 * Lists MessageInfo rows (avatar, title, date, content) from item_notice and turns a tap on a
 * sender's avatar into a lookup of that sender's master details. The tap shows a progress dialog
 * and posts the encrypted user and master ids to Urls.masterDetailExtend. On success it parses the
 * reply with MasterHandler and opens MinHome1Activity or MinHome2Activity depending on the master
 * type. The dialog lives in a single field shared by every row: it is created on show and
 * dismissed and dropped on either callback.
 */
package com.op.one.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.op.one.R;
import com.op.one.activity.MinHome1Activity;
import com.op.one.activity.MinHome2Activity;
import com.op.one.entity.MasterInfo;
import com.op.one.entity.MessageInfo;
import com.op.one.entity.UserInfo;
import com.op.one.handler.MasterHandler;
import com.op.one.utils.BitmapHelp;
import com.op.one.utils.HttpUtil;
import com.op.one.utils.SPUtil;
import com.op.one.utils.Urls;
import com.op.one.utils.Util;
import com.op.one.view.CustomProgressDialog;
import com.op.one.view.RoundedImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NoticeAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Evaluated once, when the adapter is constructed; every avatar tap sends this object's user
	 * id.
	 */
	private UserInfo userInfo = SPUtil.instance().getUserInfo();
	private CustomProgressDialog mProgressDialog = null;
	private LayoutInflater mInflater;
	private List<MessageInfo> messageInfos;

	public NoticeAdapter(Context context, List<MessageInfo> messageInfos) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.messageInfos = messageInfos;
	}

	@Override
	public int getCount() {
		return messageInfos.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_notice, null);
			holder.headIv = (RoundedImageView) convertView
					.findViewById(R.id.headIv);
			holder.titleTv = (TextView) convertView.findViewById(R.id.titleTv);
			holder.dateTv = (TextView) convertView.findViewById(R.id.dateTv);
			holder.descTv = (TextView) convertView.findViewById(R.id.descTv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MessageInfo messageInfo = messageInfos.get(position);
		// Type "1" uses the built-in notice icon and also disables the avatar tap below; every
		// other type loads the sender's head picture. getType must be non-null here and in the
		// click handler.
		if (messageInfo.getType().equals("1")) {
			holder.headIv.setImageResource(R.drawable.ic_notice);
		} else {
			BitmapHelp.display(holder.headIv, messageInfo.getSenderHeadPic());
		}
		// A new listener is attached on every bind, replacing the one a recycled row carried, so
		// it always refers to this position's message.
		holder.headIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!messageInfo.getType().equals("1")
						&& Util.isNotEmpty(messageInfo.getSenderId())) {
					showProgressDialog("微主页");
					Map<String, String> params = new HashMap<String, String>();
					Map<String, String> reqParams = new HashMap<String, String>();
					params.put("userId", String.valueOf(userInfo.getUserId()));
					params.put("masterId", messageInfo.getSenderId());
					// Both ids go into one map, which Util.getEncryptStr turns into the single
					// "param" request value.
					reqParams.put("param", Util.getEncryptStr(params));
					HttpUtil.post(Urls.masterDetailExtend(), reqParams,
							new HttpUtil.RequestNotify() {

								@Override
								public void onSuccess(JSONObject response) {
									hideProgressDialog();
									MasterHandler masterHandler = new MasterHandler(
											response);
									MasterInfo masterInfo = masterHandler
											.getMasterInfo();
									// Types "a" and "d" open MinHome1Activity, and "b" and "c"
									// open MinHome2Activity, each passing the MasterInfo as extra
									// "masterInfo". Any other type only closes the dialog. getType
									// must be non-null.
									if (masterInfo.getType().equals("a")
											|| masterInfo.getType().equals("d")) {
										context.startActivity(new Intent(
												context, MinHome1Activity.class)
												.putExtra("masterInfo",
														masterInfo));
									} else if (masterInfo.getType().equals("b")
											|| masterInfo.getType().equals("c")) {
										context.startActivity(new Intent(
												context, MinHome2Activity.class)
												.putExtra("masterInfo",
														masterInfo));
									}
								}

								@Override
								public void onFailure(int code, String msg) {
									// A failure only closes the dialog; the code and message are
									// not shown.
									hideProgressDialog();
								}
							});
				}
			}
		});
		holder.titleTv.setText(messageInfo.getTitle());
		holder.dateTv.setText(Util.getTimeStr(messageInfo.getCreateDate(),
				"yy/MM/dd"));
		holder.descTv.setText(messageInfo.getContent());
		return convertView;

	}

	/**
	 * Reuses the current dialog if one exists, otherwise creates one; the title is emptied and the
	 * message replaced on each call.
	 */
	protected void showProgressDialog(String message) {
		if (mProgressDialog == null) {
			mProgressDialog = CustomProgressDialog.createDialog(context);
		}
		mProgressDialog.setTitle("");
		mProgressDialog.setMessage(message);
		mProgressDialog.show();
	}

	/**
	 * The field is nulled after dismissing, so the next showProgressDialog builds a fresh dialog.
	 * Calling this when no dialog exists does nothing.
	 */
	protected void hideProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	class ViewHolder {
		RoundedImageView headIv;
		TextView titleTv;
		TextView dateTv;
		TextView descTv;
	}
}
