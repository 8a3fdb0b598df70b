/*
 * Shows a profile page for the user whose id arrives in the "masterId" extra. onCreate finds the
 * views, then initViewData posts two requests: one for the profile details and one for the gift
 * box counts. The profile result goes through the Handler, which fills in the title, avatar,
 * signature, auth icon, notice, and the visibility and width of each tab based on the type letter.
 * Follow and unfollow from the more dropdown post to the same follow URL and send their success
 * through that Handler too. A receiver registered in initData and unregistered in onDestroy
 * refreshes the box counts after a donation and replaces the notice after one is created.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.adapter.MicroHomeMoreAdapter;
import com.op.one.entity.BoxInfo;
import com.op.one.entity.MasterInfo;
import com.op.one.handler.BoxHandler;
import com.op.one.handler.MasterHandler;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 微主页
 */
public class MicroHomePageActivity extends FActivity implements View.OnClickListener {

	private ImageButton backIb;
	private TextView titleTv;
	private FSinnper moreBtn;
	private RoundedImageView headIv;
	private TextView microDescTv;
	private ImageView noMicroDescIv,authStatusIv;
	private TextView lotusNumsTv,qiBaoNumsTv,fruitNumsTv;
	private TextView descTv,informationTv,blogTv,activityTv;
	private TextView offerTv,prayTv,donateTv,memberTv;
	private ImageView editNoticeIv;
	private TextView noticeTv;
	private ImageView leaveMessageIv;
	
	/**
	 * Labels currently shown in moreBtn. The item listener compares text[position] against these
	 * strings, so this array must be replaced every time the adapter is rebuilt.
	 */
	private String[] text ;
	private MicroHomeMoreAdapter adapter;
	
	/**
	 * Message codes for the handler. SUCCESS carries the profile JSONObject in msg.obj, and FAIL
	 * carries the error text.
	 */
	private static final int GET_MICROHOME_PAGE_SUCCESS =1;
	private static final int GET_MICROHOME_PAGE_FAIL =2;
	
	/**
	 * Sent as empty messages once a follow or unfollow post succeeds. The handler itself sets
	 * isFollow to 1 or 0.
	 */
	private static final int FOLLOW_MASTER =3;
	private static final int CANCEL_FOLLOW_MASTER =4;
	
    private String masterId;
    /**
     * Stays null until the first GET_MICROHOME_PAGE_SUCCESS message is handled. The dropdown and
     * click handlers read it.
     */
    private MasterInfo masterInfo;
  
    /**
     * Display width in pixels, read in initData and used to size the tab row. For example, 1080
     * gives 360 per tab at /3, 308 at /3.5 (308.57 truncated by the int cast), and 540 at /2.
     */
    private int screenWidth;
    

	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates the activity. Each message, including follow results, first hides the progress
	 * dialog.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			hideProgressDialog();
			switch (msg.what) {
			case GET_MICROHOME_PAGE_SUCCESS:
				//初始化view数据
				MasterHandler masterHandler = new MasterHandler((JSONObject)msg.obj);
				masterInfo = masterHandler.getMasterInfo();
				titleTv.setText(masterInfo.getNickName());
				//moreBtn
				if(masterInfo.getIsFollow()==0){
					text = new String[]{"举报","关注"};
					adapter = new MicroHomeMoreAdapter(MicroHomePageActivity.this, text);
					moreBtn.setAdapter(adapter);
				}else{
					text = new String[]{"举报","取消关注"};
					adapter = new MicroHomeMoreAdapter(MicroHomePageActivity.this, text);
					moreBtn.setAdapter(adapter);
				}
				BitmapHelp.display(headIv, masterInfo.getHeadPic());
				// An empty signature hides the text and shows the placeholder image instead.
				if(masterInfo.getSign().equals("")){
					microDescTv.setVisibility(View.GONE);
					noMicroDescIv.setVisibility(View.VISIBLE);
				}else{
					microDescTv.setVisibility(View.VISIBLE);
					noMicroDescIv.setVisibility(View.GONE);
					microDescTv.setText(masterInfo.getSign());
				}
				// Only "1" shows the authenticated icon and the leave-message entry. "0" and every
				// other value hide the entry and show the unauthenticated icon.
				if(masterInfo.getIsCredit().equals("0")){
					authStatusIv.setImageResource(R.drawable.ic_no_auth);
					leaveMessageIv.setVisibility(View.GONE);
				}else if(masterInfo.getIsCredit().equals("1")){
				    authStatusIv.setImageResource(R.drawable.ic_authed);
				    leaveMessageIv.setVisibility(View.VISIBLE);
				}else{
				    authStatusIv.setImageResource(R.drawable.ic_no_auth);
					leaveMessageIv.setVisibility(View.GONE);
				}
				
				// The type letter decides which tabs appear and how wide they are. For "a", desc,
				// blog and activity are shown at 1/3 width. For "b", pray is added, the width is
				// 1/3.5, offer needs a donation URL and member needs a non-zero isMembership. For
				// any other letter, visibility stays as the layout set it. Widths are set on all
				// eight tabs, hidden ones included.
				if(masterInfo.getType().equals("a")){
					descTv.setVisibility(View.VISIBLE);
					blogTv.setVisibility(View.VISIBLE);
					activityTv.setVisibility(View.VISIBLE);
					descTv.setWidth(screenWidth/ 3);
					informationTv.setWidth(screenWidth/ 3);
					blogTv.setWidth(screenWidth/ 3);
					activityTv.setWidth(screenWidth/ 3);
					offerTv.setWidth(screenWidth/ 3);
					prayTv.setWidth(screenWidth/ 3);
					donateTv.setWidth(screenWidth/ 3);
					memberTv.setWidth(screenWidth/ 3);
				}else if(masterInfo.getType().equals("b")){
					descTv.setVisibility(View.VISIBLE);
					blogTv.setVisibility(View.VISIBLE);
					activityTv.setVisibility(View.VISIBLE);
					prayTv.setVisibility(View.VISIBLE);
					descTv.setWidth((int)(screenWidth/ 3.5));
					informationTv.setWidth((int)(screenWidth/ 3.5));
					blogTv.setWidth((int)(screenWidth/ 3.5));
					activityTv.setWidth((int)(screenWidth/ 3.5));
					offerTv.setWidth((int)(screenWidth/ 3.5));
					prayTv.setWidth((int)(screenWidth/ 3.5));
					donateTv.setWidth((int)(screenWidth/ 3.5));
					memberTv.setWidth((int)(screenWidth/ 3.5));
					if(masterInfo.getDonationURL().equals("")){
						offerTv.setVisibility(View.GONE);			
					}else{
						offerTv.setVisibility(View.VISIBLE);	
					}
					if(masterInfo.getIsMembership()==0){
						memberTv.setVisibility(View.GONE);
					}else{
						memberTv.setVisibility(View.VISIBLE);
					}
				}else if(masterInfo.getType().equals("c")){
					// Type "c" shows desc and activity. Donate and member follow the same URL and
					// membership rules as offer and member do for "b".
					descTv.setVisibility(View.VISIBLE);
					activityTv.setVisibility(View.VISIBLE);
					if(masterInfo.getDonationURL().equals("")){
                        donateTv.setVisibility(View.GONE);                 
                    }else{
                        donateTv.setVisibility(View.VISIBLE);   
                    }
                    if(masterInfo.getIsMembership()==0){
                        memberTv.setVisibility(View.GONE);
                    }else{
                        memberTv.setVisibility(View.VISIBLE);
                    }
                    // The width depends on which optional tabs appear. URL plus isMembership 1
                    // gives 3.5; no URL with isMembership not 1 gives 2 (desc and activity split
                    // the row); every other case gives 3. An isMembership of 2 with no URL shows
                    // the member tab, but the width still takes the 2 branch.
                    if(!masterInfo.getDonationURL().equals("") && masterInfo.getIsMembership()==1){
                        descTv.setWidth((int)(screenWidth/ 3.5));
                        informationTv.setWidth((int)(screenWidth/ 3.5));
                        blogTv.setWidth((int)(screenWidth/ 3.5));
                        activityTv.setWidth((int)(screenWidth/ 3.5));
                        offerTv.setWidth((int)(screenWidth/ 3.5));
                        prayTv.setWidth((int)(screenWidth/ 3.5));
                        donateTv.setWidth((int)(screenWidth/ 3.5));
                        memberTv.setWidth((int)(screenWidth/ 3.5));
                    }else if(masterInfo.getDonationURL().equals("") && masterInfo.getIsMembership()!=1){
                        descTv.setWidth(screenWidth / 2);
                        informationTv.setWidth(screenWidth / 2);
                        blogTv.setWidth(screenWidth / 2);
                        activityTv.setWidth(screenWidth / 2);
                        offerTv.setWidth(screenWidth / 2);
                        prayTv.setWidth(screenWidth / 2);
                        donateTv.setWidth(screenWidth / 2);
                        memberTv.setWidth(screenWidth / 2);
                    }else{
                        descTv.setWidth(screenWidth / 3);
                        informationTv.setWidth(screenWidth / 3);
                        blogTv.setWidth(screenWidth/ 3);
                        activityTv.setWidth(screenWidth / 3);
                        offerTv.setWidth(screenWidth / 3);
                        prayTv.setWidth(screenWidth / 3);
                        donateTv.setWidth(screenWidth / 3);
                        memberTv.setWidth(screenWidth / 3);
                    }
				}
 				// The notice is set after the type switch, so every type gets it.
 				noticeTv.setText(masterInfo.getNotice());
				break;
			case GET_MICROHOME_PAGE_FAIL:
				// Shows the message string passed to onFailure of the profile request.
				ToastUtil.show(MicroHomePageActivity.this, msg.obj.toString());
				break;
			case FOLLOW_MASTER:
				// After setting isFollow to 1, the first branch always runs and the dropdown now
				// offers "取消关注".
				masterInfo.setIsFollow(1);
				if(masterInfo.getIsFollow()==1){
					text = new String[]{"举报","取消关注"};
					adapter = new MicroHomeMoreAdapter(MicroHomePageActivity.this, text);
					moreBtn.setAdapter(adapter);
				}else{
					text = new String[]{"举报","关注"};
					adapter = new MicroHomeMoreAdapter(MicroHomePageActivity.this, text);
					moreBtn.setAdapter(adapter);
				}
				// Tells other screens the new follow state. It uses the user id from masterInfo
				// and the flag just set.
				Intent intent = new Intent("com.op.one.BROADCAST_FOLLOW");
				intent.putExtra("masterid", masterInfo.getUserId());
				intent.putExtra("follow", masterInfo.getIsFollow());
				MicroHomePageActivity.this.sendBroadcast(intent);
				break;
			case CANCEL_FOLLOW_MASTER:
				// Mirrors FOLLOW_MASTER. With isFollow now 0, the else branch rebuilds the
				// dropdown with "关注" before broadcasting.
				masterInfo.setIsFollow(0);
				if(masterInfo.getIsFollow()==1){
					text = new String[]{"举报","取消关注"};
					adapter = new MicroHomeMoreAdapter(MicroHomePageActivity.this, text);
					moreBtn.setAdapter(adapter);
				}else{
					text = new String[]{"举报","关注"};
					adapter = new MicroHomeMoreAdapter(MicroHomePageActivity.this, text);
					moreBtn.setAdapter(adapter);
				}
				Intent intent2 = new Intent("com.op.one.BROADCAST_FOLLOW");
				intent2.putExtra("masterid", masterInfo.getUserId());
				intent2.putExtra("follow", masterInfo.getIsFollow());
				MicroHomePageActivity.this.sendBroadcast(intent2);
				break;
			default:
				break;
			}
		};
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here. initData sets masterId and screenWidth, initView finds the views,
		// initViewData uses both to start the requests, and initEvent attaches listeners to the
		// views found earlier.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_micro_home_page);
		initSystemBar();
		initData();
		initView();
		initViewData();
		initEvent();
	}
	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	protected void initSystemBar() {
		// SDK_INT above 18 means API 19 or later, matching the KITKAT TargetApi, which is where
		// translucent status flags exist.
		if (Build.VERSION.SDK_INT > 18) {
			Window window = getWindow();
			window.setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setTintColor(getResources().getColor(
					R.color.tab_head_color));
		}
	}
	@Override
	protected void initData() {
		 // screenWidth must be read before any success message arrives, because the handler
		 // divides it for tab widths.
		 screenWidth = this.getResources().getDisplayMetrics().widthPixels;
		 masterId= getIntent().getStringExtra("masterId");
		 
		 IntentFilter filter = new IntentFilter();   
		 filter.addAction("com.op.one.BROADCAST_DONATE_SUCCESS"); 
		 filter.addAction("com.op.one.BROADCAST_CREATE_NOTICE_SUCCESS"); 
		 // Paired with unregisterReceiver in onDestroy. Both notice and donation updates arrive
		 // through this receiver while the activity lives.
		 registerReceiver(myReceiver, filter);   
	}


	@Override
	protected void initView() {
		backIb = (ImageButton)findViewById(R.id.backIb);
		titleTv = (TextView)findViewById(R.id.titleTv);
		moreBtn = (FSinnper)findViewById(R.id.moreBtn);
		headIv = (RoundedImageView)findViewById(R.id.headIv);
		microDescTv = (TextView)findViewById(R.id.microDescTv);
		noMicroDescIv = (ImageView)findViewById(R.id.noMicroDescIv);
		authStatusIv = (ImageView)findViewById(R.id.authStatusIv);
		lotusNumsTv = (TextView)findViewById(R.id.lotusNumsTv);
		qiBaoNumsTv = (TextView)findViewById(R.id.qiBaoNumsTv);
		fruitNumsTv = (TextView)findViewById(R.id.fruitNumsTv);
		descTv = (TextView)findViewById(R.id.descTv);
		informationTv = (TextView)findViewById(R.id.informationTv);
		blogTv = (TextView)findViewById(R.id.blogTv);
		activityTv = (TextView)findViewById(R.id.activityTv);
		offerTv = (TextView)findViewById(R.id.offerTv);
		prayTv = (TextView)findViewById(R.id.prayTv);
		donateTv = (TextView)findViewById(R.id.donateTv);
		memberTv = (TextView)findViewById(R.id.memberTv);
		editNoticeIv = (ImageView)findViewById(R.id.editNoticeIv);
		noticeTv = (TextView)findViewById(R.id.noticeTv);
		leaveMessageIv = (ImageView)findViewById(R.id.leaveMessageIv);
		
	}

	@Override
	protected void initViewData() {
		/****************初始化微主页***************/
		text = new String[]{"举报","关注"};
		// Starts with the "关注" items so the dropdown works before the profile loads. The handler
		// replaces them based on the real isFollow.
		adapter = new MicroHomeMoreAdapter(this, text);
		moreBtn.setAdapter(adapter);
		
		// The handler closes this dialog on both the success and the failure message.
		showProgressDialog("微主页");
		Map<String, String> params = new HashMap<String, String>();
		Map<String, String> encryptParams = new HashMap<String, String>();
		params.put("userId", SPUtil.instance().getUserId());
		params.put("masterId", masterId);
		// The plain parameters are encrypted into a single "param" field, which is the only field
		// posted.
		encryptParams.put("param", Util.getEncryptStr(params));
		HttpUtil.post(Urls.masterDetailExtend(), encryptParams,
				new HttpUtil.RequestNotify() {
					@Override
					public void onSuccess(JSONObject jsonObject) {
						handler.sendMessage(handler.obtainMessage(GET_MICROHOME_PAGE_SUCCESS, jsonObject));
					}
					@Override
					public void onFailure(int errCode, String msg) {
						handler.sendMessage(handler.obtainMessage(GET_MICROHOME_PAGE_FAIL,msg));
					}
				});
		
		/****************给出功德盒子***************/
		Map<String, String> params2 = new HashMap<String, String>();
		Map<String, String> encryptParams2 = new HashMap<String, String>();
		// Keyed by the page owner's id from the same intent extra as masterId.
		params2.put("userId", getIntent().getStringExtra("masterId"));// 微主页主人ID
		encryptParams2.put("param", Util.getEncryptStr(params2));
		HttpUtil.post(Urls.givingMyBox(), encryptParams2,
				new HttpUtil.RequestNotify() {

					@Override
					public void onSuccess(JSONObject obj) {
						// This local BoxHandler shadows the activity's handler field inside this
						// callback. The counts are set directly here rather than sent through a
						// message.
						BoxHandler handler = new BoxHandler(obj);
						BoxInfo boxInfo = handler.getBoxInfo();
							lotusNumsTv.setText(String.valueOf(boxInfo.getLotusCount()));
							qiBaoNumsTv.setText(String.valueOf(boxInfo.getTreasureCount()));
							fruitNumsTv.setText(String.valueOf(boxInfo.getFruitCount()));
					}

					@Override
					public void onFailure(int errCode, String msg) {
						// On failure each of the three counters shows 0.
						lotusNumsTv.setText(String.valueOf(0));
						qiBaoNumsTv.setText(String.valueOf(0));
						fruitNumsTv.setText(String.valueOf(0));
					}
				});
		
		// Only the owner sees the edit-notice icon. INVISIBLE keeps its space in the layout for
		// everyone else.
		if(masterId.equals(SPUtil.instance().getUserId())){
			editNoticeIv.setVisibility(View.VISIBLE);	
		}else{
			editNoticeIv.setVisibility(View.INVISIBLE);			
		}
		
	}

	@Override
	protected void initEvent() {
		//微主页
		backIb.setOnClickListener(this);
		// 微主页：更多操作
		moreBtn.setOnItemSeletedListener(new FSinnper.OnItemSeletedListener() {
			@Override
			public void onItemSeleted(AdapterView<?> parent, View view,
					int position, long id) {
				if(!(text[position].equals("推荐"))){
					if (text[position].equals("举报")) {
						if(masterInfo==null){
							ToastUtil.show(MicroHomePageActivity.this, "网络连接失败...");
						}else if(SPUtil.instance().getLoginType().equals("guest")){
							FDialog.showGuestLogin(MicroHomePageActivity.this);
						}else{
							Intent intent = new Intent(MicroHomePageActivity.this, ReportActivity.class);
							intent.putExtra("id", masterId);
							intent.putExtra("type", masterInfo.getType());
							startActivity(intent);
						}
	                }else if(text[position].equals("关注")){
	                	if(masterInfo==null){
							ToastUtil.show(MicroHomePageActivity.this, "网络连接失败...");
						}else if(SPUtil.instance().getLoginType().equals("guest")){
							FDialog.showGuestLogin(MicroHomePageActivity.this);
						}else{
							// The handler closes this dialog on success. onFailure closes it
							// itself because no message is sent on that path.
							showProgressDialog("关注");
							Map<String, String> params = new HashMap<String, String>();
							Map<String, String> encryptParams = new HashMap<String, String>();
							params.put("userId", SPUtil.instance().getUserId());
							params.put("masterId", masterId);
							// The type field sent for "关注" is 0; the unfollow branch below posts 1
							// to the same URL.
							params.put("type", String.valueOf(0));
							encryptParams.put("param", Util.getEncryptStr(params));
							HttpUtil.post(Urls.getFollowUrl(), encryptParams,
									new HttpUtil.RequestNotify() {
										@Override
										public void onSuccess(JSONObject jsonObject) {
											handler.sendEmptyMessage(FOLLOW_MASTER);
										}
										@Override
										public void onFailure(int errCode, String msg) {
												hideProgressDialog();
												// Hides the dialog here because the handler never
												// receives a message for this failure, and the
												// dropdown keeps its old labels.
												ToastUtil.show(MicroHomePageActivity.this, msg);
										}
									});
						}
					}else if(text[position].equals("取消关注")){
						if(SPUtil.instance().getLoginType().equals("guest")){
							FDialog.showGuestLogin(MicroHomePageActivity.this);
						}else{
							showProgressDialog("取消关注");
							Map<String, String> params = new HashMap<String, String>();
							Map<String, String> encryptParams = new HashMap<String, String>();
							params.put("userId", SPUtil.instance().getUserId());
							params.put("masterId", masterId);
							params.put("type", String.valueOf(1));
							encryptParams.put("param", Util.getEncryptStr(params));
							HttpUtil.post(Urls.getFollowUrl(), encryptParams,
									new HttpUtil.RequestNotify() {
										@Override
										public void onSuccess(JSONObject jsonObject) {
											handler.sendEmptyMessage(CANCEL_FOLLOW_MASTER);
										}
										@Override
										public void onFailure(int errCode, String msg) {
												hideProgressDialog();
												ToastUtil.show(MicroHomePageActivity.this, msg);
										}
									});
						}
					}
						
				}
			}
		});
		
		descTv.setOnClickListener(this);
		blogTv.setOnClickListener(this);
		activityTv.setOnClickListener(this);
		offerTv.setOnClickListener(this);
		prayTv.setOnClickListener(this);
		donateTv.setOnClickListener(this);
		memberTv.setOnClickListener(this);
		editNoticeIv.setOnClickListener(this);
		
		/****************留言***************/
		leaveMessageIv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		//微主页
		if( v== backIb ){
			// Dispatches by view identity. The desc, activity, offer and donate branches read
			// masterInfo, so they depend on the profile having loaded.
			finish();
		}else if( v== descTv ){
				startActivity(new Intent(this, WebActivity.class)
						.putExtra("mUrl", masterInfo.getUserIntro()).putExtra("canShare", false));
		}else if(v == blogTv){
			startActivity(new Intent(this, MasterBlogActivity.class)
			.putExtra("masterId", masterId));
		}else if(v ==activityTv){
			startActivity(new Intent(this, AtyListActivity.class)
			.putExtra("masterId", String.valueOf(masterInfo.getUserId()))
			.putExtra("title", masterInfo.getNickName()+"的活动"));
		}else if(v == offerTv){
			// Offer and donate open the same donation URL in WebActivity with sharing enabled.
			// Only an isCredit of exactly "0" blocks them, each with its own toast.
			if (masterInfo.getIsCredit().equals("0")) {
				ToastUtil.show(MicroHomePageActivity.this, "寺院未认证");
			}else{
				startActivity(new Intent(this, WebActivity.class)
				.putExtra("mUrl", masterInfo.getDonationURL())
				.putExtra("canShare", true)
				.putExtra("shareIcon", masterInfo.getHeadPic())
				.putExtra("shareTitle", masterInfo.getNickName()));
			}
		}else if(v == prayTv){
			startActivity(new Intent(this, PrayActivity.class)
			.putExtra("masterId", masterId));
		}else if(v == donateTv){
			if (masterInfo.getIsCredit().equals("0")) {
				ToastUtil.show(MicroHomePageActivity.this, "机构未认证");
			}else{
				startActivity(new Intent(this, WebActivity.class)
				.putExtra("mUrl", masterInfo.getDonationURL())
				.putExtra("canShare", true)
				.putExtra("shareIcon", masterInfo.getHeadPic())
				.putExtra("shareTitle", masterInfo.getNickName()));
			}
		}else if(v == memberTv){
			// Membership and leave-message entries first check for a guest login. Guests get the
			// login dialog instead of the next screen.
			if(SPUtil.instance().getLoginType().equals("guest")){
				FDialog.showGuestLogin(MicroHomePageActivity.this);
			}else{
				startActivity(new Intent(this, JoinActivity.class)
				.putExtra("userId", SPUtil.instance().getUserId())
				.putExtra("masterId", masterId));
			}
		}else if(v == editNoticeIv){
			//跳转编辑
			Intent intent = new Intent(this, NoticeCreateActivity.class);
			intent.putExtra("masterId", masterId);
			// Passes the currently displayed notice, trimmed, as the starting text. The edited
			// result comes back through the notice-created broadcast.
			intent.putExtra("notice", noticeTv.getText().toString().trim());
			startActivity(intent);			
		}else if(v == leaveMessageIv){
			if(SPUtil.instance().getLoginType().equals("guest")){
				FDialog.showGuestLogin(MicroHomePageActivity.this);
			}else{
				Intent intent = new Intent(this, LeaveMessageListActivity.class);
				intent.putExtra("masterId", masterId);
				startActivity(intent);
			}	
		}
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in initData so it does not outlive the activity.
		unregisterReceiver(myReceiver);
	}

	/**
	 * Handles the two actions registered in initData. Any other action does nothing.
	 */
	private BroadcastReceiver myReceiver = new  BroadcastReceiver(){   
        @Override   
        public void onReceive(Context context, Intent intent) {   
            if(intent.getAction().equals("com.op.one.BROADCAST_DONATE_SUCCESS")){ 
            	// After a donation, the box counts are fetched again with the same request as
            	// initViewData. On failure the previous counts stay on screen.
            	Map<String, String> params2 = new HashMap<String, String>();
        		Map<String, String> encryptParams2 = new HashMap<String, String>();
        		params2.put("userId", getIntent().getStringExtra("masterId"));// 微主页主人ID
        		encryptParams2.put("param", Util.getEncryptStr(params2));
        		HttpUtil.post(Urls.givingMyBox(), encryptParams2,
        				new HttpUtil.RequestNotify() {

        					@Override
        					public void onSuccess(JSONObject obj) {
        						BoxHandler handler = new BoxHandler(obj);
        						BoxInfo boxInfo = handler.getBoxInfo();
        						lotusNumsTv.setText(String.valueOf(boxInfo.getLotusCount()));
	        					qiBaoNumsTv.setText(String.valueOf(boxInfo.getTreasureCount()));
	        					fruitNumsTv.setText(String.valueOf(boxInfo.getFruitCount()));
        					}

        					@Override
        					public void onFailure(int errCode, String msg) {}
        				});
            }else if(intent.getAction().equals("com.op.one.BROADCAST_CREATE_NOTICE_SUCCESS")){ 
            	// Replaces the displayed notice with the text carried in the broadcast's "notice"
            	// extra.
            	String notice = intent.getStringExtra("notice");
            	noticeTv.setText(notice);
            }

        }    
    }; 
	
}
