/*
 * Lets the user type feedback and sends it with their user id, phone and app version as one
 * encrypted "param" field. A progress dialog covers the request, and the handler dismisses it for
 * either outcome. On success it shows a toast and closes the screen; on failure it shows the
 * server message and stays open.
 */
package com.op.one.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.lidroid.xutils.util.LogUtils;
import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.entity.UserInfo;
import com.op.one.utils.HttpUtil;
import com.op.one.utils.SPUtil;
import com.op.one.utils.ToastUtil;
import com.op.one.utils.Urls;
import com.op.one.utils.Util;
import com.op.one.view.NumHintEditText;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 反馈
 */
public class FeedBackActivity extends FActivity implements View.OnClickListener {

    private ImageButton mBack;
    private Button mSend;
    private NumHintEditText mContent;

    /**
     * Read once when the activity object is built, so later changes to the stored user are not
     * seen here.
     */
    private UserInfo userInfo = SPUtil.instance().getUserInfo();

    private static final int POST_SUCCESS = 1;
    private static final int POST_FAIL = 2;

    /**
     * Runs the result handling on the UI thread that created it, where the dialog, toast and
     * finish calls belong.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case POST_SUCCESS:
                    hideProgressDialog();
                    ToastUtil.show(FeedBackActivity.this,"反馈成功");
                    finish();
                    break;
                case POST_FAIL:
                    hideProgressDialog();
                    // The screen stays open with the text intact, so the user can tap send again.
                    ToastUtil.show(FeedBackActivity.this,msg.obj.toString());
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_feedback);
        initSystemBar();
        initData();
        initView();
        initViewData();
        initEvent();
    }


    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        mBack = (ImageButton) findViewById(R.id.tab_head_back);
        mSend = (Button) findViewById(R.id.tab_head_send);
        mContent = (NumHintEditText) findViewById(R.id.content);
    }

    @Override
    protected void initViewData() {

    }

    @Override
    protected void initEvent() {
        mBack.setOnClickListener(this);
        mSend.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v == mBack){
            finish();
        }else if(v == mSend){
            // Checks the trimmed text for emptiness, but what is sent is the untrimmed text with
            // only "\n" removed. For example, " a\nb " is sent as " ab ", and any "\r" is kept.
            if(Util.isEmpty(mContent.getText().toString().trim())){
                ToastUtil.show(this,"请编辑反馈内容!");
            }else{
                String s = mContent.getText().toString();
                Pattern p = Pattern.compile("\n");
                s = p.matcher(s).replaceAll("");

                postData(s);
            }
        }
    }

    protected void postData(String content) {
        // Shown before the post; both POST_SUCCESS and POST_FAIL hide it.
        showProgressDialog("正在提交");
        Map<String, String> map = new HashMap<>();
        map.put("content", content);
        map.put("userId", String.valueOf(userInfo.getUserId()));
        map.put("mobile", userInfo.getPhone());
        map.put("version", Util.getAPKVersion(this));

        Map<String, String> params = new HashMap<>();
        params.put("param", Util.getEncryptStr(map));

        HttpUtil.post(Urls.getFeedBackUrl(), params, new HttpUtil.RequestNotify() {
            @Override
            public void onSuccess(JSONObject obj) {
                mHandler.sendMessage(mHandler.obtainMessage(POST_SUCCESS, obj));
            }

            @Override
            public void onFailure(int code, String msg) {
                // Logs the failure code, which the toast does not show.
                LogUtils.e("code:" + code + ", msg:" + msg);
                mHandler.sendMessage(mHandler.obtainMessage(POST_FAIL, msg));
            }
        });
    }
}
