/*
 * Shows the current user's sign-in records in a pull-to-refresh list, fetched from the server 20
 * at a time. onCreateView builds the view once and runs setup in a fixed order: find the views,
 * attach the adapter and request page 1, then wire up refresh and load-more. Each request posts
 * its JSON reply or its error text to the handler under one of six message codes. The handler then
 * replaces or extends mySignInfos, the list given to the adapter, and reports the outcome to
 * refreshLayout. pageNo is shared by all three request paths and holds the last page asked for.
 */
package com.op.one.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.op.one.R;
import com.op.one.adapter.SignRecordWithMeAdapter;
import com.op.one.entity.MySignInfo;
import com.op.one.handler.MySignHandler;
import com.op.one.utils.HttpUtil;
import com.op.one.utils.SPUtil;
import com.op.one.utils.ToastUtil;
import com.op.one.utils.Urls;
import com.op.one.utils.Util;
import com.op.one.view.pullableview.PullToRefreshLayout;
import com.op.one.view.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SignRecordWithMeFragment extends Fragment {

    /**
     * Kept across view recreation so the inflated layout, the adapter and the loaded records
     * survive; it is inflated only while still null.
     */
    private View rootView;
    private PullToRefreshLayout refreshLayout;     //下拉刷新
    private PullableListView mySignRecordLv;       //我的签到记录列表
    private SignRecordWithMeAdapter adapter;
    /**
     * Backing list for the adapter; the handler only clears or appends to this same object and
     * never reassigns it.
     */
    private List<MySignInfo> mySignInfos = new ArrayList<MySignInfo>();
    /**
     * 1-based number of the last page requested: reset to 1 on refresh, raised before a load-more,
     * and lowered again if that load fails.
     */
    private int pageNo = 1;
    private static final int pageSize = 20;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup runs once per fragment instance, and later calls reuse the existing view; initView
        // must run before initViewData and initEvent, which use the views it finds.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_sign_record_with_me, null);

            initData();
            initView();
            initViewData();
            initEvent();

        }

        //把rootView从父控件中移除
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A reused rootView may still sit in the container of the previous view, and Android
        // throws when a view that has a parent is added to another, so it is detached first.
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    private void initData() {
    }

    private void initView() {
        refreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        mySignRecordLv = (PullableListView) rootView.findViewById(R.id.mySignRecordLv);
    }

    /**
     * Binds the adapter to the shared list and asks for page 1; the reply reaches the handler as
     * GET_SIGN_RECORD_SUCCESS or GET_SIGN_RECORD_FAIL.
     */
    private void initViewData() {
        adapter = new SignRecordWithMeAdapter(getActivity(), mySignInfos);
        mySignRecordLv.setAdapter(adapter);

        // 获取与我相关签到记录列表

        Map<String, String> params = new HashMap<String, String>();
        Map<String, String> encryptParams = new HashMap<String, String>();

        params.put("userId", SPUtil.instance().getUserId());
        params.put("pageNo", String.valueOf(pageNo));
        params.put("pageSize", String.valueOf(pageSize));

        // The three fields are sent as a single value under the key param, built by
        // Util.getEncryptStr from the map.
        encryptParams.put("param", Util.getEncryptStr(params));

        HttpUtil.post(Urls.signRecordMyList(), encryptParams, new HttpUtil.RequestNotify() {

            @Override
            public void onSuccess(JSONObject response) {
                // Results go through the handler so that changes to the list and the view run on
                // its thread, not on whatever thread HttpUtil calls back on.
                handler.sendMessage(handler.obtainMessage(GET_SIGN_RECORD_SUCCESS, response));
            }

            @Override
            public void onFailure(int code, String errorInfo) {
                handler.sendMessage(handler.obtainMessage(GET_SIGN_RECORD_FAIL, errorInfo));
            }
        });
    }

    private void initEvent() {
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                // A refresh always restarts from page 1, whatever was loaded before.
                pageNo = 1;
                // 获取与我相关签到记录列表

                Map<String, String> params = new HashMap<String, String>();
                Map<String, String> encryptParams = new HashMap<String, String>();

                params.put("userId", SPUtil.instance().getUserId());
                params.put("pageNo", String.valueOf(pageNo));
                params.put("pageSize", String.valueOf(pageSize));

                encryptParams.put("param", Util.getEncryptStr(params));

                HttpUtil.post(Urls.signRecordMyList(), encryptParams, new HttpUtil.RequestNotify() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        handler.sendMessage(handler.obtainMessage(REFRESH_SIGN_RECORD_SUCCESS, response));
                    }

                    @Override
                    public void onFailure(int code, String errorInfo) {
                        handler.sendMessage(handler.obtainMessage(REFRESH_SIGN_RECORD_FAIL, errorInfo));
                    }
                });
            }

            @Override
            public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
                // A further page is requested only when every page so far came back full, that is,
                // when size reaches pageNo * pageSize. With pageNo 1, 20 records gives 20 > 19 and
                // requests page 2; 15 records means the first page was short, so nothing is
                // requested.
                if (mySignInfos.size() > pageNo * pageSize - 1) {
                    // pageNo is raised before the request so that the new page number is the one
                    // sent; a failed load lowers it again.
                    pageNo++;
                    // 获取与我相关签到记录列表

                    Map<String, String> params = new HashMap<String, String>();
                    Map<String, String> encryptParams = new HashMap<String, String>();

                    params.put("userId", SPUtil.instance().getUserId());
                    params.put("pageNo", String.valueOf(pageNo));
                    params.put("pageSize", String.valueOf(pageSize));

                    encryptParams.put("param", Util.getEncryptStr(params));

                    HttpUtil.post(Urls.signRecordMyList(), encryptParams, new HttpUtil.RequestNotify() {

                        @Override
                        public void onSuccess(JSONObject response) {
                            handler.sendMessage(handler.obtainMessage(LOAD_SIGN_RECORD_SUCCESS, response));
                        }

                        @Override
                        public void onFailure(int code, String errorInfo) {
                            handler.sendMessage(handler.obtainMessage(LOAD_SIGN_RECORD_FAIL, errorInfo));
                        }
                    });
                } else {
                    // No request is made here; the load-more state is closed at once with code 1.
                    refreshLayout.loadmoreFinish(1);
                }
            }
        });
    }

    /**
     * One code for each request kind and outcome, so that one handler can tell apart replies to
     * the first load, a refresh and a load-more.
     */
    private static final int GET_SIGN_RECORD_SUCCESS = 0x01;
    private static final int GET_SIGN_RECORD_FAIL = 0x02;
    private static final int REFRESH_SIGN_RECORD_SUCCESS = 0x03;
    private static final int REFRESH_SIGN_RECORD_FAIL = 0x04;
    private static final int LOAD_SIGN_RECORD_SUCCESS = 0x05;
    private static final int LOAD_SIGN_RECORD_FAIL = 0x06;

    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that creates the
     * fragment. msg.obj holds the JSONObject reply for success codes and the error string for
     * failure codes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_SIGN_RECORD_SUCCESS:
                    // The first load replaces the whole list with the parsed page.
                    MySignHandler mySignHandler = new MySignHandler((JSONObject) msg.obj);
                    mySignInfos.clear();
                    mySignInfos.addAll(mySignHandler.getMySignInfos());

                    adapter.notifyDataSetChanged();
                    break;
                case GET_SIGN_RECORD_FAIL:
                    ToastUtil.show(getActivity(), msg.obj.toString());
                    break;
                case REFRESH_SIGN_RECORD_SUCCESS:
                    MySignHandler refreshMySignHandler = new MySignHandler((JSONObject) msg.obj);
                    mySignInfos.clear();
                    mySignInfos.addAll(refreshMySignHandler.getMySignInfos());
                    refreshLayout.refreshFinish(0);
                    adapter.notifyDataSetChanged();
                    break;
                case REFRESH_SIGN_RECORD_FAIL:
                    refreshLayout.refreshFinish(2);
                    ToastUtil.show(getActivity(), msg.obj.toString());
                    break;
                case LOAD_SIGN_RECORD_SUCCESS:
                    MySignHandler loadMySignHandler = new MySignHandler((JSONObject) msg.obj);
                    // A load-more appends the new page after the existing records instead of
                    // replacing them.
                    mySignInfos.addAll(loadMySignHandler.getMySignInfos());
                    refreshLayout.loadmoreFinish(0);
                    adapter.notifyDataSetChanged();
                    break;
                case LOAD_SIGN_RECORD_FAIL:
                    // Undoes the increment made in onLoadMore, so the same page is requested again
                    // on the next load-more.
                    pageNo--;
                    refreshLayout.loadmoreFinish(2);
                    ToastUtil.show(getActivity(), msg.obj.toString());
                    break;
            }
        }
    };
}
