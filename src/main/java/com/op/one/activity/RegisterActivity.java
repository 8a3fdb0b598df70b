/*
 * Drives a sign-up screen: the user fills in nickname, phone, SMS code, password twice and an
 * optional referrer, then submits. Each network call (SMS code, sign-up, login, agreement text)
 * posts its result as a Message to mHandler, which runs the follow-up step on the main thread. A
 * successful sign-up goes straight into login(), and a successful login stores the credentials and
 * opens MainActivity. A TimeCount countdown holds the SMS button disabled after a code is sent. An
 * SMS broadcast receiver stays registered from initEvent until onDestroy and can fill the code
 * field.
 */
package com.op.one.activity;

import android.annotation.TargetApi;
import android.content.Intent;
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
import com.op.one.handler.LoginHandler;
import com.op.one.service.SMSBroadcastReceiver;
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

public class RegisterActivity extends FActivity implements View.OnClickListener {

	/**
	 * Message codes for mHandler, paired as success and failure per request; each value must stay
	 * distinct because handleMessage switches on msg.what alone.
	 */
	private static final int REGISTER_SUCCESS = 1;
	private static final int REGISTER_FAIL = 2;
	private static final int LOGIN_SUCCESS = 3;
	private static final int LOGIN_FAIL = 4;
	private static final int GET_SMS_SUCCESS = 5;
	private static final int GET_SMS_FAIL = 6;
	private static final int GET_XIEYI_SUCCESS = 7;
	private static final int GET_XIEYI_FAIL = 8;
	private ImageButton mBack;
	private TextView mTitle;
	private EditText mUserName, mPhone, mAuthCode, mPwd, mAuthPwd, mReferrer;
	private Button mAuthCodeBtn, mRegister;
	private TextView mAgreement;
	private ImageButton mUserNameDel, mPhoneDel, mAuthCodeDel, mPwdDel, mAuthPwdDel, mReferrerDel;
	/**
	 * Registered in initEvent and unregistered in onDestroy, so it lives for the whole activity
	 * lifetime.
	 */
	private SMSBroadcastReceiver mSMSBroadcastReceiver;
	
	/**
	 * 显示发送验证码时间 
	 */
	private TimeCount time;

	/**
	 * Created while the activity is constructed, so the no-argument Handler binds to the main
	 * looper and every case below may touch views even though HttpUtil callbacks post from
	 * elsewhere.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			// Sign-up does not end the flow: it chains into login() with the same phone and
			// password, and the progress dialog stays up until a login result arrives.
			case REGISTER_SUCCESS:
				login();
				break;

			case REGISTER_FAIL:
				hideProgressDialog();
				ToastUtil.show(RegisterActivity.this,msg.obj.toString());
				break;

			// Saves the trimmed phone and password as the stored login, matching the values
			// login() sent, then leaves for the main screen and removes this activity from the
			// back stack.
			case LOGIN_SUCCESS:
				hideProgressDialog();
				SPUtil.instance().setUserName(mPhone.getText().toString().trim());
				SPUtil.instance().setUserPwd(mPwd.getText().toString().trim());
				// On this path msg.obj is the JSONObject given to onSuccess; on the failure paths
				// it is the message String, which is why those use toString().
				JSONObject json = (JSONObject) msg.obj;
				new LoginHandler(json);
				SPUtil.instance().setLoginType("normal");
				SPUtil.instance().setCache("login_userinfo",json.optString("userInfo"));
				
				startActivity(new Intent(RegisterActivity.this, MainActivity.class));
				finish();
				break;

			case LOGIN_FAIL:
				hideProgressDialog();
				finish();
				ToastUtil.show(RegisterActivity.this,msg.obj.toString());
				break;

			// Starting the timer is what disables the SMS button; its first onTick fires right
			// after start().
			case GET_SMS_SUCCESS:
				hideProgressDialog();
				time.start();
				break;

			// Cancelling stops further ticks so the re-enabled button below is not switched off
			// again by a pending onTick.
			case GET_SMS_FAIL:
				hideProgressDialog();
				time.cancel();
				mAuthCodeBtn.setText("重新验证");
				mAuthCodeBtn.setEnabled(true);
				mAuthCodeBtn.setTextColor(Color.parseColor("#72161b"));
				mAuthCodeBtn.setBackgroundResource(R.drawable.ic_authcode_btn_on);
				ToastUtil.show(RegisterActivity.this, msg.obj.toString());
				break;

			// The agreement response's content field is shown in a dialog; a missing field yields
			// an empty string from optString rather than an exception.
			case GET_XIEYI_SUCCESS:
				hideProgressDialog();
				json = (JSONObject) msg.obj;
				FDialog.showInform(RegisterActivity.this,json.optString("content"));
				break;

			case GET_XIEYI_FAIL:
				hideProgressDialog();
				ToastUtil.show(RegisterActivity.this,msg.obj.toString());
				break;

			default:
				break;
			}
		}

	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_regist);
		// initView must run before initViewData and initEvent, which dereference the view fields
		// it assigns.
		initSystemBar();
		initData();
		initView();
		initViewData();
		initEvent();
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	protected void initSystemBar(){
		
		// Greater than 18 means KitKat (API 19) or later, the level named in @TargetApi, where the
		// translucent status flag exists.
		if (android.os.Build.VERSION.SDK_INT > 18) {
	        Window window = getWindow();
	        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	        // create our manager instance after the content view is set
	        SystemBarTintManager tintManager = new SystemBarTintManager(this);
	        // enable status bar tint
	        tintManager.setStatusBarTintEnabled(true);
	        // set a custom tint color for status bar
	        tintManager.setTintColor(getResources().getColor(R.color.tab_head_color));
		}
	}
	
	@Override
	protected void initData() {
		
		// Sixty seconds in one-second steps; onTick gets the remaining milliseconds each second.
		time = new TimeCount(60000, 1000);
	}
	
	@Override
	protected void initView() {

		mBack = (ImageButton) findViewById(R.id.tab_head_back);
		mTitle = (TextView) findViewById(R.id.tab_head_title);
		mUserName = (EditText) findViewById(R.id.username);
		mPhone = (EditText) findViewById(R.id.phone);
		mAuthCode = (EditText) findViewById(R.id.authcode);
		mPwd = (EditText) findViewById(R.id.pwd);
		mAuthPwd = (EditText) findViewById(R.id.authpwd);
		mReferrer = (EditText) findViewById(R.id.referrer);
		mAuthCodeBtn = (Button) findViewById(R.id.btn_authcode);
		mRegister = (Button) findViewById(R.id.register);
		mAgreement  = (TextView) findViewById(R.id.agreement);
		mUserNameDel = (ImageButton) findViewById(R.id.clear_username);
		mPhoneDel = (ImageButton) findViewById(R.id.clear_phone);
		mAuthCodeDel = (ImageButton) findViewById(R.id.clear_auth);
		mPwdDel = (ImageButton) findViewById(R.id.clear_pwd);
		mAuthPwdDel = (ImageButton) findViewById(R.id.clear_authpwd);
		mReferrerDel = (ImageButton) findViewById(R.id.clear_referrer);
	}

	@Override
	protected void initViewData() {
		
		mTitle.setText("注册");
	}

	@Override
	protected void initEvent() {

		mBack.setOnClickListener(this);
		mAuthCodeBtn.setOnClickListener(this);
		mRegister.setOnClickListener(this);
		mAgreement.setOnClickListener(this);
		mUserNameDel.setOnClickListener(this);
		mAuthCodeDel.setOnClickListener(this);
		mPwdDel.setOnClickListener(this);
		mAuthPwdDel.setOnClickListener(this);
		mReferrerDel.setOnClickListener(this);
		mPhoneDel.setOnClickListener(this);

		// Register edittext  TextChangedListener
		mUserName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// The clear button is shown only while the field has non-whitespace text, so a
				// field holding only spaces shows none.
				if (Util.isEmpty(mUserName.getText().toString().trim())) {
					mUserNameDel.setVisibility(View.GONE);
				} else {
					mUserNameDel.setVisibility(View.VISIBLE);
				}
				
				// Register is enabled only when every field except the referrer is non-empty and
				// the phone passes Util.isMobileNO; the same check is repeated in each watcher so
				// that editing any of these five fields re-evaluates it.
				if (Util.isNotEmpty(mUserName.getText().toString().trim()) 
						&& Util.isMobileNO(mPhone.getText().toString().trim())
						&& Util.isNotEmpty(mPhone.getText().toString().trim()) 
						&& Util.isNotEmpty(mPwd.getText().toString().trim()) 
						&& Util.isNotEmpty(mAuthPwd.getText().toString().trim()) 
						&& Util.isNotEmpty(mAuthCode.getText().toString().trim())) {
					
					mRegister.setEnabled(true);
					mRegister.setBackgroundResource(R.drawable.ic_login_btn_on);
					
				} else {
					
					mRegister.setEnabled(false);
					mRegister.setBackgroundResource(R.drawable.ic_login_btn_off);
				}
			}
		});

		mPhone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {

				// Runs on every keystroke; if the phone becomes valid while the countdown is
				// running, this enables the button but the next onTick disables it again within a
				// second.
				if (Util.isNotEmpty(mPhone.getText().toString().trim()) && Util.isMobileNO(mPhone.getText().toString().trim())) {
					
					mAuthCodeBtn.setEnabled(true);
					mAuthCodeBtn.setTextColor(Color.parseColor("#72161b"));
					mAuthCodeBtn.setBackgroundResource(R.drawable.ic_authcode_btn_on);
				} else {
					
					mAuthCodeBtn.setEnabled(false);
					mAuthCodeBtn.setTextColor(Color.parseColor("#888888"));
					mAuthCodeBtn.setBackgroundResource(R.drawable.ic_authcode_btn_off);
				}
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				if (Util.isEmpty(mPhone.getText().toString().trim())) {
					mPhoneDel.setVisibility(View.GONE);
				} else {
					mPhoneDel.setVisibility(View.VISIBLE);
				}
				
				if (Util.isNotEmpty(mUserName.getText().toString().trim()) 
						&& Util.isMobileNO(mPhone.getText().toString().trim())
						&& Util.isNotEmpty(mPhone.getText().toString().trim()) 
						&& Util.isNotEmpty(mPwd.getText().toString().trim()) 
						&& Util.isNotEmpty(mAuthPwd.getText().toString().trim()) 
						&& Util.isNotEmpty(mAuthCode.getText().toString().trim())) {
					
					mRegister.setEnabled(true);
					mRegister.setBackgroundResource(R.drawable.ic_login_btn_on);
				} else {
					
					mRegister.setEnabled(false);
					mRegister.setBackgroundResource(R.drawable.ic_login_btn_off);
				}
			}
		});
		
		mAuthCode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {

				if (Util.isEmpty(mAuthCode.getText().toString().trim())) {
					mAuthCodeDel.setVisibility(View.GONE);
				} else {
					mAuthCodeDel.setVisibility(View.VISIBLE);
				}
				
				if (Util.isNotEmpty(mUserName.getText().toString().trim()) 
						&& Util.isMobileNO(mPhone.getText().toString().trim())
						&& Util.isNotEmpty(mPhone.getText().toString().trim()) 
						&& Util.isNotEmpty(mPwd.getText().toString().trim()) 
						&& Util.isNotEmpty(mAuthPwd.getText().toString().trim()) 
						&& Util.isNotEmpty(mAuthCode.getText().toString().trim())) {
					
					mRegister.setEnabled(true);
					mRegister.setBackgroundResource(R.drawable.ic_login_btn_on);
				} else {
					
					mRegister.setEnabled(false);
					mRegister.setBackgroundResource(R.drawable.ic_login_btn_off);
				}
			}
		});
		
		mPwd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {

				if (Util.isEmpty(mPwd.getText().toString().trim())) {
					mPwdDel.setVisibility(View.GONE);
				} else {
					mPwdDel.setVisibility(View.VISIBLE);
				}
				
				if (Util.isNotEmpty(mUserName.getText().toString().trim()) 
						&& Util.isMobileNO(mPhone.getText().toString().trim())
						&& Util.isNotEmpty(mPhone.getText().toString().trim()) 
						&& Util.isNotEmpty(mPwd.getText().toString().trim()) 
						&& Util.isNotEmpty(mAuthPwd.getText().toString().trim()) 
						&& Util.isNotEmpty(mAuthCode.getText().toString().trim())) {
					
					mRegister.setEnabled(true);
					mRegister.setBackgroundResource(R.drawable.ic_login_btn_on);
				} else {
					
					mRegister.setEnabled(false);
					mRegister.setBackgroundResource(R.drawable.ic_login_btn_off);
				}
			}
		});
		
		mAuthPwd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {

				if (Util.isEmpty(mAuthPwd.getText().toString().trim())) {
					mAuthPwdDel.setVisibility(View.GONE);
				} else {
					mAuthPwdDel.setVisibility(View.VISIBLE);
				}
				
				// Same condition as the other watchers with the checks in another order; &&
				// short-circuits, so only the order of evaluation differs, not the result.
				if (Util.isNotEmpty(mUserName.getText().toString().trim()) 
						&& Util.isNotEmpty(mPhone.getText().toString().trim()) 
						&& Util.isNotEmpty(mPwd.getText().toString().trim()) 
						&& Util.isNotEmpty(mAuthPwd.getText().toString().trim()) 
						&& Util.isNotEmpty(mAuthCode.getText().toString().trim())
						&& Util.isMobileNO(mPhone.getText().toString().trim())) {
					
					mRegister.setEnabled(true);
					mRegister.setBackgroundResource(R.drawable.ic_login_btn_on);
				} else {
					
					mRegister.setEnabled(false);
					mRegister.setBackgroundResource(R.drawable.ic_login_btn_off);
				}
			}
		});
		
		// The referrer is optional, so its watcher only toggles its clear button and never changes
		// the register button.
		mReferrer.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (Util.isEmpty(mReferrer.getText().toString().trim())) {
					mReferrerDel.setVisibility(View.GONE);
				} else {
					mReferrerDel.setVisibility(View.VISIBLE);
				}
			}
		});
		
		//接收信息
		mSMSBroadcastReceiver = new SMSBroadcastReceiver();
		// Listens for incoming SMS broadcasts; the highest priority asks the system to deliver to
		// this receiver before lower-priority ones for ordered broadcasts.
		IntentFilter intentFilter = new IntentFilter(
				"android.provider.Telephony.SMS_RECEIVED");
		intentFilter.setPriority(Integer.MAX_VALUE);
		this.registerReceiver(mSMSBroadcastReceiver, intentFilter);
		mSMSBroadcastReceiver.setOnReceivedMessageListener(new SMSBroadcastReceiver.MessageListener() {

			@Override
			public void onReceived(String message) {
				// setText fires the auth-code TextWatcher, so an arriving code can also enable the
				// register button.
				mAuthCode.setText(message);
			}
		});
		
	}
	
	//登录
		protected void login() {
			
			// Reached only from the REGISTER_SUCCESS case, so the progress dialog shown for
			// sign-up is replaced here rather than hidden first.
			showProgressDialog("正在登录");
			Map<String, String> map = new HashMap<String, String>();
			Map<String, String> params = new HashMap<String, String>();
			map.put("phone", mPhone.getText().toString().trim());
			map.put("password", mPwd.getText().toString().trim());
			// Phone and password go into one map that Util.getEncryptStr turns into a single
			// string sent as the only form field param; the other requests use the same wrapping.
			params.put("param", Util.getEncryptStr(map));

			HttpUtil.post(Urls.getLoginUrl(), params,
					new HttpUtil.RequestNotify() {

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

	@Override
	public void onClick(View v) {
		
		// One listener serves every clickable view, told apart by identity; a view not matched
		// here is ignored.
		if (v == mBack) {
			finish();
		}else if (v == mAuthCodeBtn) {
			
			obtainAuthCode();
		} else if (v == mRegister) {
			
			postData();
		} else if (v == mUserNameDel) {
			
			// Clearing the text also fires the field's watcher, which hides the button and
			// disables register as well; hiding here just makes it immediate.
			mUserName.getText().clear();
			mUserNameDel.setVisibility(View.GONE);
		} else if (v == mAuthCodeDel) {
			
			mAuthCode.getText().clear();
			mAuthCodeDel.setVisibility(View.GONE);
		} else if (v == mPwdDel) {
			
			mPwd.getText().clear();
			mPwdDel.setVisibility(View.GONE);
		} else if (v == mAuthPwdDel) {
			
			mAuthPwd.getText().clear();
			mAuthPwdDel.setVisibility(View.GONE);
		} else if (v == mReferrerDel) {
			
			mReferrer.getText().clear();
			mReferrerDel.setVisibility(View.GONE);
		} else if (v == mPhoneDel) {

			mPhone.getText().clear();
			mPhoneDel.setVisibility(View.GONE);
		} else if (v == mAgreement) {
			getXieYi();
		}
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		// Stops any running countdown so onTick and onFinish do not touch views of a destroyed
		// activity.
		time.cancel();
		// Pairs with registerReceiver in initEvent.
		unregisterReceiver(mSMSBroadcastReceiver);
	}
	
	//获取协议
	private void getXieYi() {
		
		// No parameters are needed for the agreement, so an empty params map is posted.
		showProgressDialog("正在获取用户协议");
		Map<String, String> map = new HashMap<String, String>();
		Map<String, String> params = new HashMap<String, String>();
		HttpUtil.post(Urls.getProtocolUrl(), params,
				new HttpUtil.RequestNotify() {

					@Override
					public void onSuccess(JSONObject obj) {
						mHandler.sendMessage(mHandler.obtainMessage(GET_XIEYI_SUCCESS, obj));
					}

					@Override
					public void onSuccess(String result) {
					}

					@Override
					public void onFailure(int code, String msg) {
						mHandler.sendMessage(mHandler.obtainMessage(GET_XIEYI_FAIL, msg));
					}
				});
	}

	/**
	 * 获取短信验证码
	 */
	private void obtainAuthCode() {

		showProgressDialog("正在获取验证码");
		Map<String, String> map = new HashMap<String, String>();
		Map<String, String> params = new HashMap<String, String>();
		// The phone is sent untrimmed here, while the enable check in the phone watcher used the
		// trimmed value.
		map.put("mobile", mPhone.getText().toString());
		// Sent to the SMS endpoint as given.
		map.put("type", "2");
		params.put("param", Util.getEncryptStr(map));
		HttpUtil.post(Urls.getSendSMSUrl(), params,
				new HttpUtil.RequestNotify() {

					@Override
					public void onSuccess(JSONObject obj) {
						mHandler.sendMessage(mHandler.obtainMessage(GET_SMS_SUCCESS, obj));
					}

					@Override
					public void onFailure(int code, String msg) {
						mHandler.sendMessage(mHandler.obtainMessage(GET_SMS_FAIL, msg));
					}
				});
	}

	/**
	 * 注册
	 */
	protected void postData() {
		
		// Runs only after the register button was enabled, which already required a non-empty
		// nickname and code; checkUserValue adds the phone, password-length and confirmation
		// checks.
		if (checkUserValue(mUserName.getText().toString(),
				mPwd.getText().toString(), mAuthPwd.getText().toString(),
				mPhone.getText().toString())) {
			
			showProgressDialog("正在注册");
			Map<String, String> map = new HashMap<String, String>();
			Map<String, String> params = new HashMap<String, String>();
			map.put("phone", mPhone.getText().toString());
			map.put("nickName", mUserName.getText().toString());
			// Only the password is trimmed, matching the trimmed value login() sends after sign-up
			// succeeds.
			map.put("password", mPwd.getText().toString().trim());
			map.put("verifyCode", mAuthCode.getText().toString());
			map.put("referrerPhone", mReferrer.getText().toString());
			params.put("param", Util.getEncryptStr(map));

			HttpUtil.post(Urls.getRegisterUrl(), params,
					new HttpUtil.RequestNotify() {

						@Override
						public void onSuccess(JSONObject obj) {
							mHandler.sendMessage(mHandler.obtainMessage(REGISTER_SUCCESS, obj));
						}

						@Override
						public void onFailure(int code, String msg) {
							mHandler.sendMessage(mHandler.obtainMessage(REGISTER_FAIL, msg));
						}
					});
		}
	}
	
	/**
	 * 验证用户输入信息
	 */
	private boolean checkUserValue(String userName, String pwd,
			String pwdConfirm, String userPhone) {
		// Checks run in order (phone, then password length, then match), and only the first
		// failure is reported; valid becomes true only when all three pass.
		boolean valid = false;
		if (!Util.isMobileNO(userPhone)) {
			ToastUtil.show(this, "请输入正确的手机号");
		} else if (!Util.isEmpty(pwd.trim()) && pwd.length() >= 6) {
			// Both sides are trimmed, so "abc123 " and "abc123" count as equal.
			if (!pwd.trim().equals(pwdConfirm.trim())) {
				ToastUtil.show(this, "两次密码不一致");
			} else {
				valid = true;
			}
		} else {
			ToastUtil.show(this, "密码少于6位");
		}

		return valid;
	}
	
	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		
		/**
		 * Created once in initData and reused; start() after a finish or cancel begins a fresh
		 * sixty-second run.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			
			mAuthCodeBtn.setEnabled(false);
			mAuthCodeBtn.setTextColor(Color.parseColor("#888888"));
			mAuthCodeBtn.setBackgroundResource(R.drawable.ic_authcode_btn_off);
			// Integer division truncates, so 45500 ms left shows 45; the button is disabled again
			// on every tick in case a watcher re-enabled it.
			mAuthCodeBtn.setText(millisUntilFinished / 1000 + "秒");
		}

		@Override
		public void onFinish() {
			
			// Restores the enabled look with the same colour and background used by the phone
			// watcher and the SMS failure case.
			mAuthCodeBtn.setText("重新验证");
			mAuthCodeBtn.setEnabled(true);
			mAuthCodeBtn.setTextColor(Color.parseColor("#72161b"));
			mAuthCodeBtn.setBackgroundResource(R.drawable.ic_authcode_btn_on);
		}
	}
}
