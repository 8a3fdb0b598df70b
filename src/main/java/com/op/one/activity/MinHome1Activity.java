/*
 * Shows a profile page for one master, passed in as a serialized MasterInfo extra, with one shared
 * header and three paged tabs: blog dynamics, meditation journey articles and activities. Each tab
 * has its own list, adapter, page counter and PullToRefreshLayout. Every request puts its
 * parameter map through Util.getEncryptStr into one "param" field and posts it with HttpUtil. Each
 * list request callback only forwards its result as a tagged Message to the handler, which
 * replaces the list on first load or refresh, appends on load-more, and tells the refresh layout
 * how the pull ended. Follow state lives in masterInfo and in the text array that fills the more
 * menu, and every follow path updates both together.
 */
package com.op.one.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.adapter.MinHome1AtyAdapter;
import com.op.one.adapter.MinHome1DynamicAdapter;
import com.op.one.adapter.MinHome1MeditationAdapter;
import com.op.one.adapter.MinHome1MoreAdapter;
import com.op.one.entity.AtyInfo;
import com.op.one.entity.BlogInfo;
import com.op.one.entity.MasterInfo;
import com.op.one.entity.MeditationJourneyInfo;
import com.op.one.entity.UserInfo;
import com.op.one.handler.AtyListHandler;
import com.op.one.handler.BlogListHandler;
import com.op.one.handler.MeditationJourneyHandler;
import com.op.one.utils.BitmapHelp;
import com.op.one.utils.HttpUtil;
import com.op.one.utils.SPUtil;
import com.op.one.utils.ToastUtil;
import com.op.one.utils.Urls;
import com.op.one.utils.Util;
import com.op.one.view.FDialog;
import com.op.one.view.FSinnper;
import com.op.one.view.RoundedImageView;
import com.op.one.view.SystemBarTintManager;
import com.op.one.view.pullableview.PullToRefreshLayout;
import com.op.one.view.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves as the click listener for the back, tab, follow and share views; initEvent registers it
 * on each of them.
 */
public class MinHome1Activity extends FActivity implements View.OnClickListener{
	private View headerView;
	private ImageButton backIb;
	private TextView titleTv;
	private FSinnper moreBtn;
	private RoundedImageView headIv;
	private TextView dynamicNumTv;
	private TextView followNumTv;
	private TextView fansNumTv;
	private TextView followTv;
	private TextView recommendTv;
	private TextView nameTv;
	private TextView descTv;
	private TextView dynamicTv;
	private ImageView dynamicIndicatorIv;
	private TextView meditationJourneyTv;
	private ImageView meditationJourneyIndicatorIv;
	private TextView atyTv;
	private ImageView atyIndicatorIv;
	private PullToRefreshLayout dynamicRefreshLayout;
	private PullableListView dynamicLv;
	private PullToRefreshLayout meditationJourneyRefreshLayout;
	private PullableListView meditationJourneyLv;
	private PullToRefreshLayout atyRefreshLayout;
	private PullableListView atyLv;

	private MasterInfo masterInfo;
	private List<BlogInfo> blogInfos = new ArrayList<BlogInfo>();
	private MinHome1DynamicAdapter dynamicAdapter;
	/**
	 * One page size for all three tabs, used both in each request and in the load-more test.
	 */
	private static final int pageSize = 20;
	/**
	 * Last page requested for dynamics: reset to 1 on refresh, raised before a load-more request
	 * and lowered again if that request fails.
	 */
	private int dynamicPageNo = 1;
	/**
	 * Each tab has six codes: first load, refresh and load-more, each with success and fail. They
	 * must all differ because one handler switches on them.
	 */
	private static final int GET_DYNAMIC_SUCCESS = 1;
	private static final int GET_DYNAMIC_FAIL = 2;
	private static final int REFRESH_DYNAMIC_SUCCESS = 3;
	private static final int REFRESH_DYNAMIC_FAIL = 4;
	private static final int LOAD_DYNAMIC_SUCCESS = 5;
	private static final int LOAD_DYNAMIC_FAIL = 6;
	private List<MeditationJourneyInfo> meditationJourneyInfos = new ArrayList<MeditationJourneyInfo>();
	private MinHome1MeditationAdapter meditationAdapter;
	private int meditationJourneyPageNo = 1;
	private static final int GET_MEDITATION_JOURNEY_SUCCESS = 7;
	private static final int GET_MEDITATION_JOURNEY_FAIL = 8;
	private static final int REFRESH_MEDITATION_JOURNEY_SUCCESS = 9;
	/**
	 * The meditation codes jump from 9 to 16 here but stay distinct from every other tab's codes.
	 */
	private static final int REFRESH_MEDITATION_JOURNEY_FAIL = 16;
	private static final int LOAD_MEDITATION_JOURNEY_SUCCESS = 17;
	private static final int LOAD_MEDITATION_JOURNEY_FAIL = 18;

	/**
	 * Activity tab state, following the same pattern as the other two tabs.
	 */
	private List<AtyInfo> atyInfos = new ArrayList<AtyInfo>();
	private MinHome1AtyAdapter atyAdapter;
	private int atyPageNo = 1;
	private static final int GET_ATY_SUCCESS = 19;
	private static final int GET_ATY_FAIL = 20;
	private static final int REFRESH_ATY_SUCCESS = 21;
	private static final int REFRESH_ATY_FAIL = 22;
	private static final int LOAD_ATY_SUCCESS = 23;
	private static final int LOAD_ATY_FAIL = 24;

	/**
	 * Read once when the activity object is built. It supplies the viewer's id to the dynamics and
	 * follow requests, while the meditation and activity requests send the master's id instead.
	 */
	private UserInfo userInfo = SPUtil.instance().getUserInfo();
	
	/**
	 * Labels now shown in the more menu. The item listener indexes it by position, so it is always
	 * replaced together with the menu adapter.
	 */
	private String[] text;

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the activity, the main
	 * thread. List and adapter changes therefore run on the UI thread, whatever thread HttpUtil
	 * calls back on.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs for every code, failures included, so the progress dialog closes whichever
			// request ends.
			hideProgressDialog();
			switch (msg.what) {
				case GET_DYNAMIC_SUCCESS: {
					JSONObject jo = (JSONObject) msg.obj;
					BlogListHandler blogListHandler = new BlogListHandler(jo);
					// First load clears before adding, so a repeated first-page result replaces
					// the list instead of duplicating it.
					blogInfos.clear();
					blogInfos.addAll(blogListHandler.getBlogList());
					dynamicAdapter.notifyDataSetChanged();
					break;
				}
				case GET_DYNAMIC_FAIL:{
					// The fail message's obj is the text from onFailure. Only first-load failures
					// show a toast; refresh and load-more failures are only reported to the
					// layout.
					String error = msg.obj.toString();
					ToastUtil.show(MinHome1Activity.this, error);
					break;
				}
				case REFRESH_DYNAMIC_SUCCESS: {
					JSONObject jo = (JSONObject) msg.obj;
					BlogListHandler blogListHandler = new BlogListHandler(jo);
					blogInfos.clear();
					blogInfos.addAll(blogListHandler.getBlogList());
					// Refresh success ends with refreshFinish(0) and refresh failure with
					// refreshFinish(2).
					dynamicRefreshLayout.refreshFinish(0);
					dynamicAdapter.notifyDataSetChanged();
					break;
				}
				case REFRESH_DYNAMIC_FAIL:{
					dynamicRefreshLayout.refreshFinish(2);
					break;
				}
				case LOAD_DYNAMIC_SUCCESS: {
					JSONObject jo = (JSONObject) msg.obj;
					BlogListHandler blogListHandler = new BlogListHandler(jo);
					// Load-more appends the new page after the items already shown, with no clear.
					blogInfos.addAll(blogListHandler.getBlogList());
					dynamicRefreshLayout.loadmoreFinish(0);
					dynamicAdapter.notifyDataSetChanged();
					break;
				}
				case LOAD_DYNAMIC_FAIL:{
					// The page counter was raised before the request, so a failure steps it back
					// and the next pull asks for the same page again. For example, a pull at page
					// 2 sets 3; if that fails the counter returns to 2. The guard keeps it at 1 or
					// more.
					if (dynamicPageNo > 1) {
						dynamicPageNo--;
					}
					dynamicRefreshLayout.loadmoreFinish(2);
					break;
				}
				// Meditation journey results follow the same replace, refresh and append pattern,
				// parsed by MeditationJourneyHandler.
				case GET_MEDITATION_JOURNEY_SUCCESS:{
					JSONObject jo = (JSONObject) msg.obj;
					MeditationJourneyHandler meditationJourneyHandler = new MeditationJourneyHandler(jo);
					meditationJourneyInfos.clear();
					meditationJourneyInfos.addAll(meditationJourneyHandler.getMeditationJourneyInfos());
					meditationAdapter.notifyDataSetChanged();
					break;
				}
				case GET_MEDITATION_JOURNEY_FAIL:{
					String error = msg.obj.toString();
					ToastUtil.show(MinHome1Activity.this, error);
					break;
				}
				case REFRESH_MEDITATION_JOURNEY_SUCCESS: {
					JSONObject jo = (JSONObject) msg.obj;
					MeditationJourneyHandler meditationJourneyHandler = new MeditationJourneyHandler(jo);
					meditationJourneyInfos.clear();
					meditationJourneyInfos.addAll(meditationJourneyHandler.getMeditationJourneyInfos());
					meditationJourneyRefreshLayout.refreshFinish(0);
					meditationAdapter.notifyDataSetChanged();
					break;
				}
				case REFRESH_MEDITATION_JOURNEY_FAIL:{
					meditationJourneyRefreshLayout.refreshFinish(2);
					break;
				}
				case LOAD_MEDITATION_JOURNEY_SUCCESS: {
					JSONObject jo = (JSONObject) msg.obj;
					MeditationJourneyHandler meditationJourneyHandler = new MeditationJourneyHandler(jo);
					meditationJourneyInfos.addAll(meditationJourneyHandler.getMeditationJourneyInfos());
					meditationJourneyRefreshLayout.loadmoreFinish(0);
					meditationAdapter.notifyDataSetChanged();
					break;
				}
				case LOAD_MEDITATION_JOURNEY_FAIL:{
					// Same page rollback as the dynamics tab.
					if (meditationJourneyPageNo > 1) {
						meditationJourneyPageNo--;
					}
					meditationJourneyRefreshLayout.loadmoreFinish(2);
					break;
				}
				// Activity results follow the same pattern, parsed by AtyListHandler.
				case GET_ATY_SUCCESS:{
					JSONObject jo = (JSONObject) msg.obj;
					AtyListHandler atyListHandler = new AtyListHandler(jo);
					atyInfos.clear();
					atyInfos.addAll(atyListHandler.getAtyInfoList());
					atyAdapter.notifyDataSetChanged();
					break;
				}
				case GET_ATY_FAIL:{
					String error = msg.obj.toString();
					ToastUtil.show(MinHome1Activity.this, error);
					break;
				}
				case REFRESH_ATY_SUCCESS: {
					JSONObject jo = (JSONObject) msg.obj;
					AtyListHandler atyListHandler = new AtyListHandler(jo);
					atyInfos.clear();
					atyInfos.addAll(atyListHandler.getAtyInfoList());
					atyRefreshLayout.refreshFinish(0);
					atyAdapter.notifyDataSetChanged();
					break;
				}
				case REFRESH_ATY_FAIL:{
					atyRefreshLayout.refreshFinish(2);
					break;
				}
				case LOAD_ATY_SUCCESS: {
					JSONObject jo = (JSONObject) msg.obj;
					AtyListHandler atyListHandler = new AtyListHandler(jo);
					atyInfos.addAll(atyListHandler.getAtyInfoList());
					atyRefreshLayout.loadmoreFinish(0);
					atyAdapter.notifyDataSetChanged();
					break;
				}
				case LOAD_ATY_FAIL:{
					// Same page rollback as the other tabs.
					if (atyPageNo > 1) {
						atyPageNo--;
					}
					atyRefreshLayout.loadmoreFinish(2);
					break;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.aty_min_home1);

		// Order matters. initData loads masterInfo before initViewData reads it, and initView
		// finds the views before they are filled. Adapters are set before the first requests are
		// sent, so the handler always has an adapter to notify.
		initSystemBar();
		initData();
		initView();
		initViewData();
		initEvent();
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	protected void initSystemBar() {
		// The test passes on API 19 (KitKat) and later, matching the TargetApi annotation. It
		// makes the status bar translucent and then has SystemBarTintManager paint it with
		// tab_head_color.
		if (Build.VERSION.SDK_INT > 18) {
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setTintColor(getResources().getColor(R.color.tab_head_color));
		}
	}

	protected void initData() {
		// Every later step dereferences masterInfo, so the starting Intent must carry a MasterInfo
		// under "masterInfo".
		masterInfo = (MasterInfo)getIntent().getSerializableExtra("masterInfo");
	}

	protected void initView() {
		// The header is inflated without a parent and then added to each list; a tab switch keeps
		// it in the shown list only (moveHeaderTo). Position 0 of the shown list is the header, and
		// item clicks subtract 1.
		headerView = LayoutInflater.from(this).inflate(R.layout.layout_min_home1_header, null);
		// The back button, title and more menu come from the activity layout. The remaining views
		// belong to the inflated header, so they are looked up on headerView.
		backIb = (ImageButton) findViewById(R.id.backIb);
		titleTv = (TextView) findViewById(R.id.titleTv);
		moreBtn = (FSinnper) findViewById(R.id.moreBtn);
		headIv = (RoundedImageView) headerView.findViewById(R.id.headIv);
		dynamicNumTv = (TextView) headerView.findViewById(R.id.dynamicNumTv);
		followNumTv = (TextView) headerView.findViewById(R.id.followNumTv);
		fansNumTv = (TextView) headerView.findViewById(R.id.fansNumTv);
		followTv = (TextView) headerView.findViewById(R.id.followTv);
		recommendTv = (TextView) headerView.findViewById(R.id.recommendTv);
		nameTv = (TextView) headerView.findViewById(R.id.nameTv);
		descTv = (TextView) headerView.findViewById(R.id.descTv);
		dynamicTv = (TextView) headerView.findViewById(R.id.dynamicTv);
		dynamicIndicatorIv = (ImageView) headerView.findViewById(R.id.dynamicIndicatorIv);
		meditationJourneyTv = (TextView) headerView.findViewById(R.id.meditationJourneyTv);
		meditationJourneyIndicatorIv = (ImageView) headerView.findViewById(R.id.meditationJourneyIndicatorIv);
		atyTv = (TextView) headerView.findViewById(R.id.atyTv);
		atyIndicatorIv = (ImageView) headerView.findViewById(R.id.atyIndicatorIv);
		dynamicRefreshLayout = (PullToRefreshLayout) findViewById(R.id.dynamicRefreshLayout);
		dynamicLv = (PullableListView) findViewById(R.id.dynamicLv);
		dynamicLv.addHeaderView(headerView);
		meditationJourneyRefreshLayout = (PullToRefreshLayout) findViewById(R.id.meditationJourneyRefreshLayout);
		meditationJourneyLv = (PullableListView) findViewById(R.id.meditationJourneyLv);
		meditationJourneyLv.addHeaderView(headerView);
		atyRefreshLayout = (PullToRefreshLayout) findViewById(R.id.atyRefreshLayout);
		atyLv = (PullableListView) findViewById(R.id.atyLv);
		atyLv.addHeaderView(headerView);
	}

	protected void initViewData() {
		titleTv.setText(masterInfo.getNickName());
		BitmapHelp.display(headIv, masterInfo.getHeadPic());
		// The blog and focus counts are passed straight to setText, while the fans count goes
		// through String.valueOf.
		dynamicNumTv.setText(masterInfo.getBlogCount());
		followNumTv.setText(masterInfo.getFocusCount());
		fansNumTv.setText(String.valueOf(masterInfo.getFollowNum()));
		nameTv.setText(masterInfo.getNickName());
		descTv.setText(masterInfo.getDescription());
		// isFollow 0 shows the follow icon and puts the follow label second in the menu. Any other
		// value shows the followed icon and the unfollow label. The item listener matches that
		// second label to choose which follow request to send.
		if(masterInfo.getIsFollow() == 0){
			followTv.setBackgroundResource(R.drawable.ic_follow2);
			text = new String[] {"举报", "关注"};
			moreBtn.setAdapter(new MinHome1MoreAdapter(this, text));
		}else{
			followTv.setBackgroundResource(R.drawable.ic_followed2);
			text = new String[] {"举报", "取消关注"};
			moreBtn.setAdapter(new MinHome1MoreAdapter(this, text));
		}

		// Each adapter wraps the same list object the handler clears and fills, so
		// notifyDataSetChanged is enough to show new data.
		dynamicAdapter = new MinHome1DynamicAdapter(this, blogInfos);
		dynamicLv.setAdapter(dynamicAdapter);

		meditationAdapter = new MinHome1MeditationAdapter(this, meditationJourneyInfos);
		meditationJourneyLv.setAdapter(meditationAdapter);

		atyAdapter = new MinHome1AtyAdapter(this, atyInfos);
		atyLv.setAdapter(atyAdapter);

		// The three first-page requests are sent one after another without waiting. Their results
		// can arrive in any order, and each is told apart by its message code.
		Map<String, String> params = new HashMap<>();
		Map<String, String> encryptParams = new HashMap<>();
		// Dynamics are requested with the viewer's userId and the master's masterId.
		params.put("userId", String.valueOf(userInfo.getUserId()));
		params.put("masterId", String.valueOf(masterInfo.getUserId()));
		params.put("pageNo", String.valueOf(dynamicPageNo));
		params.put("pageSize", String.valueOf(pageSize));
		encryptParams.put("param", Util.getEncryptStr(params));
		HttpUtil.post(Urls.masterBlogDynamic(), encryptParams, new HttpUtil.RequestNotify() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				handler.sendMessage(handler.obtainMessage(GET_DYNAMIC_SUCCESS, jsonObject));
			}

			@Override
			public void onFailure(int code, String msg) {
				handler.sendMessage(handler.obtainMessage(GET_DYNAMIC_FAIL, msg));
			}
		});

		Map<String, String> params1 = new HashMap<>();
		Map<String, String> encryptParams1 = new HashMap<>();
		// Meditation articles are filtered by customerId set to the master's id, with artStatus
		// "1".
		params1.put("customerId", String.valueOf(masterInfo.getUserId()));
		params1.put("artStatus", "1");
		params1.put("pageNo", String.valueOf(meditationJourneyPageNo));
		params1.put("pageSize", String.valueOf(pageSize));
		encryptParams1.put("param", Util.getEncryptStr(params1));
		HttpUtil.post(Urls.meditArticleList(), encryptParams1, new HttpUtil.RequestNotify() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				handler.sendMessage(handler.obtainMessage(GET_MEDITATION_JOURNEY_SUCCESS, jsonObject));
			}

			@Override
			public void onFailure(int code, String msg) {
				handler.sendMessage(handler.obtainMessage(GET_MEDITATION_JOURNEY_FAIL, msg));
			}
		});

		Map<String, String> params2 = new HashMap<>();
		Map<String, String> encryptParams2 = new HashMap<>();
		// Activities send the master's id as userId, with empty dataSource and keywords.
		params2.put("userId", String.valueOf(masterInfo.getUserId()));
		params2.put("dataSource", "");
		params2.put("keywords", "");
		params2.put("pageNo", String.valueOf(atyPageNo));
		params2.put("pageSize", String.valueOf(pageSize));
		encryptParams2.put("param", Util.getEncryptStr(params2));
		HttpUtil.post(Urls.activityMyActivityList(), encryptParams2, new HttpUtil.RequestNotify() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				handler.sendMessage(handler.obtainMessage(GET_ATY_SUCCESS, jsonObject));
			}

			@Override
			public void onFailure(int code, String msg) {
				handler.sendMessage(handler.obtainMessage(GET_ATY_FAIL, msg));
			}
		});
	}

	protected void initEvent() {
		backIb.setOnClickListener(this);
		dynamicTv.setOnClickListener(this);
		meditationJourneyTv.setOnClickListener(this);
		atyTv.setOnClickListener(this);
		followTv.setOnClickListener(this);
		recommendTv.setOnClickListener(this);

		// Positions index into text, so the label under the tapped row decides the action. Every
		// branch shows the guest login dialog instead when the login type is "guest".
		moreBtn.setOnItemSeletedListener(new FSinnper.OnItemSeletedListener() {
			@Override
			public void onItemSeleted(AdapterView<?> parent, View view, final int position, long id) {
				if(!text[position].equals("推荐")){
					if(text[position].equals("举报")){
						if(SPUtil.instance().getLoginType().equals("guest")){
							FDialog.showGuestLogin(MinHome1Activity.this);
						}else{
							// The report screen receives the master's id as a string and the
							// master's type.
							Intent intent = new Intent(MinHome1Activity.this, ReportActivity.class);
							intent.putExtra("id", String.valueOf(masterInfo.getUserId()));
							intent.putExtra("type", masterInfo.getType());
							startActivity(intent);
						}
					}else if(text[position].equals("关注")){
						if(SPUtil.instance().getLoginType().equals("guest")){
							FDialog.showGuestLogin(MinHome1Activity.this);
						}else{
							Map<String, String> params = new HashMap<>();
							Map<String, String> encryptParams = new HashMap<>();
							params.put("userId", String.valueOf(userInfo.getUserId()));
							params.put("masterId", String.valueOf(masterInfo.getUserId()));
							// Follow requests send type 0, and unfollow requests type 1, to the
							// same follow URL.
							params.put("type", String.valueOf(0));
							encryptParams.put("param", Util.getEncryptStr(params));
							HttpUtil.post(Urls.getFollowUrl(), encryptParams, new HttpUtil.RequestNotify() {

								@Override
								public void onSuccess(JSONObject obj) {
								}

								@Override
								public void onFailure(int code, String msg) {
								}
							});
							// The menu, icon and masterInfo switch right after the post is sent.
							// Both callbacks are empty, so the server's answer does not change
							// what is shown.
							text = new String[] {"举报", "取消关注"};
							moreBtn.setAdapter(new MinHome1MoreAdapter(MinHome1Activity.this, text));
							followTv.setBackgroundResource(R.drawable.ic_followed2);
							// Updating masterInfo keeps the header follow button in onClick in
							// step with the menu.
							masterInfo.setIsFollow(1);
						}
					}else if(text[position].equals("取消关注")){
						if(SPUtil.instance().getLoginType().equals("guest")){
							FDialog.showGuestLogin(MinHome1Activity.this);
						}else{
							Map<String, String> params = new HashMap<>();
							Map<String, String> encryptParams = new HashMap<>();
							params.put("userId", String.valueOf(userInfo.getUserId()));
							params.put("masterId", String.valueOf(masterInfo.getUserId()));
							params.put("type", String.valueOf(1));
							encryptParams.put("param", Util.getEncryptStr(params));
							HttpUtil.post(Urls.getFollowUrl(), encryptParams, new HttpUtil.RequestNotify() {

								@Override
								public void onSuccess(JSONObject obj) {
								}

								@Override
								public void onFailure(int code, String msg) {
								}
							});
							// Unfollow mirrors follow: the menu goes back to the follow label, the
							// icon to ic_follow2 and isFollow to 0.
							text = new String[] {"举报", "关注"};
							moreBtn.setAdapter(new MinHome1MoreAdapter(MinHome1Activity.this, text));
							followTv.setBackgroundResource(R.drawable.ic_follow2);
							masterInfo.setIsFollow(0);
						}
					}
				}
			}
		});

		dynamicRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Refresh always restarts from page 1, and its result replaces the list.
				dynamicPageNo = 1;
				Map<String, String> params = new HashMap<>();
				Map<String, String> encryptParams = new HashMap<>();
				params.put("userId", String.valueOf(userInfo.getUserId()));
				params.put("masterId", String.valueOf(masterInfo.getUserId()));
				params.put("pageNo", String.valueOf(dynamicPageNo));
				params.put("pageSize", String.valueOf(pageSize));
				encryptParams.put("param", Util.getEncryptStr(params));
				HttpUtil.post(Urls.masterBlogDynamic(), encryptParams, new HttpUtil.RequestNotify() {
					@Override
					public void onSuccess(JSONObject jsonObject) {
						handler.sendMessage(handler.obtainMessage(REFRESH_DYNAMIC_SUCCESS, jsonObject));
					}

					@Override
					public void onFailure(int code, String msg) {
						handler.sendMessage(handler.obtainMessage(REFRESH_DYNAMIC_FAIL, msg));
					}
				});
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// A full last page is the only sign that more data may exist: the test means size
				// >= pageNo * 20. With 20 items at page 1, 20 > 19, so page 2 is requested. With
				// 15 items, 15 > 19 is false. After page 2 with 40 items, 40 > 39 asks for page 3.
				if(blogInfos.size() > dynamicPageNo * pageSize - 1){
					dynamicPageNo += 1;
					Map<String, String> params = new HashMap<>();
					Map<String, String> encryptParams = new HashMap<>();
					params.put("userId", String.valueOf(userInfo.getUserId()));
					params.put("masterId", String.valueOf(masterInfo.getUserId()));
					params.put("pageNo", String.valueOf(dynamicPageNo));
					params.put("pageSize", String.valueOf(pageSize));
					encryptParams.put("param", Util.getEncryptStr(params));
					HttpUtil.post(Urls.masterBlogDynamic(), encryptParams, new HttpUtil.RequestNotify() {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							handler.sendMessage(handler.obtainMessage(LOAD_DYNAMIC_SUCCESS, jsonObject));
						}

						@Override
						public void onFailure(int code, String msg) {
							handler.sendMessage(handler.obtainMessage(LOAD_DYNAMIC_FAIL, msg));
						}
					});
				}else{
					// No request is sent; loadmoreFinish(1) ends the pull at once.
					dynamicRefreshLayout.loadmoreFinish(1);
				}
			}
		});

		meditationJourneyRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Same refresh flow for meditation articles, with REFRESH_MEDITATION_JOURNEY
				// codes.
				meditationJourneyPageNo = 1;
				Map<String, String> params1 = new HashMap<>();
				Map<String, String> encryptParams1 = new HashMap<>();
				params1.put("customerId", String.valueOf(masterInfo.getUserId()));
				params1.put("artStatus", "1");
				params1.put("pageNo", String.valueOf(meditationJourneyPageNo));
				params1.put("pageSize", String.valueOf(pageSize));
				encryptParams1.put("param", Util.getEncryptStr(params1));
				HttpUtil.post(Urls.meditArticleList(), encryptParams1, new HttpUtil.RequestNotify() {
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
				// Same full-page test on the meditation list, for example 20 > 19 at page 1.
				if(meditationJourneyInfos.size() > meditationJourneyPageNo * pageSize - 1){
					meditationJourneyPageNo += 1;
					Map<String, String> params1 = new HashMap<>();
					Map<String, String> encryptParams1 = new HashMap<>();
					params1.put("customerId", String.valueOf(masterInfo.getUserId()));
					params1.put("artStatus", "1");
					params1.put("pageNo", String.valueOf(meditationJourneyPageNo));
					params1.put("pageSize", String.valueOf(pageSize));
					encryptParams1.put("param", Util.getEncryptStr(params1));
					HttpUtil.post(Urls.meditArticleList(), encryptParams1, new HttpUtil.RequestNotify() {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							handler.sendMessage(handler.obtainMessage(LOAD_MEDITATION_JOURNEY_SUCCESS, jsonObject));
						}

						@Override
						public void onFailure(int code, String msg) {
							handler.sendMessage(handler.obtainMessage(LOAD_MEDITATION_JOURNEY_FAIL, msg));
						}
					});
				}else{
					// Ends the meditation pull with code 1 when the last page was short.
					meditationJourneyRefreshLayout.loadmoreFinish(1);
				}
			}
		});

		atyRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Same refresh flow for activities, with REFRESH_ATY codes.
				atyPageNo = 1;
				Map<String, String> params2 = new HashMap<>();
				Map<String, String> encryptParams2 = new HashMap<>();
				params2.put("userId", String.valueOf(masterInfo.getUserId()));
				params2.put("dataSource", "");
				params2.put("keywords", "");
				params2.put("pageNo", String.valueOf(atyPageNo));
				params2.put("pageSize", String.valueOf(pageSize));
				encryptParams2.put("param", Util.getEncryptStr(params2));
				HttpUtil.post(Urls.activityMyActivityList(), encryptParams2, new HttpUtil.RequestNotify() {
					@Override
					public void onSuccess(JSONObject jsonObject) {
						handler.sendMessage(handler.obtainMessage(REFRESH_ATY_SUCCESS, jsonObject));
					}

					@Override
					public void onFailure(int code, String msg) {
						handler.sendMessage(handler.obtainMessage(REFRESH_ATY_FAIL, msg));
					}
				});
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// Same full-page test on the activity list.
				if(atyInfos.size() > atyPageNo * pageSize - 1){
					atyPageNo += 1;
					Map<String, String> params2 = new HashMap<>();
					Map<String, String> encryptParams2 = new HashMap<>();
					params2.put("userId", String.valueOf(masterInfo.getUserId()));
					params2.put("dataSource", "");
					params2.put("keywords", "");
					params2.put("pageNo", String.valueOf(atyPageNo));
					params2.put("pageSize", String.valueOf(pageSize));
					encryptParams2.put("param", Util.getEncryptStr(params2));
					HttpUtil.post(Urls.activityMyActivityList(), encryptParams2, new HttpUtil.RequestNotify() {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							handler.sendMessage(handler.obtainMessage(LOAD_ATY_SUCCESS, jsonObject));
						}

						@Override
						public void onFailure(int code, String msg) {
							handler.sendMessage(handler.obtainMessage(LOAD_ATY_FAIL, msg));
						}
					});
				}else{
					// Ends the activity pull with code 1 when the last page was short.
					atyRefreshLayout.loadmoreFinish(1);
				}
			}
		});

		meditationJourneyLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Row 0 is the header and is ignored. A tap on position 3 opens the article at
				// index 2.
				if(position != 0){
					startActivity(new Intent(MinHome1Activity.this, MeditationJourneyDetailActivity.class).putExtra("articleId", meditationJourneyInfos.get(position - 1).getId()));
				}
			}
		});

		atyLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Same header offset for activities, passing the activity id to AtyDetailActivity.
				if(position != 0){
					startActivity(new Intent(MinHome1Activity.this, AtyDetailActivity.class).putExtra("activityId", atyInfos.get(position - 1).getActivityId()));
				}
			}
		});

		// With both flags true, Universal Image Loader pauses loading while a list is scrolled or
		// flung and resumes when it stops.
		meditationJourneyLv.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		atyLv.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		dynamicLv.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
	}

	@Override
	public void onClick(View view) {
		// Views are matched by identity against the stored fields.
		if(view == backIb) {
			finish();
		}else if(view == followTv){
			// Acts only when not yet following, and then sends the same request and makes the same
			// updates as the menu's follow entry. When already following, a tap does nothing;
			// unfollowing is offered only in the more menu.
			if(masterInfo.getIsFollow() == 0){
				if(SPUtil.instance().getLoginType().equals("guest")){
					FDialog.showGuestLogin(MinHome1Activity.this);
				}else{
					Map<String, String> params = new HashMap<>();
					Map<String, String> encryptParams = new HashMap<>();
					params.put("userId", String.valueOf(userInfo.getUserId()));
					params.put("masterId", String.valueOf(masterInfo.getUserId()));
					params.put("type", String.valueOf(0));
					encryptParams.put("param", Util.getEncryptStr(params));
					HttpUtil.post(Urls.getFollowUrl(), encryptParams, new HttpUtil.RequestNotify() {

						@Override
						public void onSuccess(JSONObject obj) {
						}

						@Override
						public void onFailure(int code, String msg) {
						}
					});
					text = new String[] {"举报", "取消关注"};
					moreBtn.setAdapter(new MinHome1MoreAdapter(MinHome1Activity.this, text));
					followTv.setBackgroundResource(R.drawable.ic_followed2);
					masterInfo.setIsFollow(1);
				}
			}
		}else if(view == recommendTv){
			// Opens the share dialog with the master's picture, nickname, description and a fixed
			// download page address. Its reprint callback starts ReprintActivity.
			FDialog.showShare(MinHome1Activity.this, masterInfo.getHeadPic(), masterInfo.getNickName(), masterInfo.getDescription(), "http://download.example/service/app/downloadPage", new FDialog.OnReprint() {
				@Override
				public void reprint() {
					Intent intent = new Intent(MinHome1Activity.this, ReprintActivity.class);
					intent.putExtra("reprintText", masterInfo.getNickName());
					intent.putExtra("reprintImage", masterInfo.getHeadPic());
					// The reprint carries the master's name and picture as content, blogType 8 and
					// the master's id as referId.
					intent.putExtra("blogType", String.valueOf(8));
					intent.putExtra("referId", String.valueOf(masterInfo.getUserId()));
					startActivity(intent);
				}
			});
		}else if(view == dynamicTv) {
			// The chosen tab's label gets the highlight colour and a visible indicator. The other
			// labels return to the default colour, and their indicators become INVISIBLE, so they
			// keep their space and the row does not shift.
			dynamicTv.setTextColor(Color.parseColor("#D07D2B"));
			dynamicIndicatorIv.setVisibility(View.VISIBLE);
			meditationJourneyTv.setTextColor(Color.parseColor("#333333"));
			meditationJourneyIndicatorIv.setVisibility(View.INVISIBLE);
			atyTv.setTextColor(Color.parseColor("#333333"));
			atyIndicatorIv.setVisibility(View.INVISIBLE);

			// The other two refresh layouts are GONE, so only the chosen list takes space. The
			// header is then moved into that list.
			dynamicRefreshLayout.setVisibility(View.VISIBLE);
			meditationJourneyRefreshLayout.setVisibility(View.GONE);
			atyRefreshLayout.setVisibility(View.GONE);
			moveHeaderTo(dynamicLv);
		}else if(view == meditationJourneyTv) {
			// Same steps with the meditation tab chosen.
			dynamicTv.setTextColor(Color.parseColor("#333333"));
			dynamicIndicatorIv.setVisibility(View.INVISIBLE);
			meditationJourneyTv.setTextColor(Color.parseColor("#D07D2B"));
			meditationJourneyIndicatorIv.setVisibility(View.VISIBLE);
			atyTv.setTextColor(Color.parseColor("#333333"));
			atyIndicatorIv.setVisibility(View.INVISIBLE);

			dynamicRefreshLayout.setVisibility(View.GONE);
			meditationJourneyRefreshLayout.setVisibility(View.VISIBLE);
			atyRefreshLayout.setVisibility(View.GONE);
			moveHeaderTo(meditationJourneyLv);
		}else if(view == atyTv){
			// Same steps with the activity tab chosen.
			dynamicTv.setTextColor(Color.parseColor("#333333"));
			dynamicIndicatorIv.setVisibility(View.INVISIBLE);
			meditationJourneyTv.setTextColor(Color.parseColor("#333333"));
			meditationJourneyIndicatorIv.setVisibility(View.INVISIBLE);
			atyTv.setTextColor(Color.parseColor("#D07D2B"));
			atyIndicatorIv.setVisibility(View.VISIBLE);

			dynamicRefreshLayout.setVisibility(View.GONE);
			meditationJourneyRefreshLayout.setVisibility(View.GONE);
			atyRefreshLayout.setVisibility(View.VISIBLE);
			moveHeaderTo(atyLv);
		}
	}

	/** The one header sits in the shown tab's list: a view can have only one parent. */
	private void moveHeaderTo(PullableListView lv) {
		// The header is removed from all three lists, the target included, before it is added, so
		// it ends up in exactly one list, once.
		dynamicLv.removeHeaderView(headerView);
		meditationJourneyLv.removeHeaderView(headerView);
		atyLv.removeHeaderView(headerView);
		lv.addHeaderView(headerView);
	}
}
