/*
 * Shows the comments on one blog post, fetched from the server 20 at a time with pull-to-refresh
 * and load-more, and lets a signed-in user delete their own comment by long press. Every network
 * callback posts a message to the single Handler, and only that Handler changes the shared list
 * blogCommentInfos, notifies the adapter and rolls pageNo back after a failed load. A receiver
 * registered in initData and unregistered in onDestroy reloads page 1 whenever the
 * "com.op.one.BROADCAST_BLOG_COMMENT" action arrives; this screen sends that action after a
 * delete, and the create screen sends it after posting. onCreate's order matters: initData must
 * set blogInfo before initViewData builds the first request.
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.adapter.BlogCommentAdapter;
import com.op.one.entity.BlogCommentInfo;
import com.op.one.entity.BlogInfo;
import com.op.one.handler.BlogCommentHandler;
import com.op.one.utils.HttpUtil;
import com.op.one.utils.SPUtil;
import com.op.one.utils.ToastUtil;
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

public class BlogCommentActivity extends FActivity implements View.OnClickListener{
	/**
	 * Read from the "blogInfo" intent extra; its id goes into every list request and its
	 * canComment flag decides whether the add button opens the create screen.
	 */
	private BlogInfo blogInfo;
	
	private ImageButton backIb;
	private ImageButton addIb;
	
	private PullToRefreshLayout refreshLayout;
	private PullableListView blogCommentLv;
	
	private BlogCommentAdapter adapter;
	/**
	 * One list instance shared with the adapter for the activity's lifetime; it is changed in
	 * place with clear, addAll and remove, never reassigned, so the adapter keeps seeing it.
	 */
	private List<BlogCommentInfo> blogCommentInfos = new ArrayList<BlogCommentInfo>();
	
	/**
	 * 1-based page last requested; reset to 1 on refresh or broadcast, raised by load-more, and
	 * lowered again on LOAD_DATA_FAIL.
	 */
	private int pageNo = 1;
	private static final int pageSize = 20;
	
	/**
	 * Each request kind has its own success and failure code so the Handler knows whether to
	 * finish the refresh header, the load-more footer or neither.
	 */
	private static final int GET_DATA_SUCCESS = 1;
	private static final int GET_DATA_FAIL = 2;
	private static final int REFRESH_DATA_SUCCESS = 3;
	private static final int REFRESH_DATA_FAIL = 4;
	private static final int LOAD_DATA_SUCCESS = 5;
	private static final int LOAD_DATA_FAIL = 6;
	
	/**
	 * Runs on the thread that built the activity, so list and adapter changes never happen on the
	 * network callback's thread. The progress dialog is hidden for every message, not only for the
	 * first load.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			hideProgressDialog();
			switch (msg.what) {
			case GET_DATA_SUCCESS:
				// The first page replaces whatever the list held before.
				BlogCommentHandler handler1 = new BlogCommentHandler(
						(JSONObject) msg.obj);
				blogCommentInfos.clear();
				blogCommentInfos.addAll(handler1.getBlogCommentInfos());
				adapter.notifyDataSetChanged();
				break;
			case GET_DATA_FAIL:
				ToastUtil.show(BlogCommentActivity.this, msg.obj.toString());
				break;
			case REFRESH_DATA_SUCCESS:
				BlogCommentHandler handler3 = new BlogCommentHandler(
						(JSONObject) msg.obj);
				blogCommentInfos.clear();
				blogCommentInfos.addAll(handler3.getBlogCommentInfos());
				// 0: succeeded
				refreshLayout.refreshFinish(0);
				adapter.notifyDataSetChanged();
				break;
			case REFRESH_DATA_FAIL:
				// 2: failed
				refreshLayout.refreshFinish(2);
				ToastUtil.show(BlogCommentActivity.this, msg.obj.toString());
				break;
			case LOAD_DATA_SUCCESS:
				BlogCommentHandler handler5 = new BlogCommentHandler(
						(JSONObject) msg.obj);
				// Appended after the existing items; nothing checks for comments already in the
				// list.
				blogCommentInfos.addAll(handler5.getBlogCommentInfos());
				refreshLayout.loadmoreFinish(0);
				adapter.notifyDataSetChanged();
				break;
			case LOAD_DATA_FAIL:
				// Undoes the pageNo++ done in onLoadMore, so the next load-more asks for the same
				// page again; at pageNo 2 a failure returns it to 1.
				pageNo--;
				refreshLayout.loadmoreFinish(2);
				ToastUtil.show(BlogCommentActivity.this, msg.obj.toString());
				break;
			}
		}
	};
	
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {  
	    @Override  
	    public void onReceive(Context context, Intent intent) {  
	    	// Only the action is checked; the "blogId" and "isDel" extras are not read, so any
	    	// such broadcast reloads this screen's blog from page 1.
	    	if(intent.getAction().equals("com.op.one.BROADCAST_BLOG_COMMENT")){
	    		pageNo = 1;
    			Map<String, String> params = new HashMap<String, String>();
    			Map<String, String> map = new HashMap<String, String>();
    			params.put("blogId", String.valueOf(blogInfo.getBlogId()));
				params.put("pageNo", String.valueOf(pageNo));
				params.put("pageSize", String.valueOf(pageSize));
				// The three fields are packed by Util.getEncryptStr into the single "param" form
				// field the server reads.
				map.put("param", Util.getEncryptStr(params));
				HttpUtil.post(Urls.getCommentListUrl(), map,
						new HttpUtil.RequestNotify() {

							@Override
							public void onSuccess(JSONObject jsonObject) {
								// Uses the GET_DATA codes, so the list is replaced but no refresh
								// or load-more indicator is finished.
								handler.sendMessage(handler.obtainMessage(
										GET_DATA_SUCCESS, jsonObject));

							}

							@Override
							public void onFailure(int code, String msg) {
								handler.sendMessage(handler.obtainMessage(
										GET_DATA_FAIL, msg));
							}

						});
	    	}
	    }  
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_blog_comment);
		initSystemBar();
		initData();
		initView();
		initViewData();
		initEvent();
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	protected void initSystemBar() {
		// SDK_INT above 18 means KitKat (API 19) or later, matching @TargetApi; the translucent
		// status flag needs that level.
		if (android.os.Build.VERSION.SDK_INT > 18) {
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setTintColor(getResources().getColor(
					R.color.tab_head_color));
		}
	}

	@Override
	protected void initData() {
		// Not null-checked; without this extra initViewData fails when it reads the blog id.
		blogInfo = (BlogInfo) getIntent().getSerializableExtra("blogInfo");
    	//注册广播   
        IntentFilter intentFilter = new IntentFilter();  
        intentFilter.addAction("com.op.one.BROADCAST_BLOG_COMMENT");  
        // Must stay paired with unregisterReceiver in onDestroy.
        registerReceiver(myReceiver, intentFilter);
	}

	@Override
	protected void initView() {
		backIb = (ImageButton) findViewById(R.id.backIb);
		addIb = (ImageButton) findViewById(R.id.addIb);
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.refreshLayout);
		blogCommentLv = (PullableListView) findViewById(R.id.blogCommentLv);
	}

	@Override
	protected void initViewData() {
		// The adapter gets the same list instance the Handler fills later.
		adapter = new BlogCommentAdapter(this, blogCommentInfos);
		blogCommentLv.setAdapter(adapter);

		showProgressDialog("评论");
		Map<String, String> params = new HashMap<String, String>();
		Map<String, String> map = new HashMap<String, String>();
		params.put("blogId", String.valueOf(blogInfo.getBlogId()));
		params.put("pageNo", String.valueOf(pageNo));
		params.put("pageSize", String.valueOf(pageSize));
		map.put("param", Util.getEncryptStr(params));
		HttpUtil.post(Urls.getCommentListUrl(), map, new HttpUtil.RequestNotify() {

			@Override
			public void onSuccess(JSONObject jsonObject) {
				handler.sendMessage(handler.obtainMessage(GET_DATA_SUCCESS,
						jsonObject));

			}

			@Override
			public void onFailure(int code, String msg) {
				handler.sendMessage(handler.obtainMessage(GET_DATA_FAIL, msg));
			}

		});
	}

	@Override
	protected void initEvent() {
		backIb.setOnClickListener(this);
		addIb.setOnClickListener(this);
		
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				pageNo = 1;
    			Map<String, String> params = new HashMap<String, String>();
    			Map<String, String> map = new HashMap<String, String>();
    			params.put("blogId", String.valueOf(blogInfo.getBlogId()));
				params.put("pageNo", String.valueOf(pageNo));
				params.put("pageSize", String.valueOf(pageSize));
				map.put("param", Util.getEncryptStr(params));
				HttpUtil.post(Urls.getCommentListUrl(), map,
						new HttpUtil.RequestNotify() {

							@Override
							public void onSuccess(JSONObject jsonObject) {
								handler.sendMessage(handler.obtainMessage(
										REFRESH_DATA_SUCCESS, jsonObject));

							}

							@Override
							public void onFailure(int code, String msg) {
								handler.sendMessage(handler.obtainMessage(
										REFRESH_DATA_FAIL, msg));
							}

						});
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// Loads more only if the last page came back full, i.e. size is at least pageNo *
				// pageSize. With pageNo 1 and 20 items, 20 > 19 requests page 2; with 13 items it
				// reports nothing more. A local delete lowering the count to 19 also stops further
				// paging.
				if (blogCommentInfos.size() > pageNo * pageSize - 1) {
					// Raised before the request and lowered again if the request fails.
					pageNo++;
	    			Map<String, String> params = new HashMap<String, String>();
	    			Map<String, String> map = new HashMap<String, String>();
	    			params.put("blogId", String.valueOf(blogInfo.getBlogId()));
					params.put("pageNo", String.valueOf(pageNo));
					params.put("pageSize", String.valueOf(pageSize));
					map.put("param", Util.getEncryptStr(params));
					HttpUtil.post(Urls.getCommentListUrl(), map,
							new HttpUtil.RequestNotify() {

								@Override
								public void onSuccess(JSONObject jsonObject) {
									handler.sendMessage(handler.obtainMessage(
											LOAD_DATA_SUCCESS, jsonObject));

								}

								@Override
								public void onFailure(int code, String msg) {
									handler.sendMessage(handler.obtainMessage(
											LOAD_DATA_FAIL, msg));
								}

							});
				} else {
					// 1: nothing more to load
					refreshLayout.loadmoreFinish(1);
				}
			}
		});
		
		blogCommentLv.setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {
						// Guests get no action; others only for comments whose userId matches the
						// stored long user id.
						if(!SPUtil.instance().getLoginType().equals("guest")){
							// position is used directly as the list index and captured for the
							// later delete.
							final BlogCommentInfo blogCommentInfo = blogCommentInfos.get(position);
							if(blogCommentInfo.getUserId() == SPUtil.instance().getLongUserId()){
								FDialog.showDel(BlogCommentActivity.this, new FDialog.OnDelListener(){

									@Override
									public void delete() {
										Map<String, String> params = new HashMap<String, String>();
										Map<String, String> map = new HashMap<String, String>();
										// Only the comment id is sent; the server resolves which
										// blog it belongs to.
										params.put("commentId", String.valueOf(blogCommentInfo.getCommentId()));
										map.put("param", Util.getEncryptStr(params));
										HttpUtil.post(Urls.getDelBlogCommentUrl(), map,
												new HttpUtil.RequestNotify() {

													@Override
													public void onSuccess(
															JSONObject obj) {
														// The broadcast reaches this activity's own
														// receiver, which reloads page 1 and replaces the
														// list that the local remove already shortened.
														sendBroadcast(new Intent("com.op.one.BROADCAST_BLOG_COMMENT")
														.putExtra("blogId", String.valueOf(blogInfo.getBlogId()))
														.putExtra("isDel", true));
													}

													@Override
													public void onFailure(int code, String msg) {
														// GET_DATA_FAIL is reused only to toast the message;
														// the list is not touched.
														handler.sendMessage(handler.obtainMessage(
																GET_DATA_FAIL, msg));
													}

												});
										// Removed locally as soon as the request is sent, before
										// the server answers. A failed delete shows the error and
										// leaves the item hidden until the next reload.
										blogCommentInfos.remove(position);
										adapter.notifyDataSetChanged();
									}});
							}
						}
						// Returning true consumes the long press in every case, including guests
						// and other users' comments.
						return true;
					}});
	}

	@Override
	public void onClick(View view) {
		if (view == backIb) {
			finish();
		} else if (view == addIb) {
			if(SPUtil.instance().getLoginType().equals("guest")){
    			FDialog.showGuestLogin(this);
    		}else{
    			// Only the value 1 allows commenting; any other value shows the refusal toast.
    			if(blogInfo.getCanComment() == 1){
    				// The blog id is passed as a string; after posting, the create screen
    				// broadcasts back and the receiver here reloads the list.
    				startActivity(new Intent(BlogCommentActivity.this,
    						BlogCommentCreateActivity.class)
    						.putExtra("blogId", String.valueOf(blogInfo.getBlogId())));
    			}else{
    				ToastUtil.show(this, "对方设置您无权评论该条心语");
    			}
    		}
		}
	}
	
	@Override
    protected void onDestroy() {
		super.onDestroy();
		// Receiver removed after super.onDestroy; leaving it registered would leak this activity.
		unregisterReceiver(myReceiver); 
    }
}
