/*
 * Shows a short toast from any thread, posting to the main looper when needed. mToast is only
 * touched on the main thread, so cancelling the previous toast needs no lock.
 */
package com.op.one.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast 工具。可以在任意线程调用: 不在主线程时转到主线程再显示。
 * 同一时刻只保留一个 Toast, 新的消息替换旧的, 避免连续排队。
 */
public class ToastUtil {
	private static Toast mToast;

	public static void show(final Context context, final String msg) {
		if (context == null || msg == null || msg.length() == 0) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			showNow(context, msg);
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					showNow(context, msg);
				}
			});
		}
	}

	private static void showNow(Context context, String msg) {
		if (mToast != null) {
			mToast.cancel();
		}
		// Falls back to the given context when no application context is available.
		Context app = context.getApplicationContext();
		mToast = Toast.makeText(app != null ? app : context, msg, Toast.LENGTH_SHORT);
		mToast.show();
	}
}
