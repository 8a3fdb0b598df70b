/*
 * Shows a paged list of activities that can be filtered by category, refreshed by pulling down and
 * extended by pulling up. onCreate sets the screen up in a fixed order: read the category from the
 * Intent, build the category popup and find the views, attach the adapter and fire the first list
 * and category requests, then register listeners. Every HTTP callback only posts a Message to
 * mHandler, which is the one place in this class that edits atyInfos or atyCategoryInfos and tells
 * the adapter or pull layout that work is done. pageNo and categoryId are shared by all list
 * requests: a refresh or category pick resets pageNo to 1, load-more advances it, and a failed
 * load-more steps it back.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.adapter.AtyAdapter;
import com.op.one.entity.AtyCategoryInfo;
import com.op.one.entity.AtyInfo;
import com.op.one.entity.UserInfo;
import com.op.one.handler.AtyCategoryHandler;
import com.op.one.handler.AtyListHandler;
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
 * 功能: 活动列表页
 */
public class AtyListActivity extends FActivity implements View.OnClickListener {

    /**
     * Message codes for mHandler. 1 and 2 answer a load-more request, whose result is appended. 3
     * and 4 answer a pull refresh or a category pick, whose result replaces the list.
     */
    private static final int LOAD_DATA_SUCCESS = 1;
    private static final int LOAD_DATA_FAIL = 2;
    private static final int REFRESH_DATA_SUCCESS = 3;
    private static final int REFRESH_DATA_FAIL = 4;

    /**
     * 5 and 6 answer the first list request from initViewData, which replaces the list without
     * finishing any pull gesture. 7 and 8 answer the category request.
     */
    private static final int GET_DATA_SUCCESS = 5;
    private static final int GET_DATA_FAIL = 6;
    private static final int GET_ATY_CATEGORY_SUCCESS = 7;
    private static final int GET_ATY_CATEGORY_FAIL = 8;

    //一页二十条数据
    private static final int pageSize = 20;

    private RelativeLayout titleLayout;
    private ImageButton backIb;
    private LinearLayout atyCategoryLayout;
    private TextView titleTv;
    private ImageView arrowIv;
    //我参加的
    private TextView myAtyTv;
    /**
     * Drives both pull-down refresh and pull-up load-more. Each gesture it starts is closed by
     * refreshFinish or loadmoreFinish, either in mHandler or directly in onLoadMore.
     */
    private PullToRefreshLayout refreshLayout;
    private PullableListView atyLv;

    /**
     * Filled only when the category request succeeds, and onClick will not open the popup while it
     * is empty. The same list object is handed to the popup in initView.
     */
    private List<AtyCategoryInfo> atyCategoryInfos = new ArrayList<>();
    private PopupWindow atyCategoryDialog;

    /**
     * Backing list for both the adapter and item clicks. mHandler replaces or appends to it and
     * then calls notifyDataSetChanged.
     */
    private List<AtyInfo> atyInfos = new ArrayList<>();
    private AtyAdapter adapter;

    /**
     * 1-based page of the latest list request. onLoadMore also uses it to decide whether a further
     * page can exist.
     */
    private int pageNo = 1;

    //请求参数
    private String categoryId = "0";

    //用户信息
    private UserInfo userInfo = SPUtil.instance().getUserInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_list);
        initSystemBar();
        // initData must run before initView and initViewData, because both read categoryId.
        // initView must precede initViewData and initEvent, which use the views it finds.
        initData();
        initView();
        initViewData();
        initEvent();
    }

    @TargetApi(19)
    @Override
    protected void initSystemBar() {
        // FLAG_TRANSLUCENT_STATUS exists from API 19 on, so only there is the status bar made
        // translucent and tinted with the header colour. Older devices keep the default bar.
        if (Build.VERSION.SDK_INT > 18) {
            Window localWindow = getWindow();
            localWindow.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setTintColor(getResources().getColor(R.color.tab_head_color));
        }
    }

    @Override
    protected void initData() {
        // Replaces the default "0" with the category passed by the caller. This value seeds both
        // the popup's selection and the first list request.
        categoryId = getIntent().getStringExtra("categoryId");

    }

    @Override
    protected void initView() {
        // The popup's callback runs a fresh page-1 request for the picked category. Its reply uses
        // REFRESH_DATA_SUCCESS or REFRESH_DATA_FAIL, the same codes as a pull refresh, so the list
        // is replaced and refreshFinish is called.
        atyCategoryDialog = FDialog.showAtyCategory(this, atyCategoryInfos, categoryId, new FDialog.OnAtyCategoryClickListener() {
            @Override
            public void click(String id, String name) {
                categoryId = id;
                titleTv.setText(name);
                pageNo = 1;

                Map<String, String> params = new HashMap<>();
                Map<String, String> encryptParams = new HashMap<>();
                // Only this request adds userId; the others send just pageNo, pageSize and
                // categoryId. userInfo is read once, when the activity object is built.
                params.put("userId", String.valueOf(userInfo.getUserId()));
                params.put("pageNo", String.valueOf(pageNo));
                params.put("pageSize", String.valueOf(pageSize));
                params.put("categoryId", categoryId);
                // The plain parameters are folded into one string by Util.getEncryptStr and sent
                // as the single form field param.
                encryptParams.put("param", Util.getEncryptStr(params));
                HttpUtil.post(Urls.getActivityListUrl(), encryptParams, new HttpUtil.RequestNotify() {
                    @Override
                    public void onSuccess(JSONObject obj) {
                        mHandler.sendMessage(mHandler.obtainMessage(REFRESH_DATA_SUCCESS, obj));
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        mHandler.sendMessage(mHandler.obtainMessage(REFRESH_DATA_FAIL, msg));
                    }
                });
            }
        });

        titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        titleTv = (TextView) findViewById(R.id.titleTv);
        backIb = (ImageButton) findViewById(R.id.backIb);
        atyCategoryLayout = (LinearLayout) findViewById(R.id.atyCategoryLayout);
        arrowIv = (ImageView) findViewById(R.id.arrowIv);
        myAtyTv = (TextView) findViewById(R.id.myAtyTv);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refreshLayout);
        atyLv = (PullableListView) findViewById(R.id.atyLv);
    }

    @Override
    protected void initViewData() {
        // The adapter shares atyInfos, so later changes to that list show up after
        // notifyDataSetChanged.
        adapter = new AtyAdapter(this, atyInfos);
        atyLv.setAdapter(adapter);

        Map<String, String> params = new HashMap<>();
        Map<String, String> encryptParams = new HashMap<>();
        params.put("pageNo", String.valueOf(pageNo));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("categoryId", categoryId);
        encryptParams.put("param", Util.getEncryptStr(params));
        // Initial page load. It is not tied to a pull gesture, so its handler case updates only
        // the list and adapter.
        HttpUtil.post(Urls.getActivityListUrl(), encryptParams, new HttpUtil.RequestNotify() {
            @Override
            public void onSuccess(JSONObject obj) {
                mHandler.sendMessage(mHandler.obtainMessage(GET_DATA_SUCCESS, obj));
            }

            @Override
            public void onFailure(int code, String msg) {
                mHandler.sendMessage(mHandler.obtainMessage(GET_DATA_FAIL, msg));
            }
        });

        // Runs alongside the list request. The order of the two replies does not matter, since
        // each updates a different list.
        HttpUtil.post(Urls.activityCategoryList(), new HttpUtil.RequestNotify() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                mHandler.sendMessage(mHandler.obtainMessage(GET_ATY_CATEGORY_SUCCESS, jsonObject));
            }

            @Override
            public void onFailure(int code, String msg) {
                mHandler.sendMessage(mHandler.obtainMessage(GET_ATY_CATEGORY_FAIL, msg));
            }
        });

    }

    @Override
    protected void initEvent() {
        backIb.setOnClickListener(this);
        atyCategoryLayout.setOnClickListener(this);
        myAtyTv.setOnClickListener(this);

        atyLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes atyInfos directly, and that row's activityId is passed to the
                // detail screen under the key activityId.
                startActivity(new Intent(AtyListActivity.this, AtyDetailActivity.class)
                        .putExtra("activityId", atyInfos.get(position).getActivityId()));
            }
        });
        // Universal Image Loader pauses image loading while the list is scrolled or flung, since
        // both flags are true.
        atyLv.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pull-down always restarts from page 1 with the current categoryId, and the
                // result replaces the whole list.
                pageNo = 1;

                Map<String, String> params = new HashMap<>();
                Map<String, String> encryptParams = new HashMap<>();
                params.put("pageNo", String.valueOf(pageNo));
                params.put("pageSize", String.valueOf(pageSize));
                params.put("categoryId", categoryId);
                encryptParams.put("param", Util.getEncryptStr(params));
                HttpUtil.post(Urls.getActivityListUrl(), encryptParams, new HttpUtil.RequestNotify() {
                    @Override
                    public void onSuccess(JSONObject obj) {
                        mHandler.sendMessage(mHandler.obtainMessage(REFRESH_DATA_SUCCESS, obj));
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        mHandler.sendMessage(mHandler.obtainMessage(REFRESH_DATA_FAIL, msg));
                    }
                });

            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                //判断是否有更多数据
                if (atyInfos.size() > pageNo * pageSize - 1) {
                    // A further page is requested only if the list holds at least pageNo *
                    // pageSize items, that is, every page so far came back full. With pageNo 1 and
                    // 20 items, 20 > 19 holds and page 2 is requested. With 15 items, 15 > 19
                    // fails.
                    pageNo++;
                    Map<String, String> params = new HashMap<>();
                    Map<String, String> encryptParams = new HashMap<>();
                    params.put("pageNo", String.valueOf(pageNo));
                    params.put("pageSize", String.valueOf(pageSize));
                    params.put("categoryId", categoryId);
                    encryptParams.put("param", Util.getEncryptStr(params));
                    HttpUtil.post(Urls.getActivityListUrl(), encryptParams, new HttpUtil.RequestNotify() {
                        @Override
                        public void onSuccess(JSONObject obj) {
                            mHandler.sendMessage(mHandler.obtainMessage(LOAD_DATA_SUCCESS, obj));
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            mHandler.sendMessage(mHandler.obtainMessage(LOAD_DATA_FAIL, msg));
                        }
                    });

                } else {
                    // When the last page came back short, the gesture is closed at once with code
                    // 1 and no request is sent.
                    refreshLayout.loadmoreFinish(1);
                }


            }
        });
        // The arrow points up while the popup is open (set in onClick) and returns to down however
        // the popup is dismissed.
        atyCategoryDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                arrowIv.setImageResource(R.drawable.ic_arrow_down);
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == backIb) {
            finish();
        } else if (view == atyCategoryLayout) {
            // The popup opens below the title bar only once categories have loaded; before that, a
            // tap does nothing.
            if (atyCategoryInfos.size() > 0) {
                atyCategoryDialog.showAsDropDown(titleLayout);
                arrowIv.setImageResource(R.drawable.ic_arrow_up);
            }

        } else if (view == myAtyTv) {
            // Guests get a login prompt instead of the screen listing the activities they joined.
            if (SPUtil.instance().getLoginType().equals("guest")) {
                FDialog.showGuestLogin(AtyListActivity.this);
            } else {
                startActivity(new Intent(AtyListActivity.this, AtyListWithMeActivity.class));
            }
        }
    }

    /**
     * Created as a field while the activity is built on the main thread, so its messages run
     * there. HTTP callbacks post here so that all list, adapter and pull-layout changes happen on
     * that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_DATA_SUCCESS:
                    AtyListHandler dataInfo = new AtyListHandler((JSONObject) msg.obj);
                    // Load-more appends the new page below the rows already shown.
                    atyInfos.addAll(dataInfo.getAtyInfoList());
                    refreshLayout.loadmoreFinish(0);
                    adapter.notifyDataSetChanged();
                    break;

                case LOAD_DATA_FAIL:
                    // Steps pageNo back so the next pull-up requests the same page again instead
                    // of skipping it.
                    pageNo--;
                    refreshLayout.loadmoreFinish(2);
                    ToastUtil.show(AtyListActivity.this, msg.obj.toString());
                    break;

                case REFRESH_DATA_SUCCESS:
                    AtyListHandler atyListHandler = new AtyListHandler((JSONObject) msg.obj);
                    // A refresh or category pick discards the old rows before adding page 1.
                    atyInfos.clear();
                    atyInfos.addAll(atyListHandler.getAtyInfoList());
                    refreshLayout.refreshFinish(0);
                    adapter.notifyDataSetChanged();
                    break;
                case REFRESH_DATA_FAIL:
                    refreshLayout.refreshFinish(2);
                    ToastUtil.show(AtyListActivity.this, msg.obj.toString());
                    break;
                case GET_DATA_SUCCESS:
                    AtyListHandler atyListHandler1 = new AtyListHandler((JSONObject) msg.obj);
                    atyInfos.clear();
                    atyInfos.addAll(atyListHandler1.getAtyInfoList());
                    adapter.notifyDataSetChanged();
                    break;

                case GET_DATA_FAIL:
                    ToastUtil.show(AtyListActivity.this, msg.obj.toString());
                    break;

                case GET_ATY_CATEGORY_SUCCESS:
                    AtyCategoryHandler atyCategoryHandler = new AtyCategoryHandler((JSONObject) msg.obj);
                    atyCategoryInfos.clear();
                    // Two fixed entries lead the list ahead of the server's categories. One has an
                    // empty id; the other has id "0", the same value as the default categoryId.
                    atyCategoryInfos.add(new AtyCategoryInfo("", "全部"));
                    atyCategoryInfos.add(new AtyCategoryInfo("0", "热门"));
                    atyCategoryInfos.addAll(atyCategoryHandler.getAtyCategoryInfos());
                    break;
            }
        }
    };
}
