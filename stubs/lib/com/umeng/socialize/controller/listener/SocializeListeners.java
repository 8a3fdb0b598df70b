// Stand-in for Umeng social (com.umeng.socialize.controller.listener) SocializeListeners: holder of the share
// listener interface.
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {
	private SocializeListeners() {
	}

	/** Told when a share starts and when it ends; eCode 200 means the share succeeded. */
	public interface SnsPostListener {
		void onStart();

		void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
	}
}
