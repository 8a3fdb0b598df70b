/*
 * Shows one notice's content and creation date, taken from the MessageInfo passed in the intent
 * under "messageInfo"; it makes no network request. initData reads the extra, initView finds the
 * views and initViewData fills them, in that order. The back button closes the screen.
 */
package com.op.one.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.entity.MessageInfo;
import com.op.one.utils.Util;
import com.op.one.view.SystemBarTintManager;

public class NoticeDetailActivity extends FActivity implements View.OnClickListener {
    private ImageButton backIb;
    private TextView contentTv;
    private TextView dateTv;

    private MessageInfo messageInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_notice_detail);
        initSystemBar();
        initData();
        initView();
        initViewData();
        initEvent();
    }

    @Override
    @TargetApi(19)
    protected void initSystemBar() {
        // On API 19 and above, the status bar is made translucent and tinted with the header
        // colour.
        if (Build.VERSION.SDK_INT > 18) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setTintColor(getResources().getColor(R.color.tab_head_color));
        }
    }

    @Override
    protected void initData() {
        // The extra is null when the activity is started without it; initViewData then leaves both
        // text views as the layout defines them.
        messageInfo = (MessageInfo) getIntent().getSerializableExtra("messageInfo");
    }

    @Override
    protected void initView() {
        backIb = (ImageButton) findViewById(R.id.backIb);
        contentTv = (TextView) findViewById(R.id.contentTv);
        dateTv = (TextView) findViewById(R.id.dateTv);

    }

    @Override
    protected void initViewData() {
        if (messageInfo != null) {
            contentTv.setText(messageInfo.getContent());
            // Util.getTimeStr formats the creation date with the pattern "yy/MM/dd": two-digit
            // year, then month, then day.
            dateTv.setText(Util.getTimeStr(messageInfo.getCreateDate(), "yy/MM/dd"));
        }
    }

    @Override
    protected void initEvent() {
        backIb.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == backIb) {
            finish();
        }
    }
}
