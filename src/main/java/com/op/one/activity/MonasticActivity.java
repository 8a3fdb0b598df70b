/*
 * Shows the signed-in user's level table. initViewData shows a progress dialog and posts the user
 * id, packed into one encrypted "param" field, to the level-list endpoint. The request callbacks
 * only forward their result to the handler, which hides the dialog and refills the list shared
 * with the adapter. It then schedules a delayed message that scrolls the list to the user's own
 * level. Two text views open the level description and growth strategy screens, and the back
 * button closes this screen.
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.adapter.LevelAdapter;
import com.op.one.entity.LevelDefInfo;
import com.op.one.entity.UserInfo;
import com.op.one.handler.LevelDefHandler;
import com.op.one.utils.HttpUtil;
import com.op.one.utils.SPUtil;
import com.op.one.utils.ToastUtil;
import com.op.one.utils.Urls;
import com.op.one.utils.Util;
import com.op.one.view.SystemBarTintManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MonasticActivity extends FActivity implements View.OnClickListener {
    private ImageButton backIb;
    private ListView levelLv;
    private TextView levelDescTv;
    private TextView growthStrategyTv;

    private LevelAdapter adapter;

    /**
     * The adapter is given this same list object, so it is cleared and refilled in place and never
     * reassigned.
     */
    private List<LevelDefInfo> levelDefInfos = new ArrayList<>();

    /**
     * Read when the activity object is constructed, before onCreate runs; the request in
     * initViewData sends its user id.
     */
    private UserInfo userInfo = SPUtil.instance().getUserInfo();

    /**
     * Message codes for the handler below; they only need to differ from each other.
     */
    private static final int GET_LEVEL_SUCCESS = 1;
    private static final int GET_LEVEL_FAIL = 2;
    private static final int SCROLL_TO_MY_LEVEL = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_monastic);
        // initView must run before initViewData and initEvent, because both use the views it looks
        // up.
        initSystemBar();
        initData();
        initView();
        initViewData();
        initEvent();
    }

    @Override
    @TargetApi(19)
    protected void initSystemBar() {
        // Only on API 19 and above, matching the TargetApi annotation, the status bar is made
        // translucent and a tint in the header colour is drawn behind it.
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

    }

    @Override
    protected void initView() {
        backIb = (ImageButton) findViewById(R.id.backIb);
        levelLv = (ListView) findViewById(R.id.levelLv);
        levelDescTv = (TextView) findViewById(R.id.levelDescTv);
        growthStrategyTv = (TextView) findViewById(R.id.growthStrategyTv);

    }

    @Override
    protected void initViewData() {
        adapter = new LevelAdapter(this, levelDefInfos);
        levelLv.setAdapter(adapter);

        // The dialog stays up until the handler receives either the success or the failure
        // message.
        showProgressDialog("等级");

        Map<String, String> params = new HashMap<>();
        Map<String, String> encryptParams = new HashMap<>();
        params.put("userId", String.valueOf(userInfo.getUserId()));
        encryptParams.put("param", Util.getEncryptStr(params));

        HttpUtil.post(Urls.userGetLevelList(), encryptParams, new HttpUtil.RequestNotify() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                handler.sendMessage(handler.obtainMessage(GET_LEVEL_SUCCESS, jsonObject));
            }

            @Override
            public void onFailure(int errcode, String message) {
                handler.sendMessage(handler.obtainMessage(GET_LEVEL_FAIL, message));
            }
        });
    }

    @Override
    protected void initEvent() {
        backIb.setOnClickListener(this);
        levelDescTv.setOnClickListener(this);
        growthStrategyTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == backIb) {
            finish();
        } else if (v == levelDescTv) {
            startActivity(new Intent(MonasticActivity.this, MonasticLevelDescActivity.class));
        } else if (v == growthStrategyTv) {
            startActivity(new Intent(MonasticActivity.this, MonasticGrowthStrategyActivity.class));
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideProgressDialog();

            switch (msg.what) {
                case GET_LEVEL_SUCCESS:
                    LevelDefHandler levelDefHandler = new LevelDefHandler((JSONObject) msg.obj);
                    levelDefInfos.clear();
                    levelDefInfos.addAll(levelDefHandler.getLevelDefInfos());
                    // This is the adapter's own overload, which receives the user's level id along
                    // with the refresh.
                    adapter.notifyDataSetChanged(levelDefHandler.getLevelId());

                    // The scroll is not done on this pass but sent back to this handler 500 ms
                    // later, after the new rows were handed to the adapter; that later message
                    // also calls hideProgressDialog again.
                    handler.sendMessageDelayed(handler.obtainMessage(SCROLL_TO_MY_LEVEL,levelDefHandler.getLevelId()),500);
                    break;
                case GET_LEVEL_FAIL:
                    ToastUtil.show(MonasticActivity.this, msg.obj.toString());
                    break;
                case SCROLL_TO_MY_LEVEL:
                    // An empty level id counts as level 1; the row index is 9 minus the level
                    int level =  Integer.parseInt(msg.obj.toString().equals("") ? "1" : msg.obj.toString());
                    // For example, a level id of "3" scrolls to row 6, and an empty id, treated as
                    // level 1, scrolls to row 8.
                    levelLv.smoothScrollToPosition(9 - (level));
                    break;
            }
        }
    };
}
