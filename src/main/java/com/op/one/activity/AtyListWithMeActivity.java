/*
 * Shows the signed-in user's activity list, fetched from the server 20 items per page, with a
 * filter popup, a delayed keyword search, pull-to-refresh and load-more. Every request sends the
 * same five parameters (userId, dataSource, keywords, pageNo, pageSize), encrypts them into one
 * "param" field with Util.getEncryptStr and posts them to Urls.activityMyActivityList(). The
 * network callbacks only post a message to the handler, and the handler updates atyInfos and the
 * adapter. Filter, search and refresh reset pageNo to 1 and replace the list, while load-more
 * appends the next page. onCreate must create the views and the adapter before initEvent attaches
 * listeners to them.
 */
package com.op.one.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.adapter.AtyWithMeAdapter;
import com.op.one.entity.AtyInfo;
import com.op.one.entity.UserInfo;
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
 * 关于我的活动列表
 */

public class AtyListWithMeActivity extends FActivity implements View.OnClickListener {

    /**
     * Message codes for the handler. The GET pair replaces the list, the REFRESH pair also ends
     * the pull-down gesture, the LOAD pair appends a page, and SEARCH is a delayed message used to
     * wait for typing to stop.
     */
    private static final int GET_DATA_SUCCESS = 1;
    private static final int GET_DATA_FAIL = 2;
    private static final int REFRESH_DATA_SUCCESS = 3;
    private static final int REFRESH_DATA_FAIL = 4;
    private static final int LOAD_DATA_SUCCESS = 5;
    private static final int LOAD_DATA_FAIL = 6;
    private static final int SEARCH = 7;
    /**
     * Items requested per page, also used by onLoadMore to decide whether another page can exist.
     */
    private static final int pageSize = 20;

    private RelativeLayout titleLayout;
    private ImageButton backIb;
    private TextView screenTv;
    private EditText searchEt;
    private PullToRefreshLayout refreshLayout;
    private PullableListView atyLv;

    /**
     * Built once in initView and shown under the title bar from onClick; its listener dismisses it
     * after a filter is chosen.
     */
    private PopupWindow screenDialog;
    private AtyWithMeAdapter adapter;
    /**
     * The list given to the adapter; the handler changes it in place with clear and addAll and
     * calls notifyDataSetChanged after each change, rather than assigning a new list.
     */
    private List<AtyInfo> atyInfos = new ArrayList<AtyInfo>();
    /**
     * Empty until a filter is chosen in the popup; every later request, including refresh, search
     * and load-more, sends the latest value.
     */
    private String dataSource = "";
    /**
     * Updated from afterTextChanged and read when the delayed SEARCH message runs, so the search
     * uses the text as it is when the delay ends.
     */
    private String keywords = "";
    /**
     * One-based number of the last page requested, reset to 1 by filter, search and refresh and
     * raised by load-more.
     */
    private int pageNo = 1;
    /**
     * Read once when the activity object is created; it must not be null, because every request
     * calls getUserId on it.
     */
    private UserInfo userInfo = SPUtil.instance().getUserInfo();

    /**
     * Created with no Looper argument, so it runs on the thread that builds the activity, and
     * every list and view update happens there.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_DATA_SUCCESS:
                    AtyListHandler atyListHandler = new AtyListHandler((JSONObject) msg.obj);
                    // Clearing before adding makes the response replace the current rows, as
                    // needed after a new filter or search.
                    atyInfos.clear();
                    atyInfos.addAll(atyListHandler.getAtyInfoList());
                    adapter.notifyDataSetChanged();
                    break;
                case GET_DATA_FAIL:
                    // Shows the server's failure description in a toast; the list keeps its old
                    // rows.
                    ToastUtil.show(AtyListWithMeActivity.this, msg.obj.toString());
                    break;
                case REFRESH_DATA_SUCCESS:
                    AtyListHandler atyListHandler2 = new AtyListHandler((JSONObject) msg.obj);
                    atyInfos.clear();
                    atyInfos.addAll(atyListHandler2.getAtyInfoList());
                    // Ends the pull-down animation with 0 on success, while the failure case
                    // passes 2; PullToRefreshLayout decides what each code shows.
                    refreshLayout.refreshFinish(0);
                    adapter.notifyDataSetChanged();
                    break;
                case REFRESH_DATA_FAIL:
                    refreshLayout.refreshFinish(2);
                    break;
                case LOAD_DATA_SUCCESS:
                    AtyListHandler atyListHandler3 = new AtyListHandler((JSONObject) msg.obj);
                    // No clear here: the new page is added after the rows already shown.
                    atyInfos.addAll(atyListHandler3.getAtyInfoList());
                    refreshLayout.loadmoreFinish(0);
                    adapter.notifyDataSetChanged();
                    break;
                case LOAD_DATA_FAIL:
                    // Undoes the increment made in onLoadMore so the next try asks for the same
                    // page again; for example, page 2 goes to 3, the request fails and pageNo
                    // returns to 2.
                    pageNo--;
                    refreshLayout.loadmoreFinish(2);
                    break;
                // Runs one second after the last text change. It repeats the first-page request
                // with the current keywords and filter and reuses the GET codes, so the list is
                // replaced without touching the refresh layout.
                case SEARCH:
                    pageNo = 1;
                    Map<String, String> params = new HashMap<String, String>();
                    Map<String, String> encryptParams = new HashMap<String, String>();
                    params.put("userId", String.valueOf(userInfo.getUserId()));
                    params.put("dataSource", dataSource);
                    params.put("keywords", keywords);
                    params.put("pageNo", String.valueOf(pageNo));
                    params.put("pageSize", String.valueOf(pageSize));
                    encryptParams.put("param", Util.getEncryptStr(params));
                    HttpUtil.post(Urls.activityMyActivityList(), encryptParams, new HttpUtil.RequestNotify() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            handler.sendMessage(handler.obtainMessage(GET_DATA_SUCCESS, jsonObject));
                        }

                        @Override
                        public void onFailure(int code, String describe) {
                            handler.sendMessage(handler.obtainMessage(GET_DATA_FAIL, describe));
                        }
                    });
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initView creates the popup and finds the views, initViewData needs atyLv
        // for the adapter, and initEvent needs both the views and atyInfos.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_list_with_me);
        initSystemBar();
        initData();
        initView();
        initViewData();
        initEvent();
    }

    /**
     * Makes the status bar translucent and tints it with the title colour, only on API 19 and
     * above.
     */
    @TargetApi(19)
    @Override
    protected void initSystemBar() {
        // Greater than 18 is the same as at least 19, which matches the TargetApi annotation.
        if (Build.VERSION.SDK_INT > 18) {
            Window win = getWindow();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            win.setFlags(bits, bits);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setTintColor(getResources().getColor(R.color.tab_head_color));
        }
    }

    /**
     * Nothing to prepare here, because the fields are set where they are declared.
     */
    @Override
    protected void initData() {
        
    }

    @Override
    protected void initView() {
        // The listener stores the chosen filter in the field so later refreshes and searches keep
        // it, then reloads page 1 and replaces the list.
        screenDialog = FDialog.showAtyScreen(this, new FDialog.OnAtyScreenListener() {
            @Override
            public void screen(final String dataSource) {
                // The parameter has the same name as the field, so the qualified name is needed to
                // update the field.
                AtyListWithMeActivity.this.dataSource = dataSource;
                screenDialog.dismiss();
                pageNo = 1;
                Map<String, String> params = new HashMap<String, String>();
                Map<String, String> encryptParams = new HashMap<String, String>();
                params.put("userId", String.valueOf(userInfo.getUserId()));
                params.put("dataSource", dataSource);
                params.put("keywords", keywords);
                params.put("pageNo", String.valueOf(pageNo));
                params.put("pageSize", String.valueOf(pageSize));
                encryptParams.put("param", Util.getEncryptStr(params));
                HttpUtil.post(Urls.activityMyActivityList(), encryptParams, new HttpUtil.RequestNotify() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        handler.sendMessage(handler.obtainMessage(GET_DATA_SUCCESS, jsonObject));
                    }

                    @Override
                    public void onFailure(int code, String describe) {
                        handler.sendMessage(handler.obtainMessage(GET_DATA_FAIL, describe));
                    }
                });
            }
        });

        titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        backIb = (ImageButton) findViewById(R.id.backIb);
        screenTv = (TextView) findViewById(R.id.screenTv);
        searchEt = (EditText) findViewById(R.id.searchEt);

        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refreshLayout);
        atyLv = (PullableListView) findViewById(R.id.atyLv);
    }

    @Override
    protected void initViewData() {
        // The adapter must exist before the first request, because GET_DATA_SUCCESS calls
        // notifyDataSetChanged on it.
        adapter = new AtyWithMeAdapter(this, atyInfos);
        atyLv.setAdapter(adapter);

        // First load: page 1 with an empty filter and empty keywords.
        Map<String, String> params = new HashMap<String, String>();
        Map<String, String> encryptParams = new HashMap<String, String>();
        params.put("userId", String.valueOf(userInfo.getUserId()));
        params.put("dataSource", dataSource);
        params.put("keywords", keywords);
        params.put("pageNo", String.valueOf(pageNo));
        params.put("pageSize", String.valueOf(pageSize));
        encryptParams.put("param", Util.getEncryptStr(params));
        HttpUtil.post(Urls.activityMyActivityList(), encryptParams, new HttpUtil.RequestNotify() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                handler.sendMessage(handler.obtainMessage(GET_DATA_SUCCESS, jsonObject));
            }

            @Override
            public void onFailure(int code, String describe) {
                handler.sendMessage(handler.obtainMessage(GET_DATA_FAIL, describe));
            }
        });
    }

    @Override
    protected void initEvent() {
        backIb.setOnClickListener(this);
        screenTv.setOnClickListener(this);

        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke cancels the pending search and afterTextChanged schedules a new
                // one, so only the last change within one second sends a request; typing two
                // letters quickly gives one search.
                if (handler.hasMessages(SEARCH)) {
                    handler.removeMessages(SEARCH);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                keywords = searchEt.getText().toString();
                handler.sendEmptyMessageDelayed(SEARCH, 1000);
            }
        });

        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Refresh always starts again from page 1 with the current filter and keywords.
                pageNo = 1;
                Map<String, String> params = new HashMap<String, String>();
                Map<String, String> encryptParams = new HashMap<String, String>();
                params.put("userId", String.valueOf(userInfo.getUserId()));
                params.put("dataSource", dataSource);
                params.put("keywords", keywords);
                params.put("pageNo", String.valueOf(pageNo));
                params.put("pageSize", String.valueOf(pageSize));
                encryptParams.put("param", Util.getEncryptStr(params));
                HttpUtil.post(Urls.activityMyActivityList(), encryptParams, new HttpUtil.RequestNotify() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        handler.sendMessage(handler.obtainMessage(REFRESH_DATA_SUCCESS, jsonObject));
                    }

                    @Override
                    public void onFailure(int code, String describe) {
                        handler.sendMessage(handler.obtainMessage(REFRESH_DATA_FAIL, describe));
                    }
                });
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Another page is requested only if every page so far came back full; for example,
                // with pageNo 1 it needs at least 20 rows, so with 15 rows no request is sent.
                if (atyInfos.size() > pageNo * pageSize - 1) {
                    pageNo++;
                    Map<String, String> params = new HashMap<String, String>();
                    Map<String, String> encryptParams = new HashMap<String, String>();
                    params.put("userId", String.valueOf(userInfo.getUserId()));
                    params.put("dataSource", dataSource);
                    params.put("keywords", keywords);
                    params.put("pageNo", String.valueOf(pageNo));
                    params.put("pageSize", String.valueOf(pageSize));
                    encryptParams.put("param", Util.getEncryptStr(params));
                    HttpUtil.post(Urls.activityMyActivityList(), encryptParams, new HttpUtil.RequestNotify() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            handler.sendMessage(handler.obtainMessage(LOAD_DATA_SUCCESS, jsonObject));
                        }

                        @Override
                        public void onFailure(int code, String describe) {
                            handler.sendMessage(handler.obtainMessage(LOAD_DATA_FAIL, describe));
                        }
                    });
                }else {
                    // Ends the load-more gesture at once with code 1, without a request.
                    refreshLayout.loadmoreFinish(1);
                }
            }
        });

        atyLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A data source of 0 opens the detail screen and 2 opens the manager screen, both
                // passing the activity id; any other value does nothing.
                if (atyInfos.get(position).getDataSource() == 0) {
                    startActivity(new Intent(AtyListWithMeActivity.this, AtyDetailActivity.class)
                            .putExtra("activityId", atyInfos.get(position).getActivityId()));
                }else if (atyInfos.get(position).getDataSource() == 2) {
                    startActivity(new Intent(AtyListWithMeActivity.this, AtyManagerActivity.class)
                            .putExtra("activityId", atyInfos.get(position).getActivityId()));
                }
            }
        });

        // Universal Image Loader pauses loading while the list is scrolled or flung.
        atyLv.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity because one listener handles both buttons.
        if (v == backIb) {
            finish();
        }else if (v == screenTv) {
            // Opens the filter popup just below the title bar.
            screenDialog.showAsDropDown(titleLayout);
        }
    }
}
