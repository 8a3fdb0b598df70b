/*
 * Lists the comments of one universe item, given by the "id" extra, in a pull-to-refresh list with
 * paging. One adapter wraps the shared universeCommentListInfos list for the activity's lifetime.
 * All three requests (first load, refresh and load more) send universeId, pageNo and pageSize
 * encrypted into a "param" field. Their callbacks only post a message, whose what code tells the
 * handler whether to replace or append and which finish call to make on the layout. pageNo tracks
 * the page last requested, as set by refresh, load more and the load-more failure branch.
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
import com.op.one.adapter.BigWorldMp3CommentAdapter;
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

public class BigWorldMp3CommentActivity extends FActivity {
    private static final int GET_UNIVERSE_COMMENT_LIST_SUCCESS = 1;
    private static final int GET_UNIVERSE_COMMENT_LIST_FAIL = 2;
    private static final int REFRESH_UNIVERSE_COMMENT_LIST_SUCCESS = 3;
    private static final int REFRESH_UNIVERSE_COMMENT_LIST_FAIL = 4;
    private static final int LOAD_UNIVERSE_COMMENT_LIST_SUCCESS = 5;
    private static final int LOAD_UNIVERSE_COMMENT_LIST_FAIL = 6;

    /**
     * Sent as the universeId parameter in every request.
     */
    private String id;
    private List<UniverseCommentListInfo> universeCommentListInfos = new ArrayList<>();

    /**
     * Sent with each request, and also used by onLoadMore to judge whether more pages may exist.
     */
    private static final int pageSize = 20;
    /**
     * Page most recently requested; it starts at 1 for the first load.
     */
    private int pageNo = 1;

    private ImageButton backIb;
    private PullToRefreshLayout refreshLayout;
    private PullableListView bigWorldMp3CommentLv;

    private BigWorldMp3CommentAdapter adapter;

    /**
     * Runs on the main thread, so every change to the list and each adapter notification happens
     * there. The failure branches toast msg.obj, which is the message string passed to onFailure.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The first load replaces the list but makes no finish call on refreshLayout,
                // since no pull gesture started it.
                case GET_UNIVERSE_COMMENT_LIST_SUCCESS:
                    UniverseCommentListHandler universeCommentListHandler = new UniverseCommentListHandler((JSONObject) msg.obj);
                    universeCommentListInfos.clear();
                    universeCommentListInfos.addAll(universeCommentListHandler.getUniverseCommentListInfos());

                    adapter.notifyDataSetChanged();
                    break;
                case GET_UNIVERSE_COMMENT_LIST_FAIL:
                    ToastUtil.show(BigWorldMp3CommentActivity.this, msg.obj.toString());
                    break;
                case REFRESH_UNIVERSE_COMMENT_LIST_SUCCESS:
                    // A refresh also replaces the list, because pageNo has been reset to 1, and
                    // then passes 0 to refreshFinish. Its failure branch passes 2 and keeps the
                    // old rows.
                    universeCommentListHandler = new UniverseCommentListHandler((JSONObject) msg.obj);
                    universeCommentListInfos.clear();
                    universeCommentListInfos.addAll(universeCommentListHandler.getUniverseCommentListInfos());

                    refreshLayout.refreshFinish(0);
                    adapter.notifyDataSetChanged();
                    break;
                case REFRESH_UNIVERSE_COMMENT_LIST_FAIL:
                    refreshLayout.refreshFinish(2);
                    ToastUtil.show(BigWorldMp3CommentActivity.this, msg.obj.toString());
                    break;
                case LOAD_UNIVERSE_COMMENT_LIST_SUCCESS:
                    // Load more appends the new page after the rows already shown instead of
                    // clearing them, then passes 0 to loadmoreFinish.
                    universeCommentListHandler = new UniverseCommentListHandler((JSONObject) msg.obj);
                    universeCommentListInfos.addAll(universeCommentListHandler.getUniverseCommentListInfos());

                    refreshLayout.loadmoreFinish(0);
                    adapter.notifyDataSetChanged();
                    break;
                case LOAD_UNIVERSE_COMMENT_LIST_FAIL:
                    // The requested page never arrived, so step back to the last page received.
                    --pageNo;
                    refreshLayout.loadmoreFinish(2);
                    ToastUtil.show(BigWorldMp3CommentActivity.this, msg.obj.toString());
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_big_world_mp3_comment);

        initSystemBar();
        initData();
        initView();
        initViewData();
        initEvent();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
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
        id = getIntent().getStringExtra("id");
    }

    @Override
    protected void initView() {
        backIb = (ImageButton) findViewById(R.id.backIb);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refreshLayout);
        bigWorldMp3CommentLv = (PullableListView) findViewById(R.id.bigWorldMp3CommentLv);
    }

    /**
     * The adapter is attached before the request, so the list view shows the empty list at once
     * and later needs only notifyDataSetChanged. No progress dialog is shown for this first load.
     */
    @Override
    protected void initViewData() {
        adapter = new BigWorldMp3CommentAdapter(this, universeCommentListInfos);
        bigWorldMp3CommentLv.setAdapter(adapter);

        Map<String, String> params = new HashMap<>();
        Map<String, String> encryptParams = new HashMap<>();
        params.put("universeId", id);
        params.put("pageNo", String.valueOf(pageNo));
        params.put("pageSize", String.valueOf(pageSize));
        encryptParams.put("param", Util.getEncryptStr(params));
        HttpUtil.post(Urls.getUniverseCommentList(), encryptParams, new HttpUtil.RequestNotify() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                handler.sendMessage(handler.obtainMessage(GET_UNIVERSE_COMMENT_LIST_SUCCESS, jsonObject));
            }

            @Override
            public void onFailure(int code, String msg) {
                handler.sendMessage(handler.obtainMessage(GET_UNIVERSE_COMMENT_LIST_FAIL, msg));
            }
        });
    }

    @Override
    protected void initEvent() {
        backIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                finish();
            }
        });

        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                // Resetting to page 1 means a later load more starts again from page 2, whatever
                // pages were loaded before.
                pageNo = 1;
                Map<String, String> params = new HashMap<>();
                Map<String, String> encryptParams = new HashMap<>();
                params.put("universeId", id);
                params.put("pageNo", String.valueOf(pageNo));
                params.put("pageSize", String.valueOf(pageSize));
                encryptParams.put("param", Util.getEncryptStr(params));
                HttpUtil.post(Urls.getUniverseCommentList(), encryptParams, new HttpUtil.RequestNotify() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        handler.sendMessage(handler.obtainMessage(REFRESH_UNIVERSE_COMMENT_LIST_SUCCESS, jsonObject));
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        handler.sendMessage(handler.obtainMessage(REFRESH_UNIVERSE_COMMENT_LIST_FAIL, msg));
                    }
                });
            }

            @Override
            public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
                // only request the next page when every page so far came back full
                if (universeCommentListInfos.size() > pageNo * pageSize - 1) {
                    // With pageSize 20 and pageNo 1, a list of 20 rows passes (20 > 19) and page 2
                    // is requested, while 15 rows fail the test. After page 2 arrives, the test
                    // needs at least 40 rows.
                    ++pageNo;
                    Map<String, String> params = new HashMap<>();
                    Map<String, String> encryptParams = new HashMap<>();
                    params.put("universeId", id);
                    params.put("pageNo", String.valueOf(pageNo));
                    params.put("pageSize", String.valueOf(pageSize));
                    encryptParams.put("param", Util.getEncryptStr(params));
                    HttpUtil.post(Urls.getUniverseCommentList(), encryptParams, new HttpUtil.RequestNotify() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            handler.sendMessage(handler.obtainMessage(LOAD_UNIVERSE_COMMENT_LIST_SUCCESS, jsonObject));
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            handler.sendMessage(handler.obtainMessage(LOAD_UNIVERSE_COMMENT_LIST_FAIL, msg));
                        }
                    });
                } else {
                    // Nothing is requested and pageNo stays unchanged. Passing 1 ends the
                    // load-more gesture with a code distinct from the success (0) and failure (2)
                    // cases.
                    refreshLayout.loadmoreFinish(1);
                }
            }

        });
    }
}
