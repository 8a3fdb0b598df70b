/*
 * Drives the activity-search screen: on first view creation it loads recommended columns into one
 * list, and as the user types it waits one second after the last edit, then posts a keyword search
 * whose results fill a second, pull-to-refresh list. Network callbacks only post a Message to the
 * shared handler, and all list and view changes happen inside handleMessage. Search, load-more and
 * successful refresh replies carry the searchSeq value taken when they were sent, so replies for
 * earlier keywords are dropped. pageNo and atyInfos are shared by the search, refresh and
 * load-more paths, and a new search or refresh resets pageNo to 1.
 */
package com.op.one.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.op.one.R;
import com.op.one.activity.AtyDetailActivity;
import com.op.one.adapter.GlobleSearchAtyAdapter1;
import com.op.one.adapter.GlobleSearchAtyAdapter3;
import com.op.one.entity.AtyInfo;
import com.op.one.entity.DiscoveryColumn;
import com.op.one.handler.AtyListHandler;
import com.op.one.handler.DiscoveryColumnHandler;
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

/**
 * 全局搜索-活动界面
 */
public class GlobleSearchAtyFragment extends Fragment {

    private View rootView;

    private EditText searchEt;
    private ImageView loadingIv;
    private Animation loadingAnimation;
    /**
     * Recommended list, shown only while the keywords are blank; afterTextChanged toggles it
     * opposite to refreshLayout.
     */
    private ListView recAtyLv;
    /**
     * Wraps searchedLv and supplies the pull-to-refresh and load-more callbacks set in initEvent.
     */
    private PullToRefreshLayout refreshLayout;
    private PullableListView searchedLv;
    private FrameLayout emptyLayout;
    private GlobleSearchAtyAdapter1 recAdapter;
    private GlobleSearchAtyAdapter3 searchedAdapter;



    /**
     * Same list instance handed to recAdapter, so it is changed in place and followed by
     * notifyDataSetChanged.
     */
    private List<DiscoveryColumn> discoveryColumns = new ArrayList<>();
    /**
     * Backs searchedAdapter and is indexed directly by the item-click position, so it must stay in
     * step with what the adapter shows.
     */
    private List<AtyInfo> atyInfos = new ArrayList<>();

    /**
     * Rows per request; also the threshold onLoadMore uses to decide whether another page can
     * exist.
     */
    private final static int pageSize = 20;

    /**
     * Raw text from searchEt, sent without trimming; only the blank check trims it.
     */
    private String keywords = "";
    /**
     * Page most recently requested; load-more raises it before sending and the failure path lowers
     * it again.
     */
    private int pageNo=1;
    // Bumped on every keyword edit; replies carrying an older value belong to old keywords.
    private int searchSeq = 0;

    /**
     * Delayed message used as the typing debounce; the other codes name reply kinds handled on the
     * handler's thread.
     */
    private static final int SEARCH = 0;

    private static final int GET_DATA_SUCCESS = 1;
    private static final int GET_DATA_FAIL = 2;
    private static final int GET_SEARCH_DATA_SUCCESS = 3;
    private static final int GET_SEARCH_DATA_FAIL = 4;
    private static final int REFRESH_SEARCH_DATA_SUCCESS = 5;
    private static final int REFRESH_SEARCH_DATA_FAIL = 6;
    private static final int LOAD_SEARCH_DATA_SUCCESS = 7;
    private static final int LOAD_SEARCH_DATA_FAIL = 8;

    /**
     * Every UI change funnels through here, so network callbacks never touch views directly; arg1
     * carries the searchSeq tag and obj the JSON reply or error text.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SEARCH:
                    // The spinner runs until a current reply for this search arrives, or until the
                    // next edit clears it.
                    loadingIv.startAnimation(loadingAnimation);
                    loadingIv.setVisibility(View.VISIBLE);
                    pageNo = 1;
                    // Captured now so the reply can be compared with searchSeq when it comes back.
                    final int searchTag = searchSeq;

                    Map<String,String> params = new HashMap<>();
                    Map<String,String> encryptParams = new HashMap<>();
                    params.put("pageNo",String.valueOf(pageNo));
                    params.put("pageSize",String.valueOf(pageSize));
                    params.put("keywords",keywords);
                    params.put("categoryId","");
                    // The plain params are packed into a single "param" entry by
                    // Util.getEncryptStr before posting.
                    encryptParams.put("param", Util.getEncryptStr(params));
                    HttpUtil.post(Urls.getActivityListUrl(),encryptParams,new HttpUtil.RequestNotify() {
                        @Override
                        public void onSuccess(JSONObject obj) {
                            handler.sendMessage(handler.obtainMessage(GET_SEARCH_DATA_SUCCESS,searchTag,0,obj));
                        }
                        @Override
                        public void onFailure(int code, String msg) {
                            handler.sendMessage(handler.obtainMessage(GET_SEARCH_DATA_FAIL,searchTag,0,msg));
                        }
                    });

                    break;
                case GET_DATA_SUCCESS:
                    DiscoveryColumnHandler discoveryColumnHandler = new DiscoveryColumnHandler((JSONObject) msg.obj);
                    // Appended rather than replaced; onCreateView runs initViewData only once, so
                    // this reply arrives once per fragment view.
                    discoveryColumns.addAll(discoveryColumnHandler.getColumnList());
                    recAdapter.notifyDataSetChanged();
                    break;
                case GET_SEARCH_DATA_SUCCESS:
                    // A reply whose tag differs from searchSeq belongs to older keywords and is
                    // dropped, leaving the spinner alone for the pending search.
                    if (msg.arg1 != searchSeq) {
                        break;
                    }
                    loadingIv.clearAnimation();
                    loadingIv.setVisibility(View.INVISIBLE);
                    AtyListHandler atyListHandler = new AtyListHandler((JSONObject)msg.obj);
                    atyInfos.clear();
                    atyInfos.addAll(atyListHandler.getAtyInfoList());
                    searchedAdapter.notifyDataSetChanged();
                    // An empty page shows emptyLayout over the results list instead of a blank
                    // list.
                    if(atyInfos.size()<=0){
                        emptyLayout.setVisibility(View.VISIBLE);
                    }else{
                        emptyLayout.setVisibility(View.GONE);
                    }
                    break;
                case GET_SEARCH_DATA_FAIL:
                    if (msg.arg1 != searchSeq) {
                        break;
                    }
                    loadingIv.clearAnimation();
                    loadingIv.setVisibility(View.INVISIBLE);
                    // A failed current search is shown the same way as an empty result.
                    emptyLayout.setVisibility(View.VISIBLE);
                    break;
                // The failure message for a refresh carries no tag, so it is handled whatever the
                // current keywords.
                case REFRESH_SEARCH_DATA_FAIL:
                    refreshLayout.refreshFinish(2);
                    ToastUtil.show(getActivity(), msg.obj.toString());
                    break;
                case LOAD_SEARCH_DATA_FAIL:
                    // Rolls back the increment from onLoadMore so the next pull retries the same
                    // page, e.g. pageNo 2 drops back to 1; a newer search has already reset
                    // pageNo, so a stale failure must not lower it.
                    if (msg.arg1 == searchSeq) {
                        pageNo--;
                    }
                    refreshLayout.loadmoreFinish(2);
                    ToastUtil.show(getActivity(), msg.obj.toString());
                    break;
                case REFRESH_SEARCH_DATA_SUCCESS:
                    // Stale refresh still ends the pull animation but leaves the list untouched.
                    if (msg.arg1 != searchSeq) {
                        refreshLayout.refreshFinish(0);
                        break;
                    }
                    AtyListHandler atyListHandler2 = new AtyListHandler((JSONObject)msg.obj);
                    atyInfos.clear();
                    atyInfos.addAll(atyListHandler2.getAtyInfoList());
                    refreshLayout.refreshFinish(0);
                    searchedAdapter.notifyDataSetChanged();
                    break;
                case LOAD_SEARCH_DATA_SUCCESS:
                    if (msg.arg1 != searchSeq) {
                        refreshLayout.loadmoreFinish(0);
                        break;
                    }
                    AtyListHandler atyListHandler3 = new AtyListHandler((JSONObject)msg.obj);
                    // Load-more appends to the current page set instead of replacing it.
                    atyInfos.addAll(atyListHandler3.getAtyInfoList());
                    refreshLayout.loadmoreFinish(0);
                    searchedAdapter.notifyDataSetChanged();
                    break;

            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached across view recreation, so views, adapters, listeners and
        // the recommendation request are set up once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_globle_search_aty, null);
            initData();
            initView();
            initViewData();
            initEvent();
        }
        // 缓存的rootView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);

        }
        return rootView;
    }

    private void initData() {
    }

    private void initView() {
        searchEt = (EditText) rootView.findViewById(R.id.searchEt);
        loadingIv = (ImageView) rootView.findViewById(R.id.loadingIv);
        loadingAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.loading);
        loadingAnimation.setInterpolator(new LinearInterpolator());
        recAtyLv = (ListView) rootView.findViewById(R.id.recAtyLv);
        refreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        searchedLv = (PullableListView) rootView.findViewById(R.id.searchedLv);
        emptyLayout = (FrameLayout) rootView.findViewById(R.id.emptyLayout);
    }

    private void initViewData() {

        // Adapters get the live lists, so later handler edits show up after notifyDataSetChanged.
        recAdapter = new GlobleSearchAtyAdapter1(getActivity(),discoveryColumns);
        recAtyLv.setAdapter(recAdapter);
        searchedAdapter = new GlobleSearchAtyAdapter3(getActivity(),atyInfos);
        searchedLv.setAdapter(searchedAdapter);

        // A failed recommendation request is ignored, leaving the recommended list empty.
        HttpUtil.post(Urls.discoverySearchActivityIndex(),new HttpUtil.RequestNotify() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                handler.sendMessage(handler.obtainMessage(GET_DATA_SUCCESS,jsonObject));
            }
            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    private void initEvent() {
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                loadingIv.clearAnimation();
                loadingIv.setVisibility(View.INVISIBLE);
                emptyLayout.setVisibility(View.GONE);
                // Cancels the pending debounced search so only the last edit within one second
                // triggers a request.
                if (handler.hasMessages(SEARCH)) {
                    handler.removeMessages(SEARCH);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                keywords = searchEt.getText().toString();
                // Bumping the counter here makes every in-flight reply stale, even when the new
                // text is blank.
                searchSeq++;
                if (keywords.trim().length() > 0) {
                    recAtyLv.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    // Search fires 1000 ms after the last edit unless another edit removes it
                    // first.
                    handler.sendEmptyMessageDelayed(SEARCH,1000);
                }else{
                    recAtyLv.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                    // Clearing the text empties the results so stale rows are not shown when
                    // keywords return.
                    atyInfos.clear();
                    searchedAdapter.notifyDataSetChanged();
                }
            }
        });
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Refresh always reloads the first page for the current keywords and replaces the
                // list on success.
                pageNo = 1;
                final int searchTag = searchSeq;

                Map<String,String> params = new HashMap<>();
                Map<String,String> encryptParams = new HashMap<>();
                params.put("pageNo",String.valueOf(pageNo));
                params.put("pageSize",String.valueOf(pageSize));
                params.put("categoryId","");
                params.put("keywords",keywords);
                encryptParams.put("param",Util.getEncryptStr(params));
                HttpUtil.post(Urls.getActivityListUrl(),encryptParams,new HttpUtil.RequestNotify() {
                    @Override
                    public void onSuccess(JSONObject obj) {
                        handler.sendMessage(handler.obtainMessage(REFRESH_SEARCH_DATA_SUCCESS,searchTag,0,obj));
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        handler.sendMessage(handler.obtainMessage(REFRESH_SEARCH_DATA_FAIL,msg));
                    }
                });
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

                // Another page is assumed only when every requested page came back full: pageNo 1
                // with 20 rows gives 20 > 19, so page 2 is fetched; 15 rows gives 15 > 19 false.
                if (atyInfos.size() > (pageNo * pageSize - 1)) {
                    pageNo++;
                    final int searchTag = searchSeq;
                    Map<String,String> params = new HashMap<>();
                    Map<String,String> encryptParams = new HashMap<>();
                    params.put("pageNo",String.valueOf(pageNo));
                    params.put("pageSize",String.valueOf(pageSize));
                    params.put("categoryId","");
                    params.put("keywords",keywords);
                    encryptParams.put("param",Util.getEncryptStr(params));

                    HttpUtil.post(Urls.getActivityListUrl(),encryptParams,new HttpUtil.RequestNotify() {
                        @Override
                        public void onSuccess(JSONObject obj) {
                            handler.sendMessage(handler.obtainMessage(LOAD_SEARCH_DATA_SUCCESS,searchTag,0,obj));
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            handler.sendMessage(handler.obtainMessage(LOAD_SEARCH_DATA_FAIL,searchTag,0,msg));
                        }
                    });
                }else{
                    // No further pages, so load-more ends at once with a different status code
                    // from the success path.
                    refreshLayout.loadmoreFinish(1);
                }
            }
        });
        searchedLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Opens the detail screen for the tapped row, passing its activityId as an extra.
                startActivity(new Intent(getActivity(), AtyDetailActivity.class)
                        .putExtra("activityId",atyInfos.get(position).getActivityId()));
            }
        });
        // Universal Image Loader pauses image loading during both scroll and fling for both lists.
        recAtyLv.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),true,true));
        searchedLv.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),true,true));
    }
}
