/*
 * Shows a pull-to-refresh list of master records fetched from the server page by page, plus a
 * keyword search list that replaces it while the search box holds text, and lets the user follow
 * or unfollow entries in either list. Each request's HttpUtil callback only posts a message to
 * mHandler, and the handler then changes mMasterInfos or mSearchMasterInfos and tells the matching
 * adapter to redraw. pageNo is shared: getData and refreshData reset it to 1, loadMoreDate
 * advances it, and a failed load rolls it back. A broadcast receiver registered in initData and
 * removed in onDestroy keeps follow flags in step with follow changes broadcast from elsewhere.
 */
package com.op.one.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.adapter.MasterAdapter;
import com.op.one.adapter.MasterAdapter.OnFollowListener;
import com.op.one.entity.MasterInfo;
import com.op.one.handler.MasterListHandler;
import com.op.one.handler.SearchMasterHandler;
import com.op.one.utils.HttpUtil;
import com.op.one.utils.HttpUtil.RequestNotify;
import com.op.one.utils.SPUtil;
import com.op.one.utils.ToastUtil;
import com.op.one.utils.Urls;
import com.op.one.utils.Util;
import com.op.one.view.CustomProgressDialog;
import com.op.one.view.FDialog;
import com.op.one.view.FDialog.OnHintListener;
import com.op.one.view.SystemBarTintManager;
import com.op.one.view.pullableview.PullToRefreshLayout;
import com.op.one.view.pullableview.PullToRefreshLayout.OnRefreshListener;
import com.op.one.view.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen holding two lists, each backed by its own MasterAdapter, and switching between them
 * according to the search box.
 */
public class FamousTempleActivity extends FActivity{
	private ImageButton backIb;
	private TextView mTitleTv, mNoneTv;
	private LinearLayout mNoneLl;
	private EditText mSearchEdt;
	private PullableListView mListView;
	private ListView mSearchListView;
	private MasterAdapter mAdapter, mSearchAdapter;
	private PullToRefreshLayout mPullToRefreshLayout;
	/**
	 * Last page requested for the main list; it starts at 1 and only loadMoreDate moves it past 1.
	 */
	private int pageNo = 1;
	/**
	 * The values 1 to 11 below are message codes for mHandler; each request has a success and a
	 * failure code, and SEARCH is the debounce message.
	 */
	private final static int LOAD_DATA_SUCCESS = 1;
	private final static int LOAD_DATA_FAIL = 2;
	private final static int REFRESH_DATA_SUCCESS = 3;
	private final static int REFRESH_DATA_FAIL = 4;
	private final static int GET_DATA_SUCCESS = 5;
	private final static int GET_DATA_FAIL = 6;
	private final static int SEARCH_DATA_SUCCESS = 7;
	private final static int SEARCH_DATA_FAIL = 8;
	private final static int FOLLOW_REQUEST_SUCCESS = 9;
	private final static int FOLLOW_REQUEST_FAIL = 10;
	private final static int SEARCH = 11;
	/**
	 * Rows per page, sent with every list request and used by loadMoreDate to decide whether
	 * another page can exist.
	 */
	private final static int pageSize = 20;
	/**
	 * The same list objects are handed to the adapters in initViewData and are later only cleared
	 * and refilled in place, never reassigned, before the adapter is notified.
	 */
	private List<MasterInfo> mMasterInfos = new ArrayList<MasterInfo>();
	private List<MasterInfo> mSearchMasterInfos = new ArrayList<MasterInfo>();
	/**
	 * Preference key for the cached list, set to this class's name in initData before it is read.
	 */
	private static String CACHE_TAG;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_famous_temple);
		// Order matters: initData fills mMasterInfos from the cache before the adapter is built,
		// initView must find the views before initViewData and initEvent use them, and initEvent
		// ends by starting the first network load.
		initSystemBar();
		initData();
		initView();
		initViewData();
		initEvent();
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	protected void initSystemBar(){
		// SDK 19 and above (KitKat onward) is the first level that supports the translucent status
		// bar flag, matching the TargetApi annotation.
		if(Build.VERSION.SDK_INT > 18){
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setTintColor(getResources().getColor(R.color.tab_head_color));
		}
	}
	
	/** A follow changed on a master's page (MicroHomePageActivity) updates the rows here. */
	private BroadcastReceiver followReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			changeFollow(intent);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in initData; without it the receiver would stay
		// registered after the screen is gone.
		unregisterReceiver(followReceiver);
	}

	@Override
	protected void initData() {
		registerReceiver(followReceiver, new IntentFilter("com.op.one.BROADCAST_FOLLOW"));
		CACHE_TAG = FamousTempleActivity.class.getName();
		String data = SPUtil.instance().getCache(CACHE_TAG);
		// A cached list is shown at once so the screen is not empty while getData runs; if the
		// cached text is not valid JSON, the list is left as it was.
		if(Util.isNotEmpty(data)){
			try {
				MasterListHandler handler = new MasterListHandler(new JSONObject(data));
				// The list is cleared before a successful parse, so a parsed response with no
				// masters leaves the list empty rather than keeping older rows.
				mMasterInfos.clear();
				if(Util.isNotEmpty(handler.getMasterList())){
					mMasterInfos.addAll(handler.getMasterList());
				}
			} catch (JSONException e) {
				
			}
		}
	}

	@Override
	protected void initView() {
		backIb = (ImageButton) findViewById(R.id.backIb);
		mTitleTv = (TextView) findViewById(R.id.titleTv);
		mNoneLl = (LinearLayout) findViewById(R.id.ll_none);
		mNoneTv = (TextView) findViewById(R.id.none_name);
		mSearchEdt = (EditText) findViewById(R.id.search);
		mListView = (PullableListView) findViewById(R.id.listview);
		mSearchListView = (ListView) findViewById(R.id.listview2);
		mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
	}

	@Override
	protected void initViewData() {
		mTitleTv.setText("名师古寺");
		mSearchEdt.setHint("搜索");
		mNoneTv.setText("暂无查询结果");
		// The adapter reports taps as (row index, current follow type); type "1" asks for
		// confirmation in a hint dialog before the request, and any other type sends it at once,
		// with from 0 marking the main list.
		mAdapter = new MasterAdapter(FamousTempleActivity.this, mMasterInfos, 
				new OnFollowListener() {
					@Override
					public void follow(final int p, final String type) {
						if("1".equals(type)){
							FDialog.showhint(FamousTempleActivity.this, "确定取消关注？", false, new OnHintListener() {
								@Override
								public void confirm() {
									followRequest(p, type, 0);
								}
							});
						}else{
							followRequest(p, type, 0);
						}
					}
				}, mListView);
		mListView.setAdapter(mAdapter);
		// Same flow as the main adapter, but from 1 makes followRequest and the handler use the
		// search list.
		mSearchAdapter = new MasterAdapter(FamousTempleActivity.this, mSearchMasterInfos, 
				new OnFollowListener() {
					@Override
					public void follow(final int p, final String type) {
						if("1".equals(type)){
							FDialog.showhint(FamousTempleActivity.this, "确定取消关注？", false, new OnHintListener() {
								@Override
								public void confirm() {
									followRequest(p, type, 1);
								}
							});
						}else{
							followRequest(p, type, 1);
						}
					}
				}, mSearchListView);
		mSearchListView.setAdapter(mSearchAdapter);
	}

	@Override
	protected void initEvent() {
		backIb.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View paramView) {
				finish();
			}
		});
		
		// Both onTextChanged and afterTextChanged switch the visible list: any text shows the
		// search list, and empty text clears the search results and shows the main list again,
		// with the empty-state view following whether mMasterInfos has rows.
		mSearchEdt.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				if(s.length() > 0){
					mSearchListView.setVisibility(View.VISIBLE);
					mPullToRefreshLayout.setVisibility(View.GONE);
				}else{
					mSearchMasterInfos.clear();
					mSearchAdapter.notifyDataSetChanged();
					mSearchListView.setVisibility(View.GONE);
					mPullToRefreshLayout.setVisibility(View.VISIBLE);
					if(Util.isNotEmpty(mMasterInfos)){
						mNoneLl.setVisibility(View.GONE);
					}else{
						mNoneLl.setVisibility(View.VISIBLE);
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				if(mSearchEdt.getText().toString().length() > 0){
					// Debounce: every edit cancels any pending SEARCH and schedules a new one 500
					// ms later, so typing "abc" quickly sends one search, 500 ms after the last
					// key.
					if(mHandler.hasMessages(SEARCH)){
						mHandler.removeMessages(SEARCH);
					}
					mHandler.sendEmptyMessageDelayed(SEARCH, 500);
					mSearchListView.setVisibility(View.VISIBLE);
					mPullToRefreshLayout.setVisibility(View.GONE);
				}else{
					mSearchMasterInfos.clear();
					mSearchAdapter.notifyDataSetChanged();
					mSearchListView.setVisibility(View.GONE);
					mPullToRefreshLayout.setVisibility(View.VISIBLE);
					if(Util.isNotEmpty(mMasterInfos)){
						mNoneLl.setVisibility(View.GONE);
					}else{
						mNoneLl.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		
		mPullToRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				refreshData();
			}
			
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				loadMoreDate();
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes straight into mMasterInfos, so this relies on the list and
				// adapter rows being in the same order; the id is sent as a string extra.
				startActivity(new Intent(FamousTempleActivity.this, MicroHomePageActivity.class)
					.putExtra("masterId", mMasterInfos.get(position).getUserId() + ""));
			}
		});
		
		mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				startActivity(new Intent(FamousTempleActivity.this, MicroHomePageActivity.class)
					.putExtra("masterId", mSearchMasterInfos.get(position).getUserId() + ""));
			}
		});
		
		// The first server load starts only after all listeners are set, so its result can be
		// shown at once.
		getData();
	}
	
	/**
	 * Reads the extras "masterid" and "follow" (both default to 0) and, in each list, updates only
	 * the first row whose user id matches, redrawing that single row rather than the whole list.
	 */
	public void changeFollow(Intent data){
		long userid = data.getLongExtra("masterid", 0);
		int isfollow = data.getIntExtra("follow", 0);
		if(Util.isNotEmpty(mMasterInfos)){
			for(int i = 0; i<mMasterInfos.size(); i++){
				if(userid == mMasterInfos.get(i).getUserId()){
					mMasterInfos.get(i).setIsFollow(isfollow);
					mAdapter.updateView(i);
					break;
				}
			}
		}
		if(Util.isNotEmpty(mSearchMasterInfos)){
			for(int i = 0; i<mSearchMasterInfos.size(); i++){
				if(userid == mSearchMasterInfos.get(i).getUserId()){
					mSearchMasterInfos.get(i).setIsFollow(isfollow);
					mSearchAdapter.updateView(i);
					break;
				}
			}
		}
	}
	
	/**
	 * Fetches page 1 and resets pageNo; the fields are passed through Util.getEncryptStr and sent
	 * as one "param" value. Unlike refreshData it posts GET_DATA codes, so the pull-to-refresh
	 * layout is not told anything.
	 */
	public void getData(){
		pageNo = 1;
		Map<String, String> text = new HashMap<String, String>();
		text.put("userId", SPUtil.instance().getUserId());
		text.put("pageNo", String.valueOf(pageNo));
		text.put("pageSize", String.valueOf(pageSize));
		text.put("type", "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("param", Util.getEncryptStr(text));
		HttpUtil.post(Urls.getMasterListUrl(), params, new RequestNotify() {
			@Override
			public void onSuccess(JSONObject obj) {
				mHandler.sendMessage(mHandler.obtainMessage(GET_DATA_SUCCESS, obj));
			}
			@Override
			public void onFailure(int code, String msg) {
				LogUtils.e("code:" + code + ", msg:" + msg);
				mHandler.sendMessage(mHandler.obtainMessage(GET_DATA_FAIL, msg));
			}
		});
	}
	
	/**
	 * Same request as getData, but its messages end the pull-to-refresh gesture through
	 * refreshFinish.
	 */
	public void refreshData(){
		pageNo = 1;
		Map<String, String> text = new HashMap<String, String>();
		text.put("userId", SPUtil.instance().getUserId());
		text.put("pageNo", String.valueOf(pageNo));
		text.put("pageSize", String.valueOf(pageSize));
		text.put("type", "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("param", Util.getEncryptStr(text));
		HttpUtil.post(Urls.getMasterListUrl(), params, new RequestNotify() {
			@Override
			public void onSuccess(JSONObject obj) {
				mHandler.sendMessage(mHandler.obtainMessage(REFRESH_DATA_SUCCESS, obj));
			}
			@Override
			public void onFailure(int code, String msg) {
				LogUtils.e("code:" + code + ", msg:" + msg);
				mHandler.sendMessage(mHandler.obtainMessage(REFRESH_DATA_FAIL, msg));
			}
		});
	}
	
	protected void loadMoreDate() {
		// Asks for the next page only when the list already holds at least pageNo * pageSize rows;
		// with pageNo 1, 20 rows gives 20 > 19 and page 2 is fetched, while 15 rows ends the
		// gesture at once with loadmoreFinish(1).
		if(mMasterInfos.size() > pageNo * pageSize - 1){
			// Advanced before the request so the body carries the new page; LOAD_DATA_FAIL takes
			// it back.
			pageNo++;
			Map<String, String> text = new HashMap<String, String>();
			text.put("userId", SPUtil.instance().getUserId());
			text.put("pageNo", String.valueOf(pageNo));
			text.put("pageSize", String.valueOf(pageSize));
			text.put("type", "");
			Map<String, String> params = new HashMap<String, String>();
			params.put("param", Util.getEncryptStr(text));
			HttpUtil.post(Urls.getMasterListUrl(), params, new RequestNotify() {
				@Override
				public void onSuccess(JSONObject obj) {
	                mHandler.sendMessage(mHandler.obtainMessage(LOAD_DATA_SUCCESS, obj));
				}
				@Override
				public void onFailure(int code, String msg) {
					LogUtils.e("code:" + code + ", msg:" + msg);
					mHandler.sendMessage(mHandler.obtainMessage(LOAD_DATA_FAIL, msg));
				}
			});
		}else{
			mPullToRefreshLayout.loadmoreFinish(1);
		}
	}
	
	protected void searchData() {
		Map<String, String> text = new HashMap<String, String>();
		text.put("userId", SPUtil.instance().getUserId());
		// A blank or all-space query sends nothing, though a non-blank query is sent untrimmed.
		if(!Util.isEmpty(mSearchEdt.getText().toString().trim())){
			text.put("keyWord", mSearchEdt.getText().toString());
			text.put("type", "");
			Map<String, String> params = new HashMap<String, String>();
			params.put("param", Util.getEncryptStr(text));
			HttpUtil.post(Urls.getSearchMasterUrl(), params, new RequestNotify() {
				@Override
				public void onSuccess(JSONObject obj) {
					mHandler.sendMessage(mHandler.obtainMessage(SEARCH_DATA_SUCCESS, obj));
				}
				@Override
				public void onFailure(int code, String msg) {
					LogUtils.e("code:" + code + ", msg:" + msg);
					mHandler.sendMessage(mHandler.obtainMessage(SEARCH_DATA_FAIL, msg));
				}
			});
		}
	}
	
	/**
	 * from selects the list (1 for search, anything else for main) and p is the row in it; the row
	 * must still exist when this runs, since its user id is read here. The success message carries
	 * from in arg1, p in arg2 and type in obj so the handler can find the row again.
	 */
	protected void followRequest(final int p, final String type, final int from){
		showProgressDialog("数据加载中");
		List<MasterInfo> masterInfos = mMasterInfos;
		if(1 == from){
			masterInfos = mSearchMasterInfos;
		}
		Map<String, String> text = new HashMap<String, String>();
		text.put("userId", SPUtil.instance().getUserId());
		text.put("masterId", masterInfos.get(p).getUserId()+"");
		text.put("type", type);
		Map<String, String> params = new HashMap<String, String>();
		params.put("param", Util.getEncryptStr(text));
		HttpUtil.post(Urls.getFollowUrl(), params, new RequestNotify() {
			@Override
			public void onSuccess(JSONObject obj) {
				mHandler.sendMessage(mHandler.obtainMessage(FOLLOW_REQUEST_SUCCESS, from, p, type));
			}
			@Override
			public void onFailure(int code, String msg) {
				LogUtils.e("code:" + code + ", msg:" + msg);
				mHandler.sendMessage(mHandler.obtainMessage(FOLLOW_REQUEST_FAIL, msg));
			}
		});
	}
	
	/**
	 * Runs on the thread that created the activity, so all list changes and view updates happen
	 * there rather than in HTTP callbacks.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_DATA_SUCCESS:
				MasterListHandler handler = new MasterListHandler((JSONObject)msg.obj);
				if(Util.isNotEmpty(handler.getMasterList())){
					// Load-more appends to the existing rows, while refresh and the initial load
					// clear the list first.
					mMasterInfos.addAll(handler.getMasterList());
				}
				mPullToRefreshLayout.loadmoreFinish(0);
				mAdapter.notifyDataSetChanged();
				break;
			case LOAD_DATA_FAIL:
				// Undoes the pageNo++ from loadMoreDate so the next pull asks for the same page
				// again.
				pageNo--;
				mPullToRefreshLayout.loadmoreFinish(2);
				ToastUtil.show(FamousTempleActivity.this, msg.obj.toString());
				break;
			case REFRESH_DATA_SUCCESS:
				MasterListHandler handler2 = new MasterListHandler((JSONObject)msg.obj);
				mMasterInfos.clear();
				if(Util.isNotEmpty(handler2.getMasterList())){
					mMasterInfos.addAll(handler2.getMasterList());
					mNoneLl.setVisibility(View.GONE);
				}else{
					mNoneLl.setVisibility(View.VISIBLE);
				}
				mPullToRefreshLayout.refreshFinish(0);
				mAdapter.notifyDataSetChanged();
				break;
			case REFRESH_DATA_FAIL:
				mPullToRefreshLayout.refreshFinish(2);
				ToastUtil.show(FamousTempleActivity.this, msg.obj.toString());
				break;
			case SEARCH_DATA_SUCCESS:
				SearchMasterHandler handler3 = new SearchMasterHandler((JSONObject)msg.obj);
				mSearchMasterInfos.clear();
				if(Util.isNotEmpty(handler3.getMasterList())){
					mSearchMasterInfos.addAll(handler3.getMasterList());
				}
				// The empty-state view follows the search results here, but the text watcher
				// resets it to follow the main list once the box is cleared.
				if(Util.isNotEmpty(mSearchMasterInfos)){
					mNoneLl.setVisibility(View.GONE);
				}else{
					mNoneLl.setVisibility(View.VISIBLE);
				}
				mSearchAdapter.notifyDataSetChanged();
				break;
			case SEARCH_DATA_FAIL:
				ToastUtil.show(FamousTempleActivity.this, msg.obj.toString());
				break;
			case GET_DATA_SUCCESS:
				MasterListHandler handler4 = new MasterListHandler((JSONObject)msg.obj);
				mMasterInfos.clear();
				if(Util.isNotEmpty(handler4.getMasterList())){
					mMasterInfos.addAll(handler4.getMasterList());
					mNoneLl.setVisibility(View.GONE);
				}else{
					mNoneLl.setVisibility(View.VISIBLE);
				}
				mAdapter.notifyDataSetChanged();
				break;
			case GET_DATA_FAIL:
				ToastUtil.show(FamousTempleActivity.this, msg.obj.toString());
				break;
			case SEARCH:
				searchData();
				break;
			case FOLLOW_REQUEST_SUCCESS:
				// obj is the type that was sent: "1" (an unfollow, confirmed by the dialog) sets
				// the flag to 0, and any other value sets it to 1.
				int follow = 1;
				if(!"1".equals(msg.obj.toString())){
					follow = 1;
				}else{
					follow = 0;
				}
				hideProgressDialog();
				// A change made in the search list is copied to every main-list row with the same
				// user id, so both lists agree.
				if(1 == msg.arg1){
					mSearchMasterInfos.get(msg.arg2).setIsFollow(follow);
					mSearchAdapter.updateView(msg.arg2);
					for(int i = 0; i<mMasterInfos.size(); i++){
						if(mMasterInfos.get(i).getUserId() == mSearchMasterInfos.get(msg.arg2).getUserId()){
							mMasterInfos.get(i).setIsFollow(follow);
							mAdapter.updateView(i);
						}
					}
				}else{
					mMasterInfos.get(msg.arg2).setIsFollow(follow);
					mAdapter.updateView(msg.arg2);
				}
				break;
			case FOLLOW_REQUEST_FAIL:
				hideProgressDialog();
				ToastUtil.show(FamousTempleActivity.this, msg.obj.toString());
				break;
			}
		}
	};

	/**
	 * Created lazily and set to null when hidden, so each show after a hide builds a new dialog.
	 */
	private CustomProgressDialog mProgressDialog = null;
	@Override
	protected void showProgressDialog(String content) {
		if(null == mProgressDialog){
			mProgressDialog = CustomProgressDialog.createDialog(this);
		}
		// Title is cleared and message replaced on each call, since the dialog can be reused while
		// it is still non-null.
		mProgressDialog.setTitle("");
		mProgressDialog.setMessage(content);
		mProgressDialog.show();
	}

	@Override
	protected void hideProgressDialog() {
		// Safe to call when no dialog is showing; each follow success or failure path calls it
		// once.
		if(mProgressDialog != null){
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
}
