/*
 * Shows a paged, pull-to-refresh list of discovery items for one of three categories chosen by the
 * launching intent, and opens a matching detail screen when an item is tapped. The category code
 * read in initData sets both the title and the positionCode sent with every list request. Each
 * request packs its parameters into one encrypted param field, posts it through HttpUtil, and
 * forwards the result as a Message to the handler field. Only that handler changes
 * discoveryColumnItems and notifies the adapter. pageNo holds the last page requested: refresh
 * resets it, load-more advances it, and a failed load-more rolls it back.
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
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.adapter.BigWorldAdapter;
import com.op.one.entity.DiscoveryColumnItem;
import com.op.one.entity.MasterInfo;
import com.op.one.entity.UserInfo;
import com.op.one.handler.DiscoveryColumnItemHandler;
import com.op.one.handler.MasterHandler;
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

public class BigWorldActivity extends FActivity implements View.OnClickListener {

    /**
     * Category codes accepted in the zenType intent extra; the chosen one is sent unchanged as
     * positionCode and also picks the title.
     */
    public static final int SEE_ZEN = 5;
    public static final int LISTEN_ZEN = 6;
    public static final int TASTE_ZEN = 7;

    private static final int pageSize = 20;
    /**
     * Message what codes for the handler below; they are compared only among themselves, never
     * with the category codes above that share the values 5 and 6.
     */
    private static final int GET_UNIVERSELIST_SUCCESS = 1;
    private static final int GET_UNIVERSELIST_FAIL = 2;
    private static final int REFRESH_UNIVERSELIST_SUCCESS = 3;
    private static final int REFRESH_UNIVERSELIST_FAIL = 4;
    private static final int LOAD_UNIVERSELIST_SUCCESS = 5;
    private static final int LOAD_UNIVERSELIST_FAIL = 6;

    /**
     * Falls back to SEE_ZEN until initData reads the intent, and again if the extra is absent.
     */
    private int ZEN_TYPE = SEE_ZEN;

    private ImageButton backIb;
    private TextView titleTv;

    private PullToRefreshLayout refreshLayout;
    private PullableListView bigWorldLv;

    private BigWorldAdapter adapter;
    /**
     * Shared with the adapter by reference, so edits show without a new adapter; every edit in the
     * handler is followed by notifyDataSetChanged.
     */
    private List<DiscoveryColumnItem> discoveryColumnItems = new ArrayList<>();

    /**
     * One-based number of the last page requested; with pageSize it decides in onLoadMore whether
     * another page may exist.
     */
    private int pageNo = 1;

    /**
     * Read once when the activity object is built, so a later change to the stored user is not
     * seen here; its id is sent with refresh and master-detail requests.
     */
    private UserInfo userInfo = SPUtil.instance().getUserInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.aty_big_world);

        initSystemBar();

        // initData must run first because the title and the first request both depend on ZEN_TYPE,
        // and initView must precede initViewData and initEvent, which use the looked-up views.
        initData();
        initView();
        initViewData();
        initEvent();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void initSystemBar() {
        // Versions above 18, that is KitKat and later, get a translucent status bar tinted with
        // the header colour; older versions keep the default bar.
        if (Build.VERSION.SDK_INT > 18) {
            Window window = this.getWindow();
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setTintColor(getResources().getColor(R.color.tab_head_color));
        }
    }

    @Override
    protected void initData() {
        // The value is used unchecked; a code other than the three categories still gets sent as
        // positionCode.
        ZEN_TYPE = getIntent().getIntExtra("zenType", SEE_ZEN);
    }

    @Override
    protected void initView() {
        backIb = (ImageButton) findViewById(R.id.backIb);
        titleTv = (TextView) findViewById(R.id.titleTv);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refreshLayout);
        bigWorldLv = (PullableListView) findViewById(R.id.bigWorldLv);

    }

    @Override
    protected void initViewData() {
        // An unlisted code matches no case and leaves the title as the layout defines it.
        switch (ZEN_TYPE) {
            case SEE_ZEN:
                titleTv.setText("观禅");
                break;
            case LISTEN_ZEN:
                titleTv.setText("听禅");
                break;
            case TASTE_ZEN:
                titleTv.setText("禅味");
                break;
        }

        // The adapter is attached before the first request so the handler only has to fill the
        // list and notify.
        adapter = new BigWorldAdapter(this, discoveryColumnItems);
        bigWorldLv.setAdapter(adapter);

        // The dialog is dismissed by the handler whichever message arrives, success or failure.
        showProgressDialog("大千世界");
        Map<String, String> params = new HashMap<>();
        Map<String, String> encryptParams = new HashMap<>();
        params.put("positionCode", String.valueOf(ZEN_TYPE));
        params.put("pageNo", String.valueOf(pageNo));
        params.put("pageSize", String.valueOf(pageSize));
        // Only the encrypted string is posted, under the single key param; the plain map is never
        // sent.
        encryptParams.put("param", Util.getEncryptStr(params));
        HttpUtil.post(Urls.getUniverseList(), encryptParams, new HttpUtil.RequestNotify() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The result is handed to the handler instead of being used here, so list and view
                // changes run on the handler's looper thread.
                handler.sendMessage(handler.obtainMessage(GET_UNIVERSELIST_SUCCESS, jsonObject));
            }

            @Override
            public void onFailure(int code, String message) {
                handler.sendMessage(handler.obtainMessage(GET_UNIVERSELIST_FAIL, message));
            }
        });
    }

    @Override
    protected void initEvent() {
        backIb.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Refresh always restarts from page 1 so the handler can replace the whole list
                // with the fresh first page.
                pageNo = 1;
                Map<String, String> params = new HashMap<>();
                Map<String, String> encryptParams = new HashMap<>();
                params.put("positionCode", String.valueOf(ZEN_TYPE));
                params.put("userId", String.valueOf(userInfo.getUserId()));
                params.put("pageNo", String.valueOf(pageNo));
                params.put("pageSize", String.valueOf(pageSize));
                encryptParams.put("param", Util.getEncryptStr(params));
                HttpUtil.post(Urls.getUniverseList(), encryptParams, new HttpUtil.RequestNotify() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        handler.sendMessage(handler.obtainMessage(REFRESH_UNIVERSELIST_SUCCESS, jsonObject));
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        handler.sendMessage(handler.obtainMessage(REFRESH_UNIVERSELIST_FAIL, message));
                    }
                });
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Another page is requested only if the list holds at least pageNo times pageSize
                // items. Example: on page 1 with 20 items, 20 > 19, so page 2 is fetched. With 15
                // items, 15 > 19 fails and no request is made. After page 2 adds 12 items, the
                // list holds 32, and 32 > 39 fails.
                if (discoveryColumnItems.size() > (pageNo * pageSize - 1)) {
                    pageNo = pageNo + 1;
                    Map<String, String> params = new HashMap<>();
                    Map<String, String> encryptParams = new HashMap<>();
                    params.put("positionCode", String.valueOf(ZEN_TYPE));
                    params.put("pageNo", String.valueOf(pageNo));
                    params.put("pageSize", String.valueOf(pageSize));
                    encryptParams.put("param", Util.getEncryptStr(params));
                    HttpUtil.post(Urls.getUniverseList(), encryptParams, new HttpUtil.RequestNotify() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            handler.sendMessage(handler.obtainMessage(LOAD_UNIVERSELIST_SUCCESS, jsonObject));
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            handler.sendMessage(handler.obtainMessage(LOAD_UNIVERSELIST_FAIL, message));
                        }
                    });
                } else {
                    // nothing more to load
                    refreshLayout.loadmoreFinish(1);
                }
            }
        });
        bigWorldLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The list position is used directly as an index into discoveryColumnItems, which
                // matches the adapter's order.
                final DiscoveryColumnItem discoveryColumnItem = discoveryColumnItems.get(position);
                // The entity type string picks the target screen. Every type except 1 and 7 passes
                // the entity id, under a key that differs per screen. A type outside 1 to 8 does
                // nothing.
                if (discoveryColumnItem.getEntityType().equals("1")) {
                    showProgressDialog("微主页");
                    Map<String, String> params = new HashMap<>();
                    Map<String, String> encryptParams = new HashMap<>();
                    params.put("userId", String.valueOf(userInfo.getUserId()));
                    params.put("masterId", discoveryColumnItem.getEntityId());
                    encryptParams.put("param", Util.getEncryptStr(params));
                    HttpUtil.post(Urls.masterDetailExtend(), encryptParams, new HttpUtil.RequestNotify() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            hideProgressDialog();
                            MasterHandler masterHandler = new MasterHandler(jsonObject);
                            MasterInfo masterInfo = masterHandler.getMasterInfo();
                            // Master types a and d open MinHome1Activity, b and c open
                            // MinHome2Activity; any other type closes the dialog and opens
                            // nothing.
                            if(masterInfo.getType().equals("a") || masterInfo.getType().equals("d")){
                                startActivity(new Intent(BigWorldActivity.this, MinHome1Activity.class).putExtra("masterInfo", masterInfo));
                            }else if(masterInfo.getType().equals("b") || masterInfo.getType().equals("c")){
                                startActivity(new Intent(BigWorldActivity.this, MinHome2Activity.class).putExtra("masterInfo", masterInfo));
                            }
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            // A failed master lookup only closes the dialog, with no toast, and
                            // the user stays on this list.
                            hideProgressDialog();
                        }
                    });
                } else if (discoveryColumnItem.getEntityType().equals("2")) {
                    startActivity(new Intent(BigWorldActivity.this, BigWorldMovieActivity.class)
                            .putExtra("id", discoveryColumnItem.getEntityId()));
                } else if (discoveryColumnItem.getEntityType().equals("3")) {
                    startActivity(new Intent(BigWorldActivity.this, BigWorldMp3Activity.class)
                            .putExtra("id", discoveryColumnItem.getEntityId()));
                } else if (discoveryColumnItem.getEntityType().equals("4")) {
                    startActivity(new Intent(BigWorldActivity.this, BigWorldRichTextActivity.class)
                            .putExtra("id", discoveryColumnItem.getEntityId()));
                } else if (discoveryColumnItem.getEntityType().equals("5")) {
                    startActivity(new Intent(BigWorldActivity.this, MeditationJourneyDetailActivity.class)
                            .putExtra("articleId", discoveryColumnItem.getEntityId()));
                } else if (discoveryColumnItem.getEntityType().equals("6")) {
                    startActivity(new Intent(BigWorldActivity.this, BigWorldColumnActivity.class)
                            .putExtra("columnId", discoveryColumnItem.getEntityId()));
                } else if (discoveryColumnItem.getEntityType().equals("7")) {
                    // Web items carry a link URL instead of an id; the page is opened with sharing
                    // allowed.
                    startActivity(new Intent(BigWorldActivity.this, WebActivity.class)
                            .putExtra("mUrl", discoveryColumnItem.getLinkUrl())
                            .putExtra("canShare", true));
                }else if(discoveryColumnItem.getEntityType().equals("8")){
                    startActivity(new Intent(BigWorldActivity.this, AtyDetailActivity.class)
                            .putExtra("activityId", discoveryColumnItem.getEntityId()));
                }
            }
        });

        // Image loading is paused while the list scrolls and while it flings, so rows are not
        // decoded mid-scroll.
        bigWorldLv.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    /**
     * Created with no looper argument, so it is bound to the thread that builds the activity; all
     * list changes funnel through here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs for every message, including refresh and load-more results where no dialog was
            // shown.
            hideProgressDialog();
            switch (msg.what) {
                case GET_UNIVERSELIST_SUCCESS:
                    DiscoveryColumnItemHandler discoveryColumnItemHandler = new DiscoveryColumnItemHandler((JSONObject) msg.obj);
                    // Clearing before adding makes the first page replace whatever was there
                    // rather than append to it.
                    discoveryColumnItems.clear();
                    discoveryColumnItems.addAll(discoveryColumnItemHandler.getDiscoveryColumnItems());
                    adapter.notifyDataSetChanged();
                    break;
                case GET_UNIVERSELIST_FAIL:
                    ToastUtil.show(BigWorldActivity.this, msg.obj.toString());
                    break;
                case REFRESH_UNIVERSELIST_SUCCESS:
                    DiscoveryColumnItemHandler discoveryColumnItemHandler1 = new DiscoveryColumnItemHandler((JSONObject) msg.obj);
                    discoveryColumnItems.clear();
                    discoveryColumnItems.addAll(discoveryColumnItemHandler1.getDiscoveryColumnItems());
                    // The layout is told the refresh ended, passing 0 here and 2 on failure, so
                    // its pull indicator stops.
                    refreshLayout.refreshFinish(0);
                    adapter.notifyDataSetChanged();
                    break;
                case REFRESH_UNIVERSELIST_FAIL:
                    refreshLayout.refreshFinish(2);
                    ToastUtil.show(BigWorldActivity.this, msg.obj.toString());
                    break;
                case LOAD_UNIVERSELIST_SUCCESS:
                    DiscoveryColumnItemHandler discoveryColumnItemHandler2 = new DiscoveryColumnItemHandler((JSONObject) msg.obj);
                    // Load-more appends without clearing, so the list grows by one page at a time.
                    discoveryColumnItems.addAll(discoveryColumnItemHandler2.getDiscoveryColumnItems());
                    refreshLayout.loadmoreFinish(0);
                    adapter.notifyDataSetChanged();
                    break;
                case LOAD_UNIVERSELIST_FAIL:
                    // Rolling pageNo back lets the next pull request the same page again rather
                    // than skip it.
                    pageNo = pageNo - 1;
                    refreshLayout.loadmoreFinish(2);
                    ToastUtil.show(BigWorldActivity.this, msg.obj.toString());
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        // Only the back button is registered with this listener, so any other view is ignored.
        if (view == backIb)
            finish();
    }
}
