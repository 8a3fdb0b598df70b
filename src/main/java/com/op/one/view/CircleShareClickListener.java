package com.op.one.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.op.one.R;
import com.op.one.utils.ToastUtil;
import com.op.one.utils.Util;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;

class CircleShareClickListener implements View.OnClickListener {
    private final Context context;
    private final Dialog dialog;
    private final String content;
    private final String title;
    private final String iconUrl;
    private final String url;

    CircleShareClickListener(Context context, String iconUrl, String content, String title, String url, Dialog dialog) {
        this.context = context;
        this.iconUrl = iconUrl;
        this.content = content;
        this.title = title;
        this.url = url;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        // Without WeChat it only shows a toast and returns, so nothing is posted and the dialog
        // stays open.
        if (!Util.isAppInstalled(this.context, "com.tencent.mm")) {
            ToastUtil.show(this.context, "您还没有安装微信!");
            return;
        }
        UMWXHandler circleHandler = new UMWXHandler(this.context, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        // Marks the handler for the circle, matching WEIXIN_CIRCLE in postShare below.
        circleHandler.setToCircle(true);
        circleHandler.addToSocialSDK();
        CircleShareContent circleMedia = new CircleShareContent();
        // An empty iconUrl falls back to the bundled launcher drawable; iconUrl must not be null,
        // since equals is called on it.
        if (this.iconUrl.equals("")) {
            circleMedia.setShareImage(new UMImage(this.context, R.drawable.ic_launcher1));
        } else {
            circleMedia.setShareImage(new UMImage(this.context, this.iconUrl));
        }
        circleMedia.setShareContent(this.content);
        // For example, title "News" and content "Hi" give "News:Hi"; when Util.isEmpty reports no
        // content, the title stands alone.
        circleMedia.setTitle(this.title + (Util.isEmpty(this.content) ? "" : ":" + this.content));
        circleMedia.setTargetUrl(this.url);
        // mController is shared by every share listener, so the media is set right before
        // postShare to be the one posted.
        FDialog.mController.setShareMedia(circleMedia);
        FDialog.mController.getConfig().closeToast();
        FDialog.mController.postShare(this.context, SHARE_MEDIA.WEIXIN_CIRCLE, new CircleShareCallback(this));
        this.dialog.dismiss();
    }
}
