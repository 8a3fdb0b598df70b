package com.op.one;

import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * Android hands a new PhoneStateListener the current call state through the main looper, after
 * listen() returns; Robolectric's shadow calls it inside listen(), before the screens that listen
 * in initData (the web and detail screens) have found their web view. This posts it as Android does.
 */
@Implements(TelephonyManager.class)
public class PhoneStateOnLooper extends ShadowTelephonyManager {
	@Override
	protected void initListener(final PhoneStateListener listener, final int flags) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				PhoneStateOnLooper.super.initListener(listener, flags);
			}
		});
	}
}
