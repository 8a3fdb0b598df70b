package com.op.one.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.op.one.R;
import com.op.one.utils.ToastUtil;
import com.op.one.utils.Util;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMQQSsoHandler;

class QqShareClickListener implements View.OnClickListener {
    private final Dialog dialog;
    private final String content;
    private final Context context;
    private final String title;
    private final String iconUrl;
    private final String url;

    QqShareClickListener(Context context, String content, String title, String iconUrl, String url, Dialog dialog) {
        this.context = context;
        this.content = content;
        this.title = title;
        this.iconUrl = iconUrl;
        this.url = url;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        if (!Util.isAppInstalled(this.context, "com.tencent.mobileqq")) {
            // Without QQ it only shows a toast and returns, leaving the dialog open.
            ToastUtil.show(this.context, "您还没有安装QQ!");
            return;
        }
        // The cast requires the stored context to be an Activity; any other Context throws
        // ClassCastException on click.
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler((Activity) this.context, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qqSsoHandler.addToSocialSDK();
        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setShareContent(this.content);
        // Unlike the WeChat circle and Sina listeners, the title is used as given, without the
        // content appended.
        qqShareContent.setTitle(this.title);
        // An empty iconUrl uses the bundled launcher drawable; iconUrl must be non-null.
        if (this.iconUrl.equals("")) {
            qqShareContent.setShareImage(new UMImage(this.context, R.drawable.ic_launcher1));
        } else {
            qqShareContent.setShareImage(new UMImage(this.context, this.iconUrl));
        }
        qqShareContent.setTargetUrl(this.url);
        // The controller is shared across listeners, so its media is replaced here, just before
        // postShare.
        FDialog.mController.setShareMedia(qqShareContent);
        FDialog.mController.getConfig().closeToast();
        FDialog.mController.postShare(this.context, SHARE_MEDIA.QQ, new QqShareCallback(this));
        this.dialog.dismiss();
    }
}
