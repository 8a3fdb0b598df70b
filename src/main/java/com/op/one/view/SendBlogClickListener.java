/*
 * Closes the given dialog and opens the send-blog chooser from FDialog, whose voice and picture
 * choices each start the matching send activity with the stored context.
 */
package com.op.one.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.op.one.activity.PicSendActivity;
import com.op.one.activity.VoiceSendActivity;

class SendBlogClickListener implements View.OnClickListener {

	private final Dialog work;
	private final Context context;

	SendBlogClickListener(Dialog work, Context context) {
		this.work = work;
		this.context = context;
	}

	@Override
	public void onClick(View arg0) {
		// Dismissed before the chooser is shown, so the chooser replaces this dialog rather than
		// opening over it.
		work.dismiss();
		FDialog.showSendBlog(context, new FDialog.OnSendBolgClickListener() {
			public void voice() {
				context.startActivity(new Intent(context, VoiceSendActivity.class));
			}

			public void picture() {
				context.startActivity(new Intent(context, PicSendActivity.class));
			}
		});
	}
}
