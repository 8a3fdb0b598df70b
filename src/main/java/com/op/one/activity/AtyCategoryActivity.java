/*
 * Shows a grid of activity categories fetched from the server and hands the one the user taps back
 * to the caller as a "categoryId" result extra. onCreate runs the init steps in order.
 * initViewData attaches the adapter to the shared atyCategoryInfos list before the request starts,
 * so the handler can later refill that same list and only notify the adapter. Network callbacks
 * never touch the list themselves: they post a message, and the handler hides the progress dialog
 * and rebuilds the list.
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
import android.widget.GridView;
import android.widget.ImageButton;

import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.adapter.AtyCategoryAdapter;
import com.op.one.entity.AtyCategoryInfo;
import com.op.one.handler.AtyCategoryHandler;
import com.op.one.utils.HttpUtil;
import com.op.one.utils.Urls;
import com.op.one.view.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AtyCategoryActivity extends FActivity implements View.OnClickListener {
    private static final int GET_ATY_CATEGORY_SUCCESS = 1;
    private static final int GET_ATY_CATEGORY_FAIL = 2;

    private List<AtyCategoryInfo> atyCategoryInfos = new ArrayList<>();

    private ImageButton backIb;
    private GridView cateoryGv;

    private AtyCategoryAdapter adapter;

    /**
     * Created with the no-argument constructor while the activity is built, so it runs on the main
     * thread, where the list may be changed and the adapter notified.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideProgressDialog();
            switch (msg.what) {
                case GET_ATY_CATEGORY_SUCCESS:
                    // The list is rebuilt rather than appended, so a repeated response cannot
                    // duplicate entries. Two fixed entries always come first: an empty id for the
                    // all-categories choice and id "0" for the recommended one. The server's
                    // categories follow them.
                    AtyCategoryHandler atyCategoryHandler = new AtyCategoryHandler((JSONObject) msg.obj);
                    atyCategoryInfos.clear();
                    atyCategoryInfos.add(new AtyCategoryInfo("", "全部"));
                    atyCategoryInfos.add(new AtyCategoryInfo("0", "推荐"));
                    atyCategoryInfos.addAll(atyCategoryHandler.getAtyCategoryInfos());

                    adapter.notifyDataSetChanged();
                    break;
                case GET_ATY_CATEGORY_FAIL:
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_cateory);

        initSystemBar();
        initData();
        initView();
        initViewData();
        initEvent();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void initSystemBar() {
        // The translucent status flag and the tint need API 19 (KitKat) or later; older versions
        // keep the default status bar.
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
    }

    @Override
    protected void initView() {
        backIb = (ImageButton) findViewById(R.id.backIb);
        cateoryGv = (GridView) findViewById(R.id.cateoryGv);
    }

    @Override
    protected void initViewData() {
        // Tapping a cell ends this screen with RESULT_OK and the tapped id, so the caller receives
        // it in onActivityResult; the name is not returned.
        adapter = new AtyCategoryAdapter(this, atyCategoryInfos, new AtyCategoryAdapter.OnClickListener() {
            @Override
            public void onClick(String id, String name) {
                Intent intent = new Intent();
                intent.putExtra("categoryId", id);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // The caller's current categoryId is passed to setSelect before the adapter is attached to
        // the grid.
        adapter.setSelect(getIntent().getStringExtra("categoryId"));
        cateoryGv.setAdapter(adapter);

        showProgressDialog("分类");
        HttpUtil.post(Urls.activityCategoryList(), new HttpUtil.RequestNotify() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                handler.sendMessage(handler.obtainMessage(GET_ATY_CATEGORY_SUCCESS, jsonObject));
            }

            @Override
            public void onFailure(int code, String msg) {
                handler.sendMessage(handler.obtainMessage(GET_ATY_CATEGORY_FAIL, msg));
            }
        });
    }

    @Override
    protected void initEvent() {
        backIb.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == backIb) {
            finish();
        }
    }
}
