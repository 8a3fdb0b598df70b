/*
 * Screen for changing the account's bound phone number: the user enters a new number, requests an
 * SMS code, types or receives that code, adds the password and submits. Both server calls go
 * through HttpUtil.post, and their callbacks are turned into messages for mHandler, which updates
 * the views, starts or stops the 60-second countdown and, on success, returns the new number to
 * the caller. The text watchers keep the submit and code buttons enabled only while the inputs
 * pass the checks. An SMS receiver registered in initEvent is paired with the unregister call in
 * onDestroy.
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
import com.op.one.entity.UserInfo;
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

public class ChangePhoneActivity extends FActivity implements View.OnClickListener {

	/**
	 * The next four codes are the message "what" values that mHandler switches on. The
	 * obtainAuthCode and postData callbacks produce these codes.
	 */
	private static final int GET_DATA_SUCCESS = 1;
	private static final int GET_DATA_FAIL = 2;
	private static final int GET_SMS_SUCCESS = 3;
	private static final int GET_SMS_FAIL = 4;

	private ImageButton mBack;
	private TextView mTitle;

	private EditText mPwd;
	private EditText mAuthCode;
	private EditText mPhone;
	private Button mRegister;
	private Button mAuthCodeBtn;
	private ImageButton mPwdDel;
	private ImageButton mPhoneDel;
	private ImageButton mAuthCodeDel;
	private TimeCount time;
	private SMSBroadcastReceiver mSMSBroadcastReceiver;
	/** 用户信息 */
	private UserInfo userInfo = SPUtil.instance().getUserInfo();

	/**
	 * Created during construction on the activity's thread, so request callbacks handled here
	 * update views on that thread. The failure cases show msg.obj, the message string passed to
	 * onFailure.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
				case GET_DATA_SUCCESS:
					hideProgressDialog();
					// Stores the trimmed password and returns the new number under the "phone"
					// extra with RESULT_OK before closing.
					SPUtil.instance().setUserPwd(mPwd.getText().toString().trim());
					ToastUtil.show(ChangePhoneActivity.this, "手机修改成功");
					setResult(RESULT_OK, new Intent().putExtra("phone", mPhone.getText().toString()));
					finish();
					break;
				case GET_DATA_FAIL:
					hideProgressDialog();
					ToastUtil.show(ChangePhoneActivity.this, msg.obj.toString());
					break;
				case GET_SMS_SUCCESS:
					hideProgressDialog();
					// The countdown starts only after the server accepts the SMS request, not when
					// the button is tapped.
					time.start();
					break;
				case GET_SMS_FAIL:
					hideProgressDialog();
					// Cancels any running countdown and resets the code button to its "retry"
					// state so the user can ask again.
					time.cancel();
					mAuthCodeBtn.setText("重新验证");
					mAuthCodeBtn.setEnabled(true);
					mAuthCodeBtn.setTextColor(Color.parseColor("#72161b"));
					mAuthCodeBtn.setBackgroundResource(R.drawable.ic_authcode_btn_on);
					ToastUtil.show(ChangePhoneActivity.this, msg.obj.toString());
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_change_phone);
		// initData runs before initView because it only creates the timer. initEvent comes last
		// because its listeners dereference the views looked up in initView.
		initSystemBar();
		initData();
		initView();
		initViewData();
		initEvent();
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	protected void initSystemBar() {
		// The translucent status bar and tint are applied only above API 18, which is why the
		// method carries the KITKAT target annotation.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setTintColor(getResources().getColor(R.color.tab_head_color));
		}
	}

	@Override
	protected void initData() {
		// 60000 ms total with a 1000 ms tick, so the code button stays locked for about one minute
		// after a successful request.
		time = new TimeCount(60000, 1000);
	}

	@Override
	protected void initView() {
		mBack = (ImageButton) findViewById(R.id.tab_head_back);
		mTitle = (TextView) findViewById(R.id.tab_head_title);

		mPhone = (EditText) findViewById(R.id.phone);
		mPwd = (EditText) findViewById(R.id.pwd);
		mAuthCode = (EditText) findViewById(R.id.authcode);
		mRegister = (Button) findViewById(R.id.register);
		mAuthCodeBtn = (Button) findViewById(R.id.btn_authcode);
		mPwdDel = (ImageButton) findViewById(R.id.clear_pwd);
		mPhoneDel = (ImageButton) findViewById(R.id.clear_phone);
		mAuthCodeDel = (ImageButton) findViewById(R.id.clear_authcode);
	}

	@Override
	protected void initViewData() {
		mTitle.setText("绑定手机");
	}

	@Override
	protected void initEvent() {
		mBack.setOnClickListener(this);
		mRegister.setOnClickListener(this);
		mAuthCodeBtn.setOnClickListener(this);
		mPwdDel.setOnClickListener(this);
		mAuthCodeDel.setOnClickListener(this);
		mPhoneDel.setOnClickListener(this);

		// All three watchers repeat the same submit-button rule, so editing any field re-evaluates
		// it. Submit is enabled only when password, phone and code are all non-empty after
		// trimming and the phone passes Util.isMobileNO.
		mPwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon is shown only while the trimmed text is non-empty. For example, a
				// field holding only spaces hides it.
				if (Util.isEmpty(mPwd.getText().toString().trim())) {
					mPwdDel.setVisibility(View.GONE);
				} else {
					mPwdDel.setVisibility(View.VISIBLE);
				}
				if (Util.isNotEmpty(mPwd.getText().toString().trim())
						&& Util.isNotEmpty(mPhone.getText().toString().trim())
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
		mAuthCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (Util.isEmpty(mAuthCode.getText().toString().trim())) {
					mAuthCodeDel.setVisibility(View.GONE);
				} else {
					mAuthCodeDel.setVisibility(View.VISIBLE);
				}
				if (Util.isNotEmpty(mPwd.getText().toString().trim())
						&& Util.isNotEmpty(mPhone.getText().toString().trim())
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
		// The phone watcher also controls the code button: it is enabled in onTextChanged when the
		// trimmed number is non-empty and passes Util.isMobileNO.
		mPhone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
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
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (Util.isEmpty(mPhone.getText().toString().trim())) {
					mPhoneDel.setVisibility(View.GONE);
				} else {
					mPhoneDel.setVisibility(View.VISIBLE);
				}
				if (Util.isNotEmpty(mPwd.getText().toString().trim())
						&& Util.isNotEmpty(mPhone.getText().toString().trim())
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
		mSMSBroadcastReceiver = new SMSBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		// The filter uses the highest integer priority for the SMS_RECEIVED action. The listener
		// writes the received text into the code field, which fires that field's watcher and may
		// enable submit.
		intentFilter.setPriority(Integer.MAX_VALUE);
		registerReceiver(mSMSBroadcastReceiver, intentFilter);
		mSMSBroadcastReceiver.setOnReceivedMessageListener(new SMSBroadcastReceiver.MessageListener() {
			@Override
			public void onReceived(String message) {
				mAuthCode.setText(message);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == mBack) {
			finish();
		} else if (v == mAuthCodeBtn) {
			// The raw, untrimmed text is compared with the stored phone. If they are equal, only a
			// toast is shown and no request is sent. The submit branch below applies the same
			// check.
			if (mPhone.getText().toString().equals(userInfo.getPhone())) {
				ToastUtil.show(this, "手机号未更改");
			}else{
				obtainAuthCode();
			}
		} else if (v == mRegister) {
			if (mPhone.getText().toString().equals(userInfo.getPhone())) {
				ToastUtil.show(this, "手机号未更改");
			}else{
				postData();
			}
		} else if (v == mAuthCodeDel) {
			// Clearing the text triggers the watcher, which also hides the icon. The explicit
			// setVisibility makes the result the same either way.
			mAuthCode.getText().clear();
			mAuthCodeDel.setVisibility(View.GONE);
		} else if (v == mPwdDel) {
			mPwd.getText().clear();
			mPwdDel.setVisibility(View.GONE);
		} else if (v == mPhoneDel) {
			mPhone.getText().clear();
			mPhoneDel.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops onTick and onFinish from touching the button after the activity is
		// gone. unregisterReceiver matches the registration in initEvent.
		time.cancel();
		unregisterReceiver(mSMSBroadcastReceiver);
	}

	/** 获取验证码 */
	private void obtainAuthCode() {
		showProgressDialog("正在获取验证码");
		// The fields go into map, and params carries them as a single "param" entry built by
		// Util.getEncryptStr. The new number is sent untrimmed along with the fixed "type" value.
		Map<String, String> map = new HashMap<String, String>();
		final Map<String, String> params = new HashMap<String, String>();
		map.put("mobile", mPhone.getText().toString());
		map.put("type", "3");
		params.put("param", Util.getEncryptStr(map));
		HttpUtil.post(Urls.getSendSMSUrl(), params, new HttpUtil.RequestNotify() {
			@Override
			public void onSuccess(JSONObject obj) {
				// Success and failure are not handled here. Each is posted to mHandler, which
				// hides the progress dialog in every case.
				mHandler.sendMessage(mHandler.obtainMessage(GET_SMS_SUCCESS, obj));
			}

			@Override
			public void onFailure(int code, String msg) {
				mHandler.sendMessage(mHandler.obtainMessage(GET_SMS_FAIL, msg));
			}
		});
	}

	/**
	 * 提交更换手机号
	 */
	protected void postData() {
		showProgressDialog("正在修改");
		Map<String, String> map = new HashMap<String, String>();
		final Map<String, String> params = new HashMap<String, String>();
		map.put("userId", String.valueOf(userInfo.getUserId()));
		map.put("verifyCode", mAuthCode.getText().toString());
		map.put("password", mPwd.getText().toString());
		map.put("newPhone", mPhone.getText().toString());
		params.put("param", Util.getEncryptStr(map));
		HttpUtil.post(Urls.getChangePhoneUrl(), params, new HttpUtil.RequestNotify() {
			@Override
			public void onSuccess(JSONObject obj) {
				mHandler.sendMessage(mHandler.obtainMessage(GET_DATA_SUCCESS, obj));
			}

			@Override
			public void onFailure(int code, String msg) {
				mHandler.sendMessage(mHandler.obtainMessage(GET_DATA_FAIL, msg));
			}
		});
	}

	/**
	 * Inner countdown that drives the code button's locked and retry states. It is held in the
	 * time field and started only from the GET_SMS_SUCCESS case.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// When the time runs out, the button gets the same retry text, colour and background
			// as in the GET_SMS_FAIL case.
			mAuthCodeBtn.setText("重新验证");
			mAuthCodeBtn.setEnabled(true);
			mAuthCodeBtn.setTextColor(Color.parseColor("#72161b"));
			mAuthCodeBtn.setBackgroundResource(R.drawable.ic_authcode_btn_on);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			mAuthCodeBtn.setEnabled(false);
			mAuthCodeBtn.setTextColor(Color.parseColor("#888888"));
			mAuthCodeBtn.setBackgroundResource(R.drawable.ic_authcode_btn_off);
			// Integer division drops the remainder. For example, 45300 ms left shows "45秒", and
			// the button stays disabled on every tick.
			mAuthCodeBtn.setText(millisUntilFinished / 1000 + "秒");
		}
	}

}
