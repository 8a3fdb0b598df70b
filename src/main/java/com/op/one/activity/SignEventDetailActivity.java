/*
 * Shows the details of one sign-in event: its name, the linked activity's name, a QR code and a
 * link to the list of people already signed. The event id and activity name arrive as intent
 * extras and are posted, encoded, to the sign-in detail endpoint while a progress dialog is shown.
 * Both HTTP outcomes go to the handler. The handler parses the JSON with SignDetailHandler, fills
 * the views and draws the QR code, or toasts the failure reason. The signed-list link does nothing
 * until a detail has loaded.
 */
package com.op.one.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.entity.SignDetail;
import com.op.one.handler.SignDetailHandler;
import com.op.one.utils.DESUtils;
import com.op.one.utils.HttpUtil;
import com.op.one.utils.QRCodeUtil;
import com.op.one.utils.ToastUtil;
import com.op.one.utils.Urls;
import com.op.one.utils.Util;
import com.op.one.view.SystemBarTintManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 描述：签到详情页面
 */
public class SignEventDetailActivity extends FActivity implements View.OnClickListener{
	//返回按钮
	private ImageButton backIb;
	//签到名称、简意名称、二维码
	private TextView eventNameTv,jyNameTv;
	private ImageView codeIv;
	//已签名单按钮
	private TextView eventSignedTv;
	//活动Id，活动名称
	private String eventId ,activityName;
	
	//签到详情的对象
	private SignDetail signDetail;
	
	/**
	 * The request is sent from initViewData, so the views it later fills are already looked up by
	 * initView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_sign_event_detail);
		initSystemBar();
		initData();
		initView();
		initViewData();
		initEvent();
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.KITKAT)
	protected void initSystemBar() {
		// The status bar is tinted only on API 19 or later.
		if (Build.VERSION.SDK_INT > 18) {//改变系统状态栏颜色
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setTintColor(getResources().getColor(R.color.tab_head_color));
		}
	}
	
	@Override
	protected void initData() {
		// Both values are sent exactly as the caller passed them; a missing extra gives null.
		eventId = getIntent().getStringExtra("eventId");
		activityName = getIntent().getStringExtra("activityName");
	}
	
	@Override
	protected void initView() {
		backIb = (ImageButton)findViewById(R.id.backIb);
		
		eventNameTv = (TextView)findViewById(R.id.eventNameTv);
		jyNameTv = (TextView)findViewById(R.id.jyNameTv);
		codeIv = (ImageView)findViewById(R.id.codeIv);
		
		eventSignedTv = (TextView)findViewById(R.id.eventSignedTv);
	}

	@Override
	protected void initViewData() {
		//post请求 得到签到详情
		showProgressDialog("签到详情");
		Map<String , String> map = new HashMap<String , String>();
		Map<String , String> param = new HashMap<String , String>();
		map.put("eventId", eventId);
		map.put("activityName", activityName);
		param.put("param", Util.getEncryptStr(map));
		HttpUtil.post(Urls.signEventDetail(), param, new HttpUtil.RequestNotify() {
			@Override
			public void onSuccess(JSONObject jolist) {
				handler.sendMessage(handler.obtainMessage(GET_SIGN_EVENT_DEATIL_SUCCESS,jolist));
			}
			
			@Override
			public void onFailure(int error_code, String reason) {
				// The failure reason is passed through as the message object for the toast.
				handler.sendMessage(handler.obtainMessage(GET_SIGN_EVENT_DETAIL_FAIL, reason));
		    }
		}); 
	}

	@Override
	protected void initEvent() {
		backIb.setOnClickListener(this);
		eventSignedTv.setOnClickListener(this);
	}

	/**
	 * The signed list is opened with the id from the loaded detail, not with the eventId extra.
	 */
	@Override
	public void onClick(View v) {
		if(v == backIb)
			finish();
		//详情尚未加载成功时不跳转
		else if(v == eventSignedTv && signDetail != null)
			startActivity(new Intent(SignEventDetailActivity.this,SignEventSignedActivity.class).putExtra("eventId", signDetail.getId()));
	}
	//得到签到详情成功
	private static final int GET_SIGN_EVENT_DEATIL_SUCCESS = 5;
	//得到签到详情失败
	private static final int GET_SIGN_EVENT_DETAIL_FAIL = 6;
	//handler
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The dialog is hidden first, so it also closes when parsing gives no detail.
			hideProgressDialog();
			switch (msg.what) {
			//得到详情
			case GET_SIGN_EVENT_DEATIL_SUCCESS:
				SignDetailHandler signDetailHandler = new SignDetailHandler((JSONObject)msg.obj);
				signDetail = signDetailHandler.getSignDetail();
				// If parsing gives no detail, the views keep their layout defaults, and the signed
				// link stays disabled because signDetail is null.
				if (signDetail == null)
					break;
				//设置名称
				eventNameTv.setText(signDetail.getSignName());
				jyNameTv.setText(signDetail.getActivityName());
				//设置二维码
				codeIv.setImageBitmap(QRCodeUtil.createQRImage(DESUtils.encryptStr(signDetail.getQrCode()),
							Util.dip2px(SignEventDetailActivity.this, 230), Util.dip2px(SignEventDetailActivity.this, 230), null));
				//设置签名数量
				 SpannableStringBuilder ssb1 = new SpannableStringBuilder("已签名单("+signDetail.getSignNum()+")");
			     // Only the first four characters, the fixed label, are colored #333333, and the
			     // count in parentheses keeps the view's own color. For example, signNum 12 gives
			     // "已签名单(12)", with characters 0 to 3 colored.
			     ssb1.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				eventSignedTv.setText(ssb1);
				break;
			case GET_SIGN_EVENT_DETAIL_FAIL:
				// msg.obj must be non-null here, since toString is called on it.
				ToastUtil.show(SignEventDetailActivity.this, msg.obj.toString());
				break;
			}
		}
	};
}
