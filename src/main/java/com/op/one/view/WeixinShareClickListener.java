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
import com.umeng.socialize.weixin.media.WeiXinShareContent;

class WeixinShareClickListener implements View.OnClickListener {
    private final Context context;
    private final Dialog dialog;
    private final String iconUrl;
    private final String title;
    private final String content;
    private final String url;

    WeixinShareClickListener(Context context, String iconUrl, String title, String content, String url, Dialog dialog) {
        this.context = context;
        this.iconUrl = iconUrl;
        this.title = title;
        this.content = content;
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
        // setToCircle is not called here, unlike the circle listeners, and the post below targets
        // WEIXIN.
        UMWXHandler wxHandler = new UMWXHandler(this.context, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        wxHandler.addToSocialSDK();
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        // An empty iconUrl uses the bundled launcher drawable; iconUrl must not be null.
        if (this.iconUrl.equals("")) {
            weixinContent.setShareImage(new UMImage(this.context, R.drawable.ic_launcher1));
        } else {
            weixinContent.setShareImage(new UMImage(this.context, this.iconUrl));
        }
        // Title and content are set separately here, not joined with ":" as in the circle and Sina
        // listeners.
        weixinContent.setTitle(this.title);
        weixinContent.setShareContent(this.content);
        weixinContent.setTargetUrl(this.url);
        // The controller is shared by all share listeners, so its media is set immediately before
        // postShare.
        FDialog.mController.setShareMedia(weixinContent);
        FDialog.mController.getConfig().closeToast();
        FDialog.mController.postShare(this.context, SHARE_MEDIA.WEIXIN, new WeixinShareCallback(this));
        this.dialog.dismiss();
    }
}
