/*
 * Lets the user edit a notice, prefilled from the launching intent, and post it to the server for
 * the master id also passed in. On send, non-blank text and the master id are put in a map,
 * encrypted into a single "param" value and posted. The network callback hands the result to the
 * handler. On success the handler broadcasts the text and closes the screen. On failure it shows
 * the error and keeps the screen open so the user can retry.
 */
package com.op.one.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.utils.HttpUtil;
import com.op.one.utils.ToastUtil;
import com.op.one.utils.Urls;
import com.op.one.utils.Util;
import com.op.one.view.SystemBarTintManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NoticeCreateActivity extends FActivity implements View.OnClickListener {

    /**
     * Message codes for the handler, one per outcome of the send request.
     */
    private final static int CREATE_NOTICE_SUCCESS = 1;

    private final static int CREATE_NOTICE_FAIL = 2;

    private ImageButton backIb;
    private Button sendBtn;
    private EditText contentEt;

    private String masterId;

    private String notice;

    /**
     * Created in a field initializer, so it is bound to the main looper and its UI work runs there
     * whatever thread the request callback uses; every message first hides the progress dialog
     * that the send click showed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideProgressDialog();
            switch (msg.what) {
                case CREATE_NOTICE_SUCCESS:
                    Intent intent = new Intent("com.op.one.BROADCAST_CREATE_NOTICE_SUCCESS");
                    // Receivers of this broadcast get the posted text in the "notice" extra, read
                    // from the field when the success arrives.
                    intent.putExtra("notice", contentEt.getText().toString());
                    sendBroadcast(intent);
                    finish();
                    break;
                case CREATE_NOTICE_FAIL:
                    // For the failure code, msg.obj is the errorInfo string passed by onFailure.
                    ToastUtil.show(NoticeCreateActivity.this, msg.obj.toString());
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_notice_create);
        initSystemBar();
        // initData must run before initViewData, which shows the notice it reads, and initView
        // before initViewData and initEvent, which use the found views.
        initData();
        initView();
        initViewData();
        initEvent();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void initSystemBar() {
        // SDK 19 and above only, matching the KitKat target that the translucent status flag
        // needs.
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
        masterId = getIntent().getStringExtra("masterId");
        notice = getIntent().getStringExtra("notice");
    }

    @Override
    protected void initView() {
        backIb = (ImageButton) findViewById(R.id.backIb);
        sendBtn = (Button) findViewById(R.id.sendBtn);
        contentEt = (EditText) findViewById(R.id.contentEt);
    }

    @Override
    protected void initViewData() {
        contentEt.setText(notice);
    }

    @Override
    protected void initEvent() {
        backIb.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == backIb) {
            finish();
        } else if (v == sendBtn) {
            // Whitespace-only input is rejected here, but the untrimmed text is what gets sent.
            if (contentEt.getText().toString().trim().equals("")) {
                ToastUtil.show(this, "请输入公告内容");
            } else {
                showProgressDialog("公告");
                Map<String, String> params = new HashMap<>();
                // The plain map is encrypted as a whole and sent as the single "param" field.
                Map<String, String> encryptParams = new HashMap<>();
                params.put("customerId", masterId);
                params.put("notice", contentEt.getText().toString());
                encryptParams.put("param", Util.getEncryptStr(params));
                HttpUtil.post(Urls.masterDetailNotice(), encryptParams, new HttpUtil.RequestNotify() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        handler.sendMessage(handler.obtainMessage(CREATE_NOTICE_SUCCESS, jsonObject));
                    }

                    @Override
                    public void onFailure(int errorCode, String errorInfo) {
                        handler.sendMessage(handler.obtainMessage(CREATE_NOTICE_FAIL, errorInfo));
                    }
                });
            }
        }
    }
}
