package com.op.one.view;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * Result listener for an untracked QQ share; both start and completion events are ignored.
 */
class QqShareCallback implements SocializeListeners.SnsPostListener {
    final QqShareClickListener outer;

    QqShareCallback(QqShareClickListener outer) {
        this.outer = outer;
    }

    public void onStart() {
    }

    public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
    }
}
