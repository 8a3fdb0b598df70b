package com.op.one.view;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * Result listener for an untracked Sina Weibo share; both start and completion events are ignored.
 */
class SinaShareCallback implements SocializeListeners.SnsPostListener {
    final SinaShareClickListener outer;

    SinaShareCallback(SinaShareClickListener outer) {
        this.outer = outer;
    }

    public void onStart() {
    }

    public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
    }
}
