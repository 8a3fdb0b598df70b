/*
 * Handles the login button: when both fields hold text it disables the button, starts a
 * self-reposting dot animation on the button text and posts the phone and password as one packed
 * param. On success the credentials, the login type and the returned userInfo are cached through
 * SPUtil, the response is handed to LoginHandler and the dialog is dismissed. On failure the
 * animation stops, the button is re-enabled and the error is toasted. The animation runnable and
 * FDialog.TIMER are shared between the click and both callbacks.
 */
package com.op.one.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.op.one.handler.LoginHandler;
import com.op.one.utils.HttpUtil;
import com.op.one.utils.SPUtil;
import com.op.one.utils.ToastUtil;
import com.op.one.utils.Urls;
import com.op.one.utils.Util;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

class LoginClickListener implements View.OnClickListener {

	private final EditText usernameEt, passwordEt;
	private final Context context;
	private final Handler handler;
	private final Button loginBtn;
	private final Dialog work;

	LoginClickListener(EditText usernameEt, EditText passwordEt, Context context, Handler handler, Button btn, Dialog work) {
		this.usernameEt = usernameEt;
		this.passwordEt = passwordEt;
		this.context = context;
		this.handler = handler;
		this.loginBtn = btn;
		this.work = work;
	}

	@Override
	public void onClick(View arg0) {
		// Both values are trimmed before the comparison, so whitespace-only input counts as empty
		// and only the toast is shown.
		if (!usernameEt.getText().toString().trim().equals("") && !passwordEt.getText().toString().trim().equals("")) {
			loginBtn.setEnabled(false);
			// Reposts itself every 500 ms, so it keeps running until removeCallbacks(anim) in one
			// of the callbacks; TIMER modulo 3 picks one, two or three dots, e.g. TIMER 4 gives 4
			// % 3 = 1 and two dots.
			final Runnable anim = new Runnable() {
				public void run() {
					if (FDialog.TIMER % 3 == 0) {
						loginBtn.setText("登陆中.");
					} else if (FDialog.TIMER % 3 == 1) {
						loginBtn.setText("登陆中..");
					} else if (FDialog.TIMER % 3 == 2) {
						loginBtn.setText("登陆中...");
					}
					FDialog.TIMER++;
					handler.postDelayed(this, 500);
				}
			};
			handler.postDelayed(anim, 500);
			Map<String, String> map = new HashMap<String, String>();
			Map<String, String> params = new HashMap<String, String>();
			map.put("phone", usernameEt.getText().toString().trim());
			map.put("password", passwordEt.getText().toString().trim());
			// The two fields are not sent on their own but packed by Util.getEncryptStr into the
			// single param value.
			params.put("param", Util.getEncryptStr(map));
			HttpUtil.post(Urls.getLoginUrl(), params, new HttpUtil.RequestNotify() {
				@Override
				public void onSuccess(JSONObject obj) {
					SPUtil.instance().setUserName(usernameEt.getText().toString().trim());
					SPUtil.instance().setUserPwd(passwordEt.getText().toString().trim());
					new LoginHandler(obj);
					SPUtil.instance().setLoginType("normal");
					//缓存登录后用户信息
					SPUtil.instance().setCache("login_userinfo", obj.optString("userInfo"));
					handler.removeCallbacks(anim);
					work.dismiss();
				}

				@Override
				public void onFailure(int code, String errMsg) {
					handler.removeCallbacks(anim);
					loginBtn.setEnabled(true);
					ToastUtil.show(context, errMsg);
				}
			});
		} else {
			ToastUtil.show(context, "请输入用户名与密码");
		}
	}
}
