/*
 * Shows the paged list of people enrolled in one activity, whose id comes from the launching
 * intent. The first page loads on create, the filter popup re-queries with new status and
 * keywords, pull-to-refresh reloads page 1, and load-more appends the next page. Every request
 * builds the same parameter map, encrypts it into a single "param" field and posts it. Each
 * callback sends its own message code to the handler, which updates the shared enrollInfos list
 * and the adapter. pageNo, status and keywords are the query state that all these paths share.
 */
package com.op.one.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.adapter.EnrollRosterAdapter;
import com.op.one.entity.EnrollInfo;
import com.op.one.handler.EnrollHandler;
import com.op.one.utils.HttpUtil;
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
 * 活动报名名单
 */
public class EnrollRosterActivity extends FActivity implements View.OnClickListener {

    /**
     * Sent as the page size and also used in onLoadMore to judge whether the last page came back
     * full.
     */
    private final static int pageSize = 20;

    /**
     * Each request path has its own success and failure code, so the handler knows whether to
     * replace or append rows and which pull gesture, if any, to finish.
     */
    private final static int GET_DATA_SUCCESS = 1;
    private final static int GET_DATA_FAIL = 2;
    private static final int REFRESH_DATA_SUCCESS = 3;
    private static final int REFRESH_DATA_FAIL = 4;
    private static final int LOAD_DATA_SUCCESS = 5;
    private static final int LOAD_DATA_FAIL = 6;

    private ImageButton backIb;
    private TextView screenTv;
    private PullToRefreshLayout refreshLayout;
    private PullableListView rosterLv;

    private RelativeLayout titleLayout;
    private PopupWindow screenDialog;
    private EnrollRosterAdapter adapter;

    private String activityId;
    /**
     * The adapter holds this same list object, so the handler changes it in place with clear and
     * addAll and never assigns a new list.
     */
    private List<EnrollInfo> enrollInfos = new ArrayList<>();

    //查询条件
    private int pageNo = 1;
    /**
     * Empty strings mean no filter, and they are what the first load sends.
     */
    private String status = "";
    private String keywords = "";

    /**
     * Created on the UI thread during construction, so every list and adapter change runs on that
     * thread through handleMessage.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_DATA_SUCCESS:
                    // Replaces the rows but leaves refreshLayout alone, because the first load and
                    // the filter search are not started by a pull gesture.
                    EnrollHandler getEnrollHandler = new EnrollHandler((JSONObject) msg.obj);
                    enrollInfos.clear();
                    enrollInfos.addAll(getEnrollHandler.getEnrollInfos());
                    adapter.notifyDataSetChanged();
                    break;
                case GET_DATA_FAIL:
                    // On failure, msg.obj holds the message string from onFailure.
                    ToastUtil.show(EnrollRosterActivity.this, msg.obj.toString());
                    break;
                case REFRESH_DATA_SUCCESS:
                    EnrollHandler refreshEnrollHandler = new EnrollHandler((JSONObject) msg.obj);
                    enrollInfos.clear();
                    enrollInfos.addAll(refreshEnrollHandler.getEnrollInfos());
                    // Passes 0 after a good refresh and 2 after a failed one, the same codes that
                    // load-more uses.
                    refreshLayout.refreshFinish(0);
                    adapter.notifyDataSetChanged();
                    break;
                case REFRESH_DATA_FAIL:
                    refreshLayout.refreshFinish(2);
                    break;
                case LOAD_DATA_SUCCESS:
                    EnrollHandler loadEnrollHandler = new EnrollHandler((JSONObject) msg.obj);
                    // Appends rather than clears, so page N's rows follow the rows already shown.
                    enrollInfos.addAll(loadEnrollHandler.getEnrollInfos());
                    refreshLayout.loadmoreFinish(0);
                    adapter.notifyDataSetChanged();
                    break;
                case LOAD_DATA_FAIL:
                    // The page was not loaded, so step the counter back to match the list.
                    pageNo--;
                    refreshLayout.loadmoreFinish(2);
                    break;
            }
        }
    };


    /**
     * initView must run before initViewData, because the adapter is set on rosterLv, which
     * initView looks up, and initEvent needs the views too.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_enroll_roster);
        initSystemBar();
        initData();
        initView();
        initViewData();
        initEvent();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void initSystemBar() {
        // SDK_INT above 18 means API 19 (KitKat) or later, the level named in @TargetApi and the
        // one that has FLAG_TRANSLUCENT_STATUS.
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
        // Read once here and reused by every request in this screen.
        activityId = getIntent().getStringExtra("activityId");
    }

    @Override
    protected void initView() {
        // The popup is built once here and only shown later from onClick. The callback saves the
        // chosen filters so later refreshes and load-mores reuse them, and it restarts at page 1,
        // whose result replaces the list through GET_DATA_SUCCESS.
        screenDialog = FDialog.showRosterScreen(this, new FDialog.OnRosterScreenListener() {
            @Override
            public void screen(String keywords, String status) {
                EnrollRosterActivity.this.keywords = keywords;
                EnrollRosterActivity.this.status = status;
                pageNo = 1;

                Map<String, String> params = new HashMap<String, String>();
                Map<String, String> parParams = new HashMap<String, String>();
                params.put("activityId", activityId);
                params.put("status", status);
                params.put("keywords", keywords);
                params.put("pageNo", String.valueOf(pageNo));
                params.put("pageSize", String.valueOf(pageSize));
                // Only the encrypted form of the whole map is posted, under the single key
                // "param".
                parParams.put("param", Util.getEncryptStr(params));

                HttpUtil.post(Urls.activityGetEnrollList(), parParams, new HttpUtil.RequestNotify() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        handler.sendMessage(handler.obtainMessage(GET_DATA_SUCCESS, jsonObject));
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        handler.sendMessage(handler.obtainMessage(GET_DATA_FAIL, msg));
                    }
                });
            }
        });

        titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        backIb = (ImageButton) findViewById(R.id.backIb);
        screenTv = (TextView) findViewById(R.id.screenTv);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refreshLayout);
        rosterLv = (PullableListView) findViewById(R.id.rosterLv);
    }

    @Override
    protected void initViewData() {
        // Bound to enrollInfos while the list is still empty; the handler fills it when the first
        // response arrives.
        adapter = new EnrollRosterAdapter(this, enrollInfos);
        rosterLv.setAdapter(adapter);

        // First request: page 1 with the empty status and keyword filters.
        Map<String, String> params = new HashMap<String, String>();
        Map<String, String> parParams = new HashMap<String, String>();
        params.put("activityId", activityId);
        params.put("status", status);
        params.put("keywords", keywords);
        params.put("pageNo", String.valueOf(pageNo));
        params.put("pageSize", String.valueOf(pageSize));
        parParams.put("param", Util.getEncryptStr(params));

        HttpUtil.post(Urls.activityGetEnrollList(), parParams, new HttpUtil.RequestNotify() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                handler.sendMessage(handler.obtainMessage(GET_DATA_SUCCESS, jsonObject));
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
        screenTv.setOnClickListener(this);

        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Keeps the current filters and only resets the page, so a refresh after a filter
                // search reloads the filtered first page.
                pageNo = 1;

                Map<String, String> params = new HashMap<String, String>();
                Map<String, String> parParams = new HashMap<String, String>();
                params.put("activityId", activityId);
                params.put("status", status);
                params.put("keywords", keywords);
                params.put("pageNo", String.valueOf(pageNo));
                params.put("pageSize", String.valueOf(pageSize));
                parParams.put("param", Util.getEncryptStr(params));

                HttpUtil.post(Urls.activityGetEnrollList(), parParams, new HttpUtil.RequestNotify() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        handler.sendMessage(handler.obtainMessage(REFRESH_DATA_SUCCESS, jsonObject));
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        handler.sendMessage(handler.obtainMessage(REFRESH_DATA_FAIL, msg));
                    }
                });
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // More data is assumed only when every page so far came back full. With pageNo 1
                // and 20 rows, 20 > 19 and page 2 is requested. With 15 rows, 15 > 19 fails, no
                // request is sent and the gesture ends with code 1. With pageNo 2 and 40 rows, 40
                // > 39 and page 3 is requested.
                if (enrollInfos.size() > (pageNo * pageSize - 1)) {
                    // Incremented before the request so the new page number is sent;
                    // LOAD_DATA_FAIL undoes it.
                    pageNo++;

                    Map<String, String> params = new HashMap<String, String>();
                    Map<String, String> parParams = new HashMap<String, String>();
                    params.put("activityId", activityId);
                    params.put("status", status);
                    params.put("keywords", keywords);
                    params.put("pageNo", String.valueOf(pageNo));
                    params.put("pageSize", String.valueOf(pageSize));
                    parParams.put("param", Util.getEncryptStr(params));

                    HttpUtil.post(Urls.activityGetEnrollList(), parParams, new HttpUtil.RequestNotify() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            handler.sendMessage(handler.obtainMessage(LOAD_DATA_SUCCESS, jsonObject));
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            handler.sendMessage(handler.obtainMessage(LOAD_DATA_FAIL, msg));
                        }
                    });
                } else {
                    pullToRefreshLayout.loadmoreFinish(1);
                }
            }
        });

        // Universal Image Loader's listener pauses image loading while the list is scrolled and
        // while it is flung.
        rosterLv.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    @Override
    public void onClick(View v) {
        // Compares view references, since both clicks go to this one listener.
        if (v == backIb) {
            finish();
        } else if (v == screenTv) {
            // Drops the filter popup just below the title bar.
            screenDialog.showAsDropDown(titleLayout);
        }
    }
}
