/*
 * Receives the result of a WeChat circle share posted by CircleShareClickListener, keeping a
 * reference to that listener and taking no action on start or completion.
 */
package com.op.one.view;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

class CircleShareCallback implements SocializeListeners.SnsPostListener {
    final CircleShareClickListener outer;

    CircleShareCallback(CircleShareClickListener outer) {
        this.outer = outer;
    }

    public void onStart() {
    }

    public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
    }
}
