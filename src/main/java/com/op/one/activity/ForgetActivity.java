/*
 * Resets a password or activates an account, chosen by the "isActivate" intent extra, by sending a
 * phone number, new password and SMS verification code to the server. A watcher on the phone field
 * enables the code button only for a valid mobile number, and watchers on all four fields keep the
 * submit button enabled only while every field is filled. Requesting a code and submitting both
 * post one encrypted "param" through HttpUtil. Its callbacks become messages for mHandler, which
 * updates the UI, starts or cancels the 60-second TimeCount, and on success saves the credentials
 * and closes the screen. An SMS broadcast receiver registered in initEvent fills in the code field
 * and is unregistered in onDestroy.
 */
package com.op.one.activity;

import android.annotation.TargetApi;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.service.SMSBroadcastReceiver;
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
 * 忘记密码
 * 
 *
 */
public class ForgetActivity extends FActivity implements View.OnClickListener{

	/**
	 * Message codes sent from the HTTP callbacks to mHandler: 1 and 2 carry the submit result, 3
	 * and 4 the code-request result.
	 */
	private static final int GET_DATA_SUCCESS = 1;
	private static final int GET_DATA_FAIL = 2;
	private static final int GET_SMS_SUCCESS = 3;
	private static final int GET_SMS_FAIL = 4;
	private ImageButton mBack;
	private TextView mTitle;
	private EditText mPhone;
	private EditText mAuthCode;
	private EditText mPwd;
	private EditText mAuthPwd;
	private Button mAuthCodeBtn;
	private Button mRegister;
	private ImageButton mPhoneDel;
	private ImageButton mAuthCodeDel;
	private ImageButton mPwdDel;
	private ImageButton mAuthPwdDel;
	private SMSBroadcastReceiver mSMSBroadcastReceiver;
	private TimeCount time;
	
	/**
	 * This Handler is built without a Looper argument, so it binds to the thread that constructs
	 * the activity. The view updates in handleMessage therefore run there, not on whatever thread
	 * HttpUtil uses for its callbacks.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case GET_DATA_SUCCESS:
					hideProgressDialog();
					//保存用户名和密码
					SPUtil.instance().setUserName(mPhone.getText().toString().trim());
					SPUtil.instance().setUserPwd(mPwd.getText().toString().trim());
					// In activation mode this also clears the shared static flag on LoginActivity.
					if(getIntent().getBooleanExtra("isActivate", false)){
						ToastUtil.show(ForgetActivity.this, "账号激活成功");
						LoginActivity.isNeedActivate = false;
					}else{
						ToastUtil.show(ForgetActivity.this, "找回密码成功");
					}
					finish();
					break;
				case GET_DATA_FAIL:
					hideProgressDialog();
					// msg.obj is the strMsg string passed to onFailure.
					ToastUtil.show(ForgetActivity.this, msg.obj.toString());
					break;
				case GET_SMS_SUCCESS:
					hideProgressDialog();
					//发送验证码成功，开启倒计时
					time.start();
					break;
				case GET_SMS_FAIL:
					hideProgressDialog();
					// Cancels any countdown still running from an earlier request so onTick cannot
					// disable the button again. The button is then restored to its enabled "重新验证"
					// state so the user can retry at once.
					time.cancel();
					mAuthCodeBtn.setText("重新验证");
					mAuthCodeBtn.setEnabled(true);
					mAuthCodeBtn.setTextColor(Color.parseColor("#72161b"));
					mAuthCodeBtn.setBackgroundResource(R.drawable.ic_authcode_btn_on);
					ToastUtil.show(ForgetActivity.this, msg.obj.toString());
					break;
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initViewData and initEvent because both use the views it looks
		// up. initData creates the timer before any handler message can touch it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_forget);
		initSystemBar();
		initData();
		initView();
		initViewData();
		initEvent();
	}
	
	/**
	 * 设置状态栏样式
	 */
	@Override
	@TargetApi(19)
	protected void initSystemBar(){
		// The translucent status bar and tint need API 19 or later, matching @TargetApi(19). Older
		// devices keep the default bar.
		if(Build.VERSION.SDK_INT>18){
			Window window=getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setTintColor(getResources().getColor(R.color.tab_head_color));
		}
	}

	@Override
	protected void initData() {
		// Counts down for 60 seconds (60000 ms), calling onTick about once per 1000 ms.
		time = new TimeCount(60000, 1000);
	}

	@Override
	protected void initView() {
		mBack = (ImageButton)findViewById(R.id.tab_head_back);
		mTitle = (TextView)findViewById(R.id.tab_head_title);
		mPhone = (EditText)findViewById(R.id.phone);
		mAuthCode = (EditText)findViewById(R.id.authcode);
		mPwd = (EditText)findViewById(R.id.pwd);
		mAuthPwd = (EditText)findViewById(R.id.authpwd);
		mAuthCodeBtn = (Button)findViewById(R.id.btn_authcode);
		mRegister = (Button)findViewById(R.id.register);
		mPhoneDel = (ImageButton)findViewById(R.id.clear_phone);
		mAuthCodeDel = (ImageButton)findViewById(R.id.clear_authcode);
		mPwdDel = (ImageButton)findViewById(R.id.clear_pwd);
		mAuthPwdDel = (ImageButton)findViewById(R.id.clear_authpwd);
	}

	@Override
	protected void initViewData() {
		mTitle.setText("找回密码");
		// The same screen serves both flows. The extra changes the title and button text here, and
		// elsewhere the SMS "type" and the success toast. The text set just above is overwritten
		// in both branches.
		if(getIntent().getBooleanExtra("isActivate", false)){
			mTitle.setText("账号激活");
			mRegister.setText("激活账号");
		}else{
			mTitle.setText("找回密码");
			mRegister.setText("找回密码");
		}
	}

	@Override
	protected void initEvent() {
		mBack.setOnClickListener(this);
		mAuthCodeBtn.setOnClickListener(this);
		mRegister.setOnClickListener(this);
		mAuthCodeDel.setOnClickListener(this);
		mPwdDel.setOnClickListener(this);
		mAuthPwdDel.setOnClickListener(this);
		mPhoneDel.setOnClickListener(this);
		mPhone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only the phone field gates the code button. An empty value, or one
				// Util.isMobileNO rejects, disables it and uses the grey style.
				if(Util.isNotEmpty(mPhone.getText().toString().trim())&&Util.isMobileNO(mPhone.getText().toString().trim())){
					mAuthCodeBtn.setEnabled(true);
					mAuthCodeBtn.setTextColor(Color.parseColor("#72161b"));
					mAuthCodeBtn.setBackgroundResource(R.drawable.ic_authcode_btn_on);
				}else{
					mAuthCodeBtn.setEnabled(false);
					mAuthCodeBtn.setTextColor(Color.parseColor("#888888"));
					mAuthCodeBtn.setBackgroundResource(R.drawable.ic_authcode_btn_off);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The clear button is shown only while the trimmed field is non-blank.
				if(Util.isEmpty(mPhone.getText().toString().trim())){
					mPhoneDel.setVisibility(View.GONE);
				}else{
					mPhoneDel.setVisibility(View.VISIBLE);
				}
				// Submit needs a valid mobile number plus a non-blank password, confirmation and
				// code. The same check is repeated in every field's watcher, so editing any field
				// re-evaluates it. Password length and matching are checked later, in
				// checkUserValue.
				if(Util.isNotEmpty(mPhone.getText().toString().trim())&&Util.isMobileNO(mPhone.getText().toString().trim())
						&&Util.isNotEmpty(mPwd.getText().toString().trim())&&Util.isNotEmpty(mAuthPwd.getText().toString().trim())
						&&Util.isNotEmpty(mAuthCode.getText().toString().trim())){
					mRegister.setEnabled(true);
					mRegister.setBackgroundResource(R.drawable.ic_login_btn_on);
				}else{
					mRegister.setEnabled(false);
					mRegister.setBackgroundResource(R.drawable.ic_login_btn_off);
				}
			}
		});
		mAuthCode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(Util.isEmpty(mAuthCode.getText().toString().trim())){
					mAuthCodeDel.setVisibility(View.GONE);
				}else{
					mAuthCodeDel.setVisibility(View.VISIBLE);
				}
				// Same enabling rule as in the phone watcher.
				if(Util.isNotEmpty(mPhone.getText().toString().trim())&&Util.isMobileNO(mPhone.getText().toString().trim())
						&&Util.isNotEmpty(mPwd.getText().toString().trim())&&Util.isNotEmpty(mAuthPwd.getText().toString().trim())
						&&Util.isNotEmpty(mAuthCode.getText().toString().trim())){
					mRegister.setEnabled(true);
					mRegister.setBackgroundResource(R.drawable.ic_login_btn_on);
				}else{
					mRegister.setEnabled(false);
					mRegister.setBackgroundResource(R.drawable.ic_login_btn_off);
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
				if(Util.isEmpty(mPwd.getText().toString().trim())){
					mPwdDel.setVisibility(View.GONE);
				}else{
					mPwdDel.setVisibility(View.VISIBLE);
				}
				if(Util.isNotEmpty(mPhone.getText().toString().trim())&&Util.isMobileNO(mPhone.getText().toString().trim())
						&&Util.isNotEmpty(mPwd.getText().toString().trim())&&Util.isNotEmpty(mAuthPwd.getText().toString().trim())
						&&Util.isNotEmpty(mAuthCode.getText().toString().trim())){
					mRegister.setEnabled(true);
					mRegister.setBackgroundResource(R.drawable.ic_login_btn_on);
				}else{
					mRegister.setEnabled(false);
					mRegister.setBackgroundResource(R.drawable.ic_login_btn_off);
				}
			}
		});
		mAuthPwd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(Util.isEmpty(mAuthPwd.getText().toString().trim())){
					mAuthPwdDel.setVisibility(View.GONE);
				}else{
					mAuthPwdDel.setVisibility(View.VISIBLE);
				}
				if(Util.isNotEmpty(mPhone.getText().toString().trim())&&Util.isMobileNO(mPhone.getText().toString().trim())
						&&Util.isNotEmpty(mPwd.getText().toString().trim())&&Util.isNotEmpty(mAuthPwd.getText().toString().trim())
						&&Util.isNotEmpty(mAuthCode.getText().toString().trim())){
					mRegister.setEnabled(true);
					mRegister.setBackgroundResource(R.drawable.ic_login_btn_on);
				}else{
					mRegister.setEnabled(false);
					mRegister.setBackgroundResource(R.drawable.ic_login_btn_off);
				}
			}
		});
		//注册短信广播
        mSMSBroadcastReceiver = new SMSBroadcastReceiver();
        // Integer.MAX_VALUE is the highest priority, which places this receiver first among
        // ordered receivers for SMS_RECEIVED.
        IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        intentFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(mSMSBroadcastReceiver, intentFilter);
		//设置短信监听
        mSMSBroadcastReceiver.setOnReceivedMessageListener(new SMSBroadcastReceiver.MessageListener() {  
            @Override
            public void onReceived(String message) {
               // The string from the receiver goes into the code field. This fires the code
               // watcher, which can enable submit.
               mAuthCode.setText(message);
            }
        });
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view identity. Each clear button empties its field and hides itself.
		// Clearing also fires that field's watcher, which disables submit again.
		if(v==mBack){
			finish();
		}else if(v==mAuthCodeBtn){
			obtainAuthCode();
		}else if(v==mRegister){
			postData();
		}else if(v==mAuthCodeDel){
			mAuthCode.getText().clear();
			mAuthCodeDel.setVisibility(View.GONE);
		}else if(v==mPwdDel){
			mPwd.getText().clear();
			mPwdDel.setVisibility(View.GONE);
		}else if(v==mAuthPwdDel){
			mAuthPwd.getText().clear();
			mAuthPwdDel.setVisibility(View.GONE);
		}else if(v==mPhoneDel){
			mPhone.getText().clear();
			mPhoneDel.setVisibility(View.GONE);
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops onTick and onFinish from touching this activity's views after
		// it is destroyed. The receiver registered in initEvent has to be unregistered here.
		time.cancel();
		//取消短信广播的注册
        unregisterReceiver(mSMSBroadcastReceiver);
	}
	
	/**
	 * The progress dialog shown here is hidden by mHandler for either outcome. The phone text is
	 * sent untrimmed with type "5" for activation or "4" for reset, all encrypted by
	 * Util.getEncryptStr into a single "param" entry.
	 */
	private void obtainAuthCode(){
		showProgressDialog("正在获取验证码");
		Map<String,String> map=new HashMap<String,String>();
		Map<String,String> params=new HashMap<String,String>();
		map.put("mobile", mPhone.getText().toString()+"");
		if(getIntent().getBooleanExtra("isActivate", false)){
			map.put("type", "5");
		}else{
			map.put("type", "4");
		}
		params.put("param", Util.getEncryptStr(map));
		HttpUtil.post(Urls.getSendSMSUrl(), params, new HttpUtil.RequestNotify() {
			
			@Override
			public void onSuccess(JSONObject obj) {
				mHandler.sendMessage(mHandler.obtainMessage(GET_SMS_SUCCESS, obj));
			}
			
			@Override
			public void onFailure(int errorNo, String strMsg) {
				mHandler.sendMessage(mHandler.obtainMessage(GET_SMS_FAIL, strMsg));
			}
		});
	}
	
	/**
	 * If validation fails, checkUserValue has already shown a toast and nothing is sent. Only the
	 * password is trimmed; the phone and code go out as typed.
	 */
	protected void postData(){
		if(checkUserValue(mPwd.getText().toString(), mAuthPwd.getText().toString(), mPhone.getText().toString())){
			showProgressDialog("正在提交");
			Map<String,String> map=new HashMap<String,String>();
			Map<String,String> params=new HashMap<String,String>();
			map.put("phone",mPhone.getText().toString());
			map.put("password",mPwd.getText().toString().trim());
			map.put("verifyCode",mAuthCode.getText().toString());
			params.put("param", Util.getEncryptStr(map));
			HttpUtil.post(Urls.getForgetUrl(),params, new HttpUtil.RequestNotify() {
				
				@Override
				public void onSuccess(JSONObject obj) {
					mHandler.sendMessage(mHandler.obtainMessage(GET_DATA_SUCCESS,obj));
				}
				
				@Override
				public void onFailure(int errorNo, String strMsg) {
					mHandler.sendMessage(mHandler.obtainMessage(GET_DATA_FAIL,strMsg));
				}
			});
		}
	}
	
	/**
	 * 检查用户名、密码等输入是否合法
	 * 
	 * @return boolean
	 * */
	private boolean checkUserValue(String pwd, String pwd1, String userPhone) {

		// The checks run in order and stop at the first failure with a single toast: phone format,
		// then a blank or short password, then a mismatch. For example, a valid phone with
		// password "12345" gives "密码少于6位". Length is measured on the untrimmed text.
		boolean flag = false;

		if (!Util.isMobileNO(userPhone)) {
			ToastUtil.show(this, "请输入正确的手机号");
		} else{
			if (Util.isEmpty(pwd.trim()) || pwd.length() < 6) {
				ToastUtil.show(this, "密码少于6位");
			} else {
				// Both entries are trimmed before comparing, so "abc123 " matches "abc123".
				if (!pwd.trim().equals(pwd1.trim())) {
					ToastUtil.show(this, "两次密码不一致");
				} else {
					flag = true;
				}
			}
		}

		return flag;
	}
	
	/**
	 * Countdown tied to mAuthCodeBtn. While it runs, the button is disabled and shows the seconds
	 * left. When it ends, the button is re-enabled as "重新验证".
	 */
	class TimeCount extends CountDownTimer {        
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval); //参数依次为总时长,和计时的时间间隔        
        }      
        @Override        
        public void onFinish() {//计时完毕时触发        
        	mAuthCodeBtn.setText("重新验证");
			mAuthCodeBtn.setEnabled(true);
			mAuthCodeBtn.setTextColor(Color.parseColor("#72161b"));
			mAuthCodeBtn.setBackgroundResource(R.drawable.ic_authcode_btn_on);
        }      
        @Override
        public void onTick(long millisUntilFinished){//计时过程显示
        	mAuthCodeBtn.setEnabled(false);
        	mAuthCodeBtn.setTextColor(Color.parseColor("#888888"));
        	mAuthCodeBtn.setBackgroundResource(R.drawable.ic_authcode_btn_off);
            // Integer division truncates; for example, 45800 ms remaining shows "45秒".
            mAuthCodeBtn.setText(millisUntilFinished /1000+"秒");    
        }  
    }
}
