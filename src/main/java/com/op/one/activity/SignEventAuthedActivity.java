/*
 * Shows who is authorised to sign in for an event, lets a permitted user add someone by phone
 * number, and lets rows be revoked. The row list is shared with the adapter. It is loaded on open,
 * on pull-to-refresh and after a new authorisation. Each load posts the encrypted eventId and
 * hands the JSON to the handler, which replaces the list contents and notifies the adapter. Adding
 * takes two steps in a dialog: a phone lookup stores the found user, then confirm creates the
 * authorisation for that user. Creating and cancelling each send a broadcast when the server
 * reports success.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.adapter.SignEventAuthedAdapter;
import com.op.one.entity.SignAuthorizeInfo;
import com.op.one.handler.SignAuthorizeHandler;
import com.op.one.utils.HttpUtil;
import com.op.one.utils.SPUtil;
import com.op.one.utils.ToastUtil;
import com.op.one.utils.Urls;
import com.op.one.utils.Util;
import com.op.one.view.FDialog;
import com.op.one.view.SystemBarTintManager;
import com.op.one.view.pullableview.PullToRefreshLayout;
import com.op.one.view.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SignEventAuthedActivity extends FActivity implements View.OnClickListener, SignEventAuthedAdapter.OnCancelListener {

    /**
     * Codes 1 and 2 answer the initial or post-create load; codes 3 and 4 answer a pull refresh
     * and also end the pull gesture.
     */
    private final static int GET_SIGN_AUTHORIZE_LIST_SUCCESS = 1;

    private final static int GET_SIGN_AUTHORIZE_LIST_FAIL = 2;

    private final static int REFRESH_SIGN_AUTHORIZE_LIST_SUCCESS = 3;

    private final static int REFRESH_SIGN_AUTHORIZE_LIST_FAIL = 4;

    private ImageButton backIb;
    private TextView addTv;
    private PullToRefreshLayout refreshLayout;
    private PullableListView authorizationListLv;

    private SignEventAuthedAdapter adapter;

    /**
     * The adapter is built with this instance, so every reload changes it in place with clear and
     * addAll rather than assigning a new list.
     */
    private List<SignAuthorizeInfo> signAuthorizeInfos = new ArrayList<>();

    /**
     * Set by a successful phone lookup and reset to null when a lookup fails; confirm reads it to
     * build the create request.
     */
    private SignAuthorizeInfo willSignedAuthorizeInfo;

    private String eventId;

    /**
     * Comes from the intent, defaulting to false when the extra is absent; it only decides whether
     * the add button is shown.
     */
    private boolean canAuth;

    /**
     * Bound to the main looper through the field initializer; every message hides the progress
     * dialog first, which is harmless when none is shown, as after a pull refresh.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideProgressDialog();
            SignAuthorizeHandler signAuthorizeHandler;
            switch (msg.what) {
                case GET_SIGN_AUTHORIZE_LIST_SUCCESS:
                    signAuthorizeHandler = new SignAuthorizeHandler(SignAuthorizeHandler.PARSER_TO_LIST, (JSONObject) msg.obj);
                    // Clearing before adding makes each response replace the whole list instead of
                    // appending duplicates.
                    signAuthorizeInfos.clear();
                    signAuthorizeInfos.addAll(signAuthorizeHandler.getSignAuthorizeInfos());
                    adapter.notifyDataSetChanged();
                    break;
                case GET_SIGN_AUTHORIZE_LIST_FAIL:
                    ToastUtil.show(SignEventAuthedActivity.this, msg.obj.toString());
                    break;
                case REFRESH_SIGN_AUTHORIZE_LIST_SUCCESS:
                    signAuthorizeHandler = new SignAuthorizeHandler(SignAuthorizeHandler.PARSER_TO_LIST, (JSONObject) msg.obj);
                    signAuthorizeInfos.clear();
                    signAuthorizeInfos.addAll(signAuthorizeHandler.getSignAuthorizeInfos());
                    // The pull indicator is ended before the adapter redraws with the new rows.
                    refreshLayout.refreshFinish(0);
                    adapter.notifyDataSetChanged();
                    break;
                case REFRESH_SIGN_AUTHORIZE_LIST_FAIL:
                    // A failed refresh leaves the old rows in place and only ends the pull and
                    // shows the error.
                    refreshLayout.refreshFinish(2);
                    ToastUtil.show(SignEventAuthedActivity.this, msg.obj.toString());
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_sign_event_authed);
        initSystemBar();
        initData();
        initView();
        initViewData();
        initEvent();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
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
        eventId = getIntent().getStringExtra("eventId");
        canAuth = getIntent().getBooleanExtra("canAuth", false);
    }

    @Override
    protected void initView() {
        backIb = (ImageButton) findViewById(R.id.backIb);
        addTv = (TextView) findViewById(R.id.addTv);
        // Without the permission the add button is removed from the layout, so onClick never sees
        // addTv.
        if (canAuth) {
            addTv.setVisibility(View.VISIBLE);
        } else {
            addTv.setVisibility(View.GONE);
        }
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refreshLayout);
        authorizationListLv = (PullableListView) findViewById(R.id.authorizationListLv);
    }

    @Override
    protected void initViewData() {
        // The activity is passed twice; it implements OnCancelListener, so row cancel taps come
        // back to cancel(position).
        adapter = new SignEventAuthedAdapter(this, this, signAuthorizeInfos);
        authorizationListLv.setAdapter(adapter);

        // Only this first load and the post-create reload show the progress dialog; the pull
        // refresh relies on the pull layout.
        showProgressDialog("授权列表");
        Map<String, String> params = new HashMap<>();
        Map<String, String> encryptParams = new HashMap<>();
        params.put("eventId", eventId);
        encryptParams.put("param", Util.getEncryptStr(params));
        HttpUtil.post(Urls.signAuthorizeList(), encryptParams, new HttpUtil.RequestNotify() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                handler.sendMessage(handler.obtainMessage(GET_SIGN_AUTHORIZE_LIST_SUCCESS, jsonObject));
            }

            @Override
            public void onFailure(int errorCode, String errorInfo) {
                handler.sendMessage(handler.obtainMessage(GET_SIGN_AUTHORIZE_LIST_FAIL, errorInfo));
            }
        });
    }

    @Override
    protected void initEvent() {
        backIb.setOnClickListener(this);
        addTv.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // The same request as the initial load, but it uses the refresh codes so the
                // handler also ends the pull gesture.
                Map<String, String> params = new HashMap<>();
                Map<String, String> encryptParams = new HashMap<>();
                params.put("eventId", eventId);
                encryptParams.put("param", Util.getEncryptStr(params));
                HttpUtil.post(Urls.signAuthorizeList(), encryptParams, new HttpUtil.RequestNotify() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        handler.sendMessage(handler.obtainMessage(REFRESH_SIGN_AUTHORIZE_LIST_SUCCESS, jsonObject));
                    }

                    @Override
                    public void onFailure(int errorCode, String errorInfo) {
                        handler.sendMessage(handler.obtainMessage(REFRESH_SIGN_AUTHORIZE_LIST_FAIL, errorInfo));
                    }
                });
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // There is no paging; a load-more gesture is ended at once without any request.
                refreshLayout.loadmoreFinish(1);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == backIb) {
            finish();
        } else if (v == addTv) {
            FDialog.showAddAuthorization(this, new FDialog.OnAddAuthorizationListener() {

                @Override
                public void getUserInfo(EditText telEt, final TextView userInfoTv) {
                    // An empty or blank phone number is rejected before any request.
                    if (telEt.getText().toString().trim().equals("")) {
                        ToastUtil.show(SignEventAuthedActivity.this, "手机号为空");
                    } else {
                        Map<String, String> params = new HashMap<>();
                        Map<String, String> encryptParams = new HashMap<>();
                        // The trimmed number is sent, so surrounding spaces typed in the dialog do
                        // not affect the lookup.
                        params.put("mobile", telEt.getText().toString().trim());
                        encryptParams.put("param", Util.getEncryptStr(params));
                        HttpUtil.post(Urls.signAuthorizeUser(), encryptParams, new HttpUtil.RequestNotify() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                // The user comes from the response's "subUserInfo" object and
                                // replaces any earlier lookup, so confirm always uses the most
                                // recent match.
                                willSignedAuthorizeInfo = new SignAuthorizeInfo(jsonObject.optJSONObject("subUserInfo"));
                                userInfoTv.setText(willSignedAuthorizeInfo.getAuthorName());
                            }

                            @Override
                            public void onFailure(int errorCode, String errorInfo) {
                                ToastUtil.show(SignEventAuthedActivity.this, "无此用户信息");
                                // Cleared together with the shown name so a failed lookup does not
                                // leave the previous user selected.
                                willSignedAuthorizeInfo = null;
                                userInfoTv.setText("");
                            }
                        });
                    }
                }

                @Override
                public void confirm() {
                    // The request pairs the event, the logged-in user from SPUtil as creator, and
                    // the looked-up user as the authorised person.
                    Map<String, String> params = new HashMap<>();
                    Map<String, String> encryptParams = new HashMap<>();
                    params.put("eventId", eventId);
                    params.put("authorCreatorId", SPUtil.instance().getUserId());
                    params.put("authorId", willSignedAuthorizeInfo.getAuthorId());
                    encryptParams.put("param", Util.getEncryptStr(params));
                    HttpUtil.post(Urls.signAuthorizeCreate(), encryptParams, new HttpUtil.RequestNotify() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            // After a successful create, the list is reloaded with the
                            // initial-load codes, so the handler hides this progress dialog when
                            // the reload answers.
                            showProgressDialog("授权列表");
                            Map<String, String> params = new HashMap<>();
                            Map<String, String> encryptParams = new HashMap<>();
                            params.put("eventId", eventId);
                            encryptParams.put("param", Util.getEncryptStr(params));
                            HttpUtil.post(Urls.signAuthorizeList(), encryptParams, new HttpUtil.RequestNotify() {
                                @Override
                                public void onSuccess(JSONObject jsonObject) {
                                    handler.sendMessage(handler.obtainMessage(GET_SIGN_AUTHORIZE_LIST_SUCCESS, jsonObject));
                                }

                                @Override
                                public void onFailure(int errorCode, String errorInfo) {
                                    handler.sendMessage(handler.obtainMessage(GET_SIGN_AUTHORIZE_LIST_FAIL, errorInfo));
                                }
                            });
                            // The broadcast goes out as soon as the reload is started, without
                            // waiting for the reload to return.
                            sendBroadcast(new Intent("com.op.one.BROADCAST_SIGN_EVENT_AUTHED"));
                        }

                        @Override
                        public void onFailure(int errorCode, String errorInfo) {
                            // On failure only a toast is shown; the list and the selected user
                            // stay as they were.
                            ToastUtil.show(SignEventAuthedActivity.this, "授权失败");
                        }
                    });
                }
            });
        }
    }

    @Override
    public void cancel(final int position) {
        // The list may be replaced by a refresh while the dialog is open, so the id is read now
        // and the row is later found by id rather than by position.
        final String authorizeId = signAuthorizeInfos.get(position).getId();
        FDialog.showhint(this, "确定取消授权？", false, new FDialog.OnHintListener() {
            @Override
            public void confirm() {
                Map<String, String> params = new HashMap<>();
                Map<String, String> encryptParams = new HashMap<>();
                // Only the authorisation id captured before the dialog is sent.
                params.put("authorizeId", authorizeId);
                encryptParams.put("param", Util.getEncryptStr(params));
                HttpUtil.post(Urls.signAuthorizeDelete(), encryptParams, new HttpUtil.RequestNotify() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // The row is removed locally only when the server confirms the deletion.
                        for (int i = 0; i < signAuthorizeInfos.size(); i++) {
                            // Matching by id means that if a refresh already dropped the row,
                            // nothing is removed and the adapter is simply notified.
                            if (authorizeId.equals(signAuthorizeInfos.get(i).getId())) {
                                signAuthorizeInfos.remove(i);
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();
                        sendBroadcast(new Intent("com.op.one.BROADCAST_SIGN_EVENT_AUTHED"));
                    }

                    @Override
                    public void onFailure(int errorCode, String errorInfo) {
                        // The row stays when deletion fails, and the server's error text is shown
                        // as is.
                        ToastUtil.show(SignEventAuthedActivity.this, errorInfo);
                    }
                });
            }
        });
    }
}
