// Stand-in for Umeng analytics (com.umeng.analytics) MobclickAgent: no statistics are sent; the online
// configuration update the app asks for is only logged.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	private MobclickAgent() {
	}

	public static void updateOnlineConfig(Context context) {
		Log.d(TAG, "updateOnlineConfig " + context.getPackageName());
	}
}
