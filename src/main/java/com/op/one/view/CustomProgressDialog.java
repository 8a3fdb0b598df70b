package com.op.one.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.op.one.R;

/**
 * 加载中对话框：a spinning progress bar with a message under it, shown while a request runs.
 * It cannot be closed by a touch outside; the back key closes it.
 */
public class CustomProgressDialog extends Dialog {

	private ProgressBar mProgressBar;
	private TextView mMessageTv;

	public CustomProgressDialog(Context context) {
		this(context, R.style.dialogHintTransparent);
	}

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
		View view = LayoutInflater.from(context).inflate(R.layout.customprogressdialog, null);
		mProgressBar = (ProgressBar) view.findViewById(R.id.loadingPb);
		mMessageTv = (TextView) view.findViewById(R.id.loadingMsgTv);
		mProgressBar.setIndeterminate(true);
		setContentView(view);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		setCanceledOnTouchOutside(false);
	}

	public static CustomProgressDialog createDialog(Context context) {
		return new CustomProgressDialog(context, R.style.dialogHintTransparent);
	}

	/** Sets the message under the progress bar; an empty message hides the text. */
	public CustomProgressDialog setMessage(String message) {
		mMessageTv.setText(message);
		mMessageTv.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
		return this;
	}
}
