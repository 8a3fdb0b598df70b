/*
 * Lets the user write a comment on one universe item, identified by the "universeId" extra, and
 * posts it to the server. onClick validates the text, builds the plain parameters, encrypts them
 * into a single "param" field and sends them. The request callback only posts a message; the
 * handler then hides the progress dialog and either broadcasts and closes or shows a failure
 * toast. The remaining-characters counter is driven by the edit text's listener set in initEvent.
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
import android.widget.ImageButton;
import android.widget.TextView;

import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.utils.HttpUtil;
import com.op.one.utils.SPUtil;
import com.op.one.utils.ToastUtil;
import com.op.one.utils.Urls;
import com.op.one.utils.Util;
import com.op.one.view.NumHintEditText;
import com.op.one.view.SystemBarTintManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BigWorldCommentCreateActivity extends FActivity implements View.OnClickListener {
    private static final int PUB_EVALUATION_SUCCESS = 1;
    private static final int PUB_EVALUATION_FAIL = 2;

    private String universeId;

    private ImageButton backIb;
    private Button sendBtn;
    private NumHintEditText contentEt;
    private TextView hintTv;

    /**
     * Created with the activity, so it runs on the main thread. Both results carry no payload,
     * only the what code.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideProgressDialog();
            switch (msg.what) {
                case PUB_EVALUATION_SUCCESS:
                    // Success is announced through a broadcast with this action string and no
                    // extras, then the screen closes. Failure keeps the screen open with the text
                    // intact, so the user can send again.
                    sendBroadcast(new Intent("com.op.one.BROADCAST_BIG_WORLD_COMMENT_CREATE"));
                    finish();
                    break;
                case PUB_EVALUATION_FAIL:
                    ToastUtil.show(BigWorldCommentCreateActivity.this, "发表评论失败");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_big_world_comment_create);

        initData();
        initView();
        initViewData();
        initEvent();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void initSystemBar() {
        if (Build.VERSION.SDK_INT > 18) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setTintColor(getResources().getColor(R.color.tab_head_color));
        }
    }

    @Override
    protected void initData() {
        // Read once here and reused for every send.
        universeId = getIntent().getStringExtra("universeId");
    }

    @Override
    protected void initView() {
        backIb = (ImageButton) findViewById(R.id.backIb);
        sendBtn = (Button) findViewById(R.id.sendBtn);
        contentEt = (NumHintEditText) findViewById(R.id.contentEt);
        hintTv = (TextView) findViewById(R.id.hintTv);
    }

    @Override
    protected void initViewData() {
    }

    @Override
    protected void initEvent() {
        backIb.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
        contentEt.setOnChangeTextNumListener(new NumHintEditText.onChangeTextNumListener() {
            @Override
            public void change(int num) {
                // Shows characters left out of 100; for example, 30 typed gives 70.
                hintTv.setText(String.valueOf(100 - num));
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == backIb) {
            finish();
        } else if (v == sendBtn) {
            // Content that is empty or only whitespace is rejected before any dialog or request
            // starts. The same trimmed text is what gets sent.
            if (contentEt.getText().toString().trim().equals("")) {
                ToastUtil.show(this, "请输入评论内容");
                return;
            }

            showProgressDialog("发表评论");
            // params holds userId, universeId and content in clear form; only their encrypted
            // form, under the key "param", is posted.
            Map<String, String> params = new HashMap<>();
            Map<String, String> encryptParams = new HashMap<>();
            params.put("userId", SPUtil.instance().getUserId());
            params.put("universeId", universeId);
            params.put("content", contentEt.getText().toString().trim());
            encryptParams.put("param", Util.getEncryptStr(params));
            HttpUtil.post(Urls.pubEvaluation(), encryptParams, new HttpUtil.RequestNotify() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    handler.sendEmptyMessage(PUB_EVALUATION_SUCCESS);
                }

                @Override
                public void onFailure(int code, String msg) {
                    handler.sendEmptyMessage(PUB_EVALUATION_FAIL);
                }
            });
        }
    }
}
