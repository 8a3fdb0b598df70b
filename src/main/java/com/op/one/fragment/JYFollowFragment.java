/*
 * Shows a paged list of blog posts fetched from Urls.relationshipFocusIndex() for the current
 * user. First load, pull-to-refresh, load-more and updateUserInfo each pack userId, pageNo and
 * pageSize through Util.getEncryptStr into one "param" field. Their HttpUtil callbacks only post a
 * message to handler. The handler is the one place that changes blogInfos, which the adapter
 * shares, and it also rolls pageNo back after a failed load-more. A share broadcast, registered in
 * initData and removed in onDestroy, raises the share count of a matching post.
 */
package com.op.one.fragment;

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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.op.one.R;
import com.op.one.adapter.JYFollowedAdapter;
import com.op.one.entity.BlogInfo;
import com.op.one.entity.UserInfo;
import com.op.one.handler.JYFollowedHandler;
import com.op.one.utils.HttpUtil;
import com.op.one.utils.SPUtil;
import com.op.one.utils.Urls;
import com.op.one.utils.Util;
import com.op.one.view.pullableview.PullToRefreshLayout;
import com.op.one.view.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 关注页
 */
public class JYFollowFragment extends Fragment {
    //界面相关
    private View rootView;

    //业务相关
    private PullToRefreshLayout refreshLayout;

    private PullableListView followedLv;

    private JYFollowedAdapter adapter;

    /**
     * Shared with the adapter; replaced by full loads and extended by each successful load-more.
     */
    private List<BlogInfo> blogInfos = new ArrayList<>();

    private static final int pageSize = 20;

    /**
     * 1-based number of the last requested page; onLoadMore raises it before asking and
     * LOAD_DATA_FAIL lowers it back.
     */
    private int pageNo = 1;

    /**
     * Each HTTP callback posts one of these codes, with the JSONObject or the error text as obj.
     */
    private static final int GET_DATA_SUCCESS = 1;

    private static final int GET_DATA_FAIL = 2;

    private static final int REFRESH_DATA_SUCCESS = 3;

    private static final int REFRESH_DATA_FAIL = 4;

    private static final int LOAD_DATA_SUCCESS = 5;

    private static final int LOAD_DATA_FAIL = 6;

    /**
     * Read when the fragment object is built and reloaded by updateUserInfo.
     */
    private UserInfo userInfo = SPUtil.instance().getUserInfo();

    /**
     * Bound to the looper of the creating thread, so every list change and notifyDataSetChanged
     * happens there and not on the HttpUtil callback thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case GET_DATA_SUCCESS:
                    JYFollowedHandler jyFollowedHandler = new JYFollowedHandler((JSONObject)msg.obj);
                    // Clearing before adding makes a full load replace the list instead of
                    // appending a second copy of page 1.
                    blogInfos.clear();
                    blogInfos.addAll(jyFollowedHandler.getBlogInfos());
                    adapter.notifyDataSetChanged();
                    break;
                case GET_DATA_FAIL:
                    // Nothing is changed; the list shown before the failed request stays.
                    break;
                case REFRESH_DATA_SUCCESS:
                    JYFollowedHandler jyFollowedHandlerA = new JYFollowedHandler((JSONObject)msg.obj);
                    blogInfos.clear();
                    blogInfos.addAll(jyFollowedHandlerA.getBlogInfos());
                    // 0 on success and 2 on failure both close the refresh indicator.
                    refreshLayout.refreshFinish(0);
                    adapter.notifyDataSetChanged();
                    break;
                case REFRESH_DATA_FAIL:
                    refreshLayout.refreshFinish(2);
                    break;
                case LOAD_DATA_SUCCESS:
                    JYFollowedHandler jyFollowedHandlerB = new JYFollowedHandler((JSONObject)msg.obj);
                    // Load-more appends the new page behind the posts already shown.
                    blogInfos.addAll(jyFollowedHandlerB.getBlogInfos());
                    refreshLayout.loadmoreFinish(0);
                    adapter.notifyDataSetChanged();
                    break;
                case LOAD_DATA_FAIL:
                    // Gives back the page number taken in onLoadMore, so the same page is
                    // requested on the next pull.
                    pageNo --;
                    refreshLayout.loadmoreFinish(2);
                    break;
            }
        }
    };

    //广播
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only to shareType "1" broadcasts, matching objId against each post id as a
            // string.
            if(intent.getAction().equals("com.op.one.BROADCAST_SHARE") && "1".equals(intent.getStringExtra("shareType"))){
                String objId = intent.getStringExtra("objId");
                Iterator<BlogInfo> iterator = blogInfos.iterator();
                while(iterator.hasNext()){
                    BlogInfo blogInfo = iterator.next();
                    // Only the first post with that id gets the extra share, then the search ends.
                    if(String.valueOf(blogInfo.getBlogId()).equals(objId)){
                        blogInfo.setShareNum(blogInfo.getShareNum() + 1);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is cached, so inflation, receiver registration and the first request happen
        // once per fragment instance.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.frag_jy_follow, null);
            initData();
            initView();
            initViewData();
            initEvent();
        }
        // The cached view is taken out of any previous container before being returned, since a
        // View can have only one parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        //注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.op.one.BROADCAST_SHARE");
        // Unregistered in onDestroy.
        getActivity().registerReceiver(receiver, filter);
    }

    /**
     * 初始化界面
     */
    private void initView() {
        refreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        followedLv = (PullableListView) rootView.findViewById(R.id.followedLv);
    }

    /**
     * 初始化界面数据
     */
    private void initViewData() {
        // The adapter is given the blogInfos list itself, which the handler later fills in place.
        adapter = new JYFollowedAdapter(getActivity(), blogInfos);
        followedLv.setAdapter(adapter);
        //获取数据
        Map<String, String> params = new HashMap<>();
        Map<String, String> encryptParams = new HashMap<>();
        params.put("userId", String.valueOf(userInfo.getUserId()));
        params.put("pageNo", String.valueOf(pageNo));
        params.put("pageSize", String.valueOf(pageSize));
        // getEncryptStr turns userId, pageNo and pageSize into one string sent as the "param"
        // field.
        encryptParams.put("param", Util.getEncryptStr(params));
        HttpUtil.post(Urls.relationshipFocusIndex(), encryptParams, new HttpUtil.RequestNotify() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                handler.sendMessage(handler.obtainMessage(GET_DATA_SUCCESS, jsonObject));
            }

            @Override
            public void onFailure(int code, String msg) {
                handler.sendMessage(handler.obtainMessage(GET_DATA_FAIL, msg));
            }
        });
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // A refresh starts over at page 1, and the reply replaces the whole list.
                pageNo = 1;
                //刷新数据
                Map<String, String> params = new HashMap<>();
                Map<String, String> encryptParams = new HashMap<>();
                params.put("userId", String.valueOf(userInfo.getUserId()));
                params.put("pageNo", String.valueOf(pageNo));
                params.put("pageSize", String.valueOf(pageSize));
                encryptParams.put("param", Util.getEncryptStr(params));
                HttpUtil.post(Urls.relationshipFocusIndex(), encryptParams, new HttpUtil.RequestNotify() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        handler.sendMessage(handler.obtainMessage(REFRESH_DATA_SUCCESS, jsonObject));
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        handler.sendMessage(handler.obtainMessage(REFRESH_DATA_FAIL, msg));
                    }
                });
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Requests a next page only when the list holds at least pageNo * pageSize posts.
                // With pageNo 2, 40 posts give 40 > 39 and page 3 is asked for, while 33 posts
                // mean page 2 was short, so loadmoreFinish(1) ends the pull with no request.
                if (blogInfos.size() > pageNo * pageSize - 1) {
                    pageNo ++;
                    //请求数据
                    Map<String, String> params = new HashMap<>();
                    Map<String, String> encryptParams = new HashMap<>();
                    params.put("userId", String.valueOf(userInfo.getUserId()));
                    params.put("pageNo", String.valueOf(pageNo));
                    params.put("pageSize", String.valueOf(pageSize));
                    encryptParams.put("param", Util.getEncryptStr(params));
                    HttpUtil.post(Urls.relationshipFocusIndex(), encryptParams, new HttpUtil.RequestNotify() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            handler.sendMessage(handler.obtainMessage(LOAD_DATA_SUCCESS, jsonObject));
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            handler.sendMessage(handler.obtainMessage(LOAD_DATA_FAIL, msg));
                        }
                    });
                } else {
                    refreshLayout.loadmoreFinish(1);
                }
            }
        });

        // Pauses ImageLoader during both drag and fling scrolling, and resumes it when the list
        // stops.
        followedLv.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    /**
     * 更新用户信息及用户信息布局
     */
    public void updateUserInfo() {
        // userInfo is reloaded first so the request carries the new user id. pageNo is reset to the
        // first page.
        userInfo = SPUtil.instance().getUserInfo();
        pageNo = 1;
        // The adapter learns of the new user before the reply arrives.
        adapter.updateUserInfo();

        //获取数据
        Map<String, String> params = new HashMap<>();
        Map<String, String> encryptParams = new HashMap<>();
        params.put("userId", String.valueOf(userInfo.getUserId()));
        params.put("pageNo", String.valueOf(pageNo));
        params.put("pageSize", String.valueOf(pageSize));
        encryptParams.put("param", Util.getEncryptStr(params));
        HttpUtil.post(Urls.relationshipFocusIndex(), encryptParams, new HttpUtil.RequestNotify() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Handled as a full load, so the reply replaces the list.
                handler.sendMessage(handler.obtainMessage(GET_DATA_SUCCESS, jsonObject));
            }

            @Override
            public void onFailure(int code, String msg) {
                handler.sendMessage(handler.obtainMessage(GET_DATA_FAIL, msg));
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration made once in initData.
        getActivity().unregisterReceiver(receiver);
    }
}
