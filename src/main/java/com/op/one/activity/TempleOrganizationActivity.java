/*
 * Shows a searchable, city-filtered, paged list of masters fetched from the master-list endpoint
 * with type 3, and opens a detail page for a tapped row. Each list request goes out through
 * HttpUtil, and its callback posts a message to handler. Handler is the one place that rewrites
 * masterInfos, pageNo and the loading, empty and pull-to-refresh states. Four paths start a page-1
 * reload: the first load in initViewData, a debounced search, a city pick and pull-to-refresh;
 * load-more appends further pages. pageNo, loadSeq, keywords and curCityId are shared by all of
 * them, and reloads bump loadSeq so late load-more replies are dropped.
 */
package com.op.one.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.adapter.PickCityAdapter;
import com.op.one.adapter.TempleOrganizationAdapter;
import com.op.one.entity.CityInfo;
import com.op.one.entity.MasterInfo;
import com.op.one.entity.UserInfo;
import com.op.one.handler.CitysHandler;
import com.op.one.handler.MasterHandler;
import com.op.one.handler.MasterListHandler;
import com.op.one.utils.HttpUtil;
import com.op.one.utils.SPUtil;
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
 * Implements OnClickListener only for the back button and the city label; list, search and refresh
 * events use anonymous listeners set up in initEvent.
 */
public class TempleOrganizationActivity extends FActivity implements View.OnClickListener {

    /**
     * Values of Message.what posted to handler; the network callbacks do not touch views
     * themselves but send one of these with the JSON reply or the error text as obj.
     */
    private static final int GET_DATA_SUCCESS = 1;
    private static final int GET_DATA_FAIL = 2;
    private static final int REFRESH_DATA_SUCCESS = 3;
    private static final int REFRESH_DATA_FAIL = 4;
    private static final int LOAD_DATA_SUCCESS = 5;
    private static final int LOAD_DATA_FAIL = 6;
    private static final int SEARCH = 7;
    private static final int GET_CITYS = 8;
    private static final int GET_SEARCHED_DATA_SUCCESS = 9;
    private static final int GET_SEARCHED_DATA_FAIL = 16;

    /**
     * Rows requested per page; onLoadMore also uses it to decide whether the last page came back
     * full.
     */
    private static final int pageSize = 20;

    private ImageButton backIb;
    private TextView cityTv;
    private EditText searchEt;
    private PullToRefreshLayout refreshLayout;
    private PullableListView templeOrganizationLv;
    private FrameLayout emptyLayout;
    private ImageView loadingIv;
    private Animation loadingAnimation;

    private TempleOrganizationAdapter adapter;
    private List<MasterInfo> masterInfos = new ArrayList<MasterInfo>();
    /**
     * Page number of the latest list request; reloads set it to 1, load-more raises it before
     * sending, and LOAD_DATA_FAIL lowers it back so the same page is asked for next time.
     */
    private int pageNo = 1;
    /**
     * Bumped whenever the list is reloaded from page 1, so load-more results of an earlier list
     * are recognised.
     */
    private int loadSeq = 0;
    /**
     * Search text taken from searchEt and sent as keyWord in every list request, including refresh
     * and load-more, so paging stays within the current search.
     */
    private String keywords = "";

    private Dialog pickCityDialog;
    private PickCityAdapter pickCityAdapter;
    private List<CityInfo> cityInfos = new ArrayList<CityInfo>();
    /**
     * City id sent as cityId; it starts empty, and GET_CITYS sets it to the empty id of the entry
     * it puts first.
     */
    private String curCityId = "";

    /**
     * Read once when the activity object is built; its user id goes into every request.
     */
    private UserInfo userInfo = SPUtil.instance().getUserInfo();

    /**
     * Created without a Looper argument, so it runs on the thread that builds the activity, the
     * main thread, which is why the callbacks post here before touching views. hideProgressDialog
     * runs for every message, not only for the detail request.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideProgressDialog();
            switch (msg.what) {
                case GET_CITYS: // 获取城市列表
                    CitysHandler citysHandler = new CitysHandler((JSONObject) msg.obj);
                    // The city list is rebuilt from scratch with an entry that has an empty id
                    // placed ahead of the cities from the reply, so the size test below always
                    // passes and the label and curCityId fall back to that first entry.
                    cityInfos.clear();
                    CityInfo cityInfo = new CityInfo("", "全国");
                    cityInfos.add(cityInfo);
                    cityInfos.addAll(citysHandler.getCityInfos());
                    if(cityInfos.size() > 0) {
                        curCityId = cityInfos.get(0).getCityId();
                        cityTv.setText(cityInfos.get(0).getCityName());
                        adapter.notifyDataSetChanged();
                    }
                    break;

                // Posted with a 1000 ms delay by afterTextChanged; reaching here means no later
                // edit removed it. Starts a page-1 reload for the current keywords, and bumping
                // loadSeq makes any load-more still in flight be ignored.
                case SEARCH:
                    loadingIv.startAnimation(loadingAnimation);
                    loadingIv.setVisibility(View.VISIBLE);
                    pageNo = 1;
                    loadSeq++;
                    Map<String, String> params = new HashMap<String, String>();
                    Map<String, String> encryptParams = new HashMap<String, String>();
                    params.put("userId", String.valueOf(userInfo.getUserId()));
                    params.put("cityId", curCityId); // 要添加当前城市

                    params.put("keyWord", keywords);
                    params.put("type", "3");
                    params.put("pageNo", String.valueOf(pageNo));
                    params.put("pageSize", String.valueOf(pageSize));
                    encryptParams.put("param", Util.getEncryptStr(params));

                    HttpUtil.post(Urls.getMasterListUrl(), encryptParams, new HttpUtil.RequestNotify() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            handler.sendMessage(handler.obtainMessage(GET_DATA_SUCCESS, jsonObject));
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            handler.sendMessage(handler.obtainMessage(GET_DATA_FAIL, message));
                        }
                    });
                    break;

                // Reply to a page-1 reload from the first load, a search or a city pick; it
                // replaces the whole list and shows the empty view when the reply has no rows.
                case GET_DATA_SUCCESS:
                    loadingIv.clearAnimation();
                    loadingIv.setVisibility(View.INVISIBLE);
                    MasterListHandler masterListHandler = new MasterListHandler((JSONObject) msg.obj);
                    masterInfos.clear();
                    masterInfos.addAll(masterListHandler.getMasterList());
                    adapter.notifyDataSetChanged();
                    if (masterInfos.size() <= 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                    }
                    break;

                // The empty view is made visible while masterInfos is left as it was.
                case GET_DATA_FAIL:
                    loadingIv.clearAnimation();
                    loadingIv.setVisibility(View.INVISIBLE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    break;

                // Pull-to-refresh reply: replaces the rows and closes the header with state 0,
                // while a failure closes it with state 2; the empty view is not changed on this
                // path.
                case REFRESH_DATA_SUCCESS:
                    MasterListHandler masterListHandler1 = new MasterListHandler((JSONObject) msg.obj);
                    masterInfos.clear();
                    masterInfos.addAll(masterListHandler1.getMasterList());
                    refreshLayout.refreshFinish(0);
                    adapter.notifyDataSetChanged();
                    break;

                case REFRESH_DATA_FAIL:
                    refreshLayout.refreshFinish(2);
                    break;

                // arg1 carries the loadSeq captured when the request was sent. If a reload
                // happened since, the rows are dropped but the footer is still closed. Example:
                // load-more for page 2 is sent with seq 3, then a search bumps loadSeq to 4 and
                // resets pageNo to 1; the late page-2 rows are not appended to the new list.
                case LOAD_DATA_SUCCESS:
                    MasterListHandler masterListHandler2 = new MasterListHandler((JSONObject) msg.obj);
                    if (msg.arg1 == loadSeq) {
                        masterInfos.addAll(masterListHandler2.getMasterList());
                    }
                    refreshLayout.loadmoreFinish(0);
                    adapter.notifyDataSetChanged();
                    break;

                // pageNo is lowered only when no reload has reset it in the meantime; otherwise a
                // late failure would take pageNo from 1 down to 0.
                case LOAD_DATA_FAIL:
                    if (msg.arg1 == loadSeq) {
                        pageNo--;
                    }
                    refreshLayout.loadmoreFinish(2);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_temple_organization);
        initSystemBar();
        initData();
        initView();
        initViewData();
        initEvent();
    }

    @TargetApi(19)
    @Override
    protected void initSystemBar() {
        // Only on API 19 and up is the status bar made translucent and tinted with tab_head_color
        // through SystemBarTintManager; older versions are left unchanged.
        if(Build.VERSION.SDK_INT > 18) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setTintColor(getResources().getColor(R.color.tab_head_color));
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        backIb = (ImageButton) findViewById(R.id.backIb);
        cityTv = (TextView) findViewById(R.id.cityTv);
        searchEt = (EditText) findViewById(R.id.searchEt);
        loadingIv = (ImageView) findViewById(R.id.loadingIv);
        loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.loading);
        // A LinearInterpolator keeps the loading spin at a constant speed, so the repeated
        // animation does not ease in and out on each turn.
        LinearInterpolator lin = new LinearInterpolator();
        loadingAnimation.setInterpolator(lin);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refreshLayout);
        templeOrganizationLv = (PullableListView) findViewById(R.id.templeOrganizationLv);
        emptyLayout = (FrameLayout) findViewById(R.id.emptyLayout);
    }

    @Override
    protected void initViewData() {
        adapter = new TempleOrganizationAdapter(this, masterInfos);
        templeOrganizationLv.setAdapter(adapter);
        // The first load sends page 1 with the still-empty cityId and keyWord; its reply arrives
        // as GET_DATA_SUCCESS or GET_DATA_FAIL.
        Map<String, String> params = new HashMap<String, String>();
        Map<String, String> encryptParams = new HashMap<String, String>();
        params.put("userId", String.valueOf(userInfo.getUserId()));

        params.put("cityId", curCityId); // 要添加当前城市

        params.put("keyWord", keywords);
        params.put("type", "3");
        params.put("pageNo", String.valueOf(pageNo));
        params.put("pageSize", String.valueOf(pageSize));
        encryptParams.put("param", Util.getEncryptStr(params));

        HttpUtil.post(Urls.getMasterListUrl(), encryptParams, new HttpUtil.RequestNotify() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                handler.sendMessage(handler.obtainMessage(GET_DATA_SUCCESS, jsonObject));
            }

            @Override
            public void onFailure(int code, String message) {
                handler.sendMessage(handler.obtainMessage(GET_DATA_FAIL, message));
            }
        });

        // The dialog adapter is given the same cityInfos list that GET_CITYS fills later.
        pickCityAdapter = new PickCityAdapter(this, cityInfos);
        pickCityDialog = FDialog.showCity(this, pickCityAdapter, new FDialog.OnCityClickListener() {
            @Override
            public void picked(String cityId) {
                // The picked id is looked up in cityInfos only for the label; if no entry matches,
                // the label keeps its old text while curCityId still changes. The list is then
                // reloaded from page 1 like a search, with loadSeq bumped.
                curCityId = cityId;
                for(CityInfo cityInfo : cityInfos) {
                    if(cityInfo.getCityId().equals(curCityId)) {
                        cityTv.setText(cityInfo.getCityName());
                        break;
                    }
                }
                pageNo = 1;
                loadSeq++;
                Map<String, String> params = new HashMap<String, String>();
                Map<String, String> encryptParams = new HashMap<String, String>();
                params.put("userId", String.valueOf(userInfo.getUserId()));

                params.put("cityId", curCityId); // 要添加当前城市

                params.put("keyWord", keywords);
                params.put("type", "3");
                params.put("pageNo", String.valueOf(pageNo));
                params.put("pageSize", String.valueOf(pageSize));
                encryptParams.put("param", Util.getEncryptStr(params));

                HttpUtil.post(Urls.getMasterListUrl(), encryptParams, new HttpUtil.RequestNotify() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        handler.sendMessage(handler.obtainMessage(GET_DATA_SUCCESS, jsonObject));
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        handler.sendMessage(handler.obtainMessage(GET_DATA_FAIL, message));
                    }
                });
            }
        });

        // A failure is ignored; cityInfos then stays empty and onClick never opens the city
        // dialog.
        HttpUtil.post(Urls.relationshipGetCityList(), new HttpUtil.RequestNotify() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                handler.sendMessage(handler.obtainMessage(GET_CITYS, jsonObject));
            }

            @Override
            public void onFailure(int code, String message) {

            }
        });
    }

    @Override
    protected void initEvent() {
        backIb.setOnClickListener(this);
        cityTv.setOnClickListener(this);

        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                // onTextChanged runs before afterTextChanged on each edit, so the SEARCH queued by
                // the previous edit is removed before a new one is queued, and only the last edit
                // within one second sends a request. Example: edits at 0 ms and 400 ms queue,
                // cancel, then fire once at 1400 ms. It also hides the spinner and the empty view.
                loadingIv.clearAnimation();
                loadingIv.setVisibility(View.INVISIBLE);
                emptyLayout.setVisibility(View.GONE);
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
                // 延迟发送消息
                handler.sendEmptyMessageDelayed(SEARCH, 1000);
            }
        });

        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Same page-1 request as a search, but replies come back as REFRESH_DATA_SUCCESS
                // or REFRESH_DATA_FAIL, so the pull-to-refresh header is closed instead of the
                // spinner.
                pageNo = 1;
                loadSeq++;
                Map<String, String> params = new HashMap<String, String>();
                Map<String, String> encryptParams = new HashMap<String, String>();
                params.put("userId", String.valueOf(userInfo.getUserId()));

                params.put("cityId", curCityId); // 要添加当前城市

                params.put("keyWord", keywords);
                params.put("type", "3");
                params.put("pageNo", String.valueOf(pageNo));
                params.put("pageSize", String.valueOf(pageSize));
                encryptParams.put("param", Util.getEncryptStr(params));

                HttpUtil.post(Urls.getMasterListUrl(), encryptParams, new HttpUtil.RequestNotify() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        handler.sendMessage(handler.obtainMessage(REFRESH_DATA_SUCCESS, jsonObject));
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        handler.sendMessage(handler.obtainMessage(REFRESH_DATA_FAIL, message));
                    }
                });
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Asks for another page only when the list holds at least pageNo * pageSize rows,
                // meaning each page so far came back full. Example: pageNo 1 with 20 rows gives 20
                // > 19, so page 2 is requested; with 15 rows it ends with loadmoreFinish(1) and
                // sends nothing.
                if (masterInfos.size() > pageNo * pageSize - 1) {
                    pageNo++;
                    // Captured before sending and returned as arg1, so handler can tell whether a
                    // reload started while this page was in flight.
                    final int seq = loadSeq;
                    Map<String, String> params = new HashMap<String, String>();
                    Map<String, String> encryptParams = new HashMap<String, String>();
                    params.put("userId", String.valueOf(userInfo.getUserId()));

                    params.put("cityId", curCityId); // 要添加当前城市

                    params.put("keyWord", keywords);
                    params.put("type", "3");
                    params.put("pageNo", String.valueOf(pageNo));
                    params.put("pageSize", String.valueOf(pageSize));
                    encryptParams.put("param", Util.getEncryptStr(params));

                    HttpUtil.post(Urls.getMasterListUrl(), encryptParams, new HttpUtil.RequestNotify() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            handler.sendMessage(handler.obtainMessage(LOAD_DATA_SUCCESS, seq, 0, jsonObject));
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            handler.sendMessage(handler.obtainMessage(LOAD_DATA_FAIL, seq, 0, message));
                        }
                    });
                } else {
                    refreshLayout.loadmoreFinish(1);
                }
            }
        });

        templeOrganizationLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Fetches full details for the tapped master. Types a and d open MinHome1Activity,
                // b and c open MinHome2Activity, and any other type opens nothing; the progress
                // dialog is hidden in both callbacks.
                showProgressDialog("微主页");
                Map<String, String> params = new HashMap<String, String>();
                Map<String, String> encryptParams = new HashMap<String, String>();
                params.put("userId", String.valueOf(userInfo.getUserId()));
                params.put("masterId", String.valueOf(masterInfos.get(position).getUserId()));
                encryptParams.put("param", Util.getEncryptStr(params));

                HttpUtil.post(Urls.masterDetailExtend(), encryptParams, new HttpUtil.RequestNotify() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        hideProgressDialog();
                        MasterHandler masterHandler = new MasterHandler(jsonObject);
                        MasterInfo masterInfo = masterHandler.getMasterInfo();
                        if (masterInfo.getType().equals("a") || masterInfo.getType().equals("d")) {
                            startActivity(new Intent(TempleOrganizationActivity.this, MinHome1Activity.class).putExtra("masterInfo", masterInfo));
                        } else if (masterInfo.getType().equals("b") || masterInfo.getType().equals("c")) {
                            startActivity(new Intent(TempleOrganizationActivity.this, MinHome2Activity.class).putExtra("masterInfo", masterInfo));
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        hideProgressDialog();
                    }
                });
            }
        });
        // Universal Image Loader pauses image loading while the list is scrolled or flung.
        templeOrganizationLv.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    @Override
    public void onClick(View view) {
        if (view == backIb) {
            finish();
        } else if(view == cityTv) {
            // The city dialog opens only once cityInfos has entries, with the current city marked
            // as selected.
            if(cityInfos.size() > 0) {
                pickCityAdapter.setSelect(curCityId);
                pickCityDialog.show();
            }
        }
    }
}
