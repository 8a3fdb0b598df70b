/*
 * Lists the "wonderful moment" entries for one activity id and offers a share dialog for them.
 * Each load builds a map holding userId and activityId, encrypts it into a single "param" field
 * and posts it to the trend-list URL. The HTTP callbacks hand their results as messages to a
 * Handler, and all list, share-field and view updates happen in handleMessage. The same request
 * runs on first display, on pull-to-refresh and when a "com.op.one.BROADCAST_SEND_WONDERFUL"
 * broadcast arrives. The refresh path also closes the pull indicator but leaves the share fields
 * unchanged. When the server reports enrollment as "true", a placeholder WonderfulInfo built with
 * -1L is put at the head of the list.
 */
package com.op.one.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.adapter.WonderfulAdapter;
import com.op.one.entity.UserInfo;
import com.op.one.entity.WonderfulInfo;
import com.op.one.handler.WonderfulHandler;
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

public class WonderfulActivity extends FActivity implements View.OnClickListener {
    /**
     * Message codes for the Handler: first loads and broadcast reloads use 1 and 2, and
     * pull-to-refresh uses 3 and 4, so only refresh results close the pull indicator.
     */
    private static final int GET_DATA_SUCCESS = 1;
    private static final int GET_DATA_FAIL = 2;
    private static final int REFRESH_DATA_SUCCESS = 3;
    private static final int REFRESH_DATA_FAIL = 4;
    private ImageButton backIb;
    private ImageButton shareIb;
    private PullToRefreshLayout refreshLayout;
    private PullableListView wonderfulLv;
    private FrameLayout emptyLayout;
    /**
     * The adapter holds this same list object, so the handler clears and refills it in place and
     * then calls notifyDataSetChanged; assigning a new list here would leave the adapter showing
     * stale data.
     */
    private List<WonderfulInfo> wonderfulInfos = new ArrayList<WonderfulInfo>();
    private WonderfulAdapter adapter;
    private String activityId;
    /**
     * The share fields start empty and are filled only by GET_DATA_SUCCESS, so tapping share
     * before the first load passes empty strings.
     */
    private String shareIcon = "";
    private String shareTitle = "";
    private String shareContent = "";
    private String shareUrl = "";
    /**
     * Read once in the field initializer, when the activity object is built; every request then
     * reads the user id from this reference.
     */
    private UserInfo userInfo = SPUtil.instance().getUserInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_wonderful);
        initSystemBar();
        initData();
        initView();
        initViewData();
        initEvent();
    }

    @TargetApi(19)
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
        activityId = getIntent().getStringExtra("activityId");

        // 注册精彩瞬间发送广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.op.one.BROADCAST_SEND_WONDERFUL");
        // Registered here and removed in onDestroy; the two must stay paired, because
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        registerReceiver(receiver, filter);
    }

    @Override
    protected void initView() {
        backIb = (ImageButton) findViewById(R.id.backIb);
        shareIb = (ImageButton) findViewById(R.id.shareIb);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refreshLayout);
        wonderfulLv = (PullableListView) findViewById(R.id.wonderfulLv);
        emptyLayout = (FrameLayout) findViewById(R.id.emptyLayout);
    }

    @Override
    protected void initViewData() {
        // The adapter is attached before the request starts, so the success message always has an
        // adapter to notify.
        adapter = new WonderfulAdapter(this, wonderfulInfos, activityId);
        wonderfulLv.setAdapter(adapter);

        // The plain map is never sent as it is: for userId 12 and activityId "A", only one field,
        // "param", goes out, holding the encrypted form of both values.
        Map<String, String> params = new HashMap<String, String>();
        Map<String, String> encryptParams = new HashMap<String, String>();
        params.put("userId", String.valueOf(userInfo.getUserId()));
        params.put("activityId", activityId);
        encryptParams.put("param", Util.getEncryptStr(params));
        HttpUtil.post(Urls.activityTrendList(), encryptParams, new HttpUtil.RequestNotify() {
            @Override
            public void onSuccess(JSONObject obj) {
                // Results go through the Handler, so the list and views are only touched inside
                // handleMessage on the handler's thread.
                handler.sendMessage(handler.obtainMessage(GET_DATA_SUCCESS, obj));
            }

            @Override
            public void onFailure(int code, String msg) {
                handler.sendMessage(handler.obtainMessage(GET_DATA_FAIL, msg));
            }
        });
    }

    @Override
    protected void initEvent() {
        backIb.setOnClickListener(this);
        shareIb.setOnClickListener(this);

        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                Map<String, String> params = new HashMap<String, String>();
                Map<String, String> encryptParams = new HashMap<String, String>();
                params.put("userId", String.valueOf(userInfo.getUserId()));
                params.put("activityId", activityId);
                encryptParams.put("param", Util.getEncryptStr(params));
                HttpUtil.post(Urls.activityTrendList(), encryptParams, new HttpUtil.RequestNotify() {
                    @Override
                    public void onSuccess(JSONObject obj) {
                        handler.sendMessage(handler.obtainMessage(REFRESH_DATA_SUCCESS, obj));
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        handler.sendMessage(handler.obtainMessage(REFRESH_DATA_FAIL, msg));
                    }
                });
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // There is no paging: the load-more gesture is closed at once with code 1, and no
                // request is sent.
                refreshLayout.loadmoreFinish(1);
            }
        });

        // Image loading pauses while the list scrolls and while it flings.
        wonderfulLv.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    @Override
    public void onClick(View view) {
        if (view == backIb) {
            finish();
        } else if (view == shareIb) {
            FDialog.showShare(this, shareIcon, shareTitle, shareContent, shareUrl, null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    /**
     * Built with no explicit Looper in a field initializer, so it is bound to the thread that
     * constructs the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_DATA_SUCCESS:
                    // Only this path copies the share icon, title, content and URL out of the
                    // response.
                    WonderfulHandler wonderfulHandler = new WonderfulHandler((JSONObject) msg.obj);
                    shareIcon = wonderfulHandler.getSharePicUrl();
                    shareTitle = wonderfulHandler.getShareTitle();
                    shareContent = wonderfulHandler.getShareContent();
                    shareUrl = wonderfulHandler.getShareUrl();
                    wonderfulInfos.clear();
                    // The placeholder is added before the server items, so it always sits at
                    // position 0.
                    if (wonderfulHandler.getIsEnroll().equals("true"))
                        wonderfulInfos.add(new WonderfulInfo(-1L));
                    wonderfulInfos.addAll(wonderfulHandler.getWonderfulInfos());
                    adapter.notifyDataSetChanged();
                    // The placeholder counts toward the size, so an enrolled user with no entries
                    // still gets size 1 and the empty layout stays hidden.
                    if (wonderfulInfos.size() > 0) {
                        emptyLayout.setVisibility(View.GONE);
                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case GET_DATA_FAIL:
                    // Shows the failure message passed to onFailure.
                    ToastUtil.show(WonderfulActivity.this, msg.obj.toString());
                    break;
                case REFRESH_DATA_SUCCESS:
                    WonderfulHandler wonderfulHandler1 = new WonderfulHandler((JSONObject) msg.obj);
                    wonderfulInfos.clear();
                    if (wonderfulHandler1.getIsEnroll().equals("true"))
                        wonderfulInfos.add(new WonderfulInfo(-1L));
                    wonderfulInfos.addAll(wonderfulHandler1.getWonderfulInfos());
                    // The indicator is closed with 0 on success and with 2 on failure.
                    refreshLayout.refreshFinish(0);
                    adapter.notifyDataSetChanged();
                    if (wonderfulInfos.size() > 0) {
                        emptyLayout.setVisibility(View.GONE);
                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case REFRESH_DATA_FAIL:
                    refreshLayout.refreshFinish(2);
                    ToastUtil.show(WonderfulActivity.this, msg.obj.toString());
                    break;
            }
        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            // Only this action triggers a reload, which goes through the same messages as the
            // first load and so also refreshes the share fields.
            if (intent.getAction().equals("com.op.one.BROADCAST_SEND_WONDERFUL")) {
                Map<String, String> params = new HashMap<String, String>();
                Map<String, String> encryptParams = new HashMap<String, String>();
                params.put("userId", String.valueOf(userInfo.getUserId()));
                params.put("activityId", activityId);
                encryptParams.put("param", Util.getEncryptStr(params));
                HttpUtil.post(Urls.activityTrendList(), encryptParams, new HttpUtil.RequestNotify() {
                    @Override
                    public void onSuccess(JSONObject obj) {
                        handler.sendMessage(handler.obtainMessage(GET_DATA_SUCCESS, obj));
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        handler.sendMessage(handler.obtainMessage(GET_DATA_FAIL, msg));
                    }
                });
            }
        }
    };
}
