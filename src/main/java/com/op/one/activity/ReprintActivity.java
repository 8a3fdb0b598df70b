/*
 * Lets the user add text to a reprinted item and publish it as a new blog post with a chosen
 * visibility. The item's image, text, blog type and reference id come from intent extras set by
 * the caller. The item is previewed at startup, and a live counter shows 1000 minus the length of
 * the typed text. Tapping the privacy row opens ViewPermissionActivity for a result, which updates
 * the stored visibility and its label. Send posts the encoded fields and, on success, toasts and
 * closes the screen.
 */
package com.op.one.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.op.one.R;
import com.op.one.entity.UserInfo;
import com.op.one.utils.BitmapHelp;
import com.op.one.utils.HttpUtil;
import com.op.one.utils.SPUtil;
import com.op.one.utils.ToastUtil;
import com.op.one.utils.Urls;
import com.op.one.utils.Util;
import com.op.one.view.NumHintEditText;
import com.op.one.view.SystemBarTintManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 描述：转载页面
 */
public class ReprintActivity extends FragmentActivity implements View.OnClickListener{
	//返回按钮、发送按钮
	private ImageButton backIb;
	private TextView sendTv;
	//文本编辑框、数字文本框
	private NumHintEditText contentEt;
	private TextView numHintTv;
	//转载的图标、标题
	private ImageView reprintIv;
	private TextView reprintTv;
	//隐私设置布局
	private LinearLayout permissionLayout;
	private TextView permissionTv;
	
	//隐私设置 1：公开；2：好友圈；3：私密
	private int viewPermission = ViewPermissionActivity.VIEW_PERMISSION_PUBLIC;
	//设置隐私的请求码
	private static final int REQUEST_CODE_PICK_PERMISSION = 34;
	
	//用户对象
	private UserInfo userInfo = SPUtil.instance().getUserInfo();
	
	/**
	 * This class extends FragmentActivity rather than FActivity, so the init steps below are its
	 * own private methods, called here in a fixed order: views are looked up before they are
	 * filled or wired.
	 */
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.aty_reprint);
		initSystemBar();
		initData();
		initView();
		initViewData();
		initEvent();
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	protected void initSystemBar() {
		// Runs only on API 19 or later, where FLAG_TRANSLUCENT_STATUS is available.
		if (Build.VERSION.SDK_INT > 18) {//改变系统状态栏颜色
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setTintColor(getResources().getColor(R.color.tab_head_color));
		}
	}

	private void initData(){}
	
	private void initView() {
		backIb = (ImageButton)findViewById(R.id.backIb);
		sendTv = (TextView)findViewById(R.id.sendTv);
		contentEt = (NumHintEditText)findViewById(R.id.contentEt);
		numHintTv = (TextView)findViewById(R.id.numHintTv);
		reprintIv = (ImageView)findViewById(R.id.reprintIv);
		reprintTv = (TextView)findViewById(R.id.reprintTv);
		permissionLayout = (LinearLayout)findViewById(R.id.permissionLayout);
		permissionTv = (TextView)findViewById(R.id.permissionTv);
	}

	private void initViewData() {
		//初始化 转发的内容
		BitmapHelp.display(reprintIv, getIntent().getStringExtra("reprintImage"));
		// A missing "reprintText" extra gives null, which setText shows as empty text.
		reprintTv.setText(getIntent().getStringExtra("reprintText"));
	}
	
	private void initEvent(){
		backIb.setOnClickListener(this);
		sendTv.setOnClickListener(this);
		
		//设置数字变化监听
		contentEt.setOnChangeTextNumListener(new NumHintEditText.onChangeTextNumListener() {
			@Override
			public void change(int num) {
				// Shows the remaining count. For example, 12 characters typed gives 1000 - 12 =
				// 988.
				numHintTv.setText((1000-num)+"");
			}
		});
		
		//设置隐私
		permissionLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		//finish
		if(v == backIb)
			finish();
		//发送post请求
		else if(v == sendTv){
			// No progress dialog or disabling of the button is used, so every tap on send starts
			// another request.
			Map<String , String> map = new HashMap<String , String>();
			Map<String , String> param = new HashMap<String , String>();
			map.put("userId", String.valueOf(userInfo.getUserId()));
			map.put("blogType", getIntent().getStringExtra("blogType"));
			// The content is trimmed before sending, and an empty string is not rejected here.
			map.put("content", contentEt.getText().toString().trim());
			map.put("referId", getIntent().getStringExtra("referId"));
			// viewPermission is public unless the user has picked something else on the privacy
			// screen.
			map.put("showScope", String.valueOf(viewPermission));
			param.put("param", Util.getEncryptStr(map));
			HttpUtil.post(Urls.getSendBlogUrl(), param, new HttpUtil.RequestNotify() {
				@Override
				public void onSuccess(JSONObject jolist) {
					// The callbacks show toasts and finish directly, with no handler, unlike the
					// report and sign-in detail screens.
					ToastUtil.show(ReprintActivity.this, "转载成功！");
					finish();
				}
				
				@Override
				public void onFailure(int error_code, String reason) {
					ToastUtil.show(ReprintActivity.this, "转载失败！");
				}
			});
		}
		//设置观看权限
		else if(v == permissionLayout)
			startActivityForResult(new Intent(ReprintActivity.this,ViewPermissionActivity.class)
								.putExtra("viewPermission", viewPermission), REQUEST_CODE_PICK_PERMISSION);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick, or any other request code, keeps the previous visibility and label.
		if(resultCode == RESULT_OK && requestCode == REQUEST_CODE_PICK_PERMISSION){
			// If the result lacks the extra, visibility falls back to public.
			viewPermission = data.getIntExtra("viewPermission", ViewPermissionActivity.VIEW_PERMISSION_PUBLIC);
			// A value outside the three known constants is still stored and sent, but the label
			// keeps its previous text.
			switch (viewPermission) {
			case ViewPermissionActivity.VIEW_PERMISSION_PUBLIC:
				permissionTv.setText("公开>");
				break;
			case ViewPermissionActivity.VIEW_PERMISSION_FRIEND:
				permissionTv.setText("好友圈>");
				break;
			case ViewPermissionActivity.VIEW_PERMISSION_PRIVATE:
				permissionTv.setText("私密>");
				break;
			}
		}		
	}
}
