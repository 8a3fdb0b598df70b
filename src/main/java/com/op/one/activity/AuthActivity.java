/*
 * Real-name verification screen. It reads the cached user and shows the status and prefilled
 * fields that status allows; the user then picks an ID type and submits name and number. submit
 * validates locally and sends the encrypted fields, and the HTTP callbacks pass results to the
 * main-thread handler. On success the handler writes the submitted data and a checking status back
 * into the cached user, then returns RESULT_OK. idcardType is a 1-based index into ID_TYPES and
 * sets both the label and the extra format check.
 */
package com.op.one.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.adapter.ListDialogAdapter;
import com.op.one.entity.UserInfo;
import com.op.one.utils.HttpUtil;
import com.op.one.utils.SPUtil;
import com.op.one.utils.ToastUtil;
import com.op.one.utils.Urls;
import com.op.one.utils.Util;
import com.op.one.view.FDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 实名认证：填写真实姓名、证件类型和证件号码后提交审核。
 * 启动参数 isShow：true 时在表单上方显示当前认证状态(个人资料页进入)，
 * false 时只显示表单(报名需要实名时从活动详情进入)。
 * 认证状态 realNamestatus：0 未认证，1 审核中，2 已认证，3 认证失败。
 * 审核中或已认证时表单只读。
 */
public class AuthActivity extends FActivity implements View.OnClickListener {

	/**
	 * Values of UserInfo.getRealNamestatus; checking and passed lock the form, failed prefills it
	 * for a retry.
	 */
	public static final int STATUS_NONE = 0;
	public static final int STATUS_CHECKING = 1;
	public static final int STATUS_PASSED = 2;
	public static final int STATUS_FAILED = 3;

	/** 证件类型，下标 + 1 即 idcardType */
	private static final String[] ID_TYPES = {"身份证", "护照", "港澳台通行证"};

	/**
	 * Handler message codes; AUTH_FAIL carries the server's message in obj.
	 */
	private static final int AUTH_SUCCESS = 1;
	private static final int AUTH_FAIL = 2;

	private ImageButton backIb;
	private TextView titleTv;
	private LinearLayout statusLayout;
	private TextView statusTv;
	private TextView failReasonTv;
	private EditText realNameEt;
	private TextView idcardTypeTv;
	private EditText idcardNoEt;
	private Button submitBtn;

	private boolean isShow = true;
	/**
	 * 1-based; stays 1 when the cached type is outside 1..ID_TYPES.length.
	 */
	private int idcardType = 1;
	/**
	 * Read once when the activity object is built, so SPUtil must already be initialised by then.
	 */
	private UserInfo userInfo = SPUtil.instance().getUserInfo();

	/**
	 * Bound to the thread that builds the activity, the main thread, so results posted from HTTP
	 * callbacks are handled on the UI thread; every message first closes the loading dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideProgressDialog();
			switch (msg.what) {
				case AUTH_SUCCESS:
					// 提交后进入审核中，本地用户信息同步更新
					userInfo.setRealName(realNameEt.getText().toString().trim());
					userInfo.setIdcardType(idcardType);
					userInfo.setIdcardNo(idcardNoEt.getText().toString().trim());
					userInfo.setRealNamestatus(STATUS_CHECKING);
					userInfo.setFailReason("");
					// Serialises only @Expose fields under GuideActivity.LOGIN_USERINFO, the same
					// key and format UserDetailActivity writes, so the profile screen sees the new
					// status when it reloads the cache.
					SPUtil.instance().setCache(GuideActivity.LOGIN_USERINFO,
							new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(userInfo));
					ToastUtil.show(AuthActivity.this, "提交成功，请等待审核");
					// RESULT_OK is what makes UserDetailActivity reload the cached user.
					setResult(RESULT_OK);
					finish();
					break;
				case AUTH_FAIL:
					ToastUtil.show(AuthActivity.this, msg.obj.toString());
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_auth);
		initSystemBar();
		initData();
		initView();
		initViewData();
		initEvent();
	}


	@Override
	protected void initData() {
		// Defaults to true when the extra is missing.
		isShow = getIntent().getBooleanExtra("isShow", true);
	}

	@Override
	protected void initView() {
		backIb = (ImageButton) findViewById(R.id.backIb);
		titleTv = (TextView) findViewById(R.id.titleTv);
		statusLayout = (LinearLayout) findViewById(R.id.statusLayout);
		statusTv = (TextView) findViewById(R.id.statusTv);
		failReasonTv = (TextView) findViewById(R.id.failReasonTv);
		realNameEt = (EditText) findViewById(R.id.realNameEt);
		idcardTypeTv = (TextView) findViewById(R.id.idcardTypeTv);
		idcardNoEt = (EditText) findViewById(R.id.idcardNoEt);
		submitBtn = (Button) findViewById(R.id.submitBtn);
	}

	@Override
	protected void initViewData() {
		titleTv.setText("实名认证");
		int status = userInfo.getRealNamestatus();
		// Example: cached type 2 gives the label ID_TYPES[1]; a type of 0 or 4 leaves idcardType
		// at 1.
		if (userInfo.getIdcardType() >= 1 && userInfo.getIdcardType() <= ID_TYPES.length) {
			idcardType = userInfo.getIdcardType();
		}
		idcardTypeTv.setText(ID_TYPES[idcardType - 1]);

		if (isShow) {
			statusLayout.setVisibility(View.VISIBLE);
			statusTv.setText(getStatusText(status));
			// The reason line appears only for a failed status with a non-empty reason.
			if (status == STATUS_FAILED && Util.isNotEmpty(userInfo.getFailReason())) {
				failReasonTv.setVisibility(View.VISIBLE);
				failReasonTv.setText("原因：" + userInfo.getFailReason());
			} else {
				failReasonTv.setVisibility(View.GONE);
			}
		} else {
			statusLayout.setVisibility(View.GONE);
		}

		if (status == STATUS_CHECKING || status == STATUS_PASSED) {
			// 审核中/已认证：显示已提交的资料，不能再改
			realNameEt.setText(userInfo.getRealName());
			idcardNoEt.setText(userInfo.getIdcardNo());
			realNameEt.setEnabled(false);
			idcardNoEt.setEnabled(false);
			idcardTypeTv.setEnabled(false);
			submitBtn.setVisibility(View.GONE);
		} else {
			if (status == STATUS_FAILED) {
				// 认证失败时带出上次填写的内容，方便修改
				realNameEt.setText(userInfo.getRealName());
				idcardNoEt.setText(userInfo.getIdcardNo());
			}
			submitBtn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void initEvent() {
		backIb.setOnClickListener(this);
		idcardTypeTv.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == backIb) {
			finish();
		} else if (v == idcardTypeTv) {
			List<String> types = new ArrayList<String>(Arrays.asList(ID_TYPES));
			FDialog.showListDialog(this, "选择证件类型", new ListDialogAdapter(this, types),
					new FDialog.OnListDialogClickListener() {
						@Override
						public void click(int position) {
							// Position 0 selects type 1 and position 2 selects type 3.
							idcardType = position + 1;
							idcardTypeTv.setText(ID_TYPES[position]);
						}
					});
		} else if (v == submitBtn) {
			submit();
		}
	}

	private void submit() {
		String realName = realNameEt.getText().toString().trim();
		String idcardNo = idcardNoEt.getText().toString().trim();
		// Checks run in order: name, then number, then format. The first failure shows a toast and
		// stops before any dialog or request.
		if (realName.length() == 0) {
			ToastUtil.show(this, "请填写真实姓名");
			return;
		}
		if (idcardNo.length() == 0) {
			ToastUtil.show(this, "请填写证件号码");
			return;
		}
		// The number format is checked only for type 1; other types accept any non-empty text.
		if (idcardType == 1 && !isIdCardNo(idcardNo)) {
			ToastUtil.show(this, "身份证号码格式不正确");
			return;
		}
		showProgressDialog("正在提交");
		Map<String, String> params = new HashMap<String, String>();
		Map<String, String> encryptParams = new HashMap<String, String>();
		params.put("userId", String.valueOf(userInfo.getUserId()));
		params.put("realName", realName);
		params.put("idcardType", String.valueOf(idcardType));
		params.put("idcardNo", idcardNo);
		// The plain fields travel as one encrypted value under the single form key param.
		encryptParams.put("param", Util.getEncryptStr(params));
		// Both success overloads count as success whatever the body holds; only onFailure reports
		// an error.
		HttpUtil.post(Urls.getNameAuthUrl(), encryptParams, new HttpUtil.RequestNotify() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				handler.sendEmptyMessage(AUTH_SUCCESS);
			}

			@Override
			public void onSuccess(String result) {
				handler.sendEmptyMessage(AUTH_SUCCESS);
			}

			@Override
			public void onFailure(int code, String msg) {
				handler.sendMessage(handler.obtainMessage(AUTH_FAIL, msg));
			}
		});
	}

	/** 15 位数字，或 17 位数字加一位数字/X */
	public static boolean isIdCardNo(String no) {
		// Tests only length and characters: 15 digits, or 17 digits followed by a digit, X or x.
		// So 17 digits plus x passes, while 16 digits or null fails.
		return no != null && (no.matches("[0-9]{15}") || no.matches("[0-9]{17}[0-9Xx]"));
	}

	public static String getStatusText(int status) {
		// 0 and any value outside 1..3 fall to the default text.
		switch (status) {
			case STATUS_CHECKING:
				return "审核中";
			case STATUS_PASSED:
				return "已认证";
			case STATUS_FAILED:
				return "认证失败";
			default:
				return "未认证";
		}
	}
}
