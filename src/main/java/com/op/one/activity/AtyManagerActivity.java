/*
 * Shows an organizer's management view of one activity: its cover, stats and status, plus the list
 * of sign-up events. onCreate reads activityId from the intent, registers a receiver for newly
 * created sign events, binds the views, posts an encrypted detail request and wires the click
 * handlers, in that order. initView must run before initViewData and initEvent because both use
 * the bound views. The request callbacks pass results to a Handler, which fills atyInfo and the
 * views and replaces the contents of signDetails. The adapter, receiver and handler all share that
 * one list, and atyInfo stays null until the request succeeds.
 */
package com.op.one.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.adapter.SignEventAdapter;
import com.op.one.entity.AtyInfo;
import com.op.one.entity.SignDetail;
import com.op.one.entity.UserInfo;
import com.op.one.handler.AtyHandler;
import com.op.one.utils.BitmapHelp;
import com.op.one.utils.HttpUtil;
import com.op.one.utils.SPUtil;
import com.op.one.utils.ToastUtil;
import com.op.one.utils.Urls;
import com.op.one.utils.Util;
import com.op.one.view.FDialog;
import com.op.one.view.NoScorllListView;
import com.op.one.view.SystemBarTintManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AtyManagerActivity extends FActivity implements View.OnClickListener{
	/**
	 * Message codes that the request callbacks post to the handler so it can tell a successful
	 * detail load from a failure.
	 */
	private static final int GET_DATA_SUCCESS = 1;
	private static final int GET_DATA_FAIL = 2;
	private ImageButton backIb;//回退按钮
	
	private ImageView atyIv; //封面照片
	private TextView atyNameTv;//活动名称
	private TextView atyTimeTv;//活动时间
	private TextView atyAdressTv;//活动地点
	private TextView atyTypeTv;//活动类型
	private TextView atyBrowseNumTv;//浏览数量
	
	private TextView atyStatusTv;//活动状态
	private TextView atyCommentNumTv;//评论数量
	private TextView atyEnrollTv;//报名数量 2101/2500
	private TextView atyShareNumTv;//分享数量
	
	private LinearLayout enrollRosterLayout;//报名花名册
	private TextView enrollRosterNumTv; //报名花名册人数
	
	private NoScorllListView signEventLv;//报名活动
	private SignEventAdapter adapter;
	private List<SignDetail> signDetails = new ArrayList<SignDetail>(); //报名活动数据
	
	private TextView atyCodeTv; //二维码
	private TextView atyLinkTv;//链接
	private TextView atyDetailTv;//活动详情
	private TextView atyShareTv;//分享
	private TextView atyReprintTv;//转载
	private TextView atyWonderfulTv; //精彩瞬间
	
	private AtyInfo atyInfo;
	private String activityId;
	/**
	 * Read once when the activity object is built; its user id goes into the detail request.
	 */
	private UserInfo userInfo = SPUtil.instance().getUserInfo();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_manager);
		initSystemBar();
		initData();
		initView();
		initViewData();
		initEvent();
	}
	
	@TargetApi(19)
	@Override
	protected void initSystemBar() {
		// SDK_INT above 18 means API 19 or later, matching @TargetApi(19), where a translucent
		// status bar can be tinted with the header colour.
		if(Build.VERSION.SDK_INT > 18){
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setTintColor(getResources().getColor(R.color.tab_head_color));
		}
	}
	
	@Override
	protected void initData() {
		// The same activityId is sent in the detail request and passed on to the roster, detail
		// and wonderful-moments screens.
		activityId = getIntent().getStringExtra("activityId");
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.op.one.BROADCAST_SIGN_EVENT_CREATE");
		// The receiver is registered here and unregistered in onDestroy, so it lives exactly as
		// long as this screen.
		registerReceiver(receiver, filter);
	}

	@Override
	protected void initView() {
		backIb = (ImageButton)findViewById(R.id.backIb);
		atyIv = (ImageView)findViewById(R.id.atyIv);
		atyNameTv = (TextView)findViewById(R.id.atyNameTv);
		atyTimeTv = (TextView)findViewById(R.id.atyTimeTv);
		atyAdressTv = (TextView)findViewById(R.id.atyAdressTv);
		atyTypeTv = (TextView)findViewById(R.id.atyTypeTv);
		atyBrowseNumTv = (TextView)findViewById(R.id.atyBrowseNumTv);
		
		atyStatusTv = (TextView)findViewById(R.id.atyStatusTv);
		atyCommentNumTv = (TextView)findViewById(R.id.atyCommentNumTv);
		atyEnrollTv = (TextView)findViewById(R.id.atyEnrollTv);
		atyShareNumTv = (TextView)findViewById(R.id.atyShareNumTv);
		
		enrollRosterLayout = (LinearLayout)findViewById(R.id.enrollRosterLayout);
		enrollRosterNumTv = (TextView)findViewById(R.id.enrollRosterNumTv);
		
		signEventLv = (NoScorllListView)findViewById(R.id.signEventLv);
		
		atyCodeTv = (TextView)findViewById(R.id.atyCodeTv);
		atyLinkTv = (TextView)findViewById(R.id.atyLinkTv);
		atyDetailTv = (TextView)findViewById(R.id.atyDetailTv);
		atyShareTv = (TextView)findViewById(R.id.atyShareTv);
		atyReprintTv = (TextView)findViewById(R.id.atyReprintTv);
		atyWonderfulTv = (TextView)findViewById(R.id.atyWonderfulTv);
	}
	
	/**
	 * Appends a newly created sign event to the shared list and refreshes the adapter, so it shows
	 * up without reloading the details.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.op.one.BROADCAST_SIGN_EVENT_CREATE")) {
				signDetails.add((SignDetail)intent.getSerializableExtra("signDetail"));
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void initViewData() {
		// The adapter holds this same list instance, and the receiver and handler change it in
		// place. Reassigning signDetails would leave the adapter showing a stale list.
		adapter = new SignEventAdapter(this, signDetails);
		signEventLv.setAdapter(adapter);
		
		Map<String, String> params = new HashMap<String, String>();
		Map<String, String> encryptParams = new HashMap<String, String>();
		params.put("userId", String.valueOf(userInfo.getUserId()));
		params.put("activityId", activityId);
		// All plain parameters are turned by Util.getEncryptStr into a single "param" field, which
		// is the only field posted.
		encryptParams.put("param", Util.getEncryptStr(params));
		HttpUtil.post(Urls.getAtyDetailUrl(), encryptParams, new HttpUtil.RequestNotify() {
			
			@Override
			public void onSuccess(JSONObject json) {
				// Results go through the handler, so views are only touched in handleMessage and
				// not inside these callbacks.
				handler.sendMessage(handler.obtainMessage(GET_DATA_SUCCESS, json));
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
		enrollRosterLayout.setOnClickListener(this);
		signEventLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked position indexes signDetails directly, which relies on the adapter
				// rows following the list order.
				startActivity(new Intent(AtyManagerActivity.this, SignEventDetailActivity.class)
					.putExtra("eventId", signDetails.get(position).getId())
					.putExtra("activityName", signDetails.get(position).getActivityName()));
			}
		});
		atyCodeTv.setOnClickListener(this);
		atyLinkTv.setOnClickListener(this);
		atyDetailTv.setOnClickListener(this);
		atyShareTv.setOnClickListener(this);
		atyReprintTv.setOnClickListener(this);
		atyWonderfulTv.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Until details load, atyInfo is null. Code, link, share and reprint all read it, so those
		// clicks are ignored. Back, roster, detail and wonderful-moments only need activityId, so
		// they still work.
		if (atyInfo == null && (v == atyCodeTv || v == atyLinkTv || v == atyShareTv || v == atyReprintTv)) {
			return;
		}
		if (v == backIb) {
			finish();
		} else if (v == enrollRosterLayout) {
			//花名册
			startActivity(new Intent(this, EnrollRosterActivity.class)
				.putExtra("activityId", activityId));
		} else if (v == atyCodeTv) {
			//二维码
			FDialog.showQrCode(this, atyInfo.getActivityName(), atyInfo.getShareUrl(), "活动二维码", null);
		} else if (v == atyLinkTv) {
			//复制链接到粘贴板
			ClipboardManager cmb = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
			// Uses the android.text ClipboardManager, which has a plain-text setText.
			cmb.setText(atyInfo.getShareUrl());
			ToastUtil.show(this, "活动链接已复制到粘贴板");
		} else if (v == atyDetailTv) {
			//活动详情
			startActivity(new Intent(this, AtyDetailActivity.class)
				.putExtra("activityId", activityId));
		} else if (v == atyShareTv) {
			//分享
			FDialog.showShare(FDialog.SHARE_TYPE.ATY, this, atyInfo.getShareUrl(), atyInfo.getActivityName(), 
					new StringBuilder(String.valueOf(atyInfo.getActivityTimeStr())).append("\n").append(atyInfo.getLocation()).toString(), 
					atyInfo.getActivityId(), atyInfo.getPublisherHeadPic(),null);
		} else if (v == atyReprintTv) {
			//转载
			Intent intent = new Intent(this, ReprintActivity.class);
			intent.putExtra("reprintText", atyInfo.getActivityName());
			// The first activity picture is passed only when one exists; otherwise the reprint
			// screen gets no image extra.
			if(atyInfo.getActivityPic().size()>0){
				intent.putExtra("reprintImage", atyInfo.getActivityPic().get(0));
			}
			// The blog type is sent as the string "3", not as an int extra.
			intent.putExtra("blogType", String.valueOf(3));
			intent.putExtra("referId", atyInfo.getActivityId());
			startActivity(intent);
		} else if (v == atyWonderfulTv) {
			//精彩瞬间
			Intent intent = new Intent(this, WonderfulActivity.class)
			.putExtra("activityId", activityId);
			startActivity(intent);
		}
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_DATA_SUCCESS:
				// AtyHandler turns the raw JSON into an AtyInfo. From here on, the onClick guard
				// lets the atyInfo-based actions through.
				AtyHandler hander = new AtyHandler((JSONObject)msg.obj);
				atyInfo = hander.getAtyInfo();
				if (atyInfo.getActivityPic().size() > 0) {
					BitmapHelp.display(atyIv, atyInfo.getActivityPic().get(0));
				}
				atyNameTv.setText(atyInfo.getActivityName());
				atyTimeTv.setText(atyInfo.getActivityTimeStr());
				atyAdressTv.setText(atyInfo.getLocation());
				atyTypeTv.setText(atyInfo.getCategoryName());
				// Status codes 0 to 8 each get a fixed label; any other value leaves the status
				// text as it was.
				switch (atyInfo.getStatus()) {
				case 0:
					atyStatusTv.setText("草稿");
					break;
				case 1:
					atyStatusTv.setText("准备中");
					break;
				case 2:
					atyStatusTv.setText("报名中");
					break;
				case 3:
					atyStatusTv.setText("进行中");
					break;
				case 4:
					atyStatusTv.setText("已结束");
					break;
				case 5:
					atyStatusTv.setText("待审核");
					break;
				case 6:
					atyStatusTv.setText("不通过");
					break;
				case 7:
					atyStatusTv.setText("下架");
					break;
				case 8:
					atyStatusTv.setText("暂停");
					break;
				default:
					break;
				}
				// Builds "entered/limit", where a limit of 0 means unlimited. For example,
				// enterNum 2101 and totalNum 2500 give "2101/2500", and totalNum 0 gives
				// "2101/无限制".
				String tmp = new StringBuilder(String.valueOf(atyInfo.getEnterNum())).append("/")
				.append(atyInfo.getTotalNum() == 0 ? "无限制" : atyInfo.getTotalNum()).toString();
				SpannableStringBuilder builder = new SpannableStringBuilder(tmp);
				ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#c8513b"));
				// Colours everything after the first slash, which is the limit part. In
				// "2101/2500" the slash is at index 4, so indices 5 to 9 ("2500") are coloured.
				builder.setSpan(fcs, tmp.indexOf("/")+1, tmp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				atyEnrollTv.setText(builder);
				atyBrowseNumTv.setText(String.valueOf(atyInfo.getViewCount()));
				atyCommentNumTv.setText(String.valueOf(atyInfo.getCommentCount()));
				atyShareNumTv.setText(String.valueOf(atyInfo.getShareCount()));
				enrollRosterNumTv.setText(new StringBuilder("(")
					.append(atyInfo.getEnterNum()).append(")").toString());
				
				// Clear then addAll replaces the rows with the server's list, so entries the
				// receiver appended earlier are dropped in favour of what the server returns.
				signDetails.clear();
				signDetails.addAll(atyInfo.getSignList());
				adapter.notifyDataSetChanged();
				break;
			case GET_DATA_FAIL :
				// On failure the message is shown and the screen closes, since nothing else on it
				// can be filled without the details.
				ToastUtil.show(AtyManagerActivity.this, msg.obj.toString());
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Formats both timestamps with the pattern "MM月dd日 HH:mm" and joins them with " - ", for
	 * example a begin and an end time on the same day give two dated times side by side.
	 */
	private String getTimeStr(long beginTime,long endTime) {
		String format = "MM月dd日 HH:mm";
		return new StringBuilder(String.valueOf(Util.getTimeStr(beginTime, format)))
			.append(" - ").append(Util.getTimeStr(endTime, format)).toString();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in initData; skipping it would leave the receiver registered
		// after the activity is gone.
		unregisterReceiver(receiver);
	}
}
