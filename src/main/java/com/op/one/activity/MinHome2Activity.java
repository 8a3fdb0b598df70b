/*
 * Shows one master's second-level home page, whose details arrive as an Intent extra: a shared
 * header with profile data and actions, above three tabbed, pull-to-refresh lists of activities,
 * universe items and dynamics. onCreate runs initData, initView, initViewData and initEvent in
 * order, because each step uses fields set by the one before. Each list fetch posts an encrypted
 * parameter map through HttpUtil, and its callback sends a Message to the handler field, so every
 * list change and adapter notify happens in handleMessage. Each tab keeps its own backing list,
 * page counter and adapter, and all three share one pageSize.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.adapter.MinHome1MoreAdapter;
import com.op.one.adapter.MinHome2AtyAdapter;
import com.op.one.adapter.MinHome2DynamicAdapter;
import com.op.one.adapter.MinHome2ITAdapter;
import com.op.one.entity.AtyInfo;
import com.op.one.entity.BlogInfo;
import com.op.one.entity.MasterInfo;
import com.op.one.entity.UniverseInfo;
import com.op.one.entity.UserInfo;
import com.op.one.handler.AtyListHandler;
import com.op.one.handler.BlogListHandler;
import com.op.one.handler.UniverseListHandler;
import com.op.one.utils.BitmapHelp;
import com.op.one.utils.HttpUtil;
import com.op.one.utils.HttpUtil.RequestNotify;
import com.op.one.utils.SPUtil;
import com.op.one.utils.ToastUtil;
import com.op.one.utils.Urls;
import com.op.one.utils.Util;
import com.op.one.view.FDialog;
import com.op.one.view.FDialog.OnReprint;
import com.op.one.view.FSinnper;
import com.op.one.view.FSinnper.OnItemSeletedListener;
import com.op.one.view.RoundedImageView;
import com.op.one.view.SystemBarTintManager;
import com.op.one.view.pullableview.ListScrollDistanceCalculator;
import com.op.one.view.pullableview.PullToRefreshLayout;
import com.op.one.view.pullableview.PullToRefreshLayout.OnRefreshListener;
import com.op.one.view.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 功  能：大师二级主页
 */
public class MinHome2Activity extends FActivity implements OnClickListener {
	
	private RelativeLayout titleLayout;
	private ImageButton backIb;
	private TextView titleTv;
	/**
	 * Dropdown whose rows come from text through a MinHome1MoreAdapter; its selection listener
	 * looks up the tapped label in text by position.
	 */
	private FSinnper moreBtn;
	
	/**
	 * Inflated once in initView and shared by all three lists, so header widgets are found through
	 * headerView rather than the activity layout.
	 */
	private View headerView;
	private RoundedImageView headIv;
	private ImageView vIv;
	private TextView dynamicNumTv,followNumTv,fansNumTv;
	private TextView followTv,recommendTv;
	private TextView nameTv,addressTv,telTv,descTv;
	private TextView memberTv,leaveMessageTv,prayTv,welfareTv;
	
	private LinearLayout tmoduralLayout;
	private TextView atyTv,iTTv,dynamicTv;
	private ImageView atyIndicatorIv,iTIndicatorIv,dynamicIndicatorIv;
	
	private PullToRefreshLayout atyRefreshLayout,iTRefreshLayout,dynamicRefreshLayout;
	private PullableListView atyLv,iTLv,dynamicLv;
	
	/**
	 * Never assigned here; nothing in this class reads it.
	 */
	private ListScrollDistanceCalculator listScrollDistanceCalculator;

	/**
	 * Page length sent with every list request and used by the load-more checks: a full page holds
	 * pageSize rows, so a list with pageNo * pageSize rows or more may have another page.
	 */
	private static final int pageSize = 20;
	
	/**
	 * Activities tab: the adapter wraps this same list object, so handleMessage changes it in
	 * place and then calls notifyDataSetChanged rather than swapping the list.
	 */
	private List<AtyInfo> atyInfos = new ArrayList<AtyInfo>();
	/**
	 * Page last requested for the activities tab; 1-based, reset to 1 on refresh, raised before a
	 * load-more request and lowered again if that request fails.
	 */
	private int atyPageNo = 1;
	private MinHome2AtyAdapter atyAdapter;
	
	/**
	 * Universe tab backing list, wrapped by iTAdapter and changed in place just like atyInfos.
	 */
	private List<UniverseInfo> universeInfos = new ArrayList<UniverseInfo>();
	private int iTPageNo = 1;
	private MinHome2ITAdapter iTAdapter;
	
	/**
	 * Dynamics tab backing list, wrapped by dynamicAdapter and changed in place.
	 */
	private List<BlogInfo> blogInfos = new ArrayList<BlogInfo>();
	private int dynamicPageNo = 1;
	private MinHome2DynamicAdapter dynamicAdapter;
	
	/**
	 * Read from the Intent in initData; initViewData and every listener dereference it, so the
	 * caller must put a "masterInfo" extra. Its isFollow flag is updated locally when the user
	 * follows or unfollows.
	 */
	private MasterInfo masterInfo;
	/**
	 * Read once when the activity is constructed; later changes to the stored user are not seen
	 * here. Its id goes out as "userId" in dynamics and follow requests.
	 */
	private UserInfo userInfo = SPUtil.instance().getUserInfo();
	
	/**
	 * Message.what codes for the handler: six per tab (first load, refresh and load-more, each
	 * with a success and a failure code). They only have to differ from one another.
	 */
	private static final int GET_DYNAMIC_SUCCESS = 1;
	private static final int GET_DYNAMIC_FAIL = 2;
	private static final int REFRESH_DYNAMIC_SUCCESS = 3;
	private static final int REFRESH_DYNAMIC_FAIL = 4;
	private static final int LOAD_DYNAMIC_SUCCESS = 5;
	private static final int LOAD_DYNAMIC_FAIL = 6;
	
	private static final int GET_IT_SUCCESS = 7;
	private static final int GET_IT_FAIL = 8;
	private static final int REFRESH_IT_SUCCESS = 9;
	private static final int REFRESH_IT_FAIL = 16;
	private static final int LOAD_IT_SUCCESS = 17;
	private static final int LOAD_IT_FAIL = 18;
	
	private static final int GET_ATY_SUCCESS = 19;
	private static final int GET_ATY_FAIL = 20;
	private static final int REFRESH_ATY_SUCCESS = 21;
	private static final int REFRESH_ATY_FAIL = 22;
	private static final int LOAD_ATY_SUCCESS = 23;
	private static final int LOAD_ATY_FAIL = 24;
	
	/**
	 * Created on the main thread during construction, so handleMessage runs on that thread's
	 * Looper. msg.obj holds the JSONObject on success and the error String on failure.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// Runs for every message before the switch, including codes that match no case.
			hideProgressDialog();
			switch (msg.what) {
			// First load replaces the list: cleared then refilled with the page parsed by
			// BlogListHandler.
			case GET_DYNAMIC_SUCCESS:
				BlogListHandler handler = new BlogListHandler((JSONObject) msg.obj);
				blogInfos.clear();
				blogInfos.addAll(handler.getBlogList());
				dynamicAdapter.notifyDataSetChanged();
				break;
			case GET_DYNAMIC_FAIL:
				// Only first-load failures show the server message; refresh and load-more failures
				// just end the pull animation.
				ToastUtil.show(MinHome2Activity.this, msg.obj.toString());
				break;
			case REFRESH_DYNAMIC_SUCCESS:
				// A refresh also replaces the list, but only on success; on failure the rows
				// already shown stay.
				BlogListHandler rHandler = new BlogListHandler((JSONObject) msg.obj);
				blogInfos.clear();
				blogInfos.addAll(rHandler.getBlogList());
				// Success passes 0 to refreshFinish and failure passes 2, the same pattern as the
				// other two tabs.
				dynamicRefreshLayout.refreshFinish(0);
				dynamicAdapter.notifyDataSetChanged();
				break;
			case REFRESH_DYNAMIC_FAIL:
				dynamicRefreshLayout.refreshFinish(2);
				break;
			case LOAD_DYNAMIC_SUCCESS:
				BlogListHandler lHandler = new BlogListHandler((JSONObject) msg.obj);
				// Load-more appends without clearing, so the list grows by whatever the new page
				// holds.
				blogInfos.addAll(lHandler.getBlogList());
				dynamicRefreshLayout.loadmoreFinish(0);
				dynamicAdapter.notifyDataSetChanged();
				break;
			case LOAD_DYNAMIC_FAIL:
				// Undoes the increment made before the failed request, so the next pull asks for
				// the same page again. The guard keeps the counter at 1 or more. Example: page 3
				// fails, dynamicPageNo goes back to 2, and the next load-more asks for 3 again.
				if (dynamicPageNo > 1) {
					dynamicPageNo--;
				}
				dynamicRefreshLayout.loadmoreFinish(2);
				break;
			case GET_IT_SUCCESS:
				// Same three-way pattern as the dynamics cases, parsed with UniverseListHandler.
				UniverseListHandler handler1 = new UniverseListHandler((JSONObject) msg.obj);
				universeInfos.clear();
				universeInfos.addAll(handler1.getUniverseInfos());
				iTAdapter.notifyDataSetChanged();
				break;
			case GET_IT_FAIL:
				ToastUtil.show(MinHome2Activity.this, msg.obj.toString());
				break;
			case REFRESH_IT_SUCCESS:
				UniverseListHandler rHandler1 = new UniverseListHandler((JSONObject) msg.obj);
				universeInfos.clear();
				universeInfos.addAll(rHandler1.getUniverseInfos());
				iTRefreshLayout.refreshFinish(0);
				iTAdapter.notifyDataSetChanged();
				break;
			case REFRESH_IT_FAIL:
				iTRefreshLayout.refreshFinish(2);
				break;
			case LOAD_IT_SUCCESS:
				UniverseListHandler lHandler1 = new UniverseListHandler((JSONObject) msg.obj);
				universeInfos.addAll(lHandler1.getUniverseInfos());
				iTRefreshLayout.loadmoreFinish(0);
				iTAdapter.notifyDataSetChanged();
				break;
			case LOAD_IT_FAIL:
				// Rolls the universe page counter back after a failed load-more, never below 1.
				if (iTPageNo > 1) {
					iTPageNo--;
				}
				iTRefreshLayout.loadmoreFinish(2);
				break;
			case GET_ATY_SUCCESS:
				// Same pattern for activities, parsed with AtyListHandler.
				AtyListHandler handler2 = new AtyListHandler((JSONObject) msg.obj);
				atyInfos.clear();
				atyInfos.addAll(handler2.getAtyInfoList());
				atyAdapter.notifyDataSetChanged();
				break;
			case GET_ATY_FAIL:
				ToastUtil.show(MinHome2Activity.this, msg.obj.toString());
				break;
			case REFRESH_ATY_SUCCESS:
				AtyListHandler rHandler2 = new AtyListHandler((JSONObject) msg.obj);
				atyInfos.clear();
				atyInfos.addAll(rHandler2.getAtyInfoList());
				atyRefreshLayout.refreshFinish(0);
				atyAdapter.notifyDataSetChanged();
				break;
			case REFRESH_ATY_FAIL:
				atyRefreshLayout.refreshFinish(2);
				break;
			case LOAD_ATY_SUCCESS:
				AtyListHandler lHandler2 = new AtyListHandler((JSONObject) msg.obj);
				atyInfos.addAll(lHandler2.getAtyInfoList());
				atyRefreshLayout.loadmoreFinish(0);
				atyAdapter.notifyDataSetChanged();
				break;
			case LOAD_ATY_FAIL:
				// Rolls the activities page counter back after a failed load-more, never below 1.
				if (atyPageNo > 1) {
					atyPageNo--;
				}
				atyRefreshLayout.loadmoreFinish(2);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Current dropdown labels. Whenever it is replaced, a new adapter for moreBtn is built from it
	 * at the same time, so position in the selection listener always indexes the labels shown.
	 */
	private String[] text;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_min_home2);
		// Order matters: initViewData reads masterInfo from initData and the views from initView,
		// and initEvent attaches listeners to views that exist by then.
		initSystemBar();
		initData();
		initView();
		initViewData();
		initEvent();
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.KITKAT)
	protected void initSystemBar() {
		// SDK above 18 means KitKat and later, matching @TargetApi. The status bar is made
		// translucent and tinted with tab_head_color; older versions keep the default bar.
		if (Build.VERSION.SDK_INT > 18) {
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setTintColor(getResources().getColor(R.color.tab_head_color));
		}
	}
	
	@Override
	protected void initData() {
		// Cast from the serializable extra; null if the extra is missing, and later calls on
		// masterInfo then throw.
		masterInfo = (MasterInfo) getIntent().getSerializableExtra("masterInfo");
	}

	@Override
	protected void initView() {
		// Inflated with a null parent because it is handed to the lists as a header view instead
		// of being attached to a layout here.
		headerView = LayoutInflater.from(this).inflate(R.layout.layout_min_home2_header, null);
		
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		backIb = (ImageButton) findViewById(R.id.backIb);
		titleTv = (TextView) findViewById(R.id.titleTv);
		moreBtn = (FSinnper) findViewById(R.id.moreBtn);
		
		// Header widgets must be looked up through headerView, since the header is not part of the
		// content view set in onCreate.
		headIv = (RoundedImageView) headerView.findViewById(R.id.headIv);
		vIv = (ImageView) headerView.findViewById(R.id.vIv);
		dynamicNumTv = (TextView) headerView.findViewById(R.id.dynamicNumTv);
		followNumTv = (TextView) headerView.findViewById(R.id.followNumTv);
		fansNumTv = (TextView) headerView.findViewById(R.id.fansNumTv);
		followTv = (TextView) headerView.findViewById(R.id.followTv);
		recommendTv = (TextView) headerView.findViewById(R.id.recommendTv);
		nameTv = (TextView) headerView.findViewById(R.id.nameTv);
		addressTv = (TextView) headerView.findViewById(R.id.addressTv);
		telTv = (TextView) headerView.findViewById(R.id.telTv);
		descTv = (TextView) headerView.findViewById(R.id.descTv);
		memberTv = (TextView) headerView.findViewById(R.id.memberTv);
		leaveMessageTv = (TextView) headerView.findViewById(R.id.leaveMessageTv);
		prayTv = (TextView) headerView.findViewById(R.id.prayTv);
		welfareTv = (TextView) headerView.findViewById(R.id.welfareTv);
		
		tmoduralLayout = (LinearLayout) headerView.findViewById(R.id.tmoduralLayout);
		atyTv = (TextView) headerView.findViewById(R.id.atyTv);
		atyIndicatorIv = (ImageView) headerView.findViewById(R.id.atyIndicatorIv);
		iTTv = (TextView) headerView.findViewById(R.id.iTTv);
		iTIndicatorIv = (ImageView) headerView.findViewById(R.id.iTIndicatorIv);
		dynamicTv = (TextView) headerView.findViewById(R.id.dynamicTv);
		dynamicIndicatorIv = (ImageView) headerView.findViewById(R.id.dynamicIndicatorIv);
		
		atyRefreshLayout = (PullToRefreshLayout) findViewById(R.id.atyRefreshLayout);
		atyLv = (PullableListView) findViewById(R.id.atyLv);
		// The header is added to each list so it scrolls with whichever tab's content is visible;
		// a tab switch keeps it in the shown list only (moveHeaderTo).
		atyLv.addHeaderView(headerView);
		
		iTRefreshLayout = (PullToRefreshLayout) findViewById(R.id.iTRefreshLayout);
		iTLv = (PullableListView) findViewById(R.id.iTLv);
		// Each list gets the header at position 0 ahead of its own rows, which is why the
		// item-click listeners subtract one.
		iTLv.addHeaderView(headerView);
		
		dynamicRefreshLayout = (PullToRefreshLayout) findViewById(R.id.dynamicRefreshLayout);
		dynamicLv = (PullableListView) findViewById(R.id.dynamicLv);
		dynamicLv.addHeaderView(headerView);
	}

	@Override
	protected void initViewData() {
		// Fills the header from masterInfo before any request, so the profile shows while the
		// three lists load.
		titleTv.setText(masterInfo.getNickName());
		BitmapHelp.display(headIv, masterInfo.getHeadPic());
		dynamicNumTv.setText(masterInfo.getBlogCount());
		followNumTv.setText(masterInfo.getFocusCount());
		fansNumTv.setText(String.valueOf(masterInfo.getFollowNum()));
		nameTv.setText(masterInfo.getNickName());
		addressTv.setText(masterInfo.getAddress());
		telTv.setText(masterInfo.getServiceTel());
		// isFollow 0 means not followed: the follow button gets the follow image and the dropdown
		// offers report and follow. Otherwise it gets the followed image and offers report and
		// unfollow.
		if (masterInfo.getIsFollow() == 0) {
			followTv.setBackgroundResource(R.drawable.ic_follow2);
			text = new String[] {
					"举报", "关注" };
			moreBtn.setAdapter(new MinHome1MoreAdapter(MinHome2Activity.this, text));
		} else {
			followTv.setBackgroundResource(R.drawable.ic_followed2);
			text = new String[] {
					"举报", "取消关注" };
			moreBtn.setAdapter(new MinHome1MoreAdapter(MinHome2Activity.this, text));
		}
		// The badge shows only for isCredit "1". The welfare handler in onClick checks for "0", so
		// a value such as "2" hides the badge yet still reaches the donation branch.
		if (masterInfo.getIsCredit().equals("1")) {
			vIv.setVisibility(View.VISIBLE);
		} else {
			vIv.setVisibility(View.INVISIBLE);
		}
		// Adapters are created after the lists are built and before the requests, so the handler
		// always has a non-null adapter to notify.
		atyAdapter = new MinHome2AtyAdapter(this, atyInfos);
		atyLv.setAdapter(atyAdapter);
		iTAdapter = new MinHome2ITAdapter(this, universeInfos);
		iTLv.setAdapter(iTAdapter);
		dynamicAdapter = new MinHome2DynamicAdapter(this, blogInfos);
		dynamicLv.setAdapter(dynamicAdapter);
		
		// 获取大师相关活动
		Map<String, String> params2 = new HashMap<String, String>();
		Map<String, String> encryptParams2 = new HashMap<String, String>();
		// Uses the master's id, whereas the dynamics request sends both the viewer's id and the
		// master's id.
		params2.put("userId", String.valueOf(masterInfo.getUserId()));
		params2.put("dataSource", "");
		params2.put("keywords", "");
		params2.put("pageNo", String.valueOf(atyPageNo));
		params2.put("pageSize", String.valueOf(pageSize));
		// The plain map is encrypted by Util.getEncryptStr into one string sent as the single
		// "param" field.
		encryptParams2.put("param", Util.getEncryptStr(params2));
		// The three first-load requests start one after another without waiting, so their results
		// can arrive in any order; each updates only its own list.
		HttpUtil.post(Urls.activityMyActivityList(), encryptParams2, new RequestNotify() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				handler.sendMessage(handler.obtainMessage(GET_ATY_SUCCESS, jsonObject));
			}
			@Override
			public void onFailure(int code, String msg) {
				handler.sendMessage(handler.obtainMessage(GET_ATY_FAIL, msg));
			}
		});
		
		// 获取大师宇宙相关列表
		Map<String, String> params1 = new HashMap<String, String>();
		Map<String, String> encryptParams1 = new HashMap<String, String>();
		// Universe items are filtered by the master's officeId with status "1", not by user id.
		params1.put("officeId", masterInfo.getOfficeId());
		params1.put("status", "1");
		params1.put("pageNo", String.valueOf(iTPageNo));
		params1.put("pageSize", String.valueOf(pageSize));
		encryptParams1.put("param", Util.getEncryptStr(params1));
		HttpUtil.post(Urls.universeNewsList(), encryptParams1, new RequestNotify() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				handler.sendMessage(handler.obtainMessage(GET_IT_SUCCESS, jsonObject));
			}
			@Override
			public void onFailure(int code, String msg) {
				handler.sendMessage(handler.obtainMessage(GET_IT_FAIL, msg));
			}
		});
		
		// 获取大师动态
		Map<String, String> params = new HashMap<String, String>();
		Map<String, String> encryptParams = new HashMap<String, String>();
		// The dynamics request needs the viewer id as well as masterId, so userInfo must already
		// be present.
		params.put("userId", String.valueOf(userInfo.getUserId()));
		params.put("masterId", String.valueOf(masterInfo.getUserId()));
		params.put("pageNo", String.valueOf(dynamicPageNo));
		params.put("pageSize", String.valueOf(pageSize));
		encryptParams.put("param", Util.getEncryptStr(params));
		HttpUtil.post(Urls.masterBlogDynamic(), encryptParams, new RequestNotify() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				handler.sendMessage(handler.obtainMessage(GET_DYNAMIC_SUCCESS, jsonObject));
			}
			@Override
			public void onFailure(int code, String msg) {
				handler.sendMessage(handler.obtainMessage(GET_DYNAMIC_FAIL, msg));
			}
		});
	}

	@Override
	protected void initEvent() {
		backIb.setOnClickListener(this);
		atyTv.setOnClickListener(this);
		iTTv.setOnClickListener(this);
		dynamicTv.setOnClickListener(this);
		followTv.setOnClickListener(this);
		recommendTv.setOnClickListener(this);
		// The selection listener acts on the label text, not the position, since report sits at
		// index 0 in both label sets while the follow entry changes.
		moreBtn.setOnItemSeletedListener(new OnItemSeletedListener() {
			@Override
			public void onItemSeleted(AdapterView<?> parent, View view, int position, long id) {
				if (text[position].equals("推荐")) {
				} else if (text[position].equals("举报")) {
					// Guests get the login dialog instead of the report screen; the follow and
					// unfollow branches and several header actions use the same check.
					if (SPUtil.instance().getLoginType().equals("guest")) {
						FDialog.showGuestLogin(MinHome2Activity.this);
					} else {
						Intent intent = new Intent(MinHome2Activity.this, ReportActivity.class);
						// The report screen receives the master's user id as a string along with
						// the master's type.
						intent.putExtra("id", String.valueOf(masterInfo.getUserId()));
						intent.putExtra("type", masterInfo.getType());
						startActivity(intent);
					}
				} else if (text[position].equals("关注")) {
					// Follow request with type 0. The button image, dropdown labels and
					// masterInfo.isFollow switch at once, without waiting for the response; both
					// callbacks are empty.
					if (SPUtil.instance().getLoginType().equals("guest")) {
						FDialog.showGuestLogin(MinHome2Activity.this);
					} else {
						Map<String, String> params = new HashMap<String, String>();
						Map<String, String> encryptParams = new HashMap<String, String>();
						params.put("userId", String.valueOf(userInfo.getUserId()));
						params.put("masterId", String.valueOf(masterInfo.getUserId()));
						params.put("type", String.valueOf(0));
						encryptParams.put("param", Util.getEncryptStr(params));
						HttpUtil.post(Urls.getFollowUrl(), encryptParams, new RequestNotify() {
							@Override
							public void onSuccess(JSONObject obj) { // 成功
							}
							@Override
							public void onFailure(int code, String msg) { // 失败
							}
						});
						// Swapping both text and the adapter makes the next dropdown open show
						// unfollow in place of follow.
						text = new String[] {
								"举报", "取消关注" };
						moreBtn.setAdapter(new MinHome1MoreAdapter(MinHome2Activity.this, text));
						followTv.setBackgroundResource(R.drawable.ic_followed2);
						masterInfo.setIsFollow(1);
					}
				} else if (text[position].equals("取消关注")) {
					// Unfollow uses the same endpoint with type 1 and switches the labels, button
					// image and isFollow back to the not-followed state.
					if (SPUtil.instance().getLoginType().equals("guest")) {
						FDialog.showGuestLogin(MinHome2Activity.this);
					} else {
						Map<String, String> params = new HashMap<String, String>();
						Map<String, String> encryptParams = new HashMap<String, String>();
						params.put("userId", String.valueOf(userInfo.getUserId()));
						params.put("masterId", String.valueOf(masterInfo.getUserId()));
						params.put("type", String.valueOf(1));
						encryptParams.put("param", Util.getEncryptStr(params));
						HttpUtil.post(Urls.getFollowUrl(), encryptParams, new RequestNotify() {
							@Override
							public void onSuccess(JSONObject obj) { // 成功
							}
							@Override
							public void onFailure(int code, String msg) { // 失败
							}
						});
						text = new String[] {
								"举报", "关注" };
						moreBtn.setAdapter(new MinHome1MoreAdapter(MinHome2Activity.this, text));
						followTv.setBackgroundResource(R.drawable.ic_follow2);
						masterInfo.setIsFollow(0);
					}
				}
			}
		});
		descTv.setOnClickListener(this);
		memberTv.setOnClickListener(this);
		leaveMessageTv.setOnClickListener(this);
		prayTv.setOnClickListener(this);
		welfareTv.setOnClickListener(this);
		
		// Activities pull handlers: refresh resets to page 1 and replaces the list; load-more asks
		// for the next page only when the current pages all came back full.
		atyRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				atyPageNo = 1;
				Map<String, String> params2 = new HashMap<String, String>();
				Map<String, String> encryptParams2 = new HashMap<String, String>();
				params2.put("userId", String.valueOf(masterInfo.getUserId()));
				params2.put("dataSource", "");
				params2.put("keywords", "");
				params2.put("pageNo", String.valueOf(atyPageNo));
				params2.put("pageSize", String.valueOf(pageSize));
				encryptParams2.put("param", Util.getEncryptStr(params2));
				HttpUtil.post(Urls.activityMyActivityList(), encryptParams2, new RequestNotify() {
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
				// Needs size >= atyPageNo * pageSize. Example: page 1 with 20 rows gives 20 > 19,
				// so page 2 is requested; with 15 rows, 15 > 19 fails and loadmoreFinish(1) ends
				// the pull at once. After page 2 adds 5 rows, 25 > 39 fails.
				if (atyInfos.size() > atyPageNo * pageSize-1) {
					// Raised before the request so the page sent is the next one; LOAD_ATY_FAIL
					// lowers it again.
					atyPageNo += 1;
					Map<String, String> params2 = new HashMap<String, String>();
					Map<String, String> encryptParams2 = new HashMap<String, String>();
					params2.put("userId", String.valueOf(masterInfo.getUserId()));
					params2.put("dataSource", "");
					params2.put("keywords", "");
					params2.put("pageNo", String.valueOf(atyPageNo));
					params2.put("pageSize", String.valueOf(pageSize));
					encryptParams2.put("param", Util.getEncryptStr(params2));
					HttpUtil.post(Urls.activityMyActivityList(), encryptParams2, new RequestNotify() {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							handler.sendMessage(handler.obtainMessage(LOAD_ATY_SUCCESS, jsonObject));
						}
						@Override
						public void onFailure(int code, String msg) {
							handler.sendMessage(handler.obtainMessage(LOAD_ATY_FAIL, msg));
						}
					});
				} else {
					atyRefreshLayout.loadmoreFinish(1);
				}
			}
		});
		
		// Universe pull handlers follow the same refresh and load-more rules, using iTPageNo and
		// universeInfos.
		iTRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				iTPageNo = 1;
				Map<String, String> params1 = new HashMap<String, String>();
				Map<String, String> encryptParams1 = new HashMap<String, String>();
				params1.put("officeId", masterInfo.getOfficeId());
				params1.put("status", "1");
				params1.put("pageNo", String.valueOf(iTPageNo));
				params1.put("pageSize", String.valueOf(pageSize));
				encryptParams1.put("param", Util.getEncryptStr(params1));
				HttpUtil.post(Urls.universeNewsList(), encryptParams1, new RequestNotify() {
					@Override
					public void onSuccess(JSONObject jsonObject) {
						handler.sendMessage(handler.obtainMessage(REFRESH_IT_SUCCESS, jsonObject));
					}
					@Override
					public void onFailure(int code, String msg) {
						handler.sendMessage(handler.obtainMessage(REFRESH_IT_FAIL, msg));
					}
				});
			}
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// Same full-page test: 40 items on page 2 gives 40 > 39, so page 3 is fetched.
				if (universeInfos.size() > iTPageNo * pageSize-1) {
					iTPageNo += 1;
					Map<String, String> params1 = new HashMap<String, String>();
					Map<String, String> encryptParams1 = new HashMap<String, String>();
					params1.put("officeId", masterInfo.getOfficeId());
					params1.put("status", "1");
					params1.put("pageNo", String.valueOf(iTPageNo));
					params1.put("pageSize", String.valueOf(pageSize));
					encryptParams1.put("param", Util.getEncryptStr(params1));
					HttpUtil.post(Urls.universeNewsList(), encryptParams1, new RequestNotify() {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							handler.sendMessage(handler.obtainMessage(LOAD_IT_SUCCESS, jsonObject));
						}
						@Override
						public void onFailure(int code, String msg) {
							handler.sendMessage(handler.obtainMessage(LOAD_IT_FAIL, msg));
						}
					});
				} else {
					iTRefreshLayout.loadmoreFinish(1);
				}
			}
		});
		
		// Dynamics pull handlers follow the same rules, using dynamicPageNo and blogInfos.
		dynamicRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				dynamicPageNo = 1;
				Map<String, String> params = new HashMap<String, String>();
				Map<String, String> encryptParams = new HashMap<String, String>();
				params.put("userId", String.valueOf(userInfo.getUserId()));
				params.put("masterId", String.valueOf(masterInfo.getUserId()));
				params.put("pageNo", String.valueOf(dynamicPageNo));
				params.put("pageSize", String.valueOf(pageSize));
				encryptParams.put("param", Util.getEncryptStr(params));
				HttpUtil.post(Urls.masterBlogDynamic(), encryptParams, new RequestNotify() {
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
				// Same full-page test on the dynamics list; a short last page stops further
				// requests.
				if (blogInfos.size() > dynamicPageNo * pageSize-1) {
					dynamicPageNo += 1;
					Map<String, String> params = new HashMap<String, String>();
					Map<String, String> encryptParams = new HashMap<String, String>();
					params.put("userId", String.valueOf(userInfo.getUserId()));
					params.put("masterId", String.valueOf(masterInfo.getUserId()));
					params.put("pageNo", String.valueOf(dynamicPageNo));
					params.put("pageSize", String.valueOf(pageSize));
					encryptParams.put("param", Util.getEncryptStr(params));
					HttpUtil.post(Urls.masterBlogDynamic(), encryptParams, new RequestNotify() {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							handler.sendMessage(handler.obtainMessage(LOAD_DYNAMIC_SUCCESS, jsonObject));
						}
						@Override
						public void onFailure(int code, String msg) {
							handler.sendMessage(handler.obtainMessage(LOAD_DYNAMIC_FAIL, msg));
						}
					});
				} else {
					dynamicRefreshLayout.loadmoreFinish(1);
				}
			}
		});
		
		atyLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Position 0 is the header, so it is ignored and the rest shift by one. Example:
				// position 3 opens atyInfos.get(2).
				if (position != 0) {
					startActivity(new Intent(MinHome2Activity.this, AtyDetailActivity.class).putExtra("activityId", atyInfos.get(position-1).getActivityId()));
				}
			}
		});
		
		iTLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				if (position != 0) {
					// The header offset is removed before indexing, as in the activities list.
					UniverseInfo universeInfo = universeInfos.get(position - 1);
					// Type "1", "2" and "3" open three different detail screens, each passed the
					// item id; any other type does nothing.
					if (universeInfo.getType().equals("1")) {
						startActivity(new Intent(MinHome2Activity.this, BigWorldMp3Activity.class).putExtra("id", universeInfo.getId()));
					} else if (universeInfo.getType().equals("2")) {
						startActivity(new Intent(MinHome2Activity.this, BigWorldMovieActivity.class).putExtra("id", universeInfo.getId()));
					} else if (universeInfo.getType().equals("3")) {
						startActivity(new Intent(MinHome2Activity.this, BigWorldRichTextActivity.class).putExtra("id", universeInfo.getId()));
					}
				}
			}
		});
		
		// A single Universal Image Loader listener is shared by all three lists; the two true
		// flags pause image loading while a list scrolls and while it flings.
		PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);
		dynamicLv.setOnScrollListener(listener);
		atyLv.setOnScrollListener(listener);
		iTLv.setOnScrollListener(listener);
	}

	@Override
	public void onClick(View view) {
		// Compares view identity with the stored fields, so each branch matches exactly one
		// widget.
		if (view == backIb) {
			finish();
		} else if (view == followTv) {
			// The header button only follows. When isFollow is already 1 a tap does nothing, and
			// unfollowing is possible only from the dropdown.
			if (masterInfo.getIsFollow() == 0) {
				if (SPUtil.instance().getLoginType().equals("guest")) {
					FDialog.showGuestLogin(MinHome2Activity.this);
				} else {
					// Same type-0 follow request and immediate UI switch as the dropdown branch,
					// so the two paths leave isFollow, text and the button image in the same
					// state.
					Map<String, String> params = new HashMap<String, String>();
					Map<String, String> encryptParams = new HashMap<String, String>();
					params.put("userId", String.valueOf(userInfo.getUserId()));
					params.put("masterId", String.valueOf(masterInfo.getUserId()));
					params.put("type", String.valueOf(0));
					encryptParams.put("param", Util.getEncryptStr(params));
					HttpUtil.post(Urls.getFollowUrl(), encryptParams, new RequestNotify() {
						@Override
						public void onSuccess(JSONObject obj) { // 成功
						}
						@Override
						public void onFailure(int code, String msg) { // 失败
						}
					});
					text = new String[] {
							"举报", "取消关注" };
					moreBtn.setAdapter(new MinHome1MoreAdapter(MinHome2Activity.this, text));
					followTv.setBackgroundResource(R.drawable.ic_followed2);
					masterInfo.setIsFollow(1);
				}
			}
		} else if (view == recommendTv) {
			// The share dialog is given the master's head picture, nickname and description; its
			// reprint callback opens ReprintActivity.
			FDialog.showShare(MinHome2Activity.this, masterInfo.getHeadPic(), masterInfo.getNickName(), masterInfo.getDescription(), "http://app.example/service/app/downloadPage", new OnReprint() {
				@Override
				public void reprint() {
					Intent intent = new Intent(MinHome2Activity.this, ReprintActivity.class);
					// The reprint screen gets the nickname as text, the head picture as image, a
					// fixed blogType and the master's id as referId.
					intent.putExtra("reprintText", masterInfo.getNickName());
					intent.putExtra("reprintImage", masterInfo.getHeadPic());
					intent.putExtra("blogType", String.valueOf(8));
					intent.putExtra("referId", String.valueOf(masterInfo.getUserId()));
					startActivity(intent);
				}
			});
		} else if (view == descTv) {
			// The master's intro is passed as the page URL, with sharing turned off.
			startActivity(new Intent(this, WebActivity.class).putExtra("mUrl", masterInfo.getUserIntro()).putExtra("canShare", false));
		} else if (view == memberTv) {
			if (SPUtil.instance().getLoginType().equals("guest")) {
				FDialog.showGuestLogin(MinHome2Activity.this);
			} else {
				// Non-guests reach the join screen only when isMembership is non-zero; 0 shows a
				// toast instead.
				if (masterInfo.getIsMembership() == 0) {
					ToastUtil.show(MinHome2Activity.this, "未开通此项功能");
				} else {
					startActivity(new Intent(this, JoinActivity.class).putExtra("userId", String.valueOf(userInfo.getUserId())).putExtra("masterId", String.valueOf(masterInfo.getUserId())));
				}
			}
		} else if (view == leaveMessageTv) {
			if (SPUtil.instance().getLoginType().equals("guest")) {
				FDialog.showGuestLogin(MinHome2Activity.this);
			} else {
				Intent intent = new Intent(this, LeaveMessageListActivity.class);
				intent.putExtra("masterId", String.valueOf(masterInfo.getUserId()));
				startActivity(intent);
			}
		} else if (view == prayTv) {
			// The prayer screen opens for guests too, since there is no login check here.
			startActivity(new Intent(this, PrayActivity.class).putExtra("masterId", String.valueOf(masterInfo.getUserId())));
		} else if (view == welfareTv) {
			// Donation needs isCredit other than "0" and a non-empty donation URL; the page then
			// opens with sharing on, using the head picture and nickname as share icon and title.
			if (masterInfo.getIsCredit().equals("0")) {
				ToastUtil.show(MinHome2Activity.this, "未认证");
			} else {
				// getDonationURL must not return null here, since equals is called on it.
				if (!masterInfo.getDonationURL().equals("")) {
					Intent intent = new Intent(this, WebActivity.class);
					intent.putExtra("mUrl", masterInfo.getDonationURL());
					intent.putExtra("canShare", true);
					intent.putExtra("shareIcon", masterInfo.getHeadPic());
					intent.putExtra("shareTitle", masterInfo.getNickName());
					startActivity(intent);
				} else {
					ToastUtil.show(MinHome2Activity.this, "未开通");
				}
			}
		} else if (view == atyTv) {
			// A tab switch highlights the chosen label and its indicator, greys the other two,
			// shows only the chosen list's refresh layout (the others GONE) and moves the header
			// into that list.
			atyTv.setTextColor(Color.parseColor("#D07D2B"));
			atyIndicatorIv.setVisibility(View.VISIBLE);
			iTTv.setTextColor(Color.parseColor("#333333"));
			iTIndicatorIv.setVisibility(View.INVISIBLE);
			dynamicTv.setTextColor(Color.parseColor("#333333"));
			dynamicIndicatorIv.setVisibility(View.INVISIBLE);
			atyRefreshLayout.setVisibility(View.VISIBLE);
			iTRefreshLayout.setVisibility(View.GONE);
			dynamicRefreshLayout.setVisibility(View.GONE);
			moveHeaderTo(atyLv);
		} else if (view == iTTv) {
			atyTv.setTextColor(Color.parseColor("#333333"));
			atyIndicatorIv.setVisibility(View.INVISIBLE);
			iTTv.setTextColor(Color.parseColor("#D07D2B"));
			iTIndicatorIv.setVisibility(View.VISIBLE);
			dynamicTv.setTextColor(Color.parseColor("#333333"));
			dynamicIndicatorIv.setVisibility(View.INVISIBLE);
			atyRefreshLayout.setVisibility(View.GONE);
			iTRefreshLayout.setVisibility(View.VISIBLE);
			dynamicRefreshLayout.setVisibility(View.GONE);
			moveHeaderTo(iTLv);
		} else if (view == dynamicTv) {
			atyTv.setTextColor(Color.parseColor("#333333"));
			atyIndicatorIv.setVisibility(View.INVISIBLE);
			iTTv.setTextColor(Color.parseColor("#333333"));
			iTIndicatorIv.setVisibility(View.INVISIBLE);
			dynamicTv.setTextColor(Color.parseColor("#D07D2B"));
			dynamicIndicatorIv.setVisibility(View.VISIBLE);
			atyRefreshLayout.setVisibility(View.GONE);
			iTRefreshLayout.setVisibility(View.GONE);
			dynamicRefreshLayout.setVisibility(View.VISIBLE);
			moveHeaderTo(dynamicLv);
		}
	}

	/** The one header sits in the shown tab's list: a view can have only one parent. */
	private void moveHeaderTo(PullableListView lv) {
		// Removing from all three before adding ensures the target list does not get the header
		// twice and the other two lose it.
		atyLv.removeHeaderView(headerView);
		iTLv.removeHeaderView(headerView);
		dynamicLv.removeHeaderView(headerView);
		// Added back as that list's header, at position 0 in a list with no other headers, which
		// keeps the position - 1 indexing in the item-click listeners correct.
		lv.addHeaderView(headerView);
	}
}
