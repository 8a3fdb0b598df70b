/*
 * Shows the comments for one UniverseInfo in a pull-to-refresh list, fetched twenty at a time by
 * universeId. onCreateView builds the view once, calling initData (registers a broadcast
 * receiver), initView, initViewData (attaches the adapter and requests page 1) and initEvent (pull
 * handlers). Every request packs its parameters with Util.getEncryptStr and posts them to the same
 * comment-list URL. Each callback forwards the JSON or the error text to handler, which parses it
 * with UniverseCommentListHandler and either replaces or extends universeCommentListInfos. A
 * broadcast with the comment-create action reloads page 1, and onDestroy unregisters the receiver.
 */
package com.op.one.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.op.one.R;
import com.op.one.adapter.BigWorldMovieCommentAdapter;
import com.op.one.entity.UniverseCommentListInfo;
import com.op.one.entity.UniverseInfo;
import com.op.one.handler.UniverseCommentListHandler;
import com.op.one.utils.HttpUtil;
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

@SuppressLint("ValidFragment")
public class BigWorldMovieCommentFragment extends Fragment {
    private View rootView;
    private PullToRefreshLayout refreshLayout;
    private PullableListView bigWorldMovieCommentLv;
    private BigWorldMovieCommentAdapter adapter;
    /**
     * Supplied by the constructor; its id is sent as the "universeId" parameter of every request.
     */
    private UniverseInfo universeInfo;
    /**
     * Backing list passed to the adapter; the handler changes it and then calls
     * notifyDataSetChanged.
     */
    private List<UniverseCommentListInfo> universeCommentListInfos = new ArrayList<UniverseCommentListInfo>();
    /**
     * Page last requested: refresh and the broadcast reset it to 1, load-more raises it, and a
     * failed load-more rolls it back.
     */
    private int pageNo = 1;
    private static final int pageSize = 20;
    /**
     * Codes that tell handler which request ended and whether it succeeded.
     */
    private static final int GET_UNIVERSE_COMMENT_LIST_SUCCESS = 1;
    private static final int GET_UNIVERSE_COMMENT_LIST_FAIL = 2;
    private static final int REFRESH_UNIVERSE_COMMENT_LIST_SUCCESS = 3;
    private static final int REFRESH_UNIVERSE_COMMENT_LIST_FAIL = 4;
    private static final int LOAD_UNIVERSE_COMMENT_LIST_SUCCESS = 5;
    private static final int LOAD_UNIVERSE_COMMENT_LIST_FAIL = 6;

    public BigWorldMovieCommentFragment(UniverseInfo universeInfo) {
        this.universeInfo = universeInfo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup runs only on the first call, so the receiver is registered and page 1 is requested
        // once per fragment instance while the view stays cached.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_big_world_movie_comment, null);
            initData();
            initView();
            initViewData();
            initEvent();
        }

        // The cached view must leave its old parent before it is returned, because a view can be
        // attached to only one parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Bound to the Looper of the thread that constructs the fragment; all changes to the list and
     * the refresh layout go through it.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what){
                // The first load replaces the list without touching the refresh layout, because no
                // pull gesture started it.
                case GET_UNIVERSE_COMMENT_LIST_SUCCESS:
                    UniverseCommentListHandler universeCommentListHandler = new UniverseCommentListHandler((JSONObject)msg.obj);
                    universeCommentListInfos.clear();
                    universeCommentListInfos.addAll(universeCommentListHandler.getUniverseCommentListInfos());
                    adapter.notifyDataSetChanged();
                    break;
                case GET_UNIVERSE_COMMENT_LIST_FAIL:
                    ToastUtil.show(getActivity(), msg.obj.toString());
                    break;
                // The broadcast reload also reports through this case; refreshFinish(0) ends the
                // pull-down state.
                case REFRESH_UNIVERSE_COMMENT_LIST_SUCCESS:
                    UniverseCommentListHandler universeCommentListHandler1 = new UniverseCommentListHandler((JSONObject)msg.obj);
                    universeCommentListInfos.clear();
                    universeCommentListInfos.addAll(universeCommentListHandler1.getUniverseCommentListInfos());
                    refreshLayout.refreshFinish(0);
                    adapter.notifyDataSetChanged();
                    break;
                case REFRESH_UNIVERSE_COMMENT_LIST_FAIL:
                    refreshLayout.refreshFinish(2);
                    ToastUtil.show(getActivity(), msg.obj.toString());
                    break;
                // Appends the next page to the rows already shown.
                case LOAD_UNIVERSE_COMMENT_LIST_SUCCESS:
                    UniverseCommentListHandler universeCommentListHandler2 = new UniverseCommentListHandler((JSONObject)msg.obj);
                    universeCommentListInfos.addAll(universeCommentListHandler2.getUniverseCommentListInfos());
                    refreshLayout.loadmoreFinish(0);
                    adapter.notifyDataSetChanged();
                    break;
                case LOAD_UNIVERSE_COMMENT_LIST_FAIL:
                    // Rolls back the increment made in onLoadMore so a retry asks for the same
                    // page.
                    pageNo--;
                    refreshLayout.loadmoreFinish(2);
                    ToastUtil.show(getActivity(), msg.obj.toString());
                    break;

            }
        }
    };

    private void initData(){
        // Listens for the comment-create action so that a newly posted comment triggers a reload
        // of the list.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.op.one.BROADCAST_BIG_WORLD_COMMENT_CREATE");
        getActivity().registerReceiver(myReceiver,intentFilter);
    }

    private void initView(){
        refreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        bigWorldMovieCommentLv = (PullableListView) rootView.findViewById(R.id.bigWorldMovieCommentLv);
    }

    private void initViewData(){
        adapter = new BigWorldMovieCommentAdapter(getActivity(), universeCommentListInfos);
        bigWorldMovieCommentLv.setAdapter(adapter);
        Map<String, String> params = new HashMap<>();
        Map<String, String> encryptParams = new HashMap<>();
        params.put("universeId",universeInfo.getId());
        params.put("pageNo",String.valueOf(pageNo));
        params.put("pageSize",String.valueOf(pageSize));
        encryptParams.put("param", Util.getEncryptStr(params));
        HttpUtil.post(Urls.getUniverseCommentList(), encryptParams, new HttpUtil.RequestNotify() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                handler.sendMessage(handler.obtainMessage(GET_UNIVERSE_COMMENT_LIST_SUCCESS,jsonObject));
            }

            @Override
            public void onFailure(int code, String msg) {
                handler.sendMessage(handler.obtainMessage(GET_UNIVERSE_COMMENT_LIST_FAIL,msg));
            }
        });
    }

    private void initEvent(){
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Reset before the parameters are built so that both the request and later
                // load-more checks start from page 1.
                pageNo = 1;
                Map<String, String> params = new HashMap<>();
                Map<String, String> encryptParams = new HashMap<>();
                params.put("universeId",universeInfo.getId());
                params.put("pageNo",String.valueOf(pageNo));
                params.put("pageSize",String.valueOf(pageSize));
                encryptParams.put("param", Util.getEncryptStr(params));
                HttpUtil.post(Urls.getUniverseCommentList(), encryptParams, new HttpUtil.RequestNotify() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        handler.sendMessage(handler.obtainMessage(REFRESH_UNIVERSE_COMMENT_LIST_SUCCESS,jsonObject));
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        handler.sendMessage(handler.obtainMessage(REFRESH_UNIVERSE_COMMENT_LIST_FAIL,msg));
                    }
                });
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Loads more only if every page so far was full. With pageNo 1, 20 rows pass (20 >
                // 19) and page 2 is requested. With 19 rows the test fails and loadmoreFinish(1)
                // returns without a request.
                if(universeCommentListInfos.size()>pageNo*pageSize-1){
                    pageNo++;
                    Map<String, String> params = new HashMap<>();
                    Map<String, String> encryptParams = new HashMap<>();
                    params.put("universeId",universeInfo.getId());
                    params.put("pageNo",String.valueOf(pageNo));
                    params.put("pageSize",String.valueOf(pageSize));
                    encryptParams.put("param", Util.getEncryptStr(params));
                    HttpUtil.post(Urls.getUniverseCommentList(), encryptParams, new HttpUtil.RequestNotify() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            handler.sendMessage(handler.obtainMessage(LOAD_UNIVERSE_COMMENT_LIST_SUCCESS,jsonObject));
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            handler.sendMessage(handler.obtainMessage(LOAD_UNIVERSE_COMMENT_LIST_FAIL,msg));
                        }
                    });
                }else{
                    refreshLayout.loadmoreFinish(1);
                }
            }
        });
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.op.one.BROADCAST_BIG_WORLD_COMMENT_CREATE")){

                // Repeats the refresh request and reuses the REFRESH codes, so the shown list is
                // replaced by page 1.
                pageNo = 1;
                Map<String, String> params = new HashMap<>();
                Map<String, String> encryptParams = new HashMap<>();
                params.put("universeId",universeInfo.getId());
                params.put("pageNo",String.valueOf(pageNo));
                params.put("pageSize",String.valueOf(pageSize));
                encryptParams.put("param", Util.getEncryptStr(params));
                HttpUtil.post(Urls.getUniverseCommentList(), encryptParams, new HttpUtil.RequestNotify() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        handler.sendMessage(handler.obtainMessage(REFRESH_UNIVERSE_COMMENT_LIST_SUCCESS, jsonObject));
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        handler.sendMessage(handler.obtainMessage(REFRESH_UNIVERSE_COMMENT_LIST_FAIL, msg));
                    }
                });
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initData and uses the same activity.
        getActivity().unregisterReceiver(myReceiver);
    }


}
