package com.op.one.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.op.one.R;
import com.op.one.utils.Util;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;

class SinaShareClickListener implements View.OnClickListener {
    private final Dialog dialog;
    private final Context context;
    private final String content;
    private final String title;
    private final String url;
    private final String iconUrl;

    SinaShareClickListener(String title, String content, String url, String iconUrl, Context context, Dialog dialog) {
        this.title = title;
        this.content = content;
        this.url = url;
        this.iconUrl = iconUrl;
        this.context = context;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        // These config calls run on every click and overwrite the shared controller's settings.
        FDialog.mController.getConfig().setSsoHandler(new SinaSsoHandler());
        FDialog.mController.getConfig().setSinaCallbackUrl("http://sns.whalecloud.com/sina2/callback");
        SinaShareContent sinaContent = new SinaShareContent();
        // The link goes inside the text: title "A", content "B", url "U" give "A:BU", with no
        // separator before the url; empty content gives "AU".
        sinaContent.setShareContent(this.title + (Util.isEmpty(this.content) ? "" : ":" + this.content) + this.url);
        sinaContent.setTitle(this.title);
        // An empty iconUrl uses the bundled launcher drawable; iconUrl must not be null.
        if (this.iconUrl.equals("")) {
            sinaContent.setShareImage(new UMImage(context, R.drawable.ic_launcher1));
        } else {
            sinaContent.setShareImage(new UMImage(context, this.iconUrl));
        }
        // Setting the media just before postShare makes it the content posted by the shared
        // controller.
        FDialog.mController.setShareMedia(sinaContent);
        FDialog.mController.getConfig().closeToast();
        FDialog.mController.postShare(this.context, SHARE_MEDIA.SINA, new SinaShareCallback(this));
        this.dialog.dismiss();
    }
}
