/*
 * Shows the user's point balance and a paged history of point records in a pull-to-refresh list.
 * There are three request paths: the first load in initViewData, pull-down refresh and pull-up
 * load-more. All three post the encrypted userId/pageNo/pageSize map to the same point-list URL,
 * and each callback only forwards its result as a message, so the list and views change in
 * handleMessage, on the activity's main thread that built the Handler. The handler and the
 * listeners share pointInfos, which the adapter shows, and pageNo, the last page requested.
 * onCreate must call initView before initViewData and initEvent, because both use the views it
 * looks up.
 */
package com.op.one.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.adapter.PointAdapter;
import com.op.one.entity.PointInfo;
import com.op.one.entity.UserInfo;
import com.op.one.handler.PonitListHandler;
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

public class PointActivity extends FActivity implements View.OnClickListener{

    private ImageButton backIb;
    /**
     * Despite the Tv suffix this is an ImageButton; onClick opens BodhisonDescActivity when it is
     * tapped.
     */
    private ImageButton bodhisonDescTv;
    private TextView amountPointsTv;
    private TextView curPointsTv;
    private PullToRefreshLayout refreshLayout;
    private PullableListView pointLv;

    private PointAdapter adapter;

    /**
     * The same instance is passed to PointAdapter, so it is only cleared and refilled in place and
     * never reassigned.
     */
    private List<PointInfo> pointInfos = new ArrayList<>();
    /**
     * Starts at 1. onLoadMore raises it before each load-more request, LOAD_POINT_FAIL lowers it
     * again, and REFRESH_POINT_SUCCESS resets it to 1.
     */
    private int pageNo = 1;
    private final static int pageSize = 20;
    /**
     * Read once when the activity object is built, so every request in this screen sends that
     * user's id.
     */
    private UserInfo userInfo = SPUtil.instance().getUserInfo();

    /**
     * Message codes pair each request path with its outcome: 1 and 2 for the first load, 3 and 4
     * for refresh, 5 and 6 for load-more.
     */
    private final static int GET_POINT_SUCCESS = 1;
    private final static int GET_POINT_FAIL    = 2;
    private final static int REFRESH_POINT_SUCCESS = 3;
    private final static int REFRESH_POINT_FAIL = 4;
    private final static int LOAD_POINT_SUCCESS = 5;
    private final static int LOAD_POINT_FAIL    = 6;

    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // Runs for every message, although only the first load shows a progress dialog.
            hideProgressDialog();
            switch (msg.what){
                case GET_POINT_SUCCESS:
                    // Only the first load fills the two totals in the header; refresh and
                    // load-more update the list rows alone.
                    PonitListHandler ponitListHandler = new PonitListHandler((JSONObject) msg.obj);
                    curPointsTv.setText("剩余：" + String.valueOf(ponitListHandler.getPoints()));
                    amountPointsTv.setText("累计：" + String.valueOf(ponitListHandler.getAmountPoints()));
                    // Replaces the rows rather than appending them, since this response is page 1.
                    pointInfos.clear();
                    pointInfos.addAll(ponitListHandler.getPointInfoList());
                    adapter.notifyDataSetChanged();
                    break;
                case GET_POINT_FAIL:
                    ToastUtil.show(PointActivity.this, msg.obj.toString());
                    break;
                case REFRESH_POINT_SUCCESS:
                    PonitListHandler ponitListHandler2 = new PonitListHandler((JSONObject) msg.obj);
                    pointInfos.clear();
                    pointInfos.addAll(ponitListHandler2.getPointInfoList());
                    // Reset so the next load-more asks for page 2.
                    pageNo = 1;
                    refreshLayout.refreshFinish(0);
                    adapter.notifyDataSetChanged();
                    break;
                case REFRESH_POINT_FAIL:
                    ToastUtil.show(PointActivity.this, msg.obj.toString());
                    refreshLayout.refreshFinish(2);
                    break;
                case LOAD_POINT_SUCCESS:
                    PonitListHandler ponitListHandler3 = new PonitListHandler((JSONObject) msg.obj);
                    // Appends the new page after the rows already shown.
                    pointInfos.addAll(ponitListHandler3.getPointInfoList());
                    refreshLayout.loadmoreFinish(0);
                    adapter.notifyDataSetChanged();
                    break;
                case LOAD_POINT_FAIL:
                    ToastUtil.show(PointActivity.this, msg.obj.toString());
                    // Undoes the increment made in onLoadMore so the same page is asked for next
                    // time; a failed request for page 3 leaves pageNo at 2.
                    pageNo = pageNo - 1;
                    refreshLayout.loadmoreFinish(2);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_point);
        initSystemBar();
        initData();
        initView();
        initViewData();
        initEvent();
    }

    @Override
    @TargetApi(19)
    protected void initSystemBar() {
        // FLAG_TRANSLUCENT_STATUS exists from API 19, so on older devices the status bar keeps its
        // default look and no tint is applied.
        if(Build.VERSION.SDK_INT > 18){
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

    }

    @Override
    protected void initView() {
        backIb = (ImageButton) findViewById(R.id.backIb);
        bodhisonDescTv = (ImageButton) findViewById(R.id.bodhisonDescTv);
        // The header is inflated without a parent and added with addHeaderView, so it scrolls with
        // the list; its two total views must be found through headView, not the activity.
        View headView = LayoutInflater.from(this).inflate(R.layout.layout_point_header, null);
        amountPointsTv = (TextView) headView.findViewById(R.id.amountPointsTv);
        curPointsTv = (TextView) headView.findViewById(R.id.curPointsTv);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refreshLayout);
        pointLv = (PullableListView) findViewById(R.id.pointLv);
        pointLv.addHeaderView(headView);
    }

    @Override
    protected void initViewData() {
        adapter = new PointAdapter(this, pointInfos);
        pointLv.setAdapter(adapter);
        // The dialog is closed in handleMessage whichever message comes back.
        showProgressDialog("菩提子");
        Map<String, String> params = new HashMap<>();
        Map<String, String> encryptParams = new HashMap<>();
        // The three fields are encrypted into one string and sent as the single "param" value, the
        // same as in refresh and load-more.
        params.put("userId", String.valueOf(userInfo.getUserId()));
        params.put("pageNo", String.valueOf(pageNo));
        params.put("pageSize", String.valueOf(pageSize));
        encryptParams.put("param", Util.getEncryptStr(params));
        // Both callbacks only wrap their result in a message: the JSON object on success, the
        // error text on failure, carried as msg.obj.
        HttpUtil.post(Urls.getPointListUrl(), encryptParams, new HttpUtil.RequestNotify() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                handler.sendMessage(handler.obtainMessage(GET_POINT_SUCCESS, jsonObject));
            }

            @Override
            public void onFailure(int code, String msg) {
                handler.sendMessage(handler.obtainMessage(GET_POINT_FAIL, msg));
            }
        });
    }

    @Override
    protected void initEvent() {
        backIb.setOnClickListener(this);
        bodhisonDescTv.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Refresh always asks for the first page; pageNo goes back to 1 once it succeeds,
                // so the load-more check starts from 20 again.
                Map<String, String> params = new HashMap<>();
                Map<String, String> encryptParams = new HashMap<>();
                params.put("userId", String.valueOf(userInfo.getUserId()));
                // Uses the literal 1 rather than pageNo, which stays unchanged until the refresh
                // succeeds, so a failed refresh leaves both pageNo and the list as they were.
                params.put("pageNo", String.valueOf(1));
                params.put("pageSize", String.valueOf(pageSize));
                encryptParams.put("param", Util.getEncryptStr(params));
                HttpUtil.post(Urls.getPointListUrl(), encryptParams, new HttpUtil.RequestNotify() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        handler.sendMessage(handler.obtainMessage(REFRESH_POINT_SUCCESS, jsonObject));
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        handler.sendMessage(handler.obtainMessage(REFRESH_POINT_FAIL, msg));
                    }
                });
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // only request the next page when every loaded page was full
                if(pointInfos.size() > pageNo * pageSize - 1) {
                    // Raised before the request so the success case needs no change; a failure
                    // rolls it back in LOAD_POINT_FAIL.
                    pageNo = pageNo + 1;
                    Map<String, String> params = new HashMap<>();
                    Map<String, String> encryptParams = new HashMap<>();
                    params.put("userId", String.valueOf(userInfo.getUserId()));
                    params.put("pageNo", String.valueOf(pageNo));
                    params.put("pageSize", String.valueOf(pageSize));
                    encryptParams.put("param", Util.getEncryptStr(params));
                    HttpUtil.post(Urls.getPointListUrl(), encryptParams, new HttpUtil.RequestNotify() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            handler.sendMessage(handler.obtainMessage(LOAD_POINT_SUCCESS, jsonObject));
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            handler.sendMessage(handler.obtainMessage(LOAD_POINT_FAIL, msg));
                        }
                    });
                } else {
                    // No request is sent, and the load-more is finished at once with code 1.
                    refreshLayout.loadmoreFinish(1);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Views are compared by identity with the two buttons registered in initEvent.
        if(view == backIb) {
            finish();
        } else if (view == bodhisonDescTv) {
            startActivity(new Intent(this, BodhisonDescActivity.class));
        }
    }
}
