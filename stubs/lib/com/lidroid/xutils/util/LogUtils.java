// Stand-in for xUtils 2 (com.lidroid.xutils) LogUtils: writes the app's debug lines to android.util.Log under one tag.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
	public static String TAG = "xUtils";

	private LogUtils() {
	}

	public static void d(String content) {
		Log.d(TAG, content);
	}

	public static void e(String content) {
		Log.e(TAG, content);
	}

	public static void v(String content) {
		Log.v(TAG, content);
	}
}
