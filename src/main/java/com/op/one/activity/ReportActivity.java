/*
 * Collects a free-text reason for reporting an item and posts it to the report endpoint. The
 * reported item's id and type arrive as intent extras, and the reporting user's id comes from the
 * stored UserInfo. The send click validates the text, shows a progress dialog and starts the
 * request. The HTTP callbacks only post a message to the handler, and the handler dismisses the
 * dialog. On success it toasts and closes the screen; on failure it shows the server's reason and
 * stays open so the user can resend.
 */
package com.op.one.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.entity.UserInfo;
import com.op.one.utils.HttpUtil;
import com.op.one.utils.SPUtil;
import com.op.one.utils.ToastUtil;
import com.op.one.utils.Urls;
import com.op.one.utils.Util;
import com.op.one.view.SystemBarTintManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 描述：举报页面
 */
public class ReportActivity extends FActivity{
	//返回按钮
	private ImageButton backIb;
	//发送按钮
	private Button sendBtn;
	//举报原因
	private EditText contentEt;
	
	//用户对象
	private UserInfo userInfo = SPUtil.instance().getUserInfo();
	//被举报对象的ID和类型
	private String id,type;
	
	/**
	 * initView must run before initEvent, because initEvent attaches listeners to the views that
	 * initView looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_report);
		initSystemBar();
		initData();
		initView();
		initViewData();
		initEvent();
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.KITKAT)
	protected void initSystemBar() {
		// SDK_INT > 18 means API 19 (KitKat) or later, where the translucent status flag exists;
		// older devices keep the default status bar.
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
        // Either extra is null if the caller did not supply it, and the value is placed in the
        // request unchanged.
        id = getIntent().getStringExtra("id");
        type = getIntent().getStringExtra("type");
	}
	
	@Override
	protected void initView() {
		backIb = (ImageButton)findViewById(R.id.backIb);
		sendBtn = (Button)findViewById(R.id.sendBtn);
		contentEt = (EditText)findViewById(R.id.contentEt);
	}
	
	@Override
	protected void initViewData() { }
	
	@Override
	protected void initEvent() {
		backIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
       
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A reason made only of whitespace counts as empty, but an accepted reason is sent
				// untrimmed, with its surrounding spaces kept.
				if(contentEt.getText().toString().trim().equals(""))
					ToastUtil.show(ReportActivity.this, "请输入举报内容");
				else{
					// The dialog opened here is closed in handleMessage, whichever outcome
					// arrives.
					showProgressDialog("举报");
					Map<String , String> map = new HashMap<String , String>();
					Map<String , String> param = new HashMap<String , String>();
					// userInfo is read from SPUtil once, when the activity object is constructed,
					// not at click time.
					map.put("customerId", String.valueOf(userInfo.getUserId()));
					map.put("objectId", id);
					map.put("objectType", type);
					map.put("reason", contentEt.getText().toString());
					// The four fields travel together as the single encoded form value "param",
					// not as separate form fields.
					param.put("param", Util.getEncryptStr(map));
					HttpUtil.post(Urls.masterDetailReport(), param, new HttpUtil.RequestNotify() {
						@Override
						public void onSuccess(JSONObject jolist) {
							// Results go through the handler, which was created while the activity
							// was constructed, so dialog, toast and finish run in handleMessage on
							// that thread.
							handler.sendMessage(handler.obtainMessage(REPORT_SUCCESS,jolist));
						}
						
						@Override
						public void onFailure(int error_code, String reason) {
							handler.sendMessage(handler.obtainMessage(REPORT_FAIL, reason));
					    }
					}); 
				}
			}
		});
	}
	
	//提交成功失败
	private static final int REPORT_SUCCESS = 1;
	private static final int REPORT_FAIL = 2;
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The dialog is hidden before the switch, so it also closes for any message code not
			// listed below.
			hideProgressDialog();
			switch (msg.what) {
			case REPORT_SUCCESS:
				ToastUtil.show(ReportActivity.this, "您的举报信息已提交成功");
				finish();
				break;
			case REPORT_FAIL:
				// The failure reason from HttpUtil is shown as is; msg.obj must be non-null here,
				// or toString throws.
				ToastUtil.show(ReportActivity.this, msg.obj.toString());
				break;
			}
		}
	};
}
