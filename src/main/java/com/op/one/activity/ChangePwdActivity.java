/*
 * Lets a signed-in user change their password. Three fields (old, new and confirmation) feed text
 * watchers that show each field's clear button and enable the submit button only while all three
 * hold non-blank text. Pressing submit runs checkUserValue, then posts the user id with the old
 * and new passwords to the change-password URL, packed by Util.getEncryptStr into a single "param"
 * value. HttpUtil's callbacks only post messages to mHandler, so the reply is handled on the UI
 * thread. On success the new password is stored through SPUtil and the screen closes; on failure
 * the returned message is shown. The user record is read from SPUtil once, when the activity is
 * constructed.
 */
package com.op.one.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.entity.UserInfo;
import com.op.one.utils.HttpUtil;
import com.op.one.utils.SPUtil;
import com.op.one.utils.ToastUtil;
import com.op.one.utils.Urls;
import com.op.one.utils.Util;
import com.op.one.view.SystemBarTintManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 修改密码
 */
public class ChangePwdActivity extends FActivity implements View.OnClickListener {
    /**
     * These "what" codes are attached by the HttpUtil callbacks in postData and tell mHandler
     * which branch to run.
     */
    private final static int GET_DATA_SUCCESS = 1;
    private final static int GET_DATA_FAIL = 2;

    private ImageButton mBack;
    private TextView mTitle;
    private EditText mAuthPwd, mPwd, mOldPwd;
    private ImageButton mAuthPwdDel, mOldPwdDel, mPwdDel;
    private Button mRegister;

    /**
     * Read once when the activity object is constructed; postData takes the user id from it.
     */
    private UserInfo userInfo = SPUtil.instance().getUserInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_change);
        initSystemBar();
        initData();
        // initView must run before initViewData and initEvent, because both use the views it looks
        // up.
        initView();
        initViewData();
        initEvent();
    }

    @TargetApi(19)
    @Override
    protected void initSystemBar() {
        // The translucent-status flag exists from API 19, so "> 18" limits tinting to API 19 and
        // up; older devices keep the default status bar.
        if (Build.VERSION.SDK_INT > 18) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            // enable status bar tint
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setTintColor(getResources().getColor(R.color.tab_head_color));
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        mBack = (ImageButton) findViewById(R.id.tab_head_back);
        mTitle = (TextView) findViewById(R.id.tab_head_title);

        mOldPwd = (EditText) findViewById(R.id.oldpwd);
        mPwd = (EditText) findViewById(R.id.pwd);
        mAuthPwd = (EditText) findViewById(R.id.authpwd);
        mRegister = (Button) findViewById(R.id.register);
        mPwdDel = (ImageButton) findViewById(R.id.clear_pwd);
        mAuthPwdDel = (ImageButton) findViewById(R.id.clear_authpwd);
        mOldPwdDel = (ImageButton) findViewById(R.id.clear_oldpwd);
    }

    @Override
    protected void initViewData() {
        mTitle.setText("修改密码");
    }

    @Override
    protected void initEvent() {
        mBack.setOnClickListener(this);
        mRegister.setOnClickListener(this);
        mPwdDel.setOnClickListener(this);
        mAuthPwdDel.setOnClickListener(this);
        mOldPwdDel.setOnClickListener(this);

        // Each of the three watchers does the same two things after every edit: it hides or shows
        // its own field's clear button, and it re-checks all three fields together, so the submit
        // button follows the latest state whichever field changed.
        mOldPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (Util.isEmpty(mOldPwd.getText().toString().trim())) {
                    mOldPwdDel.setVisibility(View.GONE);
                } else {
                    mOldPwdDel.setVisibility(View.VISIBLE);
                }
                // A field counts as blank by Util.isEmpty on its trimmed text, so a field of only
                // spaces keeps the button disabled. The enabled state and the on/off background
                // are always set as a pair.
                if (Util.isNotEmpty(mPwd.getText().toString().trim())
                        && Util.isNotEmpty(mAuthPwd.getText().toString().trim())
                        && Util.isNotEmpty(mOldPwd.getText().toString().trim())) {
                    mRegister.setEnabled(true);
                    mRegister.setBackgroundResource(R.drawable.ic_login_btn_on);
                } else {
                    mRegister.setEnabled(false);
                    mRegister.setBackgroundResource(R.drawable.ic_login_btn_off);
                }
            }
        });
        mPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (Util.isEmpty(mPwd.getText().toString().trim())) {
                    mPwdDel.setVisibility(View.GONE);
                } else {
                    mPwdDel.setVisibility(View.VISIBLE);
                }
                if (Util.isNotEmpty(mPwd.getText().toString().trim())
                        && Util.isNotEmpty(mAuthPwd.getText().toString().trim())
                        && Util.isNotEmpty(mOldPwd.getText().toString().trim())) {
                    mRegister.setEnabled(true);
                    mRegister.setBackgroundResource(R.drawable.ic_login_btn_on);
                } else {
                    mRegister.setEnabled(false);
                    mRegister.setBackgroundResource(R.drawable.ic_login_btn_off);
                }
            }
        });
        mAuthPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (Util.isEmpty(mAuthPwd.getText().toString().trim())) {
                    mAuthPwdDel.setVisibility(View.GONE);
                } else {
                    mAuthPwdDel.setVisibility(View.VISIBLE);
                }
                if (Util.isNotEmpty(mPwd.getText().toString().trim())
                        && Util.isNotEmpty(mAuthPwd.getText().toString().trim())
                        && Util.isNotEmpty(mOldPwd.getText().toString().trim())) {
                    mRegister.setEnabled(true);
                    mRegister.setBackgroundResource(R.drawable.ic_login_btn_on);
                } else {
                    mRegister.setEnabled(false);
                    mRegister.setBackgroundResource(R.drawable.ic_login_btn_off);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches by comparing the clicked view with each stored button. A clear button empties
        // its field, which also fires that field's watcher and so disables submit.
        if (v == mBack) {
            finish();
        } else if (v == mRegister) {
            postData();
        } else if (v == mOldPwdDel) {
            mOldPwd.getText().clear();
            mOldPwdDel.setVisibility(View.GONE);
        } else if (v == mPwdDel) {
            mPwd.getText().clear();
            mPwdDel.setVisibility(View.GONE);
        } else if (v == mAuthPwdDel) {
            mAuthPwd.getText().clear();
            mAuthPwdDel.setVisibility(View.GONE);
        }
    }

    protected void postData() {
        // The fields are passed untrimmed. checkUserValue shows a toast and returns false at the
        // first problem, and in that case nothing is sent and no progress dialog appears.
        if (checkUserValue(mPwd.getText().toString(), mAuthPwd.getText().toString(), mOldPwd.getText().toString())) {
            // This dialog is hidden only in mHandler's two branches, after a reply arrives.
            showProgressDialog("正在修改");
            Map<String, String> map = new HashMap<>();
            Map<String, String> params = new HashMap<>();
            // The three values are gathered in map, and only its encrypted string goes out, as the
            // single "param" entry of params.
            map.put("userId",String.valueOf(userInfo.getUserId()));
            map.put("oldPwd",mOldPwd.getText().toString());
            map.put("newPwd",mPwd.getText().toString().trim());
            // The old password is sent untrimmed, exactly as typed; the new one trimmed, as the login sends it.
            params.put("param", Util.getEncryptStr(map));
            HttpUtil.post(Urls.getChangePwdUrl(), params, new HttpUtil.RequestNotify() {
                @Override
                public void onSuccess(JSONObject obj) {
                    // The JSON reply is forwarded unread; the success branch of mHandler does not
                    // inspect it.
                    mHandler.sendMessage(mHandler.obtainMessage(GET_DATA_SUCCESS, obj));
                }

                @Override
                public void onFailure(int code, String msg) {
                    // The failure code is dropped; only the message text reaches the user.
                    mHandler.sendMessage(mHandler.obtainMessage(GET_DATA_FAIL, msg));
                }
            });
        }
    }

    /**
     * 检查输入合法性
     */
    private boolean checkUserValue(String pwd, String pwdConfirm, String old) {
        // The checks run in a fixed order (old password, then new password, then the match) and
        // stop at the first failure, so only one toast appears.
        boolean flag = false;

        // Emptiness is tested on the trimmed text but length on the raw text, so spaces count
        // towards six. "  abc " (6 characters) passes, while "      " fails because it trims to
        // empty.
        if (Util.isEmpty(old.trim()) || old.length() < 6) {
            ToastUtil.show(this, "原始密码少于6位");
        } else if (Util.isEmpty(pwd.trim()) || pwd.length() < 6) {
            ToastUtil.show(this, "新密码少于6位");

        } else if (!pwd.trim().equals(pwdConfirm.trim())) {
            // Both sides are trimmed before comparing, so "abc123 " and "abc123" match.
            ToastUtil.show(this, "两次密码不一致");

        } else {
            flag = true;
        }

        return flag;
    }

    /**
     * The handler is created while the activity is constructed on the main thread, so its messages
     * run there and may touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_DATA_SUCCESS:
                    hideProgressDialog();
                    // mPwd is read when the reply arrives, not when the request was sent. The
                    // stored value is the trimmed text, as sent.
                    SPUtil.instance().setUserPwd(mPwd.getText().toString().trim());
                    ToastUtil.show(ChangePwdActivity.this, "密码修改成功");
                    finish();
                    break;
                case GET_DATA_FAIL:
                    hideProgressDialog();
                    // msg.obj is the String that HttpUtil handed to onFailure.
                    ToastUtil.show(ChangePwdActivity.this, msg.obj.toString());
                    break;
            }
        }
    };
}
