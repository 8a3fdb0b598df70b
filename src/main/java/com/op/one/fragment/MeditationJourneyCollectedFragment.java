/*
 * Lists the articles the current user has collected, in pages of 20, with pull-to-refresh,
 * load-more, tap to open and long-press to uncollect. List requests send customerId, pageNo and
 * pageSize, encrypted into one "param" field. Their replies go to handler, which parses them with
 * MeditationJourneyHandler and updates meditationJourneyInfos, the list the adapter draws. pageNo
 * holds the last page asked for and removedCount the rows uncollected since page 1: load-more uses
 * both to judge whether another page can exist, and refresh resets both. Uncollecting removes a
 * row by article id, and only after the server answers with success.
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
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.op.one.R;
import com.op.one.activity.MeditationJourneyDetailActivity;
import com.op.one.adapter.MeditationJourneyCollectedAdapter;
import com.op.one.entity.MeditationJourneyInfo;
import com.op.one.handler.MeditationJourneyHandler;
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

public class MeditationJourneyCollectedFragment extends Fragment {
    private View rootView;
    private PullToRefreshLayout refreshLayout;
    private PullableListView meditationJourneyLv;
    private LinearLayout emptyLayout;
    /**
     * Owned here and handed to the adapter; the handler clears, refills or appends to it and then
     * calls notifyDataSetChanged.
     */
    private List<MeditationJourneyInfo> meditationJourneyInfos = new ArrayList<>();
    private MeditationJourneyCollectedAdapter adapter;
    /**
     * Last page requested: raised before each load-more request and lowered again if it fails, so
     * a retry asks for the same page.
     */
    private int pageNo = 1;
    private static final int pageSize = 20;
    /** Articles uncollected since page 1 came: the server's pages no longer hold them, nor this list. */
    private int removedCount = 0;
    private static final int GET_MEDITATION_JOURNEY_SUCCESS = 0x01;
    private static final int GET_MEDITATION_JOURNEY_FAIL = 0x02;
    private static final int REFRESH_MEDITATION_JOURNEY_SUCCESS = 0x03;
    private static final int REFRESH_MEDITATION_JOURNEY_FAIL = 0x04;
    private static final int LOAD_MEDITATION_JOURNEY_SUCCESS = 0x05;
    private static final int LOAD_MEDITATION_JOURNEY_FAIL = 0x06;

    /**
     * First load and refresh replace the whole list and show or hide the empty view by its size;
     * load-more only appends and leaves the empty view alone.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_MEDITATION_JOURNEY_SUCCESS:
                    MeditationJourneyHandler meditationJourneyHandler = new MeditationJourneyHandler((JSONObject) msg.obj);
                    meditationJourneyInfos.clear();
                    meditationJourneyInfos.addAll(meditationJourneyHandler.getMeditationJourneyInfos());
                    adapter.notifyDataSetChanged();
                    if (meditationJourneyInfos.size() > 0) {
                        emptyLayout.setVisibility(View.GONE);
                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case GET_MEDITATION_JOURNEY_FAIL:
                    ToastUtil.show(getActivity(), msg.obj.toString());
                    break;
                case REFRESH_MEDITATION_JOURNEY_SUCCESS:
                    MeditationJourneyHandler meditationJourneyHandler1 = new MeditationJourneyHandler((JSONObject) msg.obj);
                    meditationJourneyInfos.clear();
                    meditationJourneyInfos.addAll(meditationJourneyHandler1.getMeditationJourneyInfos());
                    refreshLayout.refreshFinish(0);
                    adapter.notifyDataSetChanged();
                    if (meditationJourneyInfos.size() > 0) {
                        emptyLayout.setVisibility(View.GONE);
                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case REFRESH_MEDITATION_JOURNEY_FAIL:
                    refreshLayout.refreshFinish(2);
                    ToastUtil.show(getActivity(), msg.obj.toString());
                    break;
                case LOAD_MEDITATION_JOURNEY_SUCCESS:
                    MeditationJourneyHandler meditationJourneyHandler2 = new MeditationJourneyHandler((JSONObject) msg.obj);
                    meditationJourneyInfos.addAll(meditationJourneyHandler2.getMeditationJourneyInfos());
                    refreshLayout.loadmoreFinish(0);
                    adapter.notifyDataSetChanged();
                    break;
                case LOAD_MEDITATION_JOURNEY_FAIL:
                    // Undoes the pageNo++ from onLoadMore so the next pull asks for the failed
                    // page again; the guard keeps pageNo at 1 or more.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    refreshLayout.loadmoreFinish(2);
                    ToastUtil.show(getActivity(), msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once per fragment instance, so the first page request in initViewData runs only on
        // that first pass.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_meditation_journey_collected, null);
            initData();
            initView();
            initViewData();
            initEvent();
        }
        // Detached from any earlier container, because a view that already has a parent cannot be
        // added again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initData() {

    }

    private void initView() {
        refreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        meditationJourneyLv = (PullableListView) rootView.findViewById(R.id.meditationJourneyLv);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.emptyLayout);
    }

    /**
     * Binds the adapter before the first request so a reply has a list to notify; this request
     * uses page 1 and the GET codes, which never touch the refresh header.
     */
    private void initViewData() {
        adapter = new MeditationJourneyCollectedAdapter(getActivity(), meditationJourneyInfos);
        meditationJourneyLv.setAdapter(adapter);
        Map<String, String> params = new HashMap<>();
        Map<String, String> encryptParams = new HashMap<>();
        params.put("customerId", SPUtil.instance().getUserId());
        params.put("pageNo", String.valueOf(pageNo));
        params.put("pageSize", String.valueOf(pageSize));
        encryptParams.put("param", Util.getEncryptStr(params));
        HttpUtil.post(Urls.meditArticleMyCollectionList(), encryptParams, new HttpUtil.RequestNotify() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                handler.sendMessage(handler.obtainMessage(GET_MEDITATION_JOURNEY_SUCCESS, jsonObject));
            }

            @Override
            public void onFailure(int code, String msg) {
                handler.sendMessage(handler.obtainMessage(GET_MEDITATION_JOURNEY_FAIL, msg));
            }
        });
    }

    private void initEvent() {
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // A refresh starts again from page 1, and the new page-1 list already leaves out
                // earlier uncollects, so removedCount goes back to 0 with it.
                pageNo = 1;
                removedCount = 0;
                Map<String, String> params = new HashMap<>();
                Map<String, String> encryptParams = new HashMap<>();
                params.put("customerId", SPUtil.instance().getUserId());
                params.put("pageNo", String.valueOf(pageNo));
                params.put("pageSize", String.valueOf(pageSize));
                encryptParams.put("param", Util.getEncryptStr(params));
                HttpUtil.post(Urls.meditArticleMyCollectionList(), encryptParams, new HttpUtil.RequestNotify() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        handler.sendMessage(handler.obtainMessage(REFRESH_MEDITATION_JOURNEY_SUCCESS, jsonObject));
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        handler.sendMessage(handler.obtainMessage(REFRESH_MEDITATION_JOURNEY_FAIL, msg));
                    }
                });
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // More is requested only when every page so far came back full. With pageNo 1 and
                // pageSize 20: 20 items gives 20 > 19, so page 2 is fetched; 19 items stops with
                // code 1.
                // Uncollected articles count as still there.
                if (meditationJourneyInfos.size() + removedCount > (pageNo * pageSize - 1)) {
                    // Example with removals: page 1 gave 20 rows, two were then uncollected, so 18
                    // + removedCount 2 = 20 > 19 and page 2 is still requested. pageNo is raised
                    // before sending, so the failure branch can roll it back.
                    pageNo++;
                    Map<String, String> params = new HashMap<>();
                    Map<String, String> encryptParams = new HashMap<>();
                    params.put("customerId", SPUtil.instance().getUserId());
                    params.put("pageNo", String.valueOf(pageNo));
                    params.put("pageSize", String.valueOf(pageSize));
                    encryptParams.put("param", Util.getEncryptStr(params));
                    HttpUtil.post(Urls.meditArticleMyCollectionList(), encryptParams, new HttpUtil.RequestNotify() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            handler.sendMessage(handler.obtainMessage(LOAD_MEDITATION_JOURNEY_SUCCESS, jsonObject));
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            handler.sendMessage(handler.obtainMessage(LOAD_MEDITATION_JOURNEY_FAIL, msg));
                        }
                    });
                } else {
                    // The last page came back short, so the footer is closed with code 1 and no
                    // request is sent.
                    refreshLayout.loadmoreFinish(1);
                }
            }
        });

        meditationJourneyLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes meditationJourneyInfos directly, and that entry's
                // id is passed to the detail screen as "articleId".
                startActivity(new Intent(getActivity(), MeditationJourneyDetailActivity.class)
                        .putExtra("articleId", meditationJourneyInfos.get(position).getId()));
            }
        });
        meditationJourneyLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                FDialog.showhint(getActivity(), "确定取消收藏?", false, new FDialog.OnHintListener() {
                    @Override
                    public void confirm() {
                        Map<String, String> params = new HashMap<>();
                        Map<String, String> encryptParams = new HashMap<>();
                        // The id is read here: the entry is later found by it, as a refresh may
                        // replace the list before the server answers.
                        final String articleId = meditationJourneyInfos.get(position).getId();
                        params.put("articleId", articleId);
                        params.put("customerId", SPUtil.instance().getUserId());
                        encryptParams.put("param", Util.getEncryptStr(params));
                        HttpUtil.post(Urls.meditArticleCollectionNo(), encryptParams, new HttpUtil.RequestNotify() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                // The row is removed only once the server has uncollected the article.
                                for (int i = 0; i < meditationJourneyInfos.size(); i++) {
                                    if (articleId.equals(meditationJourneyInfos.get(i).getId())) {
                                        meditationJourneyInfos.remove(i);
                                        // Counted so the load-more check still sees the full pages
                                        // fetched so far.
                                        removedCount++;
                                        break;
                                    }
                                }
                                adapter.notifyDataSetChanged();
                                // Only shows the empty view; the next load or refresh is what
                                // hides it again.
                                if (meditationJourneyInfos.size() <= 0) {
                                    emptyLayout.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                // On failure the row stays in the list and the server's message is
                                // shown.
                                ToastUtil.show(getActivity(), msg);
                            }
                        });
                    }
                });
                // Returning true marks the long press as handled, so the list does not also report
                // it as a click.
                return true;
            }
        });
        // Universal Image Loader pauses its loading while the list scrolls and while it flings,
        // and resumes when it stops.
        PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);
        meditationJourneyLv.setOnScrollListener(listener);
    }
}
