/*
 * Shows the paged comment list for one item, whose id comes from the "id" intent extra. Three
 * paths share one request pattern: the first load in initViewData, pull-down refresh and pull-up
 * load-more. Each puts universeId, pageNo and pageSize into a map and posts the Util.getEncryptStr
 * result as the single "param" field to Urls.getUniverseCommentList(). Each callback becomes a
 * Message with its own what code. The Handler then rebuilds or extends universeCommentListInfos
 * and ends the gesture. pageNo is the shared cursor: refresh resets it to 1, load-more advances
 * it, and a failed load-more steps it back.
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

import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.adapter.BigWorldRichTextCommentAdapter;
import com.op.one.entity.UniverseCommentListInfo;
import com.op.one.handler.UniverseCommentListHandler;
import com.op.one.utils.HttpUtil;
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
 * 图文板块评论列表
 */
public class BigWorldRichTextCommentActivity extends FActivity {

    private ImageButton backIb;
    private PullToRefreshLayout refreshLayout;
    private PullableListView bigWorldRichTextCommentLv;

    /**
     * Item id from the "id" intent extra, sent as universeId in every request; it is null if the
     * extra was absent.
     */
    private String id;
    private BigWorldRichTextCommentAdapter adapter;
    /**
     * Backing list handed to the adapter in initViewData; it is only changed in place with clear
     * and addAll and is never reassigned.
     */
    private List<UniverseCommentListInfo> universeCommentListInfos = new ArrayList<>();

    /**
     * Number of the last page requested, counting from 1.
     */
    private int pageNo = 1;
    /**
     * Rows per page, used in each request and in the load-more test.
     */
    private static final int pageSize = 20;

    /**
     * Each request path has its own success and failure code, so the Handler knows whether to
     * replace or append and which gesture to finish.
     */
    private static final int GET_UNIVERSE_COMMENT_LIST_SUCCESS = 1;
    private static final int GET_UNIVERSE_COMMENT_LIST_FAIL = 2;
    private static final int REFRESH_UNIVERSE_COMMENT_LIST_SUCCESS = 3;
    private static final int REFRESH_UNIVERSE_COMMENT_LIST_FAIL = 4;
    private static final int LOAD_UNIVERSE_COMMENT_LIST_SUCCESS = 5;
    private static final int LOAD_UNIVERSE_COMMENT_LIST_FAIL = 6;

    /**
     * Created with no Looper argument on the thread that builds the activity, so handleMessage
     * runs there whatever thread HttpUtil calls back on. Success messages carry the response
     * JSONObject in msg.obj; failure messages carry the error String.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_UNIVERSE_COMMENT_LIST_SUCCESS:
                    // First load: replaces the list with the parsed page; no gesture is in
                    // progress, so only the adapter is notified.
                    UniverseCommentListHandler handler = new UniverseCommentListHandler(
                            (JSONObject) msg.obj);
                    universeCommentListInfos.clear();
                    universeCommentListInfos.addAll(handler
                            .getUniverseCommentListInfos());
                    adapter.notifyDataSetChanged();
                    break;
                case GET_UNIVERSE_COMMENT_LIST_FAIL:
                    ToastUtil.show(BigWorldRichTextCommentActivity.this, msg.obj.toString());
                    break;
                case REFRESH_UNIVERSE_COMMENT_LIST_SUCCESS:
                    UniverseCommentListHandler handler1 = new UniverseCommentListHandler(
                            (JSONObject) msg.obj);
                    universeCommentListInfos.clear();
                    universeCommentListInfos.addAll(handler1
                            .getUniverseCommentListInfos());
                    // Success ends the pull-down with 0; the failure branch passes 2.
                    refreshLayout.refreshFinish(0);
                    adapter.notifyDataSetChanged();
                    break;
                case REFRESH_UNIVERSE_COMMENT_LIST_FAIL:
                    refreshLayout.refreshFinish(2);
                    ToastUtil.show(BigWorldRichTextCommentActivity.this, msg.obj.toString());
                    break;
                case LOAD_UNIVERSE_COMMENT_LIST_SUCCESS:
                    UniverseCommentListHandler handler2 = new UniverseCommentListHandler(
                            (JSONObject) msg.obj);
                    // Appends without clearing, so page 2 follows the 20 rows of page 1.
                    universeCommentListInfos.addAll(handler2
                            .getUniverseCommentListInfos());
                    refreshLayout.loadmoreFinish(0);
                    adapter.notifyDataSetChanged();
                    break;
                case LOAD_UNIVERSE_COMMENT_LIST_FAIL:
                    // Undoes the pageNo++ from onLoadMore, so the next pull-up asks for the same
                    // page again; for example, a failed request for page 3 leaves pageNo at 2.
                    pageNo--;
                    refreshLayout.loadmoreFinish(2);
                    ToastUtil.show(BigWorldRichTextCommentActivity.this, msg.obj.toString());
                    break;
            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_big_world_rich_text_comment);

        // Order matters: initData sets id before initViewData sends it, and initView finds the
        // views that initViewData and initEvent use.
        initSystemBar();
        initData();
        initView();
        initViewData();
        initEvent();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void initSystemBar() {
        // Runs on API 19 (KitKat) and above: makes the status bar translucent and tints it with
        // tab_head_color; older versions keep the default bar.
        if (Build.VERSION.SDK_INT > 18) {
            Window window = getWindow();
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager systemBarTintManager = new SystemBarTintManager(
                    this);
            systemBarTintManager.setStatusBarTintEnabled(true);
            systemBarTintManager.setTintColor(getResources().getColor(
                    R.color.tab_head_color));
        }
    }

    @Override
    protected void initData() {
        id = getIntent().getStringExtra("id");
    }

    @Override
    protected void initView() {
        backIb = (ImageButton) findViewById(R.id.backIb);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refreshLayout);
        bigWorldRichTextCommentLv = (PullableListView) findViewById(R.id.bigWorldRichTextCommentLv);
    }

    @Override
    protected void initViewData() {
        // The adapter wraps the shared list, which is still empty here; rows appear once the first
        // response reaches the Handler.
        adapter = new BigWorldRichTextCommentAdapter(
                BigWorldRichTextCommentActivity.this, universeCommentListInfos);
        bigWorldRichTextCommentLv.setAdapter(adapter);

        Map<String, String> params = new HashMap<String, String>();
        Map<String, String> param = new HashMap<String, String>();
        params.put("universeId", id);
        params.put("pageNo", String.valueOf(pageNo));
        params.put("pageSize", String.valueOf(pageSize));

        String encryptParams = Util.getEncryptStr(params);
        param.put("param", encryptParams);
        HttpUtil.post(Urls.getUniverseCommentList(), param,
                new HttpUtil.RequestNotify() {
                    @Override
                    public void onSuccess(JSONObject obj) {
                        handler.sendMessage(handler.obtainMessage(
                                GET_UNIVERSE_COMMENT_LIST_SUCCESS, obj));
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        handler.sendMessage(handler.obtainMessage(
                                GET_UNIVERSE_COMMENT_LIST_FAIL, msg));
                    }

                });
    }

    @Override
    protected void initEvent() {
        backIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Back to page 1 so the refreshed result replaces the whole list instead of
                // following what was loaded.
                pageNo = 1;

                Map<String, String> params = new HashMap<String, String>();
                Map<String, String> param = new HashMap<String, String>();
                params.put("universeId", id);
                params.put("pageNo", String.valueOf(pageNo));
                params.put("pageSize", String.valueOf(pageSize));

                String encryptParams = Util.getEncryptStr(params);
                param.put("param", encryptParams);
                HttpUtil.post(Urls.getUniverseCommentList(), param,
                        new HttpUtil.RequestNotify() {
                            @Override
                            public void onSuccess(JSONObject obj) {
                                handler.sendMessage(handler.obtainMessage(
                                        REFRESH_UNIVERSE_COMMENT_LIST_SUCCESS, obj));
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                handler.sendMessage(handler.obtainMessage(
                                        REFRESH_UNIVERSE_COMMENT_LIST_FAIL, msg));
                            }

                        });
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Asks for another page only when the list holds at least pageNo * pageSize rows,
                // meaning the last page came back full. With pageNo 1, 20 rows pass (20 > 19) and
                // page 2 is requested; 15 rows do not.
                if (universeCommentListInfos.size() > pageNo * pageSize - 1) {
                    pageNo++;

                    Map<String, String> params = new HashMap<String, String>();
                    Map<String, String> param = new HashMap<String, String>();
                    params.put("universeId", id);
                    params.put("pageNo", String.valueOf(pageNo));
                    params.put("pageSize", String.valueOf(pageSize));

                    String encryptParams = Util.getEncryptStr(params);
                    param.put("param", encryptParams);
                    HttpUtil.post(Urls.getUniverseCommentList(), param,
                            new HttpUtil.RequestNotify() {
                                @Override
                                public void onSuccess(JSONObject obj) {
                                    handler.sendMessage(handler.obtainMessage(
                                            LOAD_UNIVERSE_COMMENT_LIST_SUCCESS, obj));
                                }

                                @Override
                                public void onFailure(int code, String msg) {
                                    handler.sendMessage(handler.obtainMessage(
                                            LOAD_UNIVERSE_COMMENT_LIST_FAIL, msg));
                                }

                            });
                } else {
                    // No request is made after a short page; the pull-up is closed with code 1.
                    refreshLayout.loadmoreFinish(1);
                }
            }
        });
    }
}
