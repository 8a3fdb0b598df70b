/*
 * Shows the stored user's sign records as a paged list with pull-to-refresh and load-more. Every
 * request sends userId, pageNo and pageSize, encrypted into one param value, to the same list URL,
 * and its callback posts a message whose what code picks a branch in handler. Only the handler
 * edits mySignInfos after a response and then tells the adapter to redraw. onCreate must run
 * initView before initViewData and initEvent, since both use the views it looks up.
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
import com.op.one.adapter.SignRecordWithMeAdapter;
import com.op.one.entity.MySignInfo;
import com.op.one.entity.UserInfo;
import com.op.one.handler.MySignHandler;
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

public class SignWithMeActivity extends FActivity implements View.OnClickListener
{

    /**
     * Sent with every request; together with pageNo it also decides in onLoadMore whether another
     * page can exist.
     */
    private static final int pageSize = 20;

    private static final int GET_SIGN_RECORD_SUCCESS = 1;

    private static final int GET_SIGN_RECORD_FAIL = 2;

    private static final int REFRESH_SIGN_RECORD_SUCCESS = 3;

    private static final int REFRESH_SIGN_RECORD_FAIL = 4;

    private static final int LOAD_SIGN_RECORD_SUCCESS = 5;

    private static final int LOAD_SIGN_RECORD_FAIL = 6;

    private ImageButton backIb;

    private PullToRefreshLayout refreshLayout;

    private PullableListView mySignRecordLv;

    private SignRecordWithMeAdapter adapter;

    private List<MySignInfo> mySignInfos = new ArrayList<>();

    /**
     * Number of the last page requested: starts at 1, rises by one before each load-more request,
     * drops back when that request fails and returns to 1 after a successful refresh.
     */
    private int pageNo = 1;

    /**
     * Read from SPUtil when the activity object is constructed, before onCreate, so every request
     * from this screen uses the same userId.
     */
    private UserInfo userInfo = SPUtil.instance().getUserInfo();


    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread
     * creating the activity; the HttpUtil callbacks post here, so list and view changes happen on
     * that thread whatever thread the callback arrives on.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case GET_SIGN_RECORD_SUCCESS:
                    MySignHandler mySignHandler = new MySignHandler((JSONObject) msg.obj);
                    // The first load replaces the whole list; no gesture started it, so no refresh
                    // or load-more state is finished here.
                    mySignInfos.clear();
                    mySignInfos.addAll(mySignHandler.getMySignInfos());
                    adapter.notifyDataSetChanged();
                    break;
                case GET_SIGN_RECORD_FAIL:
                    ToastUtil.show(SignWithMeActivity.this,msg.obj.toString());
                    break;
                case REFRESH_SIGN_RECORD_SUCCESS:
                    pageNo=1;
                    MySignHandler mySignHandler2 = new MySignHandler((JSONObject) msg.obj);
                    mySignInfos.clear();
                    mySignInfos.addAll(mySignHandler2.getMySignInfos());
                    refreshLayout.refreshFinish(0);
                    adapter.notifyDataSetChanged();
                    break;
                case REFRESH_SIGN_RECORD_FAIL:
                    // A failed refresh leaves pageNo and the shown rows untouched, so a later
                    // load-more continues from the old paging position.
                    refreshLayout.refreshFinish(2);
                    ToastUtil.show(SignWithMeActivity.this, msg.obj.toString());
                    break;
                case LOAD_SIGN_RECORD_SUCCESS:
                    MySignHandler mySignHandler3 = new MySignHandler((JSONObject) msg.obj);
                    // Appends the new page after the existing rows instead of clearing them.
                    mySignInfos.addAll(mySignHandler3.getMySignInfos());
                    refreshLayout.loadmoreFinish(0);
                    adapter.notifyDataSetChanged();
                    break;
                case LOAD_SIGN_RECORD_FAIL:
                    // Undoes the increment made in onLoadMore so the next pull asks for the same
                    // page again; e.g. a failed page 2 puts pageNo back to 1, and the retry sends
                    // 2 again.
                    pageNo--;
                    refreshLayout.loadmoreFinish(2);
                    ToastUtil.show(SignWithMeActivity.this, msg.obj.toString());
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_sign_with_me);
        initSystemBar();
        initData();
        initView();
        // initViewData sets the adapter before sending the first request, and refresh listeners
        // are only registered afterwards in initEvent, so every notifyDataSetChanged in the
        // handler finds an adapter.
        initViewData();
        initEvent();
    }

    @TargetApi(19)
    @Override
    protected void initSystemBar()
    {
        // FLAG_TRANSLUCENT_STATUS needs API 19, matching the TargetApi annotation; on older
        // versions the status bar is left unchanged.
        if (Build.VERSION.SDK_INT > 18)
        {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            // The tint manager paints tab_head_color behind the status bar made translucent above.
            tintManager.setTintColor(getResources().getColor(R.color.tab_head_color));
        }
    }

    @Override
    protected void initData()
    {

    }

    @Override
    protected void initView()
    {
        backIb = (ImageButton) findViewById(R.id.backIb);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refreshLayout);
        mySignRecordLv = (PullableListView) findViewById(R.id.mySignRecordLv);
    }

    @Override
    protected void initViewData()
    {
        adapter = new SignRecordWithMeAdapter(this,mySignInfos);
        mySignRecordLv.setAdapter(adapter);
        Map<String,String> params = new HashMap<>();
        Map<String,String> encryptParams = new HashMap<>();
        params.put("userId", String.valueOf(userInfo.getUserId()));
        // pageNo is still 1 at this point, so the first request fetches page one.
        params.put("pageNo",String.valueOf(pageNo));
        params.put("pageSize",String.valueOf(pageSize));
        // All three values travel as one encrypted string under the single key param.
        encryptParams.put("param", Util.getEncryptStr(params));
        HttpUtil.post(Urls.signRecordMyList(), encryptParams, new HttpUtil.RequestNotify()
        {
            @Override
            public void onSuccess(JSONObject jsonObject)
            {
                handler.sendMessage(handler.obtainMessage(GET_SIGN_RECORD_SUCCESS, jsonObject));
            }

            @Override
            public void onFailure(int code, String msg)
            {
                handler.sendMessage(handler.obtainMessage(GET_SIGN_RECORD_FAIL, msg));
            }
        });
    }

    @Override
    protected void initEvent()
    {
        backIb.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout)
            {
                // The first page is requested; paging restarts from it in
                // REFRESH_SIGN_RECORD_SUCCESS, next to the clear.
                Map<String,String> params = new HashMap<>();
                Map<String,String> encryptParams = new HashMap<>();
                params.put("userId", String.valueOf(userInfo.getUserId()));
                params.put("pageNo",String.valueOf(1));
                params.put("pageSize",String.valueOf(pageSize));
                encryptParams.put("param", Util.getEncryptStr(params));
                HttpUtil.post(Urls.signRecordMyList(), encryptParams, new HttpUtil.RequestNotify()
                {
                    @Override
                    public void onSuccess(JSONObject jsonObject)
                    {
                        handler.sendMessage(handler.obtainMessage(REFRESH_SIGN_RECORD_SUCCESS, jsonObject));
                    }

                    @Override
                    public void onFailure(int code, String msg)
                    {
                        handler.sendMessage(handler.obtainMessage(REFRESH_SIGN_RECORD_FAIL, msg));
                    }
                });
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout)
            {
                // only ask for the next page when every loaded page was full
                if (mySignInfos.size()>((pageNo*pageSize)-1))
                {
                    pageNo++;
                    Map<String,String> params = new HashMap<>();
                    Map<String,String> encryptParams = new HashMap<>();
                    params.put("userId", String.valueOf(userInfo.getUserId()));
                    params.put("pageNo",String.valueOf(pageNo));
                    params.put("pageSize",String.valueOf(pageSize));
                    encryptParams.put("param", Util.getEncryptStr(params));
                    HttpUtil.post(Urls.signRecordMyList(), encryptParams, new HttpUtil.RequestNotify()
                    {
                        @Override
                        public void onSuccess(JSONObject jsonObject)
                        {
                            handler.sendMessage(handler.obtainMessage(LOAD_SIGN_RECORD_SUCCESS, jsonObject));
                        }

                        @Override
                        public void onFailure(int code, String msg)
                        {
                            handler.sendMessage(handler.obtainMessage(LOAD_SIGN_RECORD_FAIL, msg));
                        }
                    });
                }
                else
                {
                    // Ends the load-more gesture at once without a request; this branch passes 1
                    // where the handler's result branches pass 0 or 2.
                    refreshLayout.loadmoreFinish(1);
                }

            }
        });
    }


    @Override
    public void onClick(View view)
    {
                   // Compares by reference against the button found in initView; a click from any
                   // other view does nothing.
                   if (view==backIb)
                   {
                       finish();
                   }
    }
}
