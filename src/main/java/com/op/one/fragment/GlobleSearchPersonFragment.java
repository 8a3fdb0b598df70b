/*
 * Drives the find-people search screen. When the view is first created it loads one page of
 * recommended posts, and each text change restarts a one-second delayed SEARCH message, so only
 * the last edit sends a request. Network callbacks only post messages to the handler, which
 * applies the results to the lists and views. Search replies carry the keywords they were made for
 * and are dropped if the box has changed since. Pulling down re-runs the current search, loading
 * more ends at once, and tapping a result fetches full master details before opening a home page
 * chosen by type.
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
import com.op.one.activity.MinHome1Activity;
import com.op.one.activity.MinHome2Activity;
import com.op.one.adapter.GlobleSearchPersonAdapter1;
import com.op.one.adapter.GlobleSearchPersonAdapter2;
import com.op.one.entity.BlogInfo;
import com.op.one.entity.MasterInfo;
import com.op.one.handler.BlogListHandler;
import com.op.one.handler.MasterHandler;
import com.op.one.handler.MasterSearchHandler;
import com.op.one.utils.HttpUtil;
import com.op.one.utils.SPUtil;
import com.op.one.utils.ToastUtil;
import com.op.one.utils.Urls;
import com.op.one.utils.Util;
import com.op.one.view.CustomProgressDialog;
import com.op.one.view.pullableview.PullToRefreshLayout;
import com.op.one.view.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 全局搜索-找人界面
 * 没有关键字时显示"精选动态"(GlobleSearchPersonAdapter1)；输入关键字 1 秒后搜索大神/寺院/机构，
 * 结果用 GlobleSearchPersonAdapter2 显示，点击进入对应的微主页。
 */
public class GlobleSearchPersonFragment extends Fragment {

    private View rootView;

    private EditText searchEt;
    private ImageView loadingIv;
    private Animation loadingAnimation;
    private ListView recPersonLv;
    private PullToRefreshLayout refreshLayout;
    private PullableListView searchedLv;
    private FrameLayout emptyLayout;
    private GlobleSearchPersonAdapter1 recAdapter;
    private GlobleSearchPersonAdapter2 searchedAdapter;
    private CustomProgressDialog mProgressDialog;

    /**
     * These two list instances are handed to the adapters in initViewData, so the handler changes
     * them in place with clear and addAll instead of assigning new lists.
     */
    private List<BlogInfo> blogInfos = new ArrayList<>();
    private List<MasterInfo> masterInfos = new ArrayList<>();

    /**
     * Used only by the recommendation request, which asks for page 1 of this size; search requests
     * send no paging.
     */
    private final static int pageSize = 20;

    /**
     * Holds the current text of the search box, updated in afterTextChanged; the staleness checks
     * in the handler compare reply keywords against it.
     */
    private String keywords = "";

    /**
     * SEARCH is the delayed debounce message; the codes 1 to 6 form success and failure pairs for
     * the three request kinds, and searchPerson takes one such pair.
     */
    private static final int SEARCH = 0;

    private static final int GET_DATA_SUCCESS = 1;
    private static final int GET_DATA_FAIL = 2;
    private static final int GET_SEARCH_DATA_SUCCESS = 3;
    private static final int GET_SEARCH_DATA_FAIL = 4;
    private static final int REFRESH_SEARCH_DATA_SUCCESS = 5;
    private static final int REFRESH_SEARCH_DATA_FAIL = 6;

    /**
     * 网络回调只发消息，列表和界面都在这里改。
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SEARCH:
                    // SEARCH fires one second after the last edit; the spinner runs until a
                    // matching reply or failure arrives, and searchPerson reads the keywords field
                    // at this moment.
                    loadingIv.startAnimation(loadingAnimation);
                    loadingIv.setVisibility(View.VISIBLE);
                    searchPerson(GET_SEARCH_DATA_SUCCESS, GET_SEARCH_DATA_FAIL);
                    break;
                case GET_DATA_SUCCESS:
                    BlogListHandler blogListHandler = new BlogListHandler((JSONObject) msg.obj);
                    blogInfos.clear();
                    blogInfos.addAll(blogListHandler.getBlogList());
                    recAdapter.notifyDataSetChanged();
                    break;
                case GET_DATA_FAIL:
                    // 推荐列表加载失败时不打扰用户
                    break;
                // Example: if the user edits "ab" down to "a" before the reply for "ab" arrives,
                // keywords is "a", so the "ab" reply is dropped and the screen waits for the "a"
                // search.
                case GET_SEARCH_DATA_SUCCESS:
                    // 只处理当前关键字的结果
                    if (!keywords.equals(msg.getData().getString("keywords"))) {
                        break;
                    }
                    loadingIv.clearAnimation();
                    loadingIv.setVisibility(View.INVISIBLE);
                    MasterSearchHandler masterSearchHandler = new MasterSearchHandler((JSONObject) msg.obj);
                    // 新关键字的结果替换旧结果
                    masterInfos.clear();
                    masterInfos.addAll(masterSearchHandler.getMasterList());
                    searchedAdapter.notifyDataSetChanged();
                    // An empty result shows the empty layout and any result hides it, so an empty
                    // view left from the previous keyword does not linger.
                    if (masterInfos.size() <= 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                    }
                    break;
                case GET_SEARCH_DATA_FAIL:
                    // Same staleness check as the success case; a failure for the current keywords
                    // stops the spinner and shows the empty layout without a toast.
                    if (!keywords.equals(msg.getData().getString("keywords"))) {
                        break;
                    }
                    loadingIv.clearAnimation();
                    loadingIv.setVisibility(View.INVISIBLE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    break;
                // A refresh result replaces the list like a new search, ends the pull state, then
                // shows or hides the empty layout by the new size.
                case REFRESH_SEARCH_DATA_SUCCESS:
                    MasterSearchHandler masterSearchHandler2 = new MasterSearchHandler((JSONObject) msg.obj);
                    masterInfos.clear();
                    masterInfos.addAll(masterSearchHandler2.getMasterList());
                    refreshLayout.refreshFinish(0);
                    searchedAdapter.notifyDataSetChanged();
                    emptyLayout.setVisibility(masterInfos.size() <= 0 ? View.VISIBLE : View.GONE);
                    break;
                case REFRESH_SEARCH_DATA_FAIL:
                    // A failed refresh leaves the previous results on screen and shows the failure
                    // message as a toast.
                    refreshLayout.refreshFinish(2);
                    ToastUtil.show(getActivity(), msg.obj.toString());
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 每个实例只建一次界面，之后复用 rootView
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_globle_search_person, null);
            // The init steps must run in this order: views are looked up before adapters are set
            // on them, and listeners come last because the text watcher notifies searchedAdapter,
            // which initViewData creates.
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
        recPersonLv = (ListView) rootView.findViewById(R.id.recPersonLv);
        refreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        searchedLv = (PullableListView) rootView.findViewById(R.id.searchedLv);
        emptyLayout = (FrameLayout) rootView.findViewById(R.id.emptyLayout);
    }

    private void initViewData() {
        recAdapter = new GlobleSearchPersonAdapter1(getActivity(), blogInfos);
        recPersonLv.setAdapter(recAdapter);
        searchedAdapter = new GlobleSearchPersonAdapter2(getActivity(), masterInfos);
        searchedLv.setAdapter(searchedAdapter);
        // 没有关键字时只显示精选动态
        recPersonLv.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        loadingIv.setVisibility(View.INVISIBLE);

        // 精选动态只取第一页
        Map<String, String> params = new HashMap<>();
        Map<String, String> encryptParams = new HashMap<>();
        // Parameters go into a plain map; the whole map is then turned into one string by
        // Util.getEncryptStr and sent as the single param field, as every request here does.
        params.put("userId", SPUtil.instance().getUserId());
        params.put("pageNo", "1");
        params.put("pageSize", String.valueOf(pageSize));
        encryptParams.put("param", Util.getEncryptStr(params));
        // The callback does no UI work itself; it posts to handler, whose handleMessage runs on
        // the Looper of the thread that created this fragment.
        HttpUtil.post(Urls.masterFindPersonList(), encryptParams, new HttpUtil.RequestNotify() {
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
     * 按当前关键字搜索，结果按 successWhat / failWhat 发回 handler。
     */
    private void searchPerson(final int successWhat, final int failWhat) {
        Map<String, String> params = new HashMap<>();
        Map<String, String> encryptParams = new HashMap<>();
        params.put("userId", SPUtil.instance().getUserId());
        // Copy of the keywords at send time, stored in each reply message so the handler can tell
        // whether the reply still matches the box.
        final String requestKeywords = keywords;
        params.put("keyWord", keywords);
        params.put("type", "");
        encryptParams.put("param", Util.getEncryptStr(params));
        HttpUtil.post(Urls.getSearchMasterUrl(), encryptParams, new HttpUtil.RequestNotify() {
            @Override
            public void onSuccess(JSONObject obj) {
                Message message = handler.obtainMessage(successWhat, obj);
                message.getData().putString("keywords", requestKeywords);
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(int code, String msg) {
                Message message = handler.obtainMessage(failWhat, msg);
                message.getData().putString("keywords", requestKeywords);
                handler.sendMessage(message);
            }
        });
    }

    private void initEvent() {
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                // onTextChanged runs before afterTextChanged for the same edit, so the pending
                // SEARCH is removed here and a new one is scheduled there; with an edit every 300
                // ms, only the last edit's message survives, and it fires one second later.
                loadingIv.clearAnimation();
                loadingIv.setVisibility(View.INVISIBLE);
                emptyLayout.setVisibility(View.GONE);
                // 丢掉还没执行的搜索，只有最后一次输入 1 秒后才真正请求
                if (handler.hasMessages(SEARCH)) {
                    handler.removeMessages(SEARCH);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // The keywords are sent with any surrounding spaces; trim only decides whether
                // anything was typed, so whitespace-only text counts as empty.
                keywords = searchEt.getText().toString();
                if (keywords.trim().length() > 0) {
                    recPersonLv.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessageDelayed(SEARCH, 1000);
                } else {
                    // Clearing the box returns to the recommendations and empties the search
                    // results, so the next search does not start out showing old rows.
                    recPersonLv.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                    masterInfos.clear();
                    searchedAdapter.notifyDataSetChanged();
                }
            }
        });
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // A refresh searches with whatever keywords are current and reports through the
                // refresh codes, so the spinner and staleness handling of typed searches are not
                // involved.
                searchPerson(REFRESH_SEARCH_DATA_SUCCESS, REFRESH_SEARCH_DATA_FAIL);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // 搜索结果不分页，一次全部返回
                refreshLayout.loadmoreFinish(1);
            }
        });
        searchedLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // position indexes masterInfos directly; this holds because the adapter was built
                // on this same list and no header rows are added here.
                openMasterHome(masterInfos.get(position));
            }
        });
        // Both lists pause ImageLoader while scrolling and while flinging, so image loading does
        // not compete with the scroll.
        recPersonLv.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        searchedLv.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    /**
     * 取完整的主页信息后按类型打开：a/d 个人主页，b/c 寺院/机构主页。
     */
    private void openMasterHome(MasterInfo searched) {
        // The search result alone does not open a home page; its user id is sent as masterId to
        // fetch the full record, whose type chooses the activity.
        showProgressDialog("微主页");
        Map<String, String> params = new HashMap<>();
        Map<String, String> encryptParams = new HashMap<>();
        params.put("userId", SPUtil.instance().getUserId());
        params.put("masterId", String.valueOf(searched.getUserId()));
        encryptParams.put("param", Util.getEncryptStr(params));
        HttpUtil.post(Urls.masterDetailExtend(), encryptParams, new HttpUtil.RequestNotify() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                hideProgressDialog();
                // The reply may arrive after the fragment is detached; with no activity there is
                // nothing to start, so the result is dropped.
                if (getActivity() == null) {
                    return;
                }
                MasterInfo masterInfo = new MasterHandler(jsonObject).getMasterInfo();
                // Types other than a, b, c and d open nothing; the dialog is already hidden, so
                // the tap simply ends.
                if (masterInfo.getType().equals("a") || masterInfo.getType().equals("d")) {
                    startActivity(new Intent(getActivity(), MinHome1Activity.class).putExtra("masterInfo", masterInfo));
                } else if (masterInfo.getType().equals("b") || masterInfo.getType().equals("c")) {
                    startActivity(new Intent(getActivity(), MinHome2Activity.class).putExtra("masterInfo", masterInfo));
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                hideProgressDialog();
                if (getActivity() != null) {
                    ToastUtil.show(getActivity(), msg);
                }
            }
        });
    }

    private void showProgressDialog(String msg) {
        // The dialog is created lazily and reused until hideProgressDialog drops the reference, so
        // a show after a hide builds a fresh one for the current activity.
        if (mProgressDialog == null) {
            mProgressDialog = CustomProgressDialog.createDialog(getActivity());
        }
        mProgressDialog.setTitle("");
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
    }

    private void hideProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
}
