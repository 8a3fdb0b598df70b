/*
 * Shows the sign-in services linked to the current user in a pull-to-refresh list, 20 per page,
 * and lets the user open a row's event details or delete the row. Setup follows the same path as
 * the record list: the view is built once, page 1 is requested, and refresh and load-more post
 * their replies to the handler under six message codes, which replace or extend signServiceInfos.
 * The adapter gets this fragment as its delete listener. A confirmed delete asks the server to
 * remove the event and, on success, drops the matching row and raises deletedCount. deletedCount
 * then joins the list size in the load-more check until the next refresh resets it.
 */
package com.op.one.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.op.one.R;
import com.op.one.activity.SignEventDetailActivity;
import com.op.one.adapter.SignServiceWithMeAdapter;
import com.op.one.entity.SignServiceInfo;
import com.op.one.handler.SignServiceHandler;
import com.op.one.utils.HttpUtil;
import com.op.one.utils.SPUtil;
import com.op.one.utils.ToastUtil;
import com.op.one.utils.Urls;
import com.op.one.utils.Util;
import com.op.one.view.FDialog;
import com.op.one.view.pullableview.PullToRefreshLayout;
import com.op.one.view.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SignServiceWithMeFragment extends Fragment implements SignServiceWithMeAdapter.OnDeleteListener {

    /**
     * Kept across view recreation and set up only while null, so the list, the paging state and
     * deletedCount survive.
     */
    private View rootView;
    private PullToRefreshLayout refreshLayout;     //下拉刷新
    private PullableListView mySignServiceLv;        //我的签到服务列表
    private SignServiceWithMeAdapter adapter;
    /**
     * Backing list handed to the adapter; the handler and the delete callback change it in place.
     */
    private List<SignServiceInfo> signServiceInfos = new ArrayList<SignServiceInfo>();
    /**
     * 1-based number of the last page requested: reset by refresh, raised before a load-more, and
     * lowered on a load-more failure but never below 1.
     */
    private int pageNo = 1;
    private static final int pageSize = 20;
    /** Services deleted since page 1 came: the server's pages no longer hold them, nor this list. */
    private int deletedCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup runs once; initView has to come before the other steps, which use the views it
        // looks up.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_sign_service_with_me, null);

            initData();
            initView();
            initViewData();
            initEvent();

        }

        //把rootView从父控件中移除
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A reused rootView may still be attached to the previous container, and Android throws
        // when a view that has a parent is added elsewhere, so it is detached first.
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    private void initData() {
    }

    private void initView() {
        refreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        mySignServiceLv = (PullableListView) rootView.findViewById(R.id.mySignServiceLv);
    }

    private void initViewData() {
        // The fragment is passed in so the adapter can call delete(position) for a row.
        adapter = new SignServiceWithMeAdapter(getActivity(), signServiceInfos, this);
        mySignServiceLv.setAdapter(adapter);

        // 获取与我相关的签到服务列表

        Map<String, String> params = new HashMap<String, String>();
        Map<String, String> encryptParams = new HashMap<String, String>();

        params.put("userId", SPUtil.instance().getUserId());
        params.put("pageNo", String.valueOf(pageNo));
        params.put("pageSize", String.valueOf(pageSize));

        // userId, pageNo and pageSize travel as a single param value built by Util.getEncryptStr.
        encryptParams.put("param", Util.getEncryptStr(params));

        HttpUtil.post(Urls.signAuthorizeMyList(), encryptParams, new HttpUtil.RequestNotify() {

            @Override
            public void onSuccess(JSONObject response) {
                // Replies go through the handler so that list and adapter updates run on its
                // thread, not on the thread HttpUtil calls back on.
                handler.sendMessage(handler.obtainMessage(GET_SIGN_SERVICE_SUCCESS, response));
            }

            @Override
            public void onFailure(int code, String errorInfo) {
                handler.sendMessage(handler.obtainMessage(GET_SIGN_SERVICE_FAIL, errorInfo));
            }
        });
    }

    private void initEvent() {
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                // Paging starts over here, so deletions made on the old pages must stop counting
                // toward the load-more check.
                pageNo = 1;
                deletedCount = 0;
                // 获取与我相关的签到服务列表
                Map<String, String> params = new HashMap<String, String>();
                Map<String, String> encryptParams = new HashMap<String, String>();

                params.put("userId", SPUtil.instance().getUserId());
                params.put("pageNo", String.valueOf(pageNo));
                params.put("pageSize", String.valueOf(pageSize));

                encryptParams.put("param", Util.getEncryptStr(params));

                HttpUtil.post(Urls.signAuthorizeMyList(), encryptParams, new HttpUtil.RequestNotify() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        handler.sendMessage(handler.obtainMessage(REFRESH_SIGN_SERVICE_SUCCESS, response));
                    }

                    @Override
                    public void onFailure(int code, String errorInfo) {
                        handler.sendMessage(handler.obtainMessage(REFRESH_SIGN_SERVICE_FAIL, errorInfo));
                    }
                });
            }

            @Override
            public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
                // More is requested only when all pages so far were full. With pageSize 20 and
                // pageNo 2 the list needs at least 40 entries; 35 means the second page was short.
                // Deleted services count as still there.
                if (signServiceInfos.size() + deletedCount > pageNo * pageSize - 1) {
                    // Example with deletions: page 1 came back full with 20 rows and two were
                    // deleted, so size 18 plus deletedCount 2 gives 20 > 19 and page 2 is
                    // requested. pageNo is raised first so that this number is the one sent.
                    pageNo++;
                    // 获取与我相关的签到服务列表
                    Map<String, String> params = new HashMap<String, String>();
                    Map<String, String> encryptParams = new HashMap<String, String>();

                    params.put("userId", SPUtil.instance().getUserId());
                    params.put("pageNo", String.valueOf(pageNo));
                    params.put("pageSize", String.valueOf(pageSize));

                    encryptParams.put("param", Util.getEncryptStr(params));

                    HttpUtil.post(Urls.signAuthorizeMyList(), encryptParams, new HttpUtil.RequestNotify() {

                        @Override
                        public void onSuccess(JSONObject response) {
                            handler.sendMessage(handler.obtainMessage(LOAD_SIGN_SERVICE_SUCCESS, response));
                        }

                        @Override
                        public void onFailure(int code, String errorInfo) {
                            handler.sendMessage(handler.obtainMessage(LOAD_SIGN_SERVICE_FAIL, errorInfo));
                        }
                    });
                } else {
                    // Nothing is sent when the last page was short; the load-more state is closed
                    // at once with code 1.
                    refreshLayout.loadmoreFinish(1);
                }
            }
        });

        mySignServiceLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes signServiceInfos directly, so it relies on the adapter showing
                // rows in list order; the event id and activity name reach SignEventDetailActivity
                // as extras.
                startActivity(new Intent(getActivity(), SignEventDetailActivity.class)
                        .putExtra("eventId", signServiceInfos.get(position).getId())
                        .putExtra("activityName", signServiceInfos.get(position).getActivityName()));
            }
        });
    }

    /**
     * The same six codes as the record list, read only by this fragment's own handler.
     */
    private static final int GET_SIGN_SERVICE_SUCCESS = 0x01;
    private static final int GET_SIGN_SERVICE_FAIL = 0x02;
    private static final int REFRESH_SIGN_SERVICE_SUCCESS = 0x03;
    private static final int REFRESH_SIGN_SERVICE_FAIL = 0x04;
    private static final int LOAD_SIGN_SERVICE_SUCCESS = 0x05;
    private static final int LOAD_SIGN_SERVICE_FAIL = 0x06;
    /**
     * Uses the looper of the thread that creates the fragment. msg.obj holds the JSONObject reply
     * for success codes and the error text for failure codes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_SIGN_SERVICE_SUCCESS:
                    // The first load replaces the list with the parsed page.
                    SignServiceHandler signServiceHandler = new SignServiceHandler((JSONObject) msg.obj);
                    signServiceInfos.clear();
                    signServiceInfos.addAll(signServiceHandler.getSignServiceInfos());
                    adapter.notifyDataSetChanged();
                    break;
                case GET_SIGN_SERVICE_FAIL:
                    ToastUtil.show(getActivity(), msg.obj.toString());
                    break;
                case REFRESH_SIGN_SERVICE_SUCCESS:
                    SignServiceHandler refreshSignHandler = new SignServiceHandler((JSONObject) msg.obj);
                    signServiceInfos.clear();
                    signServiceInfos.addAll(refreshSignHandler.getSignServiceInfos());
                    refreshLayout.refreshFinish(0);
                    adapter.notifyDataSetChanged();
                    break;
                case REFRESH_SIGN_SERVICE_FAIL:
                    refreshLayout.refreshFinish(2);
                    ToastUtil.show(getActivity(), msg.obj.toString());
                    break;
                case LOAD_SIGN_SERVICE_SUCCESS:
                    SignServiceHandler loadSignHandler = new SignServiceHandler((JSONObject) msg.obj);
                    // A load-more appends the page after the rows already shown.
                    signServiceInfos.addAll(loadSignHandler.getSignServiceInfos());
                    refreshLayout.loadmoreFinish(0);
                    adapter.notifyDataSetChanged();
                    break;
                case LOAD_SIGN_SERVICE_FAIL:
                    // pageNo is lowered so the failed page is requested again next time; the guard
                    // keeps it at 1 or more.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    refreshLayout.loadmoreFinish(2);
                    ToastUtil.show(getActivity(), msg.obj.toString());
                    break;
            }
        }
    };


    /**
     * Called by the adapter for a row's delete action. Nothing is sent until the user confirms the
     * dialog, so a cancelled dialog leaves the list and deletedCount untouched.
     */
    @Override
    public void delete(final int position) {
        FDialog.showhint(getActivity(), "确定删除签到服务？", false, new FDialog.OnHintListener() {
            @Override
            public void confirm() {
                // The list may have shrunk since the row was shown, for example after a refresh; a
                // position past the end sends nothing.
                if (position <= signServiceInfos.size() - 1) {
                    // 删除指定的签到服务

                    Map<String, String> params = new HashMap<String, String>();
                    Map<String, String> encryptParams = new HashMap<String, String>();

                    // The event id is read here: the entry is later found by it, as a refresh may
                    // replace the list before the server answers.
                    final String eventId = signServiceInfos.get(position).getId();
                    // Only the event id goes into the request, packed into param in the same way
                    // as the list requests.
                    params.put("eventId", eventId);

                    encryptParams.put("param", Util.getEncryptStr(params));

                    HttpUtil.post(Urls.signEventDelete(), encryptParams, new HttpUtil.RequestNotify() {

                        @Override
                        public void onSuccess(JSONObject response) {
                            // The row is removed only once the server has deleted the service.
                            for (int i = 0; i < signServiceInfos.size(); i++) {
                                // The break stops at the first row with this id, so one success
                                // removes at most one row and adds 1 to deletedCount. If a refresh
                                // has already dropped the row, nothing is removed and the count
                                // stays the same.
                                if (eventId.equals(signServiceInfos.get(i).getId())) {
                                    signServiceInfos.remove(i);
                                    deletedCount++;
                                    break;
                                }
                            }
                            // This runs even when no row matched, in which case the list is
                            // unchanged.
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure(int code, String errorInfo) {
                            // On failure the row stays in the list and only the error text from
                            // HttpUtil is shown.
                            ToastUtil.show(getActivity(), errorInfo);
                        }
                    });
                }
            }
        });
    }
}
