/*
 * Shows the comments on one article in a pull-to-refresh list, one page at a time, and lets the
 * user add a comment or delete their own. initViewData asks for page 1. A pull to refresh, or the
 * broadcast sent after a new comment is posted, sets pageNo and deletedCount back to zero state
 * and asks for page 1 again. Loading more asks for the next page only while earlier pages came
 * back full. Every list request sends its result to the handler as a message. The handler then
 * replaces or extends the single list the adapter draws from and closes the refresh or load-more
 * gesture. The receiver is registered in initData and unregistered in onDestroy.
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
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.adapter.MeditationJourneyCommentAdapter;
import com.op.one.entity.MeditationJourneyCommentListInfo;
import com.op.one.handler.MeditationJourneyCommentListHandler;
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

public class MeditationJourneyCommentActivity extends FActivity {

    /**
     * The message codes come in pairs for three kinds of request. The first load replaces the
     * list. A refresh replaces it and ends the pull. A load-more appends to it and ends the load
     * gesture.
     */
    private static final int GET_MEDITATION_JOURNEY_COMMENT_LIST_SUCCESS = 1;
    private static final int GET_MEDITATION_JOURNEY_COMMENT_LIST_FAIL = 2;
    private static final int REFRESH_MEDITATION_JOURNEY_COMMENT_LIST_SUCCESS = 3;
    private static final int REFRESH_MEDITATION_JOURNEY_COMMENT_LIST_FAIL = 4;
    private static final int LOAD_MEDITATION_JOURNEY_COMMENT_LIST_SUCCESS = 5;
    private static final int LOAD_MEDITATION_JOURNEY_COMMENT_LIST_FAIL = 6;

    private ImageButton backIb, addIb;
    private PullToRefreshLayout refreshLayout;
    private PullableListView meditationJourneyCommentLv;
    private MeditationJourneyCommentAdapter adapter;
    private String articleId;
    /**
     * The adapter holds this very list. For that reason the handler only clears it and adds to it,
     * and never assigns a new list; otherwise the adapter would keep showing the old rows.
     */
    private List<MeditationJourneyCommentListInfo> meditationJourneyCommentInfos = new ArrayList<>();
    /**
     * The last page asked for, counting from 1. It is raised before a load-more request and
     * lowered again if that request fails.
     */
    private int pageNo = 1;
    /**
     * Sent as the page size with every list request, and used in the load-more test.
     */
    private static final int pageSize = 20;
    /** Comments deleted since page 1 came: the server's pages no longer hold them, nor this list. */
    private int deletedCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. initView must find the views before initViewData sets the adapter and
        // initEvent attaches listeners. initData registers the receiver before any request is
        // made.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_meditation_journey_comment);
        initSystemBar();
        initData();
        initView();
        initViewData();
        initEvent();
    }

    @Override
    @TargetApi(19)
    protected void initSystemBar() {
        if (Build.VERSION.SDK_INT>18){
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setTintColor(getResources().getColor(R.color.tab_head_color));
        }
    }

    @Override
    protected void initData() {

        // Null if the extra is absent. It is passed unchanged to every request and to the create
        // screen.
        articleId = getIntent().getStringExtra("articleId");

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.op.one.BROADCAST_MEDITATION_JOURNEY_COMMENT_CREATE");
        // The create screen sends this action after a successful post, so this screen loads page 1
        // again.
        registerReceiver(myReceiver, filter);
    }

    @Override
    protected void initView() {
        backIb = (ImageButton) findViewById(R.id.backIb);
        addIb = (ImageButton) findViewById(R.id.addIb);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refreshLayout);
        meditationJourneyCommentLv = (PullableListView) findViewById(R.id.meditationJourneyCommentLv);
    }

    @Override
    protected void initViewData() {

        adapter = new MeditationJourneyCommentAdapter(MeditationJourneyCommentActivity.this, meditationJourneyCommentInfos);
        meditationJourneyCommentLv.setAdapter(adapter);

        // Hidden again in handleMessage, which calls hideProgressDialog for every message it gets.
        showProgressDialog("评论");

        Map<String, String> params = new HashMap<>();
        Map<String, String> encryptParams = new HashMap<>();
        params.put("articleId", articleId);
        params.put("pageNo", String.valueOf(pageNo));
        params.put("pageSize", String.valueOf(pageSize));

        // Only the encrypted form of the parameters is posted, under the single key "param". Every
        // request in this file uses the same scheme.
        encryptParams.put("param", Util.getEncryptStr(params));

        HttpUtil.post(Urls.meditArticleCommentList(), encryptParams, new HttpUtil.RequestNotify() {
            @Override
            public void onSuccess(JSONObject result) {
                handler.sendMessage(handler.obtainMessage(GET_MEDITATION_JOURNEY_COMMENT_LIST_SUCCESS, result));
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                handler.sendMessage(handler.obtainMessage(GET_MEDITATION_JOURNEY_COMMENT_LIST_FAIL, errorMsg));
            }
        });
    }

    @Override
    protected void initEvent() {
        backIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        addIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests get the login dialog instead of the create screen. Other users open it
                // with this article's id.
                if (SPUtil.instance().getLoginType().equals("guest")) {
                    FDialog.showGuestLogin(MeditationJourneyCommentActivity.this);
                } else {
                    startActivity(new Intent(MeditationJourneyCommentActivity.this, MeditationJourneyCommentCreateActivity.class)
                            .putExtra("articleId", articleId));
                }
            }
        });

        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

                // A refresh fetches page 1 again, and the new list already leaves out deleted
                // comments. So both counters start again.
                pageNo = 1;
                deletedCount = 0;
                Map<String, String> params = new HashMap<>();
                Map<String, String> encryptParams = new HashMap<>();
                params.put("articleId", articleId);
                params.put("pageNo", String.valueOf(pageNo));
                params.put("pageSize", String.valueOf(pageSize));

                encryptParams.put("param", Util.getEncryptStr(params));

                HttpUtil.post(Urls.meditArticleCommentList(), encryptParams, new HttpUtil.RequestNotify() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        handler.sendMessage(handler.obtainMessage(REFRESH_MEDITATION_JOURNEY_COMMENT_LIST_SUCCESS, result));
                    }

                    @Override
                    public void onFailure(int code, String errorMsg) {
                        handler.sendMessage(handler.obtainMessage(REFRESH_MEDITATION_JOURNEY_COMMENT_LIST_FAIL, errorMsg));
                    }
                });
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

                // More pages are assumed only while every page so far came back full. With pageNo
                // 1, 20 items give 20 > 19 and page 2 is requested. 19 items mean the last page
                // was short. Deleted comments count as still there.
                if (meditationJourneyCommentInfos.size() + deletedCount > pageSize * pageNo - 1) {
                    // The page number is raised before it goes into the parameters.
                    // LOAD_MEDITATION_JOURNEY_COMMENT_LIST_FAIL undoes this.
                    pageNo++;
                    Map<String, String> params = new HashMap<>();
                    Map<String, String> encryptParams = new HashMap<>();

                    params.put("articleId", articleId);
                    params.put("pageNo", String.valueOf(pageNo));
                    params.put("pageSize", String.valueOf(pageSize));

                    encryptParams.put("param", Util.getEncryptStr(params));

                    HttpUtil.post(Urls.meditArticleCommentList(), encryptParams, new HttpUtil.RequestNotify() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            handler.sendMessage(handler.obtainMessage(LOAD_MEDITATION_JOURNEY_COMMENT_LIST_SUCCESS, result));
                        }

                        @Override
                        public void onFailure(int code, String errorMsg) {
                            handler.sendMessage(handler.obtainMessage(LOAD_MEDITATION_JOURNEY_COMMENT_LIST_FAIL, errorMsg));
                        }
                    });
                } else {
                    // No request is made, so the load-more gesture is closed at once with code 1.
                    refreshLayout.loadmoreFinish(1);
                }
            }
        });

        meditationJourneyCommentLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                // A delete is offered only on rows whose customer id matches the logged-in user
                // id. Other rows ignore the long press.
                if (meditationJourneyCommentInfos.get(position).getCustomerId().equals(SPUtil.instance().getUserId())){
                    FDialog.showDel(MeditationJourneyCommentActivity.this, new FDialog.OnDelListener() {

                        @Override
                        public void delete() {
                            Map<String, String> params = new HashMap<>();
                            Map<String, String> encryptParams = new HashMap<>();
                            // The id is read here: the comment is later found by it, as a refresh
                            // may replace the list before the server answers.
                            final String commentId = meditationJourneyCommentInfos.get(position).getId();
                            params.put("commentId", commentId);

                            encryptParams.put("param", Util.getEncryptStr(params));

                            HttpUtil.post(Urls.meditArticleCommentDelete(), encryptParams, new HttpUtil.RequestNotify() {
                                @Override
                                public void onSuccess(JSONObject result) {
                                    // The row is taken out only once the server has deleted the comment.
                                    for (int i = 0; i < meditationJourneyCommentInfos.size(); i++) {
                                        if (commentId.equals(meditationJourneyCommentInfos.get(i).getId())) {
                                            meditationJourneyCommentInfos.remove(i);
                                            deletedCount++;
                                            break;
                                        }
                                    }
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onFailure(int code, String errorMsg) {
                                    ToastUtil.show(MeditationJourneyCommentActivity.this, errorMsg);
                                }
                            });
                        }
                    });
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    /**
     * The handler is built while the activity is constructed, so its messages are handled on the
     * thread that created the activity. All changes to the list from list requests happen here.
     * The progress dialog is hidden for every message, including refresh and load ones that never
     * showed it.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            hideProgressDialog();

            switch (msg.what){
                case GET_MEDITATION_JOURNEY_COMMENT_LIST_SUCCESS:
                    MeditationJourneyCommentListHandler meditationJourneyCommentListHandler = new MeditationJourneyCommentListHandler((JSONObject) msg.obj);
                    // Clearing first means a second page-1 result replaces the rows instead of
                    // doubling them.
                    meditationJourneyCommentInfos.clear();
                    meditationJourneyCommentInfos.addAll(meditationJourneyCommentListHandler.getMeditationJourneyCommentListInfos());
                    adapter.notifyDataSetChanged();
                    break;
                case GET_MEDITATION_JOURNEY_COMMENT_LIST_FAIL:
                    ToastUtil.show(MeditationJourneyCommentActivity.this, msg.obj.toString());
                    break;
                case REFRESH_MEDITATION_JOURNEY_COMMENT_LIST_SUCCESS:
                    MeditationJourneyCommentListHandler meditationJourneyCommentListHandler1 = new MeditationJourneyCommentListHandler((JSONObject) msg.obj);
                    meditationJourneyCommentInfos.clear();
                    meditationJourneyCommentInfos.addAll(meditationJourneyCommentListHandler1.getMeditationJourneyCommentListInfos());
                    // Code 0 ends a successful refresh. The failure branch passes 2.
                    refreshLayout.refreshFinish(0);
                    adapter.notifyDataSetChanged();
                    break;
                case REFRESH_MEDITATION_JOURNEY_COMMENT_LIST_FAIL:
                    ToastUtil.show(MeditationJourneyCommentActivity.this, msg.obj.toString());
                    refreshLayout.refreshFinish(2);
                    break;
                case LOAD_MEDITATION_JOURNEY_COMMENT_LIST_SUCCESS:
                    MeditationJourneyCommentListHandler meditationJourneyCommentListHandler2 = new MeditationJourneyCommentListHandler((JSONObject) msg.obj);
                    // A later page is added after the rows already shown. For example, 20 rows
                    // plus 7 from page 2 makes 27. The next load-more tests 27 > 39, which is
                    // false, so no page 3 is requested.
                    meditationJourneyCommentInfos.addAll(meditationJourneyCommentListHandler2.getMeditationJourneyCommentListInfos());
                    refreshLayout.loadmoreFinish(0);
                    adapter.notifyDataSetChanged();
                    break;
                case LOAD_MEDITATION_JOURNEY_COMMENT_LIST_FAIL:
                    ToastUtil.show(MeditationJourneyCommentActivity.this, msg.obj.toString());
                    // Putting pageNo back lets the next load-more ask for the same page again. The
                    // guard keeps it at 1 or more.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    refreshLayout.loadmoreFinish(2);
                    break;
            }
        }
    };

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.op.one.BROADCAST_MEDITATION_JOURNEY_COMMENT_CREATE")) {

                // This follows the same path as a pull to refresh. It uses the REFRESH message
                // codes, so refreshFinish is called even though no pull gesture started.
                pageNo = 1;
                deletedCount = 0;
                Map<String, String> params = new HashMap<>();
                Map<String, String> encryptParams = new HashMap<>();
                params.put("articleId", articleId);
                params.put("pageNo", String.valueOf(pageNo));
                params.put("pageSize", String.valueOf(pageSize));

                encryptParams.put("param", Util.getEncryptStr(params));

                HttpUtil.post(Urls.meditArticleCommentList(), encryptParams, new HttpUtil.RequestNotify() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        handler.sendMessage(handler.obtainMessage(REFRESH_MEDITATION_JOURNEY_COMMENT_LIST_SUCCESS, result));
                    }

                    @Override
                    public void onFailure(int code, String errorMsg) {
                        handler.sendMessage(handler.obtainMessage(REFRESH_MEDITATION_JOURNEY_COMMENT_LIST_FAIL, errorMsg));
                    }
                });
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initData.
        unregisterReceiver(myReceiver);
    }
}
