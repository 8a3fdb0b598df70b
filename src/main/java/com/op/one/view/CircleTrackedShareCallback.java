package com.op.one.view;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * Reports a WeChat Moments share against type and objId. Only completion code 200 calls
 * FDialog.updateShare; every other code records nothing.
 */
class CircleTrackedShareCallback implements SocializeListeners.SnsPostListener {
    final CircleTrackedShareClickListener outer;
    private final FDialog.SHARE_TYPE type;
    private final String objId;

    CircleTrackedShareCallback(CircleTrackedShareClickListener outer, FDialog.SHARE_TYPE type, String objId) {
        this.outer = outer;
        this.type = type;
        this.objId = objId;
    }

    public void onStart() {
    }

    public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
        // 200 signals a successful share
        if (eCode == 200) {
            FDialog.updateShare(this.type, this.objId, platform);
        }
    }
}
