/*
 * Shows a master's prayer page. A header three fifths of the screen tall holds a prayer wall that
 * scrolls by itself, and the list below it holds prayer records that open in WebActivity when
 * tapped. initViewData posts the encrypted masterId from the launching intent to one URL. The
 * handler then fills both lists, toggles the empty view and schedules an overflow check. If the
 * wall does not fit, the check turns on looping and starts a scroll step that re-posts itself
 * every 100 ms until onDestroy removes all pending messages.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.adapter.PrayRecordAdapter;
import com.op.one.adapter.PrayWallAdapter;
import com.op.one.entity.PrayRecordInfo;
import com.op.one.entity.PrayWallInfo;
import com.op.one.handler.PrayHandler;
import com.op.one.utils.HttpUtil;
import com.op.one.utils.ToastUtil;
import com.op.one.utils.Urls;
import com.op.one.utils.Util;
import com.op.one.view.SystemBarTintManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PrayActivity extends FActivity {

    private ImageButton backIb;
    private ListView prayRecordLv;
    private ListView prayWallLv;
    private PrayWallAdapter prayWallAdapter;
    private PrayRecordAdapter prayRecordAdapter;
    private LinearLayout emptyLayout;

    /**
     * Both lists are passed to their adapters and refilled in place in handleMessage.
     */
    private List<PrayWallInfo> prayWallInfos = new ArrayList<>();
    private List<PrayRecordInfo> prayRecordInfos = new ArrayList<>();

    /**
     * Read from the "masterId" intent extra and sent to the server under the key customerId; it is
     * null if the extra is absent.
     */
    private String masterId;

    /**
     * Display height in pixels, used only to size the list header.
     */
    private int screenHeight;

    private final static int GET_PRAY_SUCCESS = 1;
    private final static int GET_PRAY_FAIL    = 2;
    /**
     * Code 3 drives the repeating scroll step; code 4 is the one-off check that decides whether to
     * start it.
     */
    private final static int SCROLL_PRAY_WALL = 3;
    private final static int IF_SCROLL_PRAY_WALL = 4;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Also runs on every scroll step, so it is called every 100 ms while the wall is
            // moving.
            hideProgressDialog();
            switch (msg.what) {
                case GET_PRAY_SUCCESS:
                    PrayHandler prayHandler = new PrayHandler((JSONObject) msg.obj);
                    prayWallInfos.clear();
                    prayWallInfos.addAll(prayHandler.getPrayWallList());
                    prayWallAdapter.notifyDataSetChanged();
                    // The overflow check runs 3 s after the wall's rows are set.
                    handler.sendEmptyMessageDelayed(IF_SCROLL_PRAY_WALL, 3000);
                    prayRecordInfos.clear();
                    prayRecordInfos.addAll(prayHandler.getPrayRecordList());
                    prayRecordAdapter.notifyDataSetChanged();
                    // The empty view shows only when no prayer records came back.
                    if(prayRecordInfos.size() <= 0){
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                    }
                    break;
                case GET_PRAY_FAIL:
                    ToastUtil.show(PrayActivity.this, msg.obj.toString());
                    break;
                case SCROLL_PRAY_WALL:
                    // keep the pray wall scrolling slowly
                    prayWallLv.smoothScrollBy(3, 0);
                    handler.sendEmptyMessageDelayed(SCROLL_PRAY_WALL, 100);
                    break;
                case IF_SCROLL_PRAY_WALL:
                    // start looping only when the wall does not fit on screen
                    if(prayWallLv.getLastVisiblePosition() < prayWallInfos.size() - 1){
                        prayWallAdapter.setCanLoop(true);
                        prayWallAdapter.notifyDataSetChanged();
                        handler.sendEmptyMessageDelayed(SCROLL_PRAY_WALL, 100);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_pray);
        initSystemBar();
        initData();
        initView();
        initViewData();
        initEvent();
    }

    @Override
    protected void onDestroy() {
        // Drops every pending message, including the self-rescheduling scroll step, which would
        // otherwise keep posting after the screen closes.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    @TargetApi(19)
    protected void initSystemBar() {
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
        masterId = getIntent().getStringExtra("masterId");
        screenHeight = getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    protected void initView() {
        backIb = (ImageButton) findViewById(R.id.backIb);
        prayRecordLv = (ListView) findViewById(R.id.prayRecordLv);
        View headView = LayoutInflater.from(this).inflate(R.layout.layout_pray_header, null);
        // AbsListView.LayoutParams is used because the header lives in a ListView; on a 1920 px
        // display the header is 1920 * 3 / 5 = 1152 px tall.
        headView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                screenHeight * 3 / 5));
        prayRecordLv.addHeaderView(headView);
        // The wall list sits inside the header, so it is looked up on headView and not on the
        // activity.
        prayWallLv = (ListView) headView.findViewById(R.id.prayWallLv);
        emptyLayout = (LinearLayout) findViewById(R.id.emptyLayout);
    }

    @Override
    protected void initViewData() {
        prayWallAdapter = new PrayWallAdapter(this, prayWallInfos, false);
        prayWallLv.setAdapter(prayWallAdapter);
        prayRecordAdapter = new PrayRecordAdapter(this, prayRecordInfos);
        prayRecordLv.setAdapter(prayRecordAdapter);

        showProgressDialog("祈福");
        Map<String, String> params = new HashMap<>();
        Map<String, String> encryptParams = new HashMap<>();
        params.put("customerId", masterId);
        encryptParams.put("param", Util.getEncryptStr(params));
        HttpUtil.post(Urls.masterPrayIndex(), encryptParams, new HttpUtil.RequestNotify() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                handler.sendMessage(handler.obtainMessage(GET_PRAY_SUCCESS, jsonObject));
            }

            @Override
            public void onFailure(int code, String msg) {
                handler.sendMessage(handler.obtainMessage(GET_PRAY_FAIL, msg));
            }
        });
    }

    @Override
    protected void initEvent() {
        backIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        prayRecordLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // position 0 is the header view
                if(position != 0){
                    // position - 1 maps the list position back to prayRecordInfos past the header,
                    // so tapping position 1 opens the first record's URL with canShare set to
                    // false.
                    startActivity(new Intent(PrayActivity.this, WebActivity.class)
                            .putExtra("mUrl", prayRecordInfos.get(position - 1).getPrayURL())
                            .putExtra("canShare", false));
                }
            }
        });
    }
}
