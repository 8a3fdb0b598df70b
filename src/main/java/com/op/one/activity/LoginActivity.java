/*
 * Runs the sign-in screen. It restores saved credentials into the two fields and enables the login
 * button only while both trimmed fields have text. Login, phone-check and protocol requests go
 * through HttpUtil with an encrypted payload. Every callback becomes a Message for mHandler, which
 * hides the progress dialog and acts on the result code; on a successful login it saves
 * credentials and login type to SPUtil and opens MainActivity. A phone check that reports status 2
 * sets the shared isNeedActivate flag, so the login button offers activation instead of posting.
 */
package com.op.one.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.entity.UserInfo;
import com.op.one.handler.LoginHandler;
import com.op.one.utils.HttpUtil;
import com.op.one.utils.SPUtil;
import com.op.one.utils.ToastUtil;
import com.op.one.utils.Urls;
import com.op.one.utils.Util;
import com.op.one.view.FDialog;
import com.op.one.view.SystemBarTintManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**登陆*/
public class LoginActivity extends FActivity implements View.OnClickListener {
	/**
	 * Points at this activity from onCreate until onDestroy and is null otherwise. Being static,
	 * other classes can reach the live login screen through it.
	 */
	public static LoginActivity instance = null;
	/**
	 * Set when the phone check finds an account with status 2. While it is true, the login button
	 * shows the activation dialog instead of calling postData. It is cleared by any username edit
	 * and by each onCreate.
	 */
	public static boolean isNeedActivate = false;
	
	/**
	 * Message codes for mHandler, one success/fail pair per request kind. The guest pair serves
	 * both the guest link and guest credentials typed into the fields.
	 */
	private static final int LOGIN_SUCCESS = 1;
	private static final int LOGIN_FAIL = 2;
	private static final int GET_XIEYI_SUCCESS = 3;
	private static final int GET_XIEYI_FAIL = 4;
	private static final int VALIDATE_PHONE_SUCCESS = 5;
	private static final int VALIDATE_PHONE_FAIL = 6;
	private static final int LOGIN_BY_GUEST_SUCCESS = 17;
	private static final int LOGIN_BY_GUEST_FAIL = 18;
	
    private EditText mUserName;
    private EditText mPwd;
    private ImageButton mUserNameDel;
    private ImageButton mPwdDel;
    private Button mRegister;
    private Button mLogin;
    private TextView mAgreement;
    private TextView mForget;
    private TextView mLoginByGuest;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_login);
		instance = this;
		isNeedActivate = false;
		initSystemBar();
		// initView must run before initViewData and initEvent, because both use the view fields it
		// assigns.
		initData();
		initView();
		initViewData();
		initEvent();
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	protected void initSystemBar()
	{
		// SDK_INT > 18 means API 19 and up, matching @TargetApi. On older versions the status bar
		// is left as it is.
		if (android.os.Build.VERSION.SDK_INT > 18)
		{
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setTintColor(Color.TRANSPARENT);
		}
	}
	
	@Override
	protected void initData() {
	
	}
    
	@Override
	protected void initView() {
		mUserName = (EditText) findViewById(R.id.username);
		mPwd = (EditText) findViewById(R.id.pwd);
		mUserNameDel = (ImageButton) findViewById(R.id.clear_username);
		mPwdDel = (ImageButton) findViewById(R.id.clear_pwd);
		mRegister = (Button) findViewById(R.id.register);
		mLogin = (Button) findViewById(R.id.login);
		mAgreement = (TextView) findViewById(R.id.agreement);
		mForget = (TextView) findViewById(R.id.forget);
		mLoginByGuest = (TextView) findViewById(R.id.loginByGuest);
	}

	@Override
	protected void initViewData() {
		// Prefills only when a saved name and password both exist and the name is not the guest
		// account; otherwise both fields are cleared. During onCreate the text watchers are not
		// yet attached, so this setText triggers no phone check.
		if(Util.isNotEmpty(SPUtil.instance().getUserName())
		&& Util.isNotEmpty(SPUtil.instance().getUserPwd())
		&& !SPUtil.instance().getUserName().equals("guest")){
			mUserName.setText(SPUtil.instance().getUserName());
			mPwd.setText(SPUtil.instance().getUserPwd());
		}else{
			mUserName.setText("");
			mPwd.setText("");
		}
	}

	@Override
	protected void initEvent() {
		mRegister.setOnClickListener(this);
		mForget.setOnClickListener(this);
		mAgreement.setOnClickListener(this);
		mLogin.setOnClickListener(this);
		mUserNameDel.setOnClickListener(this);
		mPwdDel.setOnClickListener(this);
		mUserName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Any edit of the name drops an earlier activation result, since that result
				// belonged to the previous number.
				if(isNeedActivate)
					isNeedActivate = false;
				// Each edit that leaves a mobile number in the field sends a new phone check. Its
				// reply arrives later as VALIDATE_PHONE_SUCCESS or VALIDATE_PHONE_FAIL.
				if(Util.isMobileNO(mUserName.getText().toString()))
					validatePhone();
				if(Util.isEmpty(mUserName.getText().toString().trim())){
					mUserNameDel.setVisibility(View.GONE);
				}else{
					mUserNameDel.setVisibility(View.VISIBLE);
				}
				// For example, name "abc" with password "   " trims to an empty password, so the
				// button stays disabled with the off background. The password watcher repeats this
				// test so either field can enable the button.
				if(Util.isNotEmpty(mUserName.getText().toString().trim()) && Util.isNotEmpty(mPwd.getText().toString().trim())){
					mLogin.setEnabled(true);
					mLogin.setBackgroundResource(R.drawable.ic_login_btn_on);
				}else{
					mLogin.setEnabled(false);
					mLogin.setBackgroundResource(R.drawable.ic_login_btn_off);
				}
			}
		});
		mPwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(Util.isEmpty(mPwd.getText().toString().trim()))
					mPwdDel.setVisibility(View.GONE);
				else
					mPwdDel.setVisibility(View.VISIBLE);
				if(Util.isNotEmpty(mUserName.getText().toString().trim()) && Util.isNotEmpty(mPwd.getText().toString().trim())){
					mLogin.setEnabled(true);
					mLogin.setBackgroundResource(R.drawable.ic_login_btn_on);
				}else{
					mLogin.setEnabled(false);
					mLogin.setBackgroundResource(R.drawable.ic_login_btn_off);
				}
			}
		});
		
		mLoginByGuest.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v == mRegister){
			startActivity(new Intent(this, RegisterActivity.class));
		}else if(v == mLogin){
			// The phone check marked this account as not activated, so ForgetActivity is offered
			// in activation mode instead of a login attempt.
			if(isNeedActivate){
				FDialog.showhint(this, "账号已存在,是否去激活？", false, new FDialog.OnHintListener() {
					@Override
					public void confirm() {
						startActivity(new Intent(LoginActivity.this, ForgetActivity.class).putExtra("isActivate", true));
					}
				});
			}else{
				postData();
			}
		}else if(v == mForget){
			startActivity(new Intent(this, ForgetActivity.class));
		}else if(v == mUserNameDel){
			// Clearing the text also fires the username watcher, which re-evaluates the login
			// button and resets isNeedActivate.
			mUserName.getText().clear();
			mUserNameDel.setVisibility(View.GONE);
		}else if(v == mPwdDel){
			mPwd.getText().clear();
			mPwdDel.setVisibility(View.GONE);
		}else if(v == mAgreement){
			getXieYi();
		}else if(v == mLoginByGuest){
			// The guest link skips checkUserNamePwd and the isNeedActivate check, posting the
			// fixed guest account. Its reply is handled under the LOGIN_BY_GUEST codes.
			showProgressDialog("游客登录");
			Map<String, String> map = new HashMap<String, String>();
			Map<String, String> params = new HashMap<String, String>();
			map.put("phone", "guest");
			map.put("password", "123456");
			// The fields are packed into one map and run through Util.getEncryptStr, and only that
			// string is sent, under the key "param".
			params.put("param", Util.getEncryptStr(map));
			HttpUtil.post(Urls.getLoginUrl(), params, new HttpUtil.RequestNotify() {
				@Override
				public void onSuccess(JSONObject obj) {
					mHandler.sendMessage(mHandler.obtainMessage(LOGIN_BY_GUEST_SUCCESS, obj));
				}
				@Override
				public void onFailure(int code, String msg) {
					mHandler.sendMessage(mHandler.obtainMessage(LOGIN_BY_GUEST_FAIL, msg));
				}
			});
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Repeats the prefill whenever the screen returns, for example from RegisterActivity or
		// ForgetActivity. Unlike the onCreate pass, the watchers are attached by now. So setText
		// updates the clear buttons and the login button, and it sends a phone check if the saved
		// name is a mobile number.
		if(Util.isNotEmpty(SPUtil.instance().getUserName())
		&& Util.isNotEmpty(SPUtil.instance().getUserPwd())
		&& !SPUtil.instance().getUserName().equals("guest")){
			mUserName.setText(SPUtil.instance().getUserName());
			mPwd.setText(SPUtil.instance().getUserPwd());
		}else{
			mUserName.setText("");
			mPwd.setText("");
		}
	}
	
	/**
	 * Sends only the trimmed username as "phone". The username watcher calls it, so each
	 * qualifying edit sends its own request.
	 */
	private void validatePhone(){
		Map<String, String> map = new HashMap<String, String>();
		Map<String, String> params = new HashMap<String, String>();
		map.put("phone", mUserName.getText().toString().trim());
		params.put("param", Util.getEncryptStr(map));
		HttpUtil.post(Urls.getValidateMobileUrl(), params, new HttpUtil.RequestNotify() {
			@Override
			public void onSuccess(JSONObject obj) {
				mHandler.sendMessage(mHandler.obtainMessage(VALIDATE_PHONE_SUCCESS, obj));
			}
			@Override
			public void onFailure(int code, String msg) {
				mHandler.sendMessage(mHandler.obtainMessage(VALIDATE_PHONE_FAIL, msg));
			}
		});
	}
	
	/**
	 * The JSON reply is routed to GET_XIEYI_SUCCESS, which shows its "content" field in an inform
	 * dialog. The String overload posts nothing.
	 */
	private void getXieYi() {
		showProgressDialog("正在获取用户协议");
		HttpUtil.post(Urls.getProtocolUrl(), new HttpUtil.RequestNotify() {
			@Override
			public void onSuccess(JSONObject obj) {
				mHandler.sendMessage(mHandler.obtainMessage(GET_XIEYI_SUCCESS, obj));
			}
			@Override
			public void onSuccess(String str) {
			}
			@Override
			public void onFailure(int code, String msg) {
				mHandler.sendMessage(mHandler.obtainMessage(GET_XIEYI_FAIL, msg));
			}
		});
	}

    /**
     * After validation, the request is chosen by the trimmed text. The exact guest credentials
     * take the guest path and are saved with login type "guest". Anything else is a normal login
     * whose success stores the typed credentials.
     */
    protected void postData(){
        if (checkUserNamePwd(mUserName.getText().toString(), mPwd.getText().toString())){
			if(mUserName.getText().toString().trim().equals("guest") && mPwd.getText().toString().trim().equals("123456")){
				showProgressDialog("游客登录");
				Map<String, String> map = new HashMap<String, String>();
				Map<String, String> params = new HashMap<String, String>();
				map.put("phone", "guest");
				map.put("password", "123456");
				params.put("param", Util.getEncryptStr(map));
				HttpUtil.post(Urls.getLoginUrl(), params, new HttpUtil.RequestNotify() {
					@Override
					public void onSuccess(JSONObject obj) {
						mHandler.sendMessage(mHandler.obtainMessage(LOGIN_BY_GUEST_SUCCESS, obj));
					}
					@Override
					public void onFailure(int code, String msg) {
						mHandler.sendMessage(mHandler.obtainMessage(LOGIN_BY_GUEST_FAIL, msg));
					}
				});
			}else{
				showProgressDialog("正在登录");
				Map<String, String> map = new HashMap<String, String>();
				Map<String, String> params = new HashMap<String, String>();
				map.put("phone", mUserName.getText().toString().trim());
				map.put("password", mPwd.getText().toString().trim());
				params.put("param", Util.getEncryptStr(map));
				HttpUtil.post(Urls.getLoginUrl(), params, new HttpUtil.RequestNotify() {
					@Override
					public void onSuccess(JSONObject obj) {
						mHandler.sendMessage(mHandler.obtainMessage(LOGIN_SUCCESS, obj));
					}
					@Override
					public void onFailure(int code, String msg) {
						mHandler.sendMessage(mHandler.obtainMessage(LOGIN_FAIL, msg));
					}
				});
			}
        }
    }

    /**
     * Returns true only when both trimmed values are non-empty. The name is checked first, so with
     * both fields empty only the empty-account toast appears.
     */
    private boolean checkUserNamePwd(String userName, String pwd){
        boolean flag = false;
        if(Util.isEmpty(userName.trim()))
            ToastUtil.show(this, "账号为空");
        else if(Util.isEmpty(pwd.trim()))
            ToastUtil.show(this, "密码为空");
        else{
            flag = true;
        }
        return flag;
    }
    
    /**
     * Back launches the home screen as a new task and reports the key as handled, so this activity
     * stays alive instead of finishing. Other keys return false without calling super.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
    	boolean flag = false;
    	if(keyCode == KeyEvent.KEYCODE_BACK) { 
    		Intent mHome = new Intent(Intent.ACTION_MAIN);
    		mHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		mHome.addCategory(Intent.CATEGORY_HOME);
    		startActivity(mHome);
    		flag = true;
    	} 
		return flag;
    }
    
    @Override
	protected void onDestroy() {
    	super.onDestroy();
		// Cleared here so that instance never refers to a destroyed activity.
		instance = null;
	}
    
    /**
     * Created in a field initializer while the activity is built, so it binds to the main Looper
     * and handleMessage runs there. The HttpUtil callbacks only post messages, which keeps all UI
     * work in this method.
     */
    @SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs for every code, including phone-check replies that never showed a dialog.
			hideProgressDialog();
			switch (msg.what) {
			case LOGIN_SUCCESS: {
				// The credentials are read from the fields when the reply arrives, not when the
				// request was sent. They are trimmed the same way as the request values.
				SPUtil.instance().setUserName(mUserName.getText().toString().trim());
				SPUtil.instance().setUserPwd(mPwd.getText().toString().trim());
				JSONObject json = (JSONObject)msg.obj;
				// The LoginHandler is only constructed; the instance is not kept.
				new LoginHandler(json);
				SPUtil.instance().setLoginType("normal");
				// The raw "userInfo" string from the reply is cached under "login_userinfo" for
				// later use.
				SPUtil.instance().setCache("login_userinfo", json.optString("userInfo"));
				startActivity(new Intent(LoginActivity.this, MainActivity.class));
				// finish() removes the login screen, so it does not remain underneath
				// MainActivity.
				finish();
			}
				break;
			case LOGIN_FAIL: {
				hideProgressDialog();
				ToastUtil.show(LoginActivity.this, msg.obj.toString());
			}
				break;
			case LOGIN_BY_GUEST_SUCCESS:{
				hideProgressDialog();
				// The fixed guest credentials are stored, and initViewData and onResume refuse to
				// prefill them.
				SPUtil.instance().setUserName("guest");
				SPUtil.instance().setUserPwd("123456");
				JSONObject json = (JSONObject)msg.obj;
				LoginHandler result = new LoginHandler(json);
				SPUtil.instance().setLoginType("guest");
				SPUtil.instance().setCache("login_userinfo", json.optString("userInfo"));
				// Unlike the normal path, the guest path calls getUserInfo on the result, and its
				// return value is discarded.
				result.getUserInfo();
				startActivity(new Intent(LoginActivity.this, MainActivity.class));
				finish();
			}break;
			case LOGIN_BY_GUEST_FAIL:
				hideProgressDialog();
				ToastUtil.show(LoginActivity.this, msg.obj.toString());
				break;
			case GET_XIEYI_SUCCESS: {
				hideProgressDialog();
				JSONObject json = (JSONObject) msg.obj;
				FDialog.showInform(LoginActivity.this, json.optString("content"));
			}
				break;
			case GET_XIEYI_FAIL:
				hideProgressDialog();
				ToastUtil.show(LoginActivity.this, msg.obj.toString());
				break;
			case VALIDATE_PHONE_SUCCESS:
				JSONObject json = (JSONObject) msg.obj;
				if(!Util.isEmpty(json)){
					UserInfo userInfo = new UserInfo(json.optJSONObject("userInfo"));
					// status 2: the account exists but has not been activated yet
					if(userInfo.getStatus() == 2){
						// The flag is set before the dialog appears. Declining the dialog still
						// leaves the login button redirecting to activation until the username
						// changes.
						isNeedActivate = true;
						FDialog.showhint(LoginActivity.this, "账号已存在,是否去激活？", false, new FDialog.OnHintListener() {
							@Override
							public void confirm() {
								startActivity(new Intent(LoginActivity.this, ForgetActivity.class).putExtra("isActivate", true));
							}
						});
					}
				}
				break;
			case VALIDATE_PHONE_FAIL:
				// Phone-check failures only raise a toast, and isNeedActivate is left unchanged.
				ToastUtil.show(LoginActivity.this, msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};

}
