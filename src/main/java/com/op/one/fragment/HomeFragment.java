/*
 * Shows the home screen: a header with an auto-scrolling banner and four entry links above a
 * pull-to-refresh list of activity categories. One endpoint feeds both; it is posted to on the
 * first view creation and again on each pull-down, and its callbacks forward the JSON or error
 * text as messages to mHandler. The handler splits the returned columns into banner items and
 * category rows, rebuilds the shared lists in place and notifies the adapter. Banner taps dispatch
 * on the item's entity type to a detail screen, while type "1" first fetches a master record
 * through openMicroHome before choosing one of two micro-home pages. The view tree is built once
 * and cached in mRootView, so the init steps run only on the first onCreateView.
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.op.one.R;
import com.op.one.activity.AtyDetailActivity;
import com.op.one.activity.BigWorldActivity;
import com.op.one.activity.BigWorldColumnActivity;
import com.op.one.activity.BigWorldMovieActivity;
import com.op.one.activity.BigWorldMp3Activity;
import com.op.one.activity.BigWorldRichTextActivity;
import com.op.one.activity.MeditationJourneyActivity;
import com.op.one.activity.MeditationJourneyDetailActivity;
import com.op.one.activity.MinHome1Activity;
import com.op.one.activity.MinHome2Activity;
import com.op.one.activity.WebActivity;
import com.op.one.adapter.AdImageAdapter;
import com.op.one.adapter.HomeAdapter1;
import com.op.one.entity.AtyCategoryInfo;
import com.op.one.entity.AtyInfo;
import com.op.one.entity.DiscoveryColumn;
import com.op.one.entity.DiscoveryColumnItem;
import com.op.one.entity.HomeInfo;
import com.op.one.entity.MasterInfo;
import com.op.one.entity.UserInfo;
import com.op.one.handler.HomeHandler;
import com.op.one.handler.MasterHandler;
import com.op.one.utils.HttpUtil;
import com.op.one.utils.SPUtil;
import com.op.one.utils.ToastUtil;
import com.op.one.utils.Urls;
import com.op.one.utils.Util;
import com.op.one.view.CustomProgressDialog;
import com.op.one.view.ad.CircleFlowIndicator;
import com.op.one.view.ad.ViewFlow;
import com.op.one.view.pullableview.PullToRefreshLayout;
import com.op.one.view.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements OnClickListener itself so the four header links share one onClick that tells them
 * apart by view identity.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {
    private FrameLayout bannerLayout;
    private ViewFlow banner;
    private CircleFlowIndicator indicator;
    private TextView seeZenTv;
    private TextView listenZenTv;
    private TextView tasteZenTv;
    private TextView zenTv;
    private PullableListView homeLv;
    private PullToRefreshLayout refreshLayout;

    private View headerView;
    private HomeAdapter1 adapter;

    /**
     * Banner entries in the order received, filled only from columns of type "1"; the banner click
     * callback looks up the tapped entry here by position.
     */
    private List<DiscoveryColumnItem> bannerDiscoveryColumnItems = new ArrayList<>();
    /**
     * Image paths parallel to bannerDiscoveryColumnItems, index for index, handed to
     * AdImageAdapter; both lists are cleared and refilled together so a position means the same
     * entry in each.
     */
    private List<String> urls = new ArrayList<>();
    /**
     * The same list instance is given to HomeAdapter1, so the handler must clear and refill it in
     * place rather than assign a new list, or the adapter would keep showing the old one.
     */
    private List<AtyCategoryInfo> atyCategoryInfos = new ArrayList<>();

    /**
     * Every column whose type is not "1", kept only until the handler turns each into an
     * AtyCategoryInfo.
     */
    private List<DiscoveryColumn> atyCategoryDiscoveryColumns = new ArrayList<>();
    /**
     * Read once when the fragment object is created; openMicroHome sends its user id, so a later
     * change of user is not seen by this fragment instance.
     */
    private UserInfo userInfo = SPUtil.instance().getUserInfo();
    /**
     * Created lazily by showProgressDialog and set back to null by hideProgressDialog.
     */
    private CustomProgressDialog mProgressDialog = null;

    /**
     * Message codes posted by the HTTP callbacks: first load and pull-to-refresh each have a
     * success and a failure code, so the handler knows whether a refresh animation must be ended.
     */
    private static final int GET_DATA_SUCCESS = 1;
    private static final int GET_DATA_FAIL = 2;
    private static final int REFRESH_DATA_SUCCESS = 3;
    private static final int REFRESH_DATA_FAIL = 4;
    /**
     * Built with no Looper argument, so it handles messages on the Looper of the thread that
     * creates the fragment; the HTTP callbacks only post here, and all list and view changes
     * happen in handleMessage.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            HomeHandler handler;
            JSONObject jsObj;
            switch (msg.what) {
                // First load: the JSON body arrives as msg.obj and is parsed by HomeHandler; no
                // refresh indicator is touched because none is running.
                case GET_DATA_SUCCESS:
                    jsObj = (JSONObject) msg.obj;
                    handler = new HomeHandler(jsObj);
                    HomeInfo homeInfo = handler.getHomeInfo();
                    List<DiscoveryColumn> discoveryColumns = homeInfo.getColumnList();
                    // Both lists are cleared before sorting so a repeated response replaces
                    // earlier data instead of appending to it.
                    bannerDiscoveryColumnItems.clear();
                    atyCategoryDiscoveryColumns.clear();
                    // A column of type "1" contributes all of its items to the banner; every other
                    // column becomes one category row. With columns typed 1, 2, 1, the banner gets
                    // the items of both type-1 columns in order and one column goes to categories.
                    for (DiscoveryColumn discoveryColumn : discoveryColumns) {
                        if (discoveryColumn.getType().equals("1")) {//1轮播图
                            bannerDiscoveryColumnItems.addAll(discoveryColumn.getItemList());
                        } else {
                            atyCategoryDiscoveryColumns.add(discoveryColumn);
                        }
                    }
                    //ad
                    urls.clear();
                    for (DiscoveryColumnItem discoveryColumnItem : bannerDiscoveryColumnItems) {
                        urls.add(discoveryColumnItem.getImagePath());
                    }
                    // A new adapter is built on each response; the click callback reads
                    // bannerDiscoveryColumnItems at tap time, so it sees the lists as they are
                    // then.
                    banner.setAdapter(new AdImageAdapter(getActivity(), urls, new AdImageAdapter.OnClickListener() {
                        @Override
                        public void click(int position) {
                            // Skips taps when the response held no banner items; otherwise the
                            // position is used directly as an index into the item list.
                            if(bannerDiscoveryColumnItems.size() > 0){
                                DiscoveryColumnItem discoveryColumnItem = bannerDiscoveryColumnItems.get(position);
                                // Dispatches on entity type: "1" goes through a server lookup, "2"
                                // to "6" and "8" pass the entity id under the key each screen
                                // reads, "7" opens the item's link URL with sharing allowed, and
                                // any other type does nothing.
                                if (discoveryColumnItem.getEntityType().equals("1")) {//1微主页
                                    openMicroHome(discoveryColumnItem);
                                } else if (discoveryColumnItem.getEntityType().equals("2")) {//2电影
                                    startActivity(new Intent(getActivity(), BigWorldMovieActivity.class).putExtra("id", discoveryColumnItem.getEntityId()));
                                } else if (discoveryColumnItem.getEntityType().equals("3")) {//3音频
                                    startActivity(new Intent(getActivity(), BigWorldMp3Activity.class).putExtra("id", discoveryColumnItem.getEntityId()));
                                } else if (discoveryColumnItem.getEntityType().equals("4")) {//4富文本
                                    startActivity(new Intent(getActivity(), BigWorldRichTextActivity.class).putExtra("id", discoveryColumnItem.getEntityId()));
                                } else if(discoveryColumnItem.getEntityType().equals("5")){//文章
                                    startActivity(new Intent(getActivity(), MeditationJourneyDetailActivity.class).putExtra("articleId", discoveryColumnItem.getEntityId()));
                                } else if (discoveryColumnItem.getEntityType().equals("6")) {//6专栏
                                    startActivity(new Intent(getActivity(), BigWorldColumnActivity.class).putExtra("columnId", discoveryColumnItem.getEntityId()));
                                } else if (discoveryColumnItem.getEntityType().equals("7")) {//7url
                                    startActivity(new Intent(getActivity(), WebActivity.class).putExtra("mUrl", discoveryColumnItem.getLinkUrl()).putExtra("canShare", true));
                                } else if (discoveryColumnItem.getEntityType().equals("8")) {//8活动
                                    startActivity(new Intent(getActivity(), AtyDetailActivity.class).putExtra("activityId", discoveryColumnItem.getEntityId()));
                                }
                            }
                        }
                    }));
                    // Side buffer and start position both derive from the image count: with 4
                    // images the buffer is 4 and the start selection is 4000, a multiple of the
                    // count. With no images both are 0.
                    banner.setmSideBuffer(urls.size()); // 实际图片张数
                    banner.setFlowIndicator(indicator);
                    banner.setSelection(urls.size() * 1000); // 设置初始位置
                    banner.startAutoFlowTimer(); // 启动自动播放

                    //活动分类
                    atyCategoryInfos.clear();
                    // Each non-banner column becomes an AtyCategoryInfo with the column's id and
                    // name, and each of its items becomes an AtyInfo holding the item's entity id,
                    // name and image path.
                    for(DiscoveryColumn atyCategoryDiscoveryColumn : atyCategoryDiscoveryColumns){
                        AtyCategoryInfo atyCategoryInfo = new AtyCategoryInfo(atyCategoryDiscoveryColumn.getId(), atyCategoryDiscoveryColumn.getName());
                        List<AtyInfo> atyInfos = new ArrayList<>();
                        for (DiscoveryColumnItem atyCategoryColumnItem : atyCategoryDiscoveryColumn.getItemList()) {
                            AtyInfo atyInfo = new AtyInfo();
                            atyInfo.setActivityId(atyCategoryColumnItem.getEntityId());
                            atyInfo.setActivityName(atyCategoryColumnItem.getName());
                            atyInfo.setActivityPicUrl(atyCategoryColumnItem.getImagePath());
                            atyInfos.add(atyInfo);
                        }
                        atyCategoryInfo.setProjectList(atyInfos);
                        atyCategoryInfos.add(atyCategoryInfo);
                    }
                    // Project categories from the response are appended after the column-derived
                    // ones, so column categories always come first in the list.
                    atyCategoryInfos.addAll(homeInfo.getProjectCategoryList());
                    //adapter
                    adapter.notifyDataSetChanged();
                    break;
                case GET_DATA_FAIL:
                    // Shows the failure text passed by onFailure; the lists keep whatever they
                    // held before.
                    ToastUtil.show(getActivity(), msg.obj.toString());
                    break;
                // Pull-to-refresh success repeats the first-load parsing step for step; the
                // differences are the banner time span set below and the call that ends the
                // refresh animation.
                case REFRESH_DATA_SUCCESS:
                    jsObj = (JSONObject) msg.obj;
                    handler = new HomeHandler(jsObj);
                    HomeInfo homeInfo2 = handler.getHomeInfo();
                    List<DiscoveryColumn> discoveryColumns2 = homeInfo2.getColumnList();
                    bannerDiscoveryColumnItems.clear();
                    atyCategoryDiscoveryColumns.clear();
                    for (DiscoveryColumn discoveryColumn : discoveryColumns2) {
                        if (discoveryColumn.getType().equals("1")) {//1轮播图
                            bannerDiscoveryColumnItems.addAll(discoveryColumn.getItemList());
                        } else {
                            atyCategoryDiscoveryColumns.add(discoveryColumn);
                        }
                    }
                    //ad
                    urls.clear();
                    for (DiscoveryColumnItem discoveryColumnItem : bannerDiscoveryColumnItems) {
                        urls.add(discoveryColumnItem.getImagePath());
                    }
                    banner.setAdapter(new AdImageAdapter(getActivity(), urls, new AdImageAdapter.OnClickListener() {
                        @Override
                        public void click(int position) {
                            if(bannerDiscoveryColumnItems.size() > 0){
                                DiscoveryColumnItem discoveryColumnItem = bannerDiscoveryColumnItems.get(position);
                                if (discoveryColumnItem.getEntityType().equals("1")) {//1微主页
                                    openMicroHome(discoveryColumnItem);
                                } else if (discoveryColumnItem.getEntityType().equals("2")) {//2电影
                                    startActivity(new Intent(getActivity(), BigWorldMovieActivity.class).putExtra("id", discoveryColumnItem.getEntityId()));
                                } else if (discoveryColumnItem.getEntityType().equals("3")) {//3音频
                                    startActivity(new Intent(getActivity(), BigWorldMp3Activity.class).putExtra("id", discoveryColumnItem.getEntityId()));
                                } else if (discoveryColumnItem.getEntityType().equals("4")) {//4富文本
                                    startActivity(new Intent(getActivity(), BigWorldRichTextActivity.class).putExtra("id", discoveryColumnItem.getEntityId()));
                                } else if(discoveryColumnItem.getEntityType().equals("5")){//文章
                                    startActivity(new Intent(getActivity(), MeditationJourneyDetailActivity.class).putExtra("articleId", discoveryColumnItem.getEntityId()));
                                } else if (discoveryColumnItem.getEntityType().equals("6")) {//6专栏
                                    startActivity(new Intent(getActivity(), BigWorldColumnActivity.class).putExtra("columnId", discoveryColumnItem.getEntityId()));
                                } else if (discoveryColumnItem.getEntityType().equals("7")) {//7url
                                    startActivity(new Intent(getActivity(), WebActivity.class).putExtra("mUrl", discoveryColumnItem.getLinkUrl()).putExtra("canShare", true));
                                } else if (discoveryColumnItem.getEntityType().equals("8")) {//8活动
                                    startActivity(new Intent(getActivity(), AtyDetailActivity.class).putExtra("activityId", discoveryColumnItem.getEntityId()));
                                }
                            }
                        }
                    }));
                    // Only this branch sets the auto-flow interval, so until the first successful
                    // refresh the banner runs with whatever interval ViewFlow already had.
                    banner.setTimeSpan(10000);
                    banner.setmSideBuffer(urls.size()); // 实际图片张数
                    banner.setFlowIndicator(indicator);
                    banner.setSelection(urls.size() * 1000); // 设置初始位置
                    banner.startAutoFlowTimer(); // 启动自动播放

                    //活动分类
                    atyCategoryInfos.clear();
                    for(DiscoveryColumn atyCategoryDiscoveryColumn : atyCategoryDiscoveryColumns){
                        AtyCategoryInfo atyCategoryInfo = new AtyCategoryInfo(atyCategoryDiscoveryColumn.getId(), atyCategoryDiscoveryColumn.getName());
                        List<AtyInfo> atyInfos = new ArrayList<>();
                        for (DiscoveryColumnItem atyCategoryColumnItem : atyCategoryDiscoveryColumn.getItemList()) {
                            AtyInfo atyInfo = new AtyInfo();
                            atyInfo.setActivityId(atyCategoryColumnItem.getEntityId());
                            atyInfo.setActivityName(atyCategoryColumnItem.getName());
                            atyInfo.setActivityPicUrl(atyCategoryColumnItem.getImagePath());
                            atyInfos.add(atyInfo);
                        }
                        atyCategoryInfo.setProjectList(atyInfos);
                        atyCategoryInfos.add(atyCategoryInfo);
                    }
                    atyCategoryInfos.addAll(homeInfo2.getProjectCategoryList());
                    //adapter
                    adapter.notifyDataSetChanged();
                    // Ends the pull-down animation only after the lists and adapter are updated.
                    refreshLayout.refreshFinish(0); // 刷新成功
                    break;
                case REFRESH_DATA_FAIL:
                    // The error text in msg.obj is not shown here, unlike GET_DATA_FAIL, which
                    // toasts it.
                    refreshLayout.refreshFinish(2); // 刷新失败
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Cached root view; onCreateView returns this same instance each time the fragment's view is
     * recreated, so the views and the fetched data are kept.
     */
    private View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The init steps run once, in this order: initView needs mRootView, initViewData needs
        // homeLv, and initEvent needs the header views and refreshLayout.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.frag_home, null);
            initData();
            initView();
            initViewData();
            initEvent();
        }

        // A reused root may still be attached to its old container, and Android throws
        // IllegalStateException when a view that has a parent is added again, so it is detached
        // first.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    /**
     * Empty hook called before initView.
     */
    protected void initData() {
    }

    /**
     * The header is inflated apart from the root and attached to the list, so header views are
     * looked up in headerView and the list views in mRootView.
     */
    protected void initView() {
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_home_header, null);
        bannerLayout = (FrameLayout) headerView.findViewById(R.id.bannerLayout);
        // Banner height is half of Util.getScreenWidth, e.g. 1080 gives 540, a 2:1 banner.
        LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.getScreenWidth(getActivity()) / 2);
        bannerLayout.setLayoutParams(bannerParams);
        banner = (ViewFlow) headerView.findViewById(R.id.banner);
        indicator = (CircleFlowIndicator) headerView.findViewById(R.id.indicator);
        seeZenTv = (TextView) headerView.findViewById(R.id.seeZenTv);
        listenZenTv = (TextView) headerView.findViewById(R.id.listenZenTv);
        tasteZenTv = (TextView) headerView.findViewById(R.id.tasteZenTv);
        zenTv = (TextView) headerView.findViewById(R.id.zenTv);

        refreshLayout = (PullToRefreshLayout) mRootView.findViewById(R.id.refreshLayout);
        homeLv = (PullableListView) mRootView.findViewById(R.id.homeLv);
        // Only pull-down is enabled; the onLoadMore callback below is empty.
        homeLv.setCanPullUp(false);
        // Added in initView, before initViewData calls setAdapter, an order that older Android
        // versions require for header views.
        homeLv.addHeaderView(headerView);
        banner.setTarget(homeLv);
    }

    protected void initViewData() {
        // The adapter wraps atyCategoryInfos while it is still empty; the request below fills it
        // later through mHandler.
        adapter = new HomeAdapter1(getActivity(), atyCategoryInfos);
        homeLv.setAdapter(adapter);

        // Posts with no parameters; both callbacks only forward to mHandler, with the JSON or the
        // error message as obj.
        HttpUtil.post(Urls.discoveryOnedooIndex(), new HttpUtil.RequestNotify() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                mHandler.sendMessage(mHandler.obtainMessage(GET_DATA_SUCCESS, jsonObject));
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                mHandler.sendMessage(mHandler.obtainMessage(GET_DATA_FAIL, strMsg));
            }
        });
    }

    protected void initEvent() {
        // Each pull-down repeats the request from initViewData but uses the refresh message codes
        // so the handler ends the animation.
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                HttpUtil.post(Urls.discoveryOnedooIndex(), new HttpUtil.RequestNotify() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        mHandler.sendMessage(mHandler.obtainMessage(REFRESH_DATA_SUCCESS, jsonObject));
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        mHandler.sendMessage(mHandler.obtainMessage(REFRESH_DATA_FAIL, strMsg));
                    }
                });

            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            }
        });

        seeZenTv.setOnClickListener(this);
        listenZenTv.setOnClickListener(this);
        tasteZenTv.setOnClickListener(this);
        zenTv.setOnClickListener(this);

        // Universal Image Loader pauses loading while the list scrolls and while it flings, and
        // resumes when scrolling stops.
        homeLv.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    @Override
    public void onClick(View v) {
        // Compares references to the header views captured in initView; a view that matches none
        // does nothing.
        if (v == seeZenTv) {
            startActivity(new Intent(getActivity(), BigWorldActivity.class).putExtra("zenType", BigWorldActivity.SEE_ZEN));
        } else if (v == listenZenTv) {
            startActivity(new Intent(getActivity(), BigWorldActivity.class).putExtra("zenType", BigWorldActivity.LISTEN_ZEN));
        } else if (v == tasteZenTv) {
            startActivity(new Intent(getActivity(), BigWorldActivity.class).putExtra("zenType", BigWorldActivity.TASTE_ZEN));
        } else if (v == zenTv) {
            startActivity(new Intent(getActivity(), MeditationJourneyActivity.class));
        }
    }

    /** Opens the micro homepage of a banner item of type 1: the master's detail decides which page layout. */
    private void openMicroHome(DiscoveryColumnItem discoveryColumnItem) {
        // The dialog stays up until either request callback hides it.
        showProgressDialog("微主页");
        Map<String, String> params = new HashMap<String, String>();
        Map<String, String> encryptMap = new HashMap<String, String>();
        // Both ids go into one map that Util.getEncryptStr turns into a single string sent as the
        // "param" field.
        params.put("userId", String.valueOf(userInfo.getUserId()));
        params.put("masterId", String.valueOf(discoveryColumnItem.getEntityId()));
        encryptMap.put("param", Util.getEncryptStr(params));
        HttpUtil.post(Urls.masterDetailExtend(), encryptMap, new HttpUtil.RequestNotify() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                hideProgressDialog();
                MasterHandler masterHandler = new MasterHandler(jsonObject);
                MasterInfo masterInfo = masterHandler.getMasterInfo();
                // Master types "a" and "d" open MinHome1Activity, "b" and "c" open
                // MinHome2Activity, each with the MasterInfo as an extra; any other type only
                // closes the dialog and opens nothing.
                if(masterInfo.getType().equals("a") || masterInfo.getType().equals("d")){
                    startActivity(new Intent(getActivity(), MinHome1Activity.class).putExtra("masterInfo", masterInfo));
                }else if(masterInfo.getType().equals("b") || masterInfo.getType().equals("c")){
                    startActivity(new Intent(getActivity(), MinHome2Activity.class).putExtra("masterInfo", masterInfo));
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                // Failure only hides the dialog; no message is shown to the user.
                hideProgressDialog();
            }
        });
    }

    protected void showProgressDialog(String msg) {
        // Reuses an existing dialog; because hideProgressDialog clears the field, the call after
        // any hide makes a new dialog from the current activity.
        if (mProgressDialog == null)
            mProgressDialog = CustomProgressDialog.createDialog(getActivity());

        mProgressDialog.setTitle("");
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
    }

    /**
     * Does nothing when the field is null, as after an earlier hide.
     */
    protected void hideProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            // Setting null makes the next showProgressDialog create a fresh dialog.
            mProgressDialog = null;
        }
    }
}
