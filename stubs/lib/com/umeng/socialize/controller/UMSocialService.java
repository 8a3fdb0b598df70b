// Stand-in for Umeng social (com.umeng.socialize.controller) UMSocialService: holds the content to share and
// "posts" it: no share app is reached; the listener hears onStart at once, then onComplete(platform, 200, entity)
// on the main looper.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.BaseShareContent;

public class UMSocialService {
	/** The code a successful share reports. */
	public static final int SUCCESS_CODE = 200;

	private final SocializeEntity entity;
	private final SocializeConfig config = new SocializeConfig();
	private BaseShareContent shareMedia;

	UMSocialService(String descriptor, RequestType type) {
		this.entity = new SocializeEntity(descriptor, type);
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareMedia(BaseShareContent media) {
		this.shareMedia = media;
	}

	public void postShare(final Context context, final SHARE_MEDIA platform, final SnsPostListener listener) {
		final BaseShareContent media = shareMedia;
		if (listener != null) {
			listener.onStart();
		}
		Log.d("UMSocialService", "share to " + platform + ": "
				+ (media == null ? "" : media.getTitle() + " " + media.getShareContent() + " " + media.getTargetUrl()));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (config.isShowToast()) {
					Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
				}
				if (listener != null) {
					listener.onComplete(platform, SUCCESS_CODE, entity);
				}
			}
		});
	}
}
