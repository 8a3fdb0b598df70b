/*
 * Shows a paged, searchable list of items for one column and opens a detail screen that matches
 * each item's type. The column id comes from the launching Intent. Every list request puts
 * columnId, pageNo, pageSize and keywords into a map, encrypts the map into one "param" value and
 * posts it to the same column-list URL. The HTTP callbacks post a Message to the Handler, which
 * updates the shared list and its adapter on the main thread. pageNo and keywords are shared
 * state: search and pull-to-refresh reset pageNo to 1, load-more increments it, and a failed
 * load-more rolls it back.
 */
package com.op.one.activity;

import android.annotation.TargetApi;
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.adapter.BigWorldColumnAdapter;
import com.op.one.entity.DiscoveryColumnItem;
import com.op.one.entity.MasterInfo;
import com.op.one.entity.UserInfo;
import com.op.one.handler.DiscoveryColumnItemHandler;
import com.op.one.handler.MasterHandler;
import com.op.one.utils.HttpUtil;
import com.op.one.utils.SPUtil;
import com.op.one.utils.ToastUtil;
import com.op.one.utils.Urls;
import com.op.one.utils.Util;
import com.op.one.view.SystemBarTintManager;
import com.op.one.view.pullableview.PullToRefreshLayout;
import com.op.one.view.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements View.OnClickListener only to handle the back button.
 */
public class BigWorldColumnActivity extends FActivity implements View.OnClickListener {

	//获取大千世界栏目列表成功
	private static final int GET_COLUMN_ITEM_LIST_SUCCESS = 1;
	//获取大千世界栏目列表失败
	private static final int GET_COLUMN_ITEM_LIST_FAIL = 2;
	//刷新大千世界栏目列表成功
	private static final int REFRESH_COLUMN_ITEM_LIST_SUCCESS = 3;
	//刷新大千世界栏目列表失败
	private static final int REFRESH_COLUMN_ITEM_LIST_FAIL = 4;
	//加载大千世界栏目列表成功
	private static final int LOAD_COLUMN_ITEM_LIST_SUCCESS = 5;
	//加载大千世界栏目列表失败
	private static final int LOAD_COLUMN_ITEM_LIST_FAIL = 6;

	//搜索
	private static final int SEARCH = 7;

	//分页加载显示条目数
	private static final int pageSize = 20;

	//返回按钮
	private ImageButton backIb;
	//头标题
	private TextView titleTv;
	//搜索框
	private EditText searchEt;

	//下拉刷新、加载更多布局
	private PullToRefreshLayout refreshLayout;
	//栏目条目列表
	private PullableListView columnLv;
	//栏目条目数据
	private List<DiscoveryColumnItem> discoveryColumnItems = new ArrayList<DiscoveryColumnItem>();
	//栏目条目列表适配器
	private BigWorldColumnAdapter adapter;
	//当前页
	private int pageNo = 1;

	//栏目Id
	private String columnId;
	//搜索关键字
	private String keywords = "";

	//用户
	private UserInfo userInfo = SPUtil.instance().getUserInfo();

	/**
	 * Receives the result of every list request. On success msg.obj is the JSONObject; on failure
	 * it is the error String. SEARCH carries no object and starts a request itself.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs for every message, including SEARCH, which shows no dialog of its own.
			hideProgressDialog();
			switch (msg.what) {
				case GET_COLUMN_ITEM_LIST_SUCCESS:
					DiscoveryColumnItemHandler discoveryColumnItemHandler = new DiscoveryColumnItemHandler((JSONObject) msg.obj);
					// The first page replaces the list, so it is cleared before the new items are
					// added.
					discoveryColumnItems.clear();
					discoveryColumnItems.addAll(discoveryColumnItemHandler.getDiscoveryColumnItems());
					adapter.notifyDataSetChanged();
					// Only the initial load and search results set the title, and the check skips
					// an empty result; refresh leaves the title alone.
					if (discoveryColumnItems.size() > 0) {
						titleTv.setText(discoveryColumnItems.get(0).getColumnName());
					}
					break;
				case GET_COLUMN_ITEM_LIST_FAIL:
					ToastUtil.show(BigWorldColumnActivity.this, msg.obj.toString());
					break;
				case REFRESH_COLUMN_ITEM_LIST_SUCCESS:
					DiscoveryColumnItemHandler discoveryColumnItemHandler1 = new DiscoveryColumnItemHandler((JSONObject) msg.obj);
					discoveryColumnItems.clear();
					discoveryColumnItems.addAll(discoveryColumnItemHandler1.getDiscoveryColumnItems());
					// The layout is finished with 0 on success and 2 on failure, the same codes
					// that load-more uses.
					refreshLayout.refreshFinish(0);
					adapter.notifyDataSetChanged();
					break;
				case REFRESH_COLUMN_ITEM_LIST_FAIL:
					refreshLayout.refreshFinish(2);
					ToastUtil.show(BigWorldColumnActivity.this, msg.obj.toString());
					break;
				case LOAD_COLUMN_ITEM_LIST_SUCCESS:
					DiscoveryColumnItemHandler discoveryColumnItemHandler2 = new DiscoveryColumnItemHandler((JSONObject) msg.obj);
					// Load-more appends the next page without clearing, so earlier pages stay in
					// place.
					discoveryColumnItems.addAll(discoveryColumnItemHandler2.getDiscoveryColumnItems());
					refreshLayout.loadmoreFinish(0);
					adapter.notifyDataSetChanged();
					break;
				case LOAD_COLUMN_ITEM_LIST_FAIL:
					// Undoes the increment made in onLoadMore so the next pull asks for the same
					// page again; the guard keeps pageNo at 1 or more.
					if (pageNo > 1)
						pageNo--;
					refreshLayout.loadmoreFinish(2);
					ToastUtil.show(BigWorldColumnActivity.this, msg.obj.toString());
					break;
				// Fires one second after the last edit. It restarts at page 1 with the current
				// keywords and routes the result through GET_COLUMN_ITEM_LIST_SUCCESS, so the
				// result replaces the list and sets the title.
				case SEARCH:
					pageNo = 1;

					Map<String, String> params = new HashMap<String, String>();
					Map<String, String> encryptParams = new HashMap<String, String>();

					params.put("columnId", columnId);
					params.put("pageNo", String.valueOf(pageNo));
					params.put("pageSize", String.valueOf(pageSize));
					params.put("keywords", keywords);

					// Only the encrypted string is sent, under the key "param".
					encryptParams.put("param", Util.getEncryptStr(params));

					HttpUtil.post(Urls.discoveryColumnItemList(), encryptParams, new HttpUtil.RequestNotify() {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							handler.sendMessage(handler.obtainMessage(GET_COLUMN_ITEM_LIST_SUCCESS, jsonObject));
						}

						@Override
						public void onFailure(int errorCode, String error) {
							handler.sendMessage(handler.obtainMessage(GET_COLUMN_ITEM_LIST_FAIL, error));
						}
					});
					break;
			}
		}
	};

	/**
	 * initData must run before initViewData because the first request needs columnId. initView
	 * must run before initViewData and initEvent because both use the view fields it assigns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_big_world_column);

		initSystemBar();
		initData();
		initView();
		initViewData();
		initEvent();
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	protected void initSystemBar() {
		// Only on API 19 and above is the status bar made translucent and then tinted with the
		// header color.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Window window = getWindow();
			window.setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setTintColor(getResources().getColor(R.color.tab_head_color));
		}
	}

	@Override
	protected void initData() {
		// getStringExtra returns null when the extra is absent, and that value goes unchanged into
		// every request.
		columnId = getIntent().getStringExtra("columnId");
	}

	@Override
	protected void initView() {
		backIb = (ImageButton)findViewById(R.id.backIb);
		titleTv = (TextView)findViewById(R.id.titleTv);
		searchEt = (EditText)findViewById(R.id.searchEt);

		refreshLayout = (PullToRefreshLayout)findViewById(R.id.refreshLayout);
		columnLv = (PullableListView)findViewById(R.id.columnLv);
	}

	@Override
	protected void initViewData() {
		// The dialog stays up until the Handler receives the first response.
		showProgressDialog("栏目列表");

		// The adapter wraps this same list instance, so the Handler's changes followed by
		// notifyDataSetChanged are what redraw the list.
		adapter = new BigWorldColumnAdapter(this, discoveryColumnItems);
		columnLv.setAdapter(adapter);

		Map<String, String> params = new HashMap<String, String>();
		Map<String, String> encryptParams = new HashMap<String, String>();

		params.put("columnId", columnId);
		params.put("pageNo", String.valueOf(pageNo));
		params.put("pageSize", String.valueOf(pageSize));
		params.put("keywords", keywords);

		encryptParams.put("param", Util.getEncryptStr(params));

		HttpUtil.post(Urls.discoveryColumnItemList(), encryptParams, new HttpUtil.RequestNotify() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				handler.sendMessage(handler.obtainMessage(GET_COLUMN_ITEM_LIST_SUCCESS, jsonObject));
			}

			@Override
			public void onFailure(int errorCode, String error) {
				handler.sendMessage(handler.obtainMessage(GET_COLUMN_ITEM_LIST_FAIL, error));
			}
		});
	}

	@Override
	protected void initEvent() {
		backIb.setOnClickListener(this);

		searchEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke cancels any pending search. Typing "ab" quickly: "a" schedules a
				// search, "b" removes it and schedules a new one, and only one request with "ab"
				// is sent.
				if (handler.hasMessages(SEARCH))
					handler.removeMessages(SEARCH);
			}

			@Override
			public void afterTextChanged(Editable s) {
				// keywords changes at once, so a refresh or load-more during the one-second wait
				// already uses the new text.
				keywords = searchEt.getText().toString();
				handler.sendEmptyMessageDelayed(SEARCH, 1000);
			}
		});

		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Refresh always restarts at page 1, and its result replaces the list.
				pageNo = 1;

				Map<String, String> params = new HashMap<String, String>();
				Map<String, String> encryptParams = new HashMap<String, String>();

				params.put("columnId", columnId);
				params.put("pageNo", String.valueOf(pageNo));
				params.put("pageSize", String.valueOf(pageSize));
				params.put("keywords", keywords);

				encryptParams.put("param", Util.getEncryptStr(params));

				HttpUtil.post(Urls.discoveryColumnItemList(), encryptParams, new HttpUtil.RequestNotify() {
					@Override
					public void onSuccess(JSONObject jsonObject) {
						handler.sendMessage(handler.obtainMessage(REFRESH_COLUMN_ITEM_LIST_SUCCESS, jsonObject));
					}

					@Override
					public void onFailure(int errorCode, String error) {
						handler.sendMessage(handler.obtainMessage(REFRESH_COLUMN_ITEM_LIST_FAIL, error));
					}
				});
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// Loads more only if the list holds at least pageNo*pageSize items, meaning the
				// last page came back full. With pageNo 1 and 20 items, 20 > 19, so page 2 is
				// requested. With 13 items, 13 > 19 fails and the layout is finished with 1
				// without a request. After page 2 adds 20 more, 40 > 39 allows page 3.
				if (discoveryColumnItems.size() > pageNo * pageSize - 1) {
					// Incremented before the request is sent; the failure branch of the Handler
					// rolls it back.
					pageNo++;

					Map<String, String> params = new HashMap<String, String>();
					Map<String, String> encryptParams = new HashMap<String, String>();

					params.put("columnId", columnId);
					params.put("pageNo", String.valueOf(pageNo));
					params.put("pageSize", String.valueOf(pageSize));
					params.put("keywords", keywords);

					encryptParams.put("param", Util.getEncryptStr(params));

					HttpUtil.post(Urls.discoveryColumnItemList(), encryptParams, new HttpUtil.RequestNotify() {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							handler.sendMessage(handler.obtainMessage(LOAD_COLUMN_ITEM_LIST_SUCCESS, jsonObject));
						}

						@Override
						public void onFailure(int errorCode, String error) {
							handler.sendMessage(handler.obtainMessage(LOAD_COLUMN_ITEM_LIST_FAIL, error));
						}
					});
				} else {
					refreshLayout.loadmoreFinish(1);
				}
			}
		});

		columnLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped row's position indexes straight into the list the adapter shows.
				DiscoveryColumnItem discoveryColumnItem = discoveryColumnItems.get(position);
				// Dispatches on the entityType string; values other than "1" to "8" do nothing.
				if (discoveryColumnItem.getEntityType().equals("1")) {//个人专栏
					// A personal column needs an extra request for the master's details before the
					// home screen can be chosen.
					showProgressDialog("微主页");

					Map<String, String> params = new HashMap<String, String>();
					Map<String, String> encryptParams = new HashMap<String, String>();

					// userInfo is read from SPUtil once, when the activity is created, and its
					// userId is sent along with the masterId.
					params.put("userId", String.valueOf(userInfo.getUserId()));
					params.put("masterId", discoveryColumnItem.getEntityId());

					encryptParams.put("param", Util.getEncryptStr(params));

					HttpUtil.post(Urls.masterDetailExtend(), encryptParams, new HttpUtil.RequestNotify() {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							hideProgressDialog();

							MasterHandler masterHandler = new MasterHandler(jsonObject);
							MasterInfo masterInfo = masterHandler.getMasterInfo();

							// Master types "a" and "d" open MinHome1Activity, "b" and "c" open
							// MinHome2Activity, and any other type opens nothing.
							if (masterInfo.getType().equals("a") || masterInfo.getType().equals("d"))
								startActivity(new Intent(BigWorldColumnActivity.this, MinHome1Activity.class).putExtra("masterInfo", masterInfo));
							if (masterInfo.getType().equals("b") || masterInfo.getType().equals("c"))
								startActivity(new Intent(BigWorldColumnActivity.this, MinHome2Activity.class).putExtra("masterInfo", masterInfo));
						}

						@Override
						public void onFailure(int errorCode, String error) {
							// A failure only hides the dialog; no message is shown.
							hideProgressDialog();
						}
					});
				} else if (discoveryColumnItem.getEntityType().equals("2")) {//视频课程
					startActivity(new Intent(BigWorldColumnActivity.this, BigWorldMovieActivity.class).putExtra("id", discoveryColumnItem.getEntityId()));
				} else if (discoveryColumnItem.getEntityType().equals("3")) {//音频课程
					startActivity(new Intent(BigWorldColumnActivity.this, BigWorldMp3Activity.class).putExtra("id", discoveryColumnItem.getEntityId()));
				} else if (discoveryColumnItem.getEntityType().equals("4")) {//文章
					startActivity(new Intent(BigWorldColumnActivity.this, BigWorldRichTextActivity.class).putExtra("id", discoveryColumnItem.getEntityId()));
				} else if (discoveryColumnItem.getEntityType().equals("5")) {//冥想
					startActivity(new Intent(BigWorldColumnActivity.this, MeditationJourneyDetailActivity.class).putExtra("articleId", discoveryColumnItem.getEntityId()));
				} else if (discoveryColumnItem.getEntityType().equals("6")) {//子栏目
					// A sub-column opens a new instance of this same activity with the child's id
					// as its columnId.
					startActivity(new Intent(BigWorldColumnActivity.this, BigWorldColumnActivity.class).putExtra("columnId", discoveryColumnItem.getEntityId()));
				} else if (discoveryColumnItem.getEntityType().equals("7")) {//链接
					// A link passes its URL instead of an entity id, and allows sharing.
					startActivity(new Intent(BigWorldColumnActivity.this, WebActivity.class).putExtra("mUrl", discoveryColumnItem.getLinkUrl()).putExtra("canShare", true));
				} else if (discoveryColumnItem.getEntityType().equals("8")) {//活动
					startActivity(new Intent(BigWorldColumnActivity.this, AtyDetailActivity.class).putExtra("activityId", discoveryColumnItem.getEntityId()));
				}
			}
		});

		// Image loading pauses while the list scrolls and while it flings, because both flags are
		// true.
		columnLv.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
	}

	@Override
	public void onClick(View v) {
		// The back button is the only view registered with this listener.
		if (v == backIb) {
			finish();
		}
	}

}
