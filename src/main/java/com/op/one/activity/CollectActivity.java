/*
 * Shows the signed-in user's collected items in a pull-to-refresh list, paged 20 at a time. Three
 * request paths share one pattern: initViewData loads page 1, a pull-down reloads page 1, and a
 * pull-up asks for the next page. Each path builds userId, pageNo and pageSize, encrypts them into
 * one "param" value and posts to the collect-list URL. HttpUtil callbacks only send messages to
 * handler, which parses replies with CollectListHandler, replaces or appends to collectInfos,
 * notifies the adapter and ends any pull animation. pageNo is the shared cursor: it is raised
 * before a load-more request and lowered again if that request fails. Tapping a row opens a detail
 * screen chosen by the item's entity type.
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
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.adapter.CollectAdapter;
import com.op.one.entity.CollectInfo;
import com.op.one.entity.UserInfo;
import com.op.one.handler.CollectListHandler;
import com.op.one.utils.HttpUtil;
import com.op.one.utils.SPUtil;
import com.op.one.utils.ToastUtil;
import com.op.one.utils.Urls;
import com.op.one.utils.Util;
import com.op.one.view.SystemBarTintManager;
import com.op.one.view.pullableview.PullToRefreshLayout;
import com.op.one.view.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的收藏
 */
public class CollectActivity extends FActivity implements View.OnClickListener {
    /**
     * There is one success/failure pair of codes per request path, so handler knows whether to
     * replace the list, append to it, or end a pull animation.
     */
    private final static int GET_DATA_SUCCESS = 1;
    private final static int GET_DATA_FAIL = 2;
    private final static int REFRESH_DATA_SUCCESS = 3;
    private final static int REFRESH_DATA_FAIL = 4;
    private final static int LOAD_DATA_SUCCESS = 5;
    private final static int LOAD_DATA_FAIL = 6;

    private ImageButton backIb;
    private PullToRefreshLayout refreshLayout;
    private PullableListView collectLv;

    /**
     * This list is shared with the adapter. It is only changed in place (clear/addAll) inside
     * handler, on the UI thread, and the adapter is notified afterwards, so the adapter never
     * needs a new list.
     */
    private List<CollectInfo> collectInfos = new ArrayList<>();
    private CollectAdapter adapter;

    /**
     * pageNo is 1-based and counts the pages currently shown. pageSize is both the request size
     * and the measure for whether another page may exist.
     */
    private static final int pageSize = 20;
    private int pageNo = 1;

    /**
     * Read once at construction; every request takes its user id from it.
     */
    private UserInfo userInfo = SPUtil.instance().getUserInfo();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_collect);
        initSystemBar();
        initData();
        initView();
        initViewData();
        initEvent();
    }

    @TargetApi(19)
    @Override
    protected void initSystemBar() {
        // The translucent-status flag exists from API 19, so tinting is applied only on API 19 and
        // up.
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
        backIb = (ImageButton) findViewById(R.id.backIb);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refreshLayout);
        collectLv = (PullableListView) findViewById(R.id.collectLv);
    }

    @Override
    protected void initViewData() {
        // The adapter is given the same list instance that handler later fills, so no adapter has
        // to be rebuilt when data arrives.
        adapter = new CollectAdapter(this, collectInfos);
        collectLv.setAdapter(adapter);

        // This is the first load of page 1. Its reply goes through GET_DATA_SUCCESS/GET_DATA_FAIL,
        // which end no pull animation because none is running.
        Map<String, String> params = new HashMap<>();
        Map<String, String> encryptParams = new HashMap<>();
        params.put("userId", String.valueOf(userInfo.getUserId()));
        params.put("pageNo", String.valueOf(pageNo));
        params.put("pageSize", String.valueOf(pageSize));
        encryptParams.put("param", Util.getEncryptStr(params));
        HttpUtil.post(Urls.userMyCollectList(), encryptParams, new HttpUtil.RequestNotify() {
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
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // pageNo is reset before the request is built, so a refresh always asks for the
                // first page and later load-more requests count on from it.
                pageNo = 1;
                Map<String, String> params = new HashMap<>();
                Map<String, String> encryptParams = new HashMap<>();
                params.put("userId", String.valueOf(userInfo.getUserId()));
                params.put("pageNo", String.valueOf(pageNo));
                params.put("pageSize", String.valueOf(pageSize));
                encryptParams.put("param", Util.getEncryptStr(params));
                HttpUtil.post(Urls.userMyCollectList(), encryptParams, new HttpUtil.RequestNotify() {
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
                // A next page is requested only when the list holds at least pageNo*pageSize
                // items, meaning the last page came back full. With pageNo 1, 20 items gives 20 >
                // 19 and page 2 is requested, while 15 items ends the pull at once.
                if (collectInfos.size() > pageNo * pageSize - 1) {
                    // pageNo is raised before sending, so the request carries the new page number;
                    // LOAD_DATA_FAIL lowers it again.
                    pageNo++;
                    Map<String, String> params = new HashMap<>();
                    Map<String, String> encryptParams = new HashMap<>();
                    params.put("userId", String.valueOf(userInfo.getUserId()));
                    params.put("pageNo", String.valueOf(pageNo));
                    params.put("pageSize", String.valueOf(pageSize));
                    encryptParams.put("param", Util.getEncryptStr(params));
                    HttpUtil.post(Urls.userMyCollectList(), encryptParams, new HttpUtil.RequestNotify() {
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
                    // no more data
                    refreshLayout.loadmoreFinish(1);
                }
            }
        });

        // 跳转到详情
        collectLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The entity type picks the screen, and each screen takes the entity id under its
                // own extra key ("activityId", "articleId" or "id"). A type outside "1" to "5"
                // makes the tap do nothing.
                CollectInfo collectInfo = collectInfos.get(position);
                //1、活动；2、冥想手记；3、大千世界图文；4、大千世界语音；5、大千世界视频
                if (collectInfo.getEntityType().equals("1")) {
                    startActivity(new Intent(CollectActivity.this, AtyDetailActivity.class)
                            .putExtra("activityId", collectInfo.getEntityId()));
                } else if (collectInfo.getEntityType().equals("2")) {
                    startActivity(new Intent(CollectActivity.this, MeditationJourneyDetailActivity.class)
                            .putExtra("articleId", collectInfo.getEntityId()));
                } else if (collectInfo.getEntityType().equals("3")) {
                    startActivity(new Intent(CollectActivity.this, BigWorldRichTextActivity.class)
                            .putExtra("id", collectInfo.getEntityId()));
                } else if (collectInfo.getEntityType().equals("4")) {
                    startActivity(new Intent(CollectActivity.this, BigWorldMp3Activity.class)
                            .putExtra("id", collectInfo.getEntityId()));
                } else if (collectInfo.getEntityType().equals("5")) {
                    startActivity(new Intent(CollectActivity.this, BigWorldMovieActivity.class)
                            .putExtra("id", collectInfo.getEntityId()));
                }
            }
        });

        // Universal Image Loader pauses image loading while the list scrolls or flings and resumes
        // when scrolling stops.
        collectLv.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    @Override
    public void onClick(View view) {
        if (view == backIb) {
            finish();
        }
    }

    // refreshFinish / loadmoreFinish: 0 succeed, 2 fail
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_DATA_SUCCESS:
                    // The initial load replaces the whole list with the parsed page.
                    CollectListHandler collectListHandler = new CollectListHandler((JSONObject) msg.obj);
                    collectInfos.clear();
                    collectInfos.addAll(collectListHandler.getCollectInfos());
                    adapter.notifyDataSetChanged();
                    break;
                case GET_DATA_FAIL:
                    // A failed initial load only shows the message; the list stays as it was.
                    ToastUtil.show(CollectActivity.this, msg.obj.toString());
                    break;
                case REFRESH_DATA_SUCCESS:
                    // A refresh also replaces the list, so pages added by earlier load-more calls
                    // are dropped together with the old first page.
                    CollectListHandler refreshHandler = new CollectListHandler((JSONObject) msg.obj);
                    collectInfos.clear();
                    collectInfos.addAll(refreshHandler.getCollectInfos());
                    refreshLayout.refreshFinish(0);
                    adapter.notifyDataSetChanged();
                    break;
                case REFRESH_DATA_FAIL:
                    // On a failed refresh the list keeps its old items; only the animation ends,
                    // with status 2.
                    refreshLayout.refreshFinish(2);
                    break;
                case LOAD_DATA_SUCCESS:
                    CollectListHandler loadHandler = new CollectListHandler((JSONObject) msg.obj);
                    // Load-more appends the new page after the items already shown, keeping
                    // earlier pages.
                    collectInfos.addAll(loadHandler.getCollectInfos());
                    refreshLayout.loadmoreFinish(0);
                    adapter.notifyDataSetChanged();
                    break;
                case LOAD_DATA_FAIL:
                    // the page was not loaded, so it can be requested again
                    pageNo--;
                    refreshLayout.loadmoreFinish(2);
                    break;
            }
        }
    };
}
