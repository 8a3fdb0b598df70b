/*
 * Shows the user's own meditation articles in a pull-to-refresh list and pages through them 20 at
 * a time. Every network request posts its result to one Handler, keyed by a success/fail code for
 * each case: first load, pull refresh, load more and delete. That Handler updates the shared
 * meditationJourneyInfos list and tells the adapter. A broadcast receiver keeps the list current
 * with other screens: it reloads after an article is sent, drops a deleted article, and updates an
 * article's visibility. It is registered in initData and unregistered in onDestroy. A floating add
 * button can be dragged within the screen bounds, and a tap without movement opens the create
 * screen.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.adapter.MeditationJourneyWithMeAdapter;
import com.op.one.entity.MeditationJourneyInfo;
import com.op.one.entity.UserInfo;
import com.op.one.handler.MeditationJourneyHandler;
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

/**
 * 文章（与我有关）
 */
public class MeditationJourneyWithMeActivity extends FActivity implements View.OnClickListener {
    /**
     * Message codes come in success/fail pairs. The network callbacks only post these, and all
     * list and view changes happen in the Handler on the thread that built the activity.
     */
    private static final int GET_MEDITATION_JOURNEY_SUCCESS = 1;
    private static final int GET_MEDITATION_JOURNEY_FAIL = 2;
    private static final int REFRESH_MEDITATION_JOURNEY_SUCCESS = 3;
    private static final int REFRESH_MEDITATION_JOURNEY_FAIL = 4;
    private static final int LOAD_MEDITATION_JOURNEY_SUCCESS = 5;
    private static final int LOAD_MEDITATION_JOURNEY_FAIL = 6;
    private static final int DEL_MEDITATION_JOURNEY_SUCCESS = 7;
    private static final int DEL_MEDITATION_JOURNEY_FAIL = 8;
    //头部视图
    private ImageButton backIb;
    private ImageView addIv;
    //分类视图
    private PullToRefreshLayout refreshLayout;//下拉控件
    private PullableListView meditationJourneyLv;//文章列表
    private LinearLayout noneLayout;//暂无视图
    //静修文章
    private List<MeditationJourneyInfo> meditationJourneyInfos = new ArrayList<MeditationJourneyInfo>();
    //静修文章适配器
    private MeditationJourneyWithMeAdapter adapter;

    /**
     * Used only to keep the draggable add button inside the screen.
     */
    private int screenWidth;//屏幕宽
    private int screenHeight;//屏幕高

    /**
     * Paging state. pageNo starts at 1 and is reset to 1 on refresh or a send broadcast. It is
     * raised before a load-more request and lowered again if that request fails.
     */
    private static final int pageSize = 20;//个数
    private int pageNo = 1;//页码

    /**
     * Set when the delete dialog opens and read when DEL_MEDITATION_JOURNEY_SUCCESS arrives, so it
     * must still point at the same row then.
     */
    private int delPosition;//删除位置

    /**
     * Read once when the activity is built. Its user id is sent as customerId in every list
     * request.
     */
    private UserInfo userInfo = SPUtil.instance().getUserInfo();

    //广播接收
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // After an article is sent elsewhere, page 1 is reloaded using the first-load codes.
            // The list is replaced and the empty view updated, just as on opening the screen.
            if (intent.getAction().equals("com.op.one.BROADCAST_SEND_MEDITATION_JOURNEY")) {
                pageNo = 1;
                Map<String, String> params = new HashMap<String, String>();
                Map<String, String> encryptParams = new HashMap<String, String>();
                params.put("customerId", String.valueOf(userInfo.getUserId()));
                params.put("pageNo", String.valueOf(pageNo));
                params.put("pageSize", String.valueOf(pageSize));
                encryptParams.put("param", Util.getEncryptStr(params));
                //静修文章列表
                HttpUtil.post(Urls.meditArticleList(), encryptParams, new HttpUtil.RequestNotify() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        handler.sendMessage(handler.obtainMessage(GET_MEDITATION_JOURNEY_SUCCESS, response));
                    }

                    @Override
                    public void onFailure(int code, String result) {
                        handler.sendMessage(handler.obtainMessage(GET_MEDITATION_JOURNEY_FAIL, result));
                    }
                });
            }else if (intent.getAction().equals("com.op.one.BROADCAST_MEDITATION_JOURNEY_DELETE")){
                String meditationJourneyId=intent.getStringExtra("articleId");
                //删除数据
                for (MeditationJourneyInfo info:meditationJourneyInfos){
                    if (info.getId().equals(meditationJourneyId)){
                        meditationJourneyInfos.remove(info);
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
            }else if (intent.getAction().equals("com.op.one.BROADCAST_MEDITATION_JOURNEY_VISIBLE_CHANGE")){
                String meditationJourneyId=intent.getStringExtra("articleId");
                //修改属性
                for (MeditationJourneyInfo info:meditationJourneyInfos){
                    if (info.getId().equals(meditationJourneyId)){
                        String visible=intent.getStringExtra("visible");
                        info.setArtStatus(visible);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The progress dialog is hidden for every message, including results of requests that
            // never showed it.
            hideProgressDialog();
            switch (msg.what) {
                case GET_MEDITATION_JOURNEY_SUCCESS:
                    //静修文章
                    MeditationJourneyHandler meditationJourneyHandler = new MeditationJourneyHandler((JSONObject) msg.obj);
                    meditationJourneyInfos.clear();
                    meditationJourneyInfos.addAll(meditationJourneyHandler.getMeditationJourneyInfos());
                    adapter.notifyDataSetChanged();
                    if (meditationJourneyInfos.size() == 0) {
                        noneLayout.setVisibility(View.VISIBLE);
                    } else {
                        noneLayout.setVisibility(View.GONE);
                    }
                    break;
                case GET_MEDITATION_JOURNEY_FAIL:
                    ToastUtil.show(MeditationJourneyWithMeActivity.this, msg.obj.toString());
                    break;
                case REFRESH_MEDITATION_JOURNEY_SUCCESS:
                    //静修文章
                    MeditationJourneyHandler meditationJourneyHandler1 = new MeditationJourneyHandler((JSONObject) msg.obj);
                    meditationJourneyInfos.clear();
                    meditationJourneyInfos.addAll(meditationJourneyHandler1.getMeditationJourneyInfos());
                    refreshLayout.refreshFinish(0);
                    adapter.notifyDataSetChanged();
                    break;
                case REFRESH_MEDITATION_JOURNEY_FAIL:
                    refreshLayout.refreshFinish(2);
                    ToastUtil.show(MeditationJourneyWithMeActivity.this, msg.obj.toString());
                    break;
                case LOAD_MEDITATION_JOURNEY_SUCCESS:
                    //静修文章
                    MeditationJourneyHandler meditationJourneyHandler2 = new MeditationJourneyHandler((JSONObject) msg.obj);
                    // Load more appends the new page after the articles already shown.
                    meditationJourneyInfos.addAll(meditationJourneyHandler2.getMeditationJourneyInfos());
                    refreshLayout.loadmoreFinish(0);
                    adapter.notifyDataSetChanged();
                    break;
                case LOAD_MEDITATION_JOURNEY_FAIL:
                    // Lowering pageNo undoes the increment made before the request, so the next
                    // load-more asks for the same page again.
                    pageNo--;
                    refreshLayout.loadmoreFinish(2);
                    ToastUtil.show(MeditationJourneyWithMeActivity.this, msg.obj.toString());
                    break;
                case DEL_MEDITATION_JOURNEY_SUCCESS:
                    // Removes the row chosen in the delete dialog by index. The server was sent
                    // that row's id.
                    meditationJourneyInfos.remove(delPosition);
                    adapter.notifyDataSetChanged();
                    break;
                case DEL_MEDITATION_JOURNEY_FAIL:
                    ToastUtil.show(MeditationJourneyWithMeActivity.this, msg.obj.toString());
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_meditation_journey_with_me);
        initSystemBar();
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
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setTintColor(getResources().getColor(R.color.tab_head_color));
        }
    }

    @Override
    protected void initData() {
        //注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.op.one.BROADCAST_SEND_MEDITATION_JOURNEY");
        intentFilter.addAction("com.op.one.BROADCAST_MEDITATION_JOURNEY_DELETE");
        intentFilter.addAction("com.op.one.BROADCAST_MEDITATION_JOURNEY_VISIBLE_CHANGE");
        registerReceiver(receiver, intentFilter);
        //获取屏幕宽高
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    protected void initView() {
        //头部视图
        backIb = (ImageButton) findViewById(R.id.backIb);
        addIv = (ImageView) findViewById(R.id.addIv);
        //分类视图
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refreshLayout);
        meditationJourneyLv = (PullableListView) findViewById(R.id.meditationJourneyLv);
        noneLayout = (LinearLayout) findViewById(R.id.noneLayout);
    }

    @Override
    protected void initViewData() {
        // The adapter's delete callback records the row, asks for confirmation, and only on
        // confirm posts that row's articleId to the delete endpoint.
        adapter = new MeditationJourneyWithMeAdapter(this, meditationJourneyInfos,
                new MeditationJourneyWithMeAdapter.OnDeleteListener() {
                    @Override
                    public void delete(final int position) {
                        delPosition = position;
                        FDialog.showhint(MeditationJourneyWithMeActivity.this, "确认删除?", false,
                                new FDialog.OnHintListener() {
                                    @Override
                                    public void confirm() {
                                        showProgressDialog("禅记");
                                        Map<String, String> params = new HashMap<String, String>();
                                        Map<String, String> encryptParams = new HashMap<String, String>();
                                        // The id is read when confirm is pressed, from the row
                                        // index at that moment.
                                        params.put("articleId", meditationJourneyInfos.get(position).getId());
                                        encryptParams.put("param", Util.getEncryptStr(params));
                                        HttpUtil.post(Urls.meditArticleDelete(), encryptParams, new HttpUtil.RequestNotify() {
                                            @Override
                                            public void onSuccess(JSONObject response) {
                                                handler.sendEmptyMessage(DEL_MEDITATION_JOURNEY_SUCCESS);
                                            }

                                            @Override
                                            public void onFailure(int code, String result) {
                                                handler.sendMessage(handler.obtainMessage(DEL_MEDITATION_JOURNEY_FAIL, result));
                                            }
                                        });
                                    }
                                });
                    }
                });
        meditationJourneyLv.setAdapter(adapter);
        //禅记
        showProgressDialog("禅记");
        Map<String, String> params = new HashMap<String, String>();
        Map<String, String> encryptParams = new HashMap<String, String>();
        params.put("customerId", String.valueOf(userInfo.getUserId()));
        params.put("pageNo", String.valueOf(pageNo));
        params.put("pageSize", String.valueOf(pageSize));
        encryptParams.put("param", Util.getEncryptStr(params));
        //静修文章列表
        HttpUtil.post(Urls.meditArticleList(), encryptParams, new HttpUtil.RequestNotify() {
            @Override
            public void onSuccess(JSONObject response) {
                handler.sendMessage(handler.obtainMessage(GET_MEDITATION_JOURNEY_SUCCESS, response));
            }

            @Override
            public void onFailure(int code, String result) {
                handler.sendMessage(handler.obtainMessage(GET_MEDITATION_JOURNEY_FAIL, result));
            }
        });
    }

    @Override
    protected void initEvent() {
        //头部视图
        backIb.setOnClickListener(this);
        // The add button uses a touch listener instead of a click listener. The listener handles
        // both dragging and the tap that opens the create screen.
        addIv.setOnTouchListener(movingEventListener);
        meditationJourneyLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the detail screen for the tapped article, passing its id as "articleId".
                startActivity(new Intent(MeditationJourneyWithMeActivity.this,
                        MeditationJourneyDetailWithMeActivity.class)
                        .putExtra("articleId", meditationJourneyInfos.get(position).getId()));
            }
        });
        // Pauses image loading while the list scrolls or flings, and resumes it when scrolling
        // stops.
        meditationJourneyLv.setOnScrollListener(new PauseOnScrollListener(
                ImageLoader.getInstance(), true, true));
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                pageNo = 1;
                Map<String, String> params = new HashMap<String, String>();
                Map<String, String> encryptParams = new HashMap<String, String>();
                params.put("customerId", String.valueOf(userInfo.getUserId()));
                params.put("pageNo", String.valueOf(pageNo));
                params.put("pageSize", String.valueOf(pageSize));
                encryptParams.put("param", Util.getEncryptStr(params));
                //静修文章列表
                HttpUtil.post(Urls.meditArticleList(), encryptParams, new HttpUtil.RequestNotify() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        handler.sendMessage(handler.obtainMessage(REFRESH_MEDITATION_JOURNEY_SUCCESS, response));
                    }

                    @Override
                    public void onFailure(int code, String result) {
                        handler.sendMessage(handler.obtainMessage(REFRESH_MEDITATION_JOURNEY_FAIL, result));
                    }
                });
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // More pages are requested only when the current list fills every page loaded so
                // far. With pageNo 1 and 20 items, 20 > 19, so page 2 is requested. With 15 items,
                // 15 > 19 fails and the loader reports that there is no more.
                if (meditationJourneyInfos.size() > pageNo * pageSize - 1) {
                    pageNo++;
                    Map<String, String> params = new HashMap<String, String>();
                    Map<String, String> encryptParams = new HashMap<String, String>();
                    params.put("customerId", String.valueOf(userInfo.getUserId()));
                    params.put("pageNo", String.valueOf(pageNo));
                    params.put("pageSize", String.valueOf(pageSize));
                    encryptParams.put("param", Util.getEncryptStr(params));
                    //静修文章列表
                    HttpUtil.post(Urls.meditArticleList(), encryptParams, new HttpUtil.RequestNotify() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            handler.sendMessage(handler.obtainMessage(LOAD_MEDITATION_JOURNEY_SUCCESS, response));
                        }

                        @Override
                        public void onFailure(int code, String result) {
                            handler.sendMessage(handler.obtainMessage(LOAD_MEDITATION_JOURNEY_FAIL, result));
                        }
                    });
                } else {
                    // Finishes the load-more gesture with code 1 without any request, because the
                    // last page came back short.
                    refreshLayout.loadmoreFinish(1);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        //头部视图
        if (v == backIb) {
            finish();
        }
    }

    //可移动视图移动事件监听
    private View.OnTouchListener movingEventListener = new View.OnTouchListener() {
        // lastX/lastY hold the previous move point and give each step's delta. downX/downY keep
        // the press point so a tap can be told apart from a drag.
        int lastX, lastY;
        int downX, downY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Stops parent views from taking over the gesture, so dragging the button does not
            // also scroll or pull the list.
            v.getParent().requestDisallowInterceptTouchEvent(true);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    downX = lastX;
                    downY = lastY;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int dx = (int) event.getRawX() - lastX;
                    int dy = (int) event.getRawY() - lastY;
                    // New bounds are the current edges shifted by the finger delta since the last
                    // event.
                    int l = v.getLeft() + dx;
                    int b = v.getBottom() + dy;
                    int r = v.getRight() + dx;
                    int t = v.getTop() + dy;
                    // Each edge is clamped and its opposite edge is recomputed from the view size.
                    // With screenWidth 1080, a 150-wide view and l = -20, the bounds become l = 0
                    // and r = 150; with r = 1100 they become r = 1080 and l = 930.
                    if (l < 0) {
                        l = 0;
                        r = l + v.getWidth();
                    }
                    if (r > screenWidth) {
                        r = screenWidth;
                        l = r - v.getWidth();
                    }
                    if (t < 0) {
                        t = 0;
                        b = t + v.getHeight();
                    }
                    if (b > screenHeight) {
                        b = screenHeight;
                        t = b - v.getHeight();
                    }
                    // Places the view directly at the clamped bounds. lastX/lastY are updated
                    // afterwards so the next move measures from here.
                    v.layout(l, t, r, b);
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    // A release less than 5 px from the press point on both axes counts as a tap
                    // and opens the create screen. Longer movements were drags.
                    if (Math.abs(event.getRawX() - downX) < 5 && Math.abs(event.getRawY() - downY) < 5) {//点击
                        startActivity(new Intent(MeditationJourneyWithMeActivity.this, MeditationJourneyCreateActivity.class));
                    }
                    break;
                default:
                    break;
            }
            // Returning true consumes every event, so the view gets no separate click handling.
            return true;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData.
        unregisterReceiver(receiver);
    }
}
