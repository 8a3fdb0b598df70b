/*
 * Shows one master's blog posts in a pull-to-refresh list, with paging, like/unlike and delete.
 * Every network call posts a Message to the handler, and the handler is the only place that
 * changes blogInfos in response to server results. A BroadcastReceiver registered in initData and
 * unregistered in onDestroy keeps the like, share and comment counts in step with other screens,
 * and it also carries out deletions. pageNo and blogInfos together decide whether "load more" asks
 * for another page. onCreate runs initSystemBar, initData, initView, initViewData and initEvent in
 * order, so the receiver is registered before the first request is sent.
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
import android.widget.ImageButton;

import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.adapter.MasterBlogAdapter;
import com.op.one.entity.BlogInfo;
import com.op.one.handler.MasterBlogListHandler;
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
 * 达人博客界面
 */
public class MasterBlogActivity extends FActivity {
    /**
     * Handler message codes come in success/fail pairs for the first load, refresh, load-more,
     * like and delete. DELETE_BLOG_FAIL is 16 and not 10, and the code only needs it to differ
     * from the others.
     */
    private static final int GET_BLOG_LIST_SUCCESS = 1;
    private static final int GET_BLOG_LIST_FAIL = 2;
    private static final int REFRESH_BLOG_LIST_SUCCESS = 3;
    private static final int REFRESH_BLOG_LIST_FAIL = 4;
    private static final int LOAD_BLOG_LIST_SUCCESS = 5;
    private static final int LOAD_BLOG_LIST_FAIL = 6;
    private static final int ZAN_SUCCESS = 7;
    private static final int ZAN_FAIL = 8;
    private static final int DELETE_BLOG_SUCCESS = 9;
    private static final int DELETE_BLOG_FAIL = 16;
    /**
     * Rows asked for per request; onLoadMore also uses it to tell whether the last page was full.
     */
    private static final int pageSize = 20;
    private ImageButton backIb;
    private PullableListView blogLv;
    private PullToRefreshLayout refreshLayout;
    private String masterId;
    private List<BlogInfo> blogInfos = new ArrayList<BlogInfo>();
    private MasterBlogAdapter adapter;
    /**
     * 1-based page of the most recent request. Refresh resets it, load-more raises it, and a
     * failed load-more lowers it again.
     */
    private int pageNo = 1;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs for every message, including like results, which show no dialog, so any open
            // progress dialog closes whatever the outcome.
            hideProgressDialog();
            switch (msg.what) {
                // The first load replaces the list with the parsed page.
                case GET_BLOG_LIST_SUCCESS:
                    MasterBlogListHandler blogListHandler = new MasterBlogListHandler((JSONObject) msg.obj);
                    blogInfos.clear();
                    blogInfos.addAll(blogListHandler.getBlogList());
                    adapter.notifyDataSetChanged();
                    break;
                case GET_BLOG_LIST_FAIL:
                    ToastUtil.show(MasterBlogActivity.this, msg.obj.toString());
                    break;
                // A refresh also replaces the list, since it always asks for page 1 again.
                case REFRESH_BLOG_LIST_SUCCESS:
                    blogListHandler = new MasterBlogListHandler((JSONObject) msg.obj);
                    blogInfos.clear();
                    blogInfos.addAll(blogListHandler.getBlogList());
                    refreshLayout.refreshFinish(0);
                    adapter.notifyDataSetChanged();
                    break;
                case REFRESH_BLOG_LIST_FAIL:
                    ToastUtil.show(MasterBlogActivity.this, msg.obj.toString());
                    refreshLayout.refreshFinish(2);
                    break;
                // Load-more appends to the list instead of replacing it, so earlier pages stay
                // visible.
                case LOAD_BLOG_LIST_SUCCESS:
                    blogListHandler = new MasterBlogListHandler((JSONObject) msg.obj);
                    blogInfos.addAll(blogListHandler.getBlogList());
                    refreshLayout.loadmoreFinish(0);
                    adapter.notifyDataSetChanged();
                    break;
                case LOAD_BLOG_LIST_FAIL:
                    ToastUtil.show(MasterBlogActivity.this, msg.obj.toString());
                    // pageNo was raised before the request, so a failed request rolls it back and
                    // the next pull asks for the same page again. The pageNo > 1 guard keeps it
                    // from dropping below 1.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    refreshLayout.loadmoreFinish(2);
                    break;
                // arg1 holds the new like state (1 after a like, 0 after an unlike) and arg2 the
                // row position captured when the request was made. The count moves by one in the
                // same direction, for example 5 becomes 6 on a like.
                case ZAN_SUCCESS:
                    blogInfos.get(msg.arg2).setIsZan(msg.arg1);
                    if (msg.arg1 == 1) {
                        blogInfos.get(msg.arg2).setZanNum(blogInfos.get(msg.arg2).getZanNum() + 1);
                    } else {
                        blogInfos.get(msg.arg2).setZanNum(blogInfos.get(msg.arg2).getZanNum() - 1);
                    }
                    // This broadcast also reaches this activity's own receiver, which writes the
                    // same isZan and zanNum back onto the row. That repeat leaves the values
                    // unchanged, and other screens listening for it update their copies.
                    Intent intent = new Intent("com.op.one.BROADCAST_ZAN");
                    intent.putExtra("blogid", blogInfos.get(msg.arg2).getBlogId());
                    intent.putExtra("iszan", blogInfos.get(msg.arg2).getIsZan());
                    intent.putExtra("zanvalue", blogInfos.get(msg.arg2).getZanNum());
                    sendBroadcast(intent);

                    adapter.updateZan(msg.arg2, true);
                    break;
                case ZAN_FAIL:
                    ToastUtil.show(MasterBlogActivity.this, msg.obj.toString());
                    break;
                // No row is removed here. The id is broadcast, and the receiver below removes the
                // matching row, so this screen and any other listeners all drop it the same way.
                case DELETE_BLOG_SUCCESS:
                    Intent intentd = new Intent("com.op.one.BROADCAST_SEND_BLOG_DELETE");
                    intentd.putExtra("mblogid", msg.obj.toString());
                    sendBroadcast(intentd);
                    break;
                case DELETE_BLOG_FAIL:
                    ToastUtil.show(MasterBlogActivity.this, msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Receives changes made elsewhere and from this screen. Rows are matched by blog id: as text
     * for the share, comment and delete actions, and as a long for the like action.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.op.one.BROADCAST_SHARE")) {
                // Only share type "1" is counted as a blog share here; other types are ignored.
                if ("1".equals(intent.getStringExtra("shareType"))) {
                    String blogId = intent.getStringExtra("objId");
                    for (int i = 0; i < blogInfos.size(); i++) {
                        if (blogId.equals(String.valueOf(blogInfos.get(i).getBlogId()))) {
                            blogInfos.get(i).setShareNum(blogInfos.get(i).getShareNum() + 1);
                            adapter.updateZan(i, false);
                            break;
                        }
                    }
                }
            } else if (intent.getAction().equals("com.op.one.BROADCAST_BLOG_COMMENT")) {
                String blogId = intent.getStringExtra("blogId");
                // isDel true means a comment was removed, so the count goes down by one; otherwise
                // it goes up by one. The loop stops at the first row that matches.
                boolean flag = intent.getBooleanExtra("isDel", false);
                for (int i = 0; i < blogInfos.size(); i++) {
                    if (blogId.equals(String.valueOf(blogInfos.get(i).getBlogId()))) {
                        if (flag) {
                            blogInfos.get(i).setCommentNum(blogInfos.get(i).getCommentNum() - 1);
                        } else {
                            blogInfos.get(i).setCommentNum(blogInfos.get(i).getCommentNum() + 1);
                        }
                        adapter.updateZan(i, false);
                        break;
                    }
                }
            } else if (intent.getAction().equals("com.op.one.BROADCAST_ZAN")) {
                // With the default of 0, the id only matches a row whose blog id is 0, and no
                // other row changes.
                long blogid = intent.getLongExtra("blogid", 0);
                int iszan = intent.getIntExtra("iszan", 0);
                int zanvalue = intent.getIntExtra("zanvalue", 0);
                for (int i = 0; i < blogInfos.size(); i++) {
                    if (blogid == blogInfos.get(i).getBlogId()) {
                        blogInfos.get(i).setIsZan(iszan);
                        blogInfos.get(i).setZanNum(zanvalue);
                        adapter.updateZan(i, true);
                        break;
                    }
                }
            } else if (intent.getAction().equals("com.op.one.BROADCAST_SEND_BLOG_DELETE")) {
                // The loop does not stop early, so if an id appears more than once, only the last
                // match is removed. A value of -1 means no row matched, and the list is left as it
                // is.
                int p = -1;
                String blogId = intent.getStringExtra("mblogid");
                for (int i = 0; i < blogInfos.size(); i++) {
                    if (blogId.equals(String.valueOf(blogInfos.get(i).getBlogId()))) {
                        p = i;
                    }
                }
                if (p != -1) {
                    blogInfos.remove(p);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_master_blog);

        initSystemBar();
        initData();
        initView();
        initViewData();
        initEvent();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void initSystemBar() {
        // Runs only on API level 19 (KitKat) or higher, where a translucent status bar is
        // available; it then tints the bar with the header colour.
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
        masterId = getIntent().getStringExtra("masterId");
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.op.one.BROADCAST_SHARE");
        filter.addAction("com.op.one.BROADCAST_BLOG_COMMENT");
        filter.addAction("com.op.one.BROADCAST_ZAN");
        filter.addAction("com.op.one.BROADCAST_SEND_BLOG_DELETE");
        // The receiver is registered here and unregistered in onDestroy, so it stays active for
        // the whole life of the activity, even while another screen is on top.
        registerReceiver(mReceiver, filter);
    }

    @Override
    protected void initView() {
        backIb = (ImageButton) findViewById(R.id.backIb);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refreshLayout);
        blogLv = (PullableListView) findViewById(R.id.blogLv);
    }

    @Override
    protected void initViewData() {
        // The callbacks the adapter uses for row actions. Each one posts a request, packs its
        // parameters into a single "param" field through Util.getEncryptStr, and reports back only
        // through the handler.
        adapter = new MasterBlogAdapter(this, blogInfos, new MasterBlogAdapter.OnBlogOpListener() {
            @Override
            public void zan(final int p) {
                // Toggles the like state: a row already liked (isZan == 1) sends the unlike
                // request, and any other row sends the like request. Position p is captured so the
                // handler updates the same row.
                if (blogInfos.get(p).getIsZan() == 1) {
                    Map<String, String> params = new HashMap<String, String>();
                    Map<String, String> encryptParams = new HashMap<String, String>();
                    params.put("userId", SPUtil.instance().getUserId());
                    params.put("blogId", String.valueOf(blogInfos.get(p).getBlogId()));
                    encryptParams.put("param", Util.getEncryptStr(params));
                    HttpUtil.post(Urls.getDislikeBlogUrl(), encryptParams, new HttpUtil.RequestNotify() {
                        @Override
                        public void onSuccess(JSONObject obj) {
                            handler.sendMessage(handler.obtainMessage(ZAN_SUCCESS, 0, p, null));
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            handler.sendMessage(handler.obtainMessage(ZAN_FAIL, msg));
                        }
                    });
                } else {
                    Map<String, String> params = new HashMap<String, String>();
                    Map<String, String> encryptParams = new HashMap<String, String>();
                    params.put("userId", SPUtil.instance().getUserId());
                    params.put("blogId", String.valueOf(blogInfos.get(p).getBlogId()));
                    encryptParams.put("param", Util.getEncryptStr(params));
                    HttpUtil.post(Urls.getLikeBlogUrl(), encryptParams, new HttpUtil.RequestNotify() {
                        @Override
                        public void onSuccess(JSONObject obj) {
                            handler.sendMessage(handler.obtainMessage(ZAN_SUCCESS, 1, p, null));
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            handler.sendMessage(handler.obtainMessage(ZAN_FAIL, msg));
                        }
                    });
                }
            }

            @Override
            public void delete(final String blogId) {
                // This dialog is closed by the handler when the delete succeeds or fails.
                showProgressDialog("正在删除");
                Map<String, String> params = new HashMap<String, String>();
                Map<String, String> encryptParams = new HashMap<String, String>();
                params.put("blogId", blogId);
                encryptParams.put("param", Util.getEncryptStr(params));
                HttpUtil.post(Urls.getDeleteBlogUrl(), encryptParams, new HttpUtil.RequestNotify() {
                    @Override
                    public void onSuccess(JSONObject obj) {
                        handler.sendMessage(handler.obtainMessage(DELETE_BLOG_SUCCESS, blogId));
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        handler.sendMessage(handler.obtainMessage(DELETE_BLOG_FAIL, msg));
                    }
                });
            }
        }, blogLv);
        blogLv.setAdapter(adapter);

        // The first page is requested as soon as the adapter is attached, and the dialog stays up
        // until the handler receives the result.
        showProgressDialog("心语");
        Map<String, String> params = new HashMap<String, String>();
        Map<String, String> encryptParams = new HashMap<String, String>();
        params.put("userId", SPUtil.instance().getUserId());
        params.put("masterId", masterId);
        params.put("pageNo", String.valueOf(pageNo));
        params.put("pageSize", String.valueOf(pageSize));
        encryptParams.put("param", Util.getEncryptStr(params));
        HttpUtil.post(Urls.masterDetailBlog(), encryptParams, new HttpUtil.RequestNotify() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                handler.sendMessage(handler.obtainMessage(GET_BLOG_LIST_SUCCESS, jsonObject));
            }

            @Override
            public void onFailure(int code, String msg) {
                handler.sendMessage(handler.obtainMessage(GET_BLOG_LIST_FAIL, msg));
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

        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // A refresh always restarts from page 1, and the handler then replaces the whole
                // list.
                pageNo = 1;
                Map<String, String> params = new HashMap<String, String>();
                Map<String, String> encryptParams = new HashMap<String, String>();
                params.put("userId", SPUtil.instance().getUserId());
                params.put("masterId", masterId);
                params.put("pageNo", String.valueOf(pageNo));
                params.put("pageSize", String.valueOf(pageSize));
                encryptParams.put("param", Util.getEncryptStr(params));
                HttpUtil.post(Urls.masterDetailBlog(), encryptParams, new HttpUtil.RequestNotify() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        handler.sendMessage(handler.obtainMessage(REFRESH_BLOG_LIST_SUCCESS, jsonObject));
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        handler.sendMessage(handler.obtainMessage(REFRESH_BLOG_LIST_FAIL, msg));
                    }
                });
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // only load the next page when the current pages are full
                if (blogInfos.size() > pageNo * pageSize - 1) {
                    // With pageSize 20 and pageNo 1, a list of 20 rows passes (20 > 19), so page 2
                    // is requested. A list of 15 rows fails the check, so loading ends at once
                    // with loadmoreFinish(1) and no request is sent.
                    pageNo++;
                    Map<String, String> params = new HashMap<String, String>();
                    Map<String, String> encryptParams = new HashMap<String, String>();
                    params.put("userId", SPUtil.instance().getUserId());
                    params.put("masterId", masterId);
                    params.put("pageNo", String.valueOf(pageNo));
                    params.put("pageSize", String.valueOf(pageSize));
                    encryptParams.put("param", Util.getEncryptStr(params));
                    HttpUtil.post(Urls.masterDetailBlog(), encryptParams, new HttpUtil.RequestNotify() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            handler.sendMessage(handler.obtainMessage(LOAD_BLOG_LIST_SUCCESS, jsonObject));
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            handler.sendMessage(handler.obtainMessage(LOAD_BLOG_LIST_FAIL, msg));
                        }
                    });
                } else
                    refreshLayout.loadmoreFinish(1);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered here to match the registerReceiver call in initData.
        unregisterReceiver(mReceiver);
    }
}
