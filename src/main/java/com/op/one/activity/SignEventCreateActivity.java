/*
 * Lets the user create a sign-in event. On startup it posts the user id to fetch the activities
 * the event may be linked to, and fills a pick-list dialog adapter with their names. Once the name
 * field has non-blank text, it posts the new event and opens its detail screen. Both network calls
 * report through HttpUtil callbacks that only post a Message to the shared handler, so all view
 * updates and changes to subActivityInfos happen in handleMessage. The picked activity's id
 * travels as the tag of jyNameTv: the dialog sets it and the submit step reads it back.
 */
package com.op.one.activity;

import android.annotation.TargetApi;
import android.content.Intent;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.adapter.ListDialogAdapter;
import com.op.one.entity.SignDetail;
import com.op.one.entity.SubActivityInfo;
import com.op.one.handler.SignDetailHandler;
import com.op.one.handler.SubActivityHandler;
import com.op.one.utils.HttpUtil;
import com.op.one.utils.SPUtil;
import com.op.one.utils.ToastUtil;
import com.op.one.utils.Urls;
import com.op.one.utils.Util;
import com.op.one.view.FDialog;
import com.op.one.view.SystemBarTintManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 签到事件创建
 */
public class SignEventCreateActivity extends FActivity implements View.OnClickListener {

    /**
     * Message codes posted by the HTTP callbacks and switched on in the handler; each success code
     * carries a JSONObject in msg.obj and each fail code carries the error text.
     */
    private static final int GET_SIGN_EVENT_ACTIVITYS_SUCCESS = 1;
    private static final int GET_SIGN_EVENT_ACTIVITYS_FAIL = 2;
    private static final int CREATE_SIGN_EVENT_SUCCESS = 3;
    private static final int CREATE_SIGN_EVENT_FAIL = 4;
    private ImageButton backIb;
    private EditText eventNameEt;
    private TextView jyNameTv;
    private CheckBox singleSignCb;
    private Button confirmBtn;
    private ListDialogAdapter listDialogAdapter;
    /**
     * Filled from the activity-list response; dialog positions index straight into it because the
     * adapter's name list is built from it in the same order.
     */
    private List<SubActivityInfo> subActivityInfos = new ArrayList<>();
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each request shows a progress dialog before it is sent, so each reply hides it
            // first, whatever its code.
            hideProgressDialog();
            switch (msg.what) {
                case GET_SIGN_EVENT_ACTIVITYS_SUCCESS:
                    SubActivityHandler subActivityHandler = new SubActivityHandler((JSONObject) msg.obj);
                    // Clearing before adding keeps this list matched one to one with the names
                    // given to the adapter, so position n in the dialog is entry n here.
                    subActivityInfos.clear();
                    subActivityInfos.addAll(subActivityHandler.getSubActivityList());
                    List<String> subActivityInfoStrings = new ArrayList<>();
                    for (SubActivityInfo subActivityInfo : subActivityInfos) {
                        subActivityInfoStrings.add(subActivityInfo.getName());
                    }
                    listDialogAdapter = new ListDialogAdapter(SignEventCreateActivity.this, subActivityInfoStrings);
                    // With no linked activities the picker view is disabled and shows a hint
                    // instead of a name, so the dialog cannot be opened on an empty list.
                    if (subActivityInfoStrings.size() == 0) {
                        jyNameTv.setHint("无关联活动");
                        jyNameTv.setEnabled(false);
                    }
                    break;
                case GET_SIGN_EVENT_ACTIVITYS_FAIL:
                    ToastUtil.show(SignEventCreateActivity.this, msg.obj.toString());
                    break;
                case CREATE_SIGN_EVENT_SUCCESS:
                    SignDetailHandler signDetailHandler = new SignDetailHandler((JSONObject) msg.obj);
                    SignDetail signDetail = signDetailHandler.getSignDetail();
                    if (Util.isNotEmpty(signDetail)) {
                        startActivity(new Intent(SignEventCreateActivity.this, SignEventDetailActivity.class)
                                .putExtra("from", "SignEventCreateActivity")
                                .putExtra("eventId", signDetail.getId())
                                .putExtra("activityName", signDetail.getActivityName()));
                        // Finishing removes the create screen, so going back from the detail
                        // screen does not return to the filled-in form.
                        finish();
                    } else {
                        ToastUtil.show(SignEventCreateActivity.this, "发布签到事件异常");
                    }
                    break;
                case CREATE_SIGN_EVENT_FAIL:
                    ToastUtil.show(SignEventCreateActivity.this, msg.obj.toString());
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_sign_event_create);

        initSystemBar();
        // Order matters: initView must find the views before initViewData and initEvent use them,
        // and initViewData starts the activity-list request.
        initData();
        initView();
        initViewData();
        initEvent();
    }

    @Override
    @TargetApi(19)
    protected void initSystemBar() {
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
    }

    @Override
    protected void initView() {
        backIb = (ImageButton) findViewById(R.id.backIb);
        eventNameEt = (EditText) findViewById(R.id.eventNameEt);
        jyNameTv = (TextView) findViewById(R.id.jyNameTv);
        singleSignCb = (CheckBox) findViewById(R.id.singleSignCb);
        confirmBtn = (Button) findViewById(R.id.confirmBtn);
    }

    @Override
    protected void initViewData() {
        showProgressDialog("获取关联活动");
        Map<String, String> params = new HashMap<>();
        Map<String, String> encryptParams = new HashMap<>();
        // The user id goes into a plain map, and Util.getEncryptStr turns the whole map into the
        // single "param" value that is posted; the create request wraps its fields the same way.
        params.put("userId", SPUtil.instance().getUserId());
        encryptParams.put("param", Util.getEncryptStr(params));
        HttpUtil.post(Urls.getSignEventActivitys(), encryptParams, new HttpUtil.RequestNotify() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                handler.sendMessage(handler.obtainMessage(GET_SIGN_EVENT_ACTIVITYS_SUCCESS, jsonObject));
            }

            @Override
            public void onFailure(int code, String msg) {
                handler.sendMessage(handler.obtainMessage(GET_SIGN_EVENT_ACTIVITYS_FAIL, msg));
            }
        });
    }

    @Override
    protected void initEvent() {
        backIb.setOnClickListener(this);
        eventNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The confirm button is enabled only while the trimmed name is non-empty, so a
                // name of only spaces keeps it disabled and the submitted signName is not blank.
                if (Util.isNotEmpty(eventNameEt.getText().toString().trim())) {
                    confirmBtn.setEnabled(true);
                    confirmBtn.setBackgroundResource(R.drawable.ic_login_btn_on);
                } else {
                    confirmBtn.setEnabled(false);
                    confirmBtn.setBackgroundResource(R.drawable.ic_login_btn_off);
                }
            }
        });
        jyNameTv.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == backIb) {
            finish();
        } else if (view == jyNameTv) {
            FDialog.showListDialog(this, "选择关联活动", listDialogAdapter, new FDialog.OnListDialogClickListener() {
                @Override
                public void click(int position) {
                    // The chosen position indexes subActivityInfos directly; the name goes into
                    // the view text and the activity id into its tag for the submit step.
                    jyNameTv.setText(subActivityInfos.get(position).getName());
                    jyNameTv.setTag(subActivityInfos.get(position).getActivityId());
                }
            });
        } else if (view == confirmBtn) {
            showProgressDialog("发布签到事件");
            Map<String, String> params = new HashMap<>();
            Map<String, String> encryptParams = new HashMap<>();
            params.put("userId", SPUtil.instance().getUserId());
            params.put("signName", eventNameEt.getText().toString().trim());
            // The checkbox state is sent as the string "true" or "false".
            params.put("isRepeat", String.valueOf(singleSignCb.isChecked()));
            // objId and objName are sent only when the view shows a picked name; in this class
            // only the dialog click sets that text, and it sets the tag at the same time.
            if (!jyNameTv.getText().toString().trim().equals("")) {
                params.put("objId", jyNameTv.getTag().toString());
                params.put("objName", jyNameTv.getText().toString().trim());
            }
            encryptParams.put("param", Util.getEncryptStr(params));
            HttpUtil.post(Urls.signEventCreate(), encryptParams, new HttpUtil.RequestNotify() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    handler.sendMessage(handler.obtainMessage(CREATE_SIGN_EVENT_SUCCESS, jsonObject));
                }

                @Override
                public void onFailure(int code, String msg) {
                    handler.sendMessage(handler.obtainMessage(CREATE_SIGN_EVENT_FAIL, msg));
                }
            });
        }
    }
}
