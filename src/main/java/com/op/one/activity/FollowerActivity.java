/*
 * Shows the signed-in user's followed masters, lets them filter that list by nickname, open a
 * master's page, or swipe a row to unfollow. The full list is fetched once at start-up; the reply
 * reaches mHandler as a message, which fills masterInfos and refreshes the main list. Search never
 * calls the server: typing is debounced through mHandler, which copies matching entries from
 * masterInfos into searchedMasterInfos. Each list view has its own adapter over its own list, and
 * the two views swap visibility depending on whether the search box is empty. Unfollowing posts to
 * the follow endpoint and removes the row only after the request succeeds.
 */
package com.op.one.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.adapter.FollowerAdapter;
import com.op.one.entity.MasterInfo;
import com.op.one.entity.UserInfo;
import com.op.one.handler.FollowMasterListHandler;
import com.op.one.handler.MasterHandler;
import com.op.one.utils.HttpUtil;
import com.op.one.utils.SPUtil;
import com.op.one.utils.ToastUtil;
import com.op.one.utils.Urls;
import com.op.one.utils.Util;
import com.op.one.view.FDialog;
import com.op.one.view.swipemenulistview.SwipeMenu;
import com.op.one.view.swipemenulistview.SwipeMenuCreator;
import com.op.one.view.swipemenulistview.SwipeMenuItem;
import com.op.one.view.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 关注及关注详情
 *
 */
public class FollowerActivity extends FActivity implements View.OnClickListener{

	private ImageButton backIb;
	private EditText searchEt;
	private SwipeMenuListView lv;
	
	private SwipeMenuListView searchedLv;
	
	/**
	 * What values for mHandler messages; SEARCH carries the query text in obj, the other two carry
	 * the server reply or error text.
	 */
	private static final int REFRESH_DATA_SUCCESS = 1;
	private static final int REFRESH_DATA_FAIL = 2;
	private static final int SEARCH = 5;
	
	/**
	 * Each adapter is built over one of these list objects, so the code changes them in place with
	 * clear/addAll/remove and then calls notifyDataSetChanged instead of replacing them.
	 */
	private List<MasterInfo> masterInfos = new ArrayList<MasterInfo>();
	private List<MasterInfo> searchedMasterInfos = new ArrayList<MasterInfo>();
	
	/**
	 * Read once when the activity object is constructed; every request below takes its userId from
	 * this snapshot.
	 */
	private UserInfo userInfo = SPUtil.instance().getUserInfo();
	
	private FollowerAdapter adapter;
	private FollowerAdapter searchedAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_follower);
		initSystemBar();
		// Order matters: initView must find the list views before initViewData attaches adapters
		// to them, and initEvent needs those views and adapters in place.
		initData();
		initView();
		initViewData();
		initEvent();
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void initView() {
		backIb = (ImageButton) findViewById(R.id.backIb);
		searchEt = (EditText)findViewById(R.id.searchEt);
		lv = (SwipeMenuListView)findViewById(R.id.lv);
		searchedLv = (SwipeMenuListView)findViewById(R.id.searchedLv);
		
		initMenuListView();
	}

	@Override
	public void initViewData() {
		// Both OnFollowListener callbacks are empty, so any follow action inside a row reaches no
		// code in this activity.
		adapter = new FollowerAdapter(this,masterInfos,new FollowerAdapter.OnFollowListener() {
			
			@Override
			public void follow(int position,String type) {
			}
		},lv);
		lv.setAdapter(adapter);
		
		searchedAdapter = new FollowerAdapter(this,searchedMasterInfos,new FollowerAdapter.OnFollowListener() {
			
			@Override
			public void follow(int position,String type) {
				
			}
		},searchedLv);
		searchedLv.setAdapter(searchedAdapter);
		
		// The plain parameters are turned into one string by Util.getEncryptStr and sent as the
		// single form field "param"; each request in this activity builds its body this way.
		Map<String, String> params = new HashMap<String, String>();
		Map<String, String> encryptParams = new HashMap<String, String>();
		params.put("userId", String.valueOf(userInfo.getUserId()));
		encryptParams.put("param", Util.getEncryptStr(params));
		HttpUtil.post(Urls.getFollowMasterListUrl(), encryptParams, new HttpUtil.RequestNotify() {
			
			@Override
			public void onSuccess(JSONObject obj) {
				// The reply is handed to mHandler rather than handled here, so masterInfos and the
				// adapter are updated inside handleMessage.
				mHandler.sendMessage(mHandler.obtainMessage(REFRESH_DATA_SUCCESS,obj));
			}
			
			@Override
			public void onFailure(int code,String msg) {
				mHandler.sendMessage(mHandler.obtainMessage(REFRESH_DATA_FAIL,msg));
			}
		});
	}

	@Override
	public void initEvent() {
		backIb.setOnClickListener(this);
		
		searchEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				// Only toggles which list is visible; the actual filtering is scheduled in
				// afterTextChanged.
				if(s.length() > 0){
					searchedLv.setVisibility(View.VISIBLE);
					lv.setVisibility(View.GONE);
				}else{
					searchedLv.setVisibility(View.GONE);
					lv.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				if(searchEt.getText().toString().length()>0){
					// Debounce: a pending search is cancelled before a new one is posted 500 ms
					// later. Typing "a" then "ab" within 500 ms runs a single filter for "ab".
					if(mHandler.hasMessages(SEARCH)){
						mHandler.removeMessages(SEARCH);
					}
					mHandler.sendMessageDelayed(mHandler.obtainMessage(SEARCH, searchEt.getText().toString()), 500);
					searchedLv.setVisibility(View.VISIBLE);
					lv.setVisibility(View.GONE);
				}else{
					searchedLv.setVisibility(View.GONE);
					lv.setVisibility(View.VISIBLE);
				}
			}
		});
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The dialog is hidden in both onSuccess and onFailure, so every outcome of the
				// request closes it.
				showProgressDialog("微主页");
				Map<String, String> params = new HashMap<String, String>();
		        Map<String, String> encryptParams = new HashMap<String, String>();
		        params.put("userId", String.valueOf(userInfo.getUserId()));
		        // The position indexes masterInfos directly, so it must match the order the
		        // adapter shows.
		        params.put("masterId", String.valueOf(masterInfos.get(position).getUserId()));
		        encryptParams.put("param", Util.getEncryptStr(params));
		        
				HttpUtil.post(Urls.masterDetailExtend(), encryptParams, new HttpUtil.RequestNotify() {
					
					@Override
					public void onSuccess(JSONObject jsonObject) {
						hideProgressDialog();
						MasterHandler masterHandler = new MasterHandler(jsonObject);
						MasterInfo masterInfo = masterHandler.getMasterInfo();
						// Types "a" and "d" open MinHome1Activity, "b" and "c" open
						// MinHome2Activity; any other type opens nothing after the dialog closes.
						if(masterInfo.getType().equals("a") || masterInfo.getType().equals("d")){
							startActivity(new Intent(FollowerActivity.this, MinHome1Activity.class)
							.putExtra("masterInfo", masterInfo));
						}else if(masterInfo.getType().equals("b") || masterInfo.getType().equals("c")){
							startActivity(new Intent(FollowerActivity.this, MinHome2Activity.class)
							.putExtra("masterInfo", masterInfo));
						}
						
					}
					
					@Override
					public void onFailure(int code,String msg) {
						hideProgressDialog();
					}
				});
			}
			
		});
		
		// Same flow as the main list, except the master is looked up in searchedMasterInfos.
		searchedLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showProgressDialog("微主页");
				Map<String, String> params = new HashMap<String, String>();
		        Map<String, String> encryptParams = new HashMap<String, String>();
		        params.put("userId", String.valueOf(userInfo.getUserId()));
		        params.put("masterId", String.valueOf(searchedMasterInfos.get(position).getUserId()));
		        encryptParams.put("param", Util.getEncryptStr(params));
		        
				HttpUtil.post(Urls.masterDetailExtend(), encryptParams, new HttpUtil.RequestNotify() {
					
					@Override
					public void onSuccess(JSONObject jsonObject) {
						hideProgressDialog();
						MasterHandler masterHandler = new MasterHandler(jsonObject);
						MasterInfo masterInfo = masterHandler.getMasterInfo();
						if(masterInfo.getType().equals("a") || masterInfo.getType().equals("d")){
							startActivity(new Intent(FollowerActivity.this, MinHome1Activity.class)
							.putExtra("masterInfo", masterInfo));
						}else if(masterInfo.getType().equals("b") || masterInfo.getType().equals("c")){
							startActivity(new Intent(FollowerActivity.this, MinHome2Activity.class)
							.putExtra("masterInfo", masterInfo));
						}
						
					}
					
					@Override
					public void onFailure(int code,String msg) {
						hideProgressDialog();
					}
				});
			}
			
		});
		// Pause image loading while list view is scrolling
		lv.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		searchedLv.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
	}

	@Override
	public void onClick(View v) {
		// The back button is the only view registered with this listener.
		if(v==backIb){
			finish();
		}
	}
	
	/**
	 * A no-argument Handler binds to the looper of the thread that builds it; as a field it is
	 * created with the activity, so its messages run on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_DATA_SUCCESS:
				// The fetched list replaces the old contents entirely, so a repeated success never
				// leaves duplicate rows.
				FollowMasterListHandler followMasterListHandler = new FollowMasterListHandler((JSONObject) msg.obj);
				masterInfos.clear();
				masterInfos.addAll(followMasterListHandler.getMasterList());
				adapter.notifyDataSetChanged();
				break;
			case REFRESH_DATA_FAIL:
				ToastUtil.show(FollowerActivity.this, msg.obj.toString());
				break;
			case SEARCH:
				// Filtering starts from an empty result each time. Given nicknames "Tom" and
				// "Tommy", query "Tom" keeps both and "my" keeps only "Tommy"; String.contains is
				// case-sensitive.
				searchedMasterInfos.clear();
				for(MasterInfo m : masterInfos){
					if(m.getNickName().contains(msg.obj.toString())){
						searchedMasterInfos.add(m);
					}
				}
				searchedAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};
	
	
	/**
	 * menu菜单
	 */
	private void initMenuListView() {
        // Called from initView, before adapters are set. One creator serves both lists, and each
        // row gets a single menu item, which arrives as index 0 in the click listeners.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getApplicationContext());
                // Title text asks to unfollow.
                openItem.setBackground(R.color.swipe_menu);
                // set item width
                openItem.setWidth(Util.dip2px(FollowerActivity.this, 80));
                openItem.setTitle("取消关注");
                openItem.setTitleSize(14);
                openItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(openItem);

            }
        };

        // set creator
        lv.setMenuCreator(creator);
        searchedLv.setMenuCreator(creator);

        
        lv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                    	// Nothing is sent until the user confirms the hint dialog.
                    	FDialog.showhint(FollowerActivity.this, "确定取消关注？", false, new FDialog.OnHintListener() {
							
							@Override
							public void confirm() {
								Map<String, String> params = new HashMap<String, String>();
				                Map<String, String> encryptParams = new HashMap<String, String>();
				                params.put("userId", String.valueOf(userInfo.getUserId()));
				                // type "1" is sent together with the two ids to the follow
				                // endpoint.
				                params.put("masterId", String.valueOf(masterInfos.get(position).getUserId()));
				                params.put("type", "1");
				                encryptParams.put("param", Util.getEncryptStr(params));
				                // The entry object is captured now, so onSuccess removes this same
				                // object even if row positions change before the reply arrives.
				                final MasterInfo master = masterInfos.get(position);
								HttpUtil.post(Urls.getFollowUrl(), encryptParams, new HttpUtil.RequestNotify() {
									@Override
									public void onSuccess(JSONObject obj) {
										// The row is removed only once the server accepts the request.
										masterInfos.remove(master);
										adapter.notifyDataSetChanged();
									}
									
									@Override
									public void onFailure(int code,String msg) {
										ToastUtil.show(FollowerActivity.this, msg);
									}
								});
							}
						});
                        break;
                }
                // Both branches return false after handling the click.
                return false;
            }
        });

        searchedLv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                    	FDialog.showhint(FollowerActivity.this, "确定取消关注？", false, new FDialog.OnHintListener() {
							
							@Override
							public void confirm() {
								Map<String, String> params = new HashMap<String, String>();
				                Map<String, String> encryptParams = new HashMap<String, String>();
				                params.put("userId", String.valueOf(userInfo.getUserId()));
				                // Positions here index the filtered list, not masterInfos.
				                params.put("masterId", String.valueOf(searchedMasterInfos.get(position).getUserId()));
				                params.put("type", "1");
				                encryptParams.put("param", Util.getEncryptStr(params));
				                final MasterInfo master = searchedMasterInfos.get(position);
								HttpUtil.post(Urls.getFollowUrl(), encryptParams, new HttpUtil.RequestNotify() {
									@Override
									public void onSuccess(JSONObject obj) {
										// The same master is a separate lookup in masterInfos,
										// matched by user id. The loop stops right after remove,
										// since continuing a for-each over a list just modified
										// would throw ConcurrentModificationException.
										for(MasterInfo m : masterInfos){
											if(m.getUserId() == master.getUserId()){
												masterInfos.remove(m);
												break;
											}
										}
										// The entry captured when the dialog was confirmed is
										// removed from the search list as well.
										searchedMasterInfos.remove(master);
										// Both adapters are notified because both backing lists
										// lost an entry.
										adapter.notifyDataSetChanged();
										searchedAdapter.notifyDataSetChanged();
									}
									
									@Override
									public void onFailure(int code,String msg) {
										ToastUtil.show(FollowerActivity.this, msg);
									}
								});
							}
						});
                        break;
                }
                return false;
            }
        });
    }
}
