/*
 * Takes the text of a new comment for the article given by the "articleId" extra. It posts that
 * text, trimmed, together with the logged-in user id. On success it broadcasts the comment-created
 * action, which makes the comment list load page 1 again, and then closes. On failure it shows a
 * toast and stays open so the text can be sent again. Network callbacks reach the screen only
 * through the handler.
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

public class MeditationJourneyCommentCreateActivity extends FActivity implements View.OnClickListener {

    private static final int PUB_EVALUATION_SUCCESS = 1;
    private static final int PUB_EVALUATION_FAIL = 2;

    private ImageButton backIb;
    private Button sendBtn;
    private NumHintEditText contentEt;
    private TextView hintTv;

    private String articleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_meditation_journey_comment_create);
        initSystemBar();
        initData();
        initView();
        initViewData();
        initEvent();
    }

    @Override
    @TargetApi(19)
    protected void initSystemBar() {
        if (Build.VERSION.SDK_INT>18){
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setTintColor(getResources().getColor(R.color.tab_head_color));
        }
    }

    @Override
    protected void initData() {

        articleId = getIntent().getStringExtra("articleId");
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

        // The counter shows 100 minus the length reported by the edit text. For example, 30
        // characters display "70".
        contentEt.setOnChangeTextNumListener(new NumHintEditText.onChangeTextNumListener() {
            @Override
            public void change(int num) {
                hintTv.setText(String.valueOf(100 - num));
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == backIb) {
            finish();
        } else if (v == sendBtn) {

            // Empty or whitespace-only text is rejected with a toast, and no request is sent.
            if (contentEt.getText().toString().trim().equals("")) {
                ToastUtil.show(this, "请输入评论内容");
            } else {
                showProgressDialog("评论");

                Map<String, String> params = new HashMap<>();
                Map<String, String> encryptParams = new HashMap<>();

                params.put("articleId", articleId);
                params.put("customerId", SPUtil.instance().getUserId());
                // The text is sent trimmed, the same form as the emptiness check above.
                params.put("content", contentEt.getText().toString().trim());

                encryptParams.put("param", Util.getEncryptStr(params));

                HttpUtil.post(Urls.meditArticleCommentCreate(), encryptParams, new HttpUtil.RequestNotify() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        handler.sendEmptyMessage(PUB_EVALUATION_SUCCESS);
                    }

                    @Override
                    public void onFailure(int code, String errorMsg) {
                        // The server's error message is dropped here. The handler shows a fixed
                        // failure toast instead.
                        handler.sendEmptyMessage(PUB_EVALUATION_FAIL);
                    }
                });
            }
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Hidden for both outcomes, since only this request shows the dialog.
            hideProgressDialog();

            switch (msg.what) {
                case PUB_EVALUATION_SUCCESS:
                    // The broadcast is sent before finish, so the list screen refreshes while this
                    // screen closes.
                    sendBroadcast(new Intent("com.op.one.BROADCAST_MEDITATION_JOURNEY_COMMENT_CREATE"));
                    finish();
                    break;
                case PUB_EVALUATION_FAIL:
                    ToastUtil.show(MeditationJourneyCommentCreateActivity.this, "评论失败");
                    break;
            }
        }
    };
}
