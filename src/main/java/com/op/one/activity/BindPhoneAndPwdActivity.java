/*
 * Lets the signed-in user attach a phone number and password to their account. Text watchers on
 * the four fields enable the code and confirm buttons. The code button starts a 60-second
 * countdown and posts an SMS request. The confirm button checks that the two passwords match, then
 * posts a bind request with the stored user id. Network callbacks only send messages to a handler,
 * which shows toasts, stops the countdown on failure, or returns the phone and password to the
 * caller and closes the screen. The `counting` flag is shared between the phone watcher and the
 * timer.
 */
package com.op.one.activity;

import android.annotation.TargetApi;
import android.content.Intent;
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
 * 绑定手机号和密码Activity
 * 
 * @File BindPhoneAndPwdActivity.java
 * @Package com.op.one.activity
 */
public class BindPhoneAndPwdActivity extends FActivity implements View.OnClickListener {

	/**
	 * Message codes that the HTTP callbacks send to `handler`, so all UI work in response to a
	 * request runs in `handleMessage`.
	 */
	private static final int GET_AUTH_CODE_SUCCESS = 1;
	private static final int GET_AUTH_CODE_FAIL = 2;
	private static final int BIND_SUCCESS = 3;
	private static final int BIND_FAIL = 4;
	private ImageButton backIb;// 返回
	private EditText phoneEt;// 手机号码
	private ImageButton clearPhoneIb;// 清除手机号码
	private EditText authcodeEt;// 验证码
	private ImageButton clearAuthcodeIb;// 清除验证码
	private Button authcodeBtn;// 获取验证码
	private EditText passwordEt;// 密码
	private ImageButton clearPasswordIb;// 清除密码
	private EditText passwordAgainEt;// 确认密码
	private ImageButton clearPasswordAgainIb;// 清除确认密码
	private Button confirmBtn;// 确认按钮

	/**
	 * 60000 ms in total with a tick every 1000 ms, so the code button counts down for one minute
	 * before it can be pressed again.
	 */
	private TimeCount timer = new TimeCount(60000, 1000);
	/**
	 * Set true when the code button is pressed and false in `TimeCount.onFinish`. The phone
	 * watcher reads it so typing cannot re-enable the button in the middle of a countdown.
	 */
	private boolean counting = false;// 倒计时是否进行中
	/**
	 * Read once, when the activity is constructed. Its user id identifies which account the bind
	 * request changes.
	 */
	private UserInfo userInfo = SPUtil.instance().getUserInfo();

	/**
	 * `initView` must run before `initEvent`, because the listeners are attached to the views it
	 * looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_bind_phone_and_pwd);
		
		initSystemBar();
		
		initData();

		initView();

		initViewData();

		initEvent();

	}

	@Override
	@TargetApi(19)
	protected void initSystemBar() {
		// The translucent status bar flag needs API 19, so older devices keep the default bar. The
		// tint manager then colours the status bar area with the header colour.
		if (Build.VERSION.SDK_INT > 18) {
			Window window = this.getWindow();
			window.setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setTintColor(getResources().getColor(
					R.color.tab_head_color));
		}
	}
	
	/**
	 * Created as a field initializer, so it belongs to the thread that builds the activity, and
	 * `handleMessage` runs there. `hideProgressDialog` is called for every message, including the
	 * results of the code request.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			hideProgressDialog();
			switch (msg.what) {
			case GET_AUTH_CODE_SUCCESS://获取验证码成功
				ToastUtil.show(BindPhoneAndPwdActivity.this, "请注意接受验证码");
				break;
			case GET_AUTH_CODE_FAIL://获取验证码失败
				// `msg.obj` is the failure text passed by `HttpUtil` in `onFailure`.
				ToastUtil.show(BindPhoneAndPwdActivity.this, msg.obj.toString());
				// 停止倒计时，否则计时会继续覆盖按钮文字
				timer.cancel();
				timer.onFinish();
				break;
			case BIND_SUCCESS://绑定成功
				// The trimmed phone and password are returned under the keys `phone` and
				// `password` to whichever screen started this one for a result.
				BindPhoneAndPwdActivity.this.setResult(RESULT_OK, new Intent().putExtra("phone", phoneEt.getText().toString().trim()).putExtra("password", passwordEt.getText().toString().trim()));
				BindPhoneAndPwdActivity.this.finish();
				break;
			case BIND_FAIL://绑定失败
				ToastUtil.show(BindPhoneAndPwdActivity.this, msg.obj.toString().trim());
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 初始化数据
	 */
	@Override
	protected void initData() {
	}

	/**
	 * 初始化控件
	 */
	@Override
	protected void initView() {
		backIb = (ImageButton) findViewById(R.id.backIb);
		phoneEt = (EditText) findViewById(R.id.phoneEt);
		clearPhoneIb = (ImageButton) findViewById(R.id.clearPhoneIb);
		authcodeEt = (EditText) findViewById(R.id.authcodeEt);
		clearAuthcodeIb = (ImageButton) findViewById(R.id.clearAuthcodeIb);
		authcodeBtn = (Button) findViewById(R.id.authcodeBtn);
		passwordEt = (EditText) findViewById(R.id.passwordEt);
		clearPasswordIb = (ImageButton) findViewById(R.id.clearPasswordIb);
		passwordAgainEt = (EditText) findViewById(R.id.passwordAgainEt);
		clearPasswordAgainIb = (ImageButton) findViewById(R.id.clearPasswordAgainIb);
		confirmBtn = (Button) findViewById(R.id.confirmBtn);
	}

	/**
	 * 初始化数据
	 */
	@Override
	protected void initViewData() {

	}

	/**
	 * 初始化事件
	 */
	@Override
	protected void initEvent() {

		backIb.setOnClickListener(this);

		phoneEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Exactly 11 characters after trimming unlocks the code button, unless the countdown
				// is running. Any other length locks both buttons.
				if (phoneEt.getText().toString().trim().length() == 11) {
					if (!counting) {
						authcodeBtn.setBackgroundResource(R.drawable.ic_authcode_btn_on);
						authcodeBtn.setTextColor(Color.parseColor("#72161B"));
						authcodeBtn.setEnabled(true);
					}

					// Confirm is enabled only when the phone is 11 characters and the code and
					// both password fields are non-empty after trimming. Example: "13800000000",
					// "1234", "abc", "abc" enables it, and blanking any one of them disables it
					// again.
					if (passwordEt.getText().toString().trim().equals("")
							|| passwordAgainEt.getText().toString().trim()
									.equals("")
							|| authcodeEt.getText().toString().trim()
									.equals("")) {
						confirmBtn
								.setBackgroundResource(R.drawable.ic_login_btn_off);
						confirmBtn.setEnabled(false);
					} else {
						confirmBtn
								.setBackgroundResource(R.drawable.ic_login_btn_on);
						confirmBtn.setEnabled(true);
					}

				} else {
					authcodeBtn.setBackgroundResource(R.drawable.ic_authcode_btn_off);
					authcodeBtn.setTextColor(Color.parseColor("#888888"));
					authcodeBtn.setEnabled(false);

					confirmBtn
							.setBackgroundResource(R.drawable.ic_login_btn_off);
					confirmBtn.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		clearPhoneIb.setOnClickListener(this);
		// Same four-field rule as the phone watcher's confirm check. The two password watchers
		// repeat it, so a change to the rule must be made in all four places.
		authcodeEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (phoneEt.getText().toString().trim().length() != 11
						|| authcodeEt.getText().toString().trim().equals("")
						|| passwordEt.getText().toString().trim().equals("")
						|| passwordAgainEt.getText().toString().trim()
								.equals("")) {
					confirmBtn
							.setBackgroundResource(R.drawable.ic_login_btn_off);
					confirmBtn.setEnabled(false);
				} else {
					confirmBtn
							.setBackgroundResource(R.drawable.ic_login_btn_on);
					confirmBtn.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		clearAuthcodeIb.setOnClickListener(this);
		authcodeBtn.setOnClickListener(this);
		// Identical check to the code watcher, so editing any field re-evaluates the confirm
		// button.
		passwordEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (phoneEt.getText().toString().trim().length() != 11
						|| authcodeEt.getText().toString().trim().equals("")
						|| passwordEt.getText().toString().trim().equals("")
						|| passwordAgainEt.getText().toString().trim()
								.equals("")) {
					confirmBtn
							.setBackgroundResource(R.drawable.ic_login_btn_off);
					confirmBtn.setEnabled(false);
				} else {
					confirmBtn
							.setBackgroundResource(R.drawable.ic_login_btn_on);
					confirmBtn.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		clearPasswordIb.setOnClickListener(this);
		// Identical check again. It only tests that the passwords are non-empty; whether they
		// match is checked on confirm.
		passwordAgainEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (phoneEt.getText().toString().trim().length() != 11
						|| authcodeEt.getText().toString().trim().equals("")
						|| passwordEt.getText().toString().trim().equals("")
						|| passwordAgainEt.getText().toString().trim()
								.equals("")) {
					confirmBtn
							.setBackgroundResource(R.drawable.ic_login_btn_off);
					confirmBtn.setEnabled(false);
				} else {
					confirmBtn
							.setBackgroundResource(R.drawable.ic_login_btn_on);
					confirmBtn.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		clearPasswordAgainIb.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Clicks are told apart by comparing the view with the stored references.
		if (view == backIb) {
			finish();
		} else if (view == clearPhoneIb) {
			phoneEt.setText("");
		} else if (view == clearAuthcodeIb) {
			authcodeEt.setText("");
		} else if (view == authcodeBtn) {
			// The button is locked and the countdown started before the request is sent, so
			// repeated taps cannot send a second SMS while one is pending. If the request fails,
			// the handler restores the button.
			authcodeBtn.setEnabled(false);
			authcodeBtn.setBackgroundResource(R.drawable.ic_authcode_btn_off);
			authcodeBtn.setTextColor(Color.parseColor("#888888"));

			counting = true;
			// `counting` is set before `timer.start()`, so the phone watcher already sees the
			// countdown as running.
			timer.start();

			//获取验证码
			Map<String, String> params = new HashMap<String, String>();
			Map<String, String> encryptParams = new HashMap<String, String>();
			params.put("mobile", phoneEt.getText().toString().trim());
			params.put("type", String.valueOf(3));
			// The plain parameters are turned into one string by `Util.getEncryptStr` and sent as
			// the single field `param`. The bind request below uses the same pattern.
			encryptParams.put("param", Util.getEncryptStr(params));
			HttpUtil.post(Urls.getSendSMSUrl(), encryptParams, new HttpUtil.RequestNotify() {
				@Override
				public void onSuccess(JSONObject jsonObject) {
					handler.sendEmptyMessage(GET_AUTH_CODE_SUCCESS);
				}

				@Override
				public void onFailure(int code, String msg) {
					handler.sendMessage(handler.obtainMessage(GET_AUTH_CODE_FAIL, msg));
				}
			});
		} else if (view == clearPasswordIb) {
			passwordEt.setText("");
		} else if (view == clearPasswordAgainIb) {
			passwordAgainEt.setText("");
		} else if (view == confirmBtn) {

			// The passwords are compared after trimming. Emptiness was already enforced by the
			// confirm button's enabled state.
			if (!passwordEt.getText().toString().trim()
					.equals(passwordAgainEt.getText().toString().trim())) {
				ToastUtil.show(this, "密码不一致");
			} else {
				// This dialog is closed by the handler when either `BIND_SUCCESS` or `BIND_FAIL`
				// arrives.
				showProgressDialog("正在绑定");
				Map<String, String> params = new HashMap<String, String>();
				Map<String, String> encryptParams = new HashMap<String, String>();
				params.put("userId", String.valueOf(userInfo.getUserId()));
				params.put("phone", phoneEt.getText().toString().trim());
				params.put("password", passwordEt.getText().toString().trim());
				params.put("verifyCode", authcodeEt.getText().toString().trim());
				encryptParams.put("param", Util.getEncryptStr(params));
				HttpUtil.post(Urls.userBindMobileByThirdParty(), encryptParams, new HttpUtil.RequestNotify() {
					@Override
					public void onSuccess(JSONObject jsonObject) {
						handler.sendEmptyMessage(BIND_SUCCESS);
					}

					@Override
					public void onFailure(int code, String msg) {
						handler.sendMessage(handler.obtainMessage(BIND_FAIL, msg));
					}
				});
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer is cancelled so that no further ticks update the button after the activity is
		// gone.
		timer.cancel();
	}

	/**
	 * An inner, non-static class, so it can change `authcodeBtn` and `counting` directly. The
	 * handler also calls `onFinish` itself when the code request fails.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Clearing `counting` lets the phone watcher enable the button again. The label
			// changes to "重新获取" to invite a new request.
			counting = false;
			authcodeBtn.setText("重新获取");
			authcodeBtn.setBackgroundResource(R.drawable.ic_authcode_btn_on);
			authcodeBtn.setEnabled(true);
			authcodeBtn.setTextColor(Color.parseColor("#72161B"));
			authcodeBtn.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division of the remaining milliseconds. For example, 42500 ms left shows
			// "42秒".
			authcodeBtn.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
