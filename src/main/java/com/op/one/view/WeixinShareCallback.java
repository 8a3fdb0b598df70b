package com.op.one.view;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * Result listener for an untracked WeChat chat share; both start and completion events are
 * ignored.
 */
class WeixinShareCallback implements SocializeListeners.SnsPostListener {
    final WeixinShareClickListener outer;

    WeixinShareCallback(WeixinShareClickListener outer) {
        this.outer = outer;
    }

    public void onStart() {
    }

    public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
    }
}
