/*
 * Profile screen that shows the cached user at once, then refreshes it from the server. Each row
 * starts an edit: dialogs for nickname and signature, and child activities for phone, password,
 * verification and blacklist. The head picture comes from the camera or gallery and goes through a
 * crop screen before upload. Child results arrive in onActivityResult by REQUEST_ code and HTTP
 * results reach the main-thread handler by message code. Each accepted change is applied to
 * userInfo, saved with saveUserInfo and redrawn, keeping field and cache in step.
 */
package com.op.one.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.entity.UserInfo;
import com.op.one.handler.UserInfoHandler;
import com.op.one.utils.BitmapHelp;
import com.op.one.utils.FileUtils;
import com.op.one.utils.HttpUtil;
import com.op.one.utils.SPUtil;
import com.op.one.utils.ToastUtil;
import com.op.one.utils.Urls;
import com.op.one.utils.Util;
import com.op.one.view.FDialog;
import com.op.one.view.RoundedImageView;
import com.op.one.view.picsel.MultiImageSelectorActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 个人资料：头像(拍照/相册 -> 裁剪 -> 上传)、昵称、个性签名、手机号(绑定或更换)、
 * 登录密码、实名认证和黑名单。每项修改成功后写回本地缓存的用户信息。
 */
public class UserDetailActivity extends FActivity implements View.OnClickListener {

	/**
	 * Distinct request codes let onActivityResult tell each child screen's result apart; the head
	 * picture flow chains camera or gallery into crop.
	 */
	private static final int REQUEST_CAMERA = 0x31;
	private static final int REQUEST_PICK_PIC = 0x32;
	private static final int REQUEST_CROP = 0x33;
	private static final int REQUEST_CHANGE_PHONE = 0x34;
	private static final int REQUEST_BIND_PHONE = 0x35;
	private static final int REQUEST_AUTH = 0x36;

	/**
	 * Handler message codes; success messages carry the new value in obj and REQUEST_FAIL carries
	 * the error text.
	 */
	private static final int GET_USER_INFO_SUCCESS = 1;
	private static final int UPLOAD_HEAD_SUCCESS = 2;
	private static final int CHANGE_NICKNAME_SUCCESS = 3;
	private static final int CHANGE_DESCRIPTION_SUCCESS = 4;
	private static final int REQUEST_FAIL = 5;

	private ImageButton backIb;
	private TextView titleTv;
	private RelativeLayout headLayout;
	private RoundedImageView headIv;
	private RelativeLayout nickNameLayout;
	private TextView nickNameTv;
	private RelativeLayout descLayout;
	private TextView descTv;
	private RelativeLayout phoneLayout;
	private TextView phoneTv;
	private RelativeLayout pwdLayout;
	private RelativeLayout authLayout;
	private TextView authTv;
	private RelativeLayout blacklistLayout;
	private TextView blacklistTv;

	/**
	 * Replaced as a whole by a server refresh or after verification, and changed in place by the
	 * other edits.
	 */
	private UserInfo userInfo = SPUtil.instance().getUserInfo();

	/** 拍照时照片写到这里 */
	private String cameraPath;

	/**
	 * Created on the main thread, so network callbacks pass their results here before views are
	 * touched. Every message closes the loading dialog first, including the background refresh
	 * that never opened one.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideProgressDialog();
			switch (msg.what) {
				case GET_USER_INFO_SUCCESS:
					JSONObject result = (JSONObject) msg.obj;
					// A response without a userInfo object leaves the cached data as it is.
					if (result.optJSONObject("userInfo") == null) {
						break;
					}
					UserInfo newInfo = new UserInfoHandler(result).getUserInfo();
					// 只接受同一个用户的资料
					if (newInfo.getUserId() == userInfo.getUserId()) {
						userInfo = newInfo;
						saveUserInfo();
						showUserInfo();
					}
					break;
				case UPLOAD_HEAD_SUCCESS:
					// An empty URL keeps the old picture, but the success toast still shows.
					String headPic = msg.obj == null ? "" : msg.obj.toString();
					if (Util.isNotEmpty(headPic)) {
						userInfo.setHeadPic(headPic);
						saveUserInfo();
						BitmapHelp.display(headIv, headPic);
					}
					ToastUtil.show(UserDetailActivity.this, "头像修改成功");
					break;
				case CHANGE_NICKNAME_SUCCESS:
					// The value shown and stored is the one that was sent, not one read from the
					// response.
					userInfo.setNickName(msg.obj.toString());
					saveUserInfo();
					nickNameTv.setText(userInfo.getNickName());
					ToastUtil.show(UserDetailActivity.this, "昵称修改成功");
					break;
				case CHANGE_DESCRIPTION_SUCCESS:
					userInfo.setDescription(msg.obj.toString());
					saveUserInfo();
					descTv.setText(userInfo.getDescription());
					ToastUtil.show(UserDetailActivity.this, "签名修改成功");
					break;
				case REQUEST_FAIL:
					ToastUtil.show(UserDetailActivity.this, msg.obj.toString());
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_user_detail);
		initSystemBar();
		initData();
		initView();
		initViewData();
		initEvent();
	}


	@Override
	protected void initData() {
		// The temp folder is created on demand so the camera has somewhere to write.
		if (!new File(Util.getTmpPicPath(this)).exists()) {
			FileUtils.createOrExistsFolder(Util.getTmpPicPath(this));
		}
		// A fixed file name, so each new photo overwrites the previous one.
		cameraPath = Util.getTmpPicPath(this) + "/head_camera.jpg";
	}

	@Override
	protected void initView() {
		backIb = (ImageButton) findViewById(R.id.backIb);
		titleTv = (TextView) findViewById(R.id.titleTv);
		headLayout = (RelativeLayout) findViewById(R.id.headLayout);
		headIv = (RoundedImageView) findViewById(R.id.headIv);
		nickNameLayout = (RelativeLayout) findViewById(R.id.nickNameLayout);
		nickNameTv = (TextView) findViewById(R.id.nickNameTv);
		descLayout = (RelativeLayout) findViewById(R.id.descLayout);
		descTv = (TextView) findViewById(R.id.descTv);
		phoneLayout = (RelativeLayout) findViewById(R.id.phoneLayout);
		phoneTv = (TextView) findViewById(R.id.phoneTv);
		pwdLayout = (RelativeLayout) findViewById(R.id.pwdLayout);
		authLayout = (RelativeLayout) findViewById(R.id.authLayout);
		authTv = (TextView) findViewById(R.id.authTv);
		blacklistLayout = (RelativeLayout) findViewById(R.id.blacklistLayout);
		blacklistTv = (TextView) findViewById(R.id.blacklistTv);
	}

	@Override
	protected void initViewData() {
		titleTv.setText("个人资料");
		showUserInfo();

		// 先显示缓存，再向服务器取最新资料(实名认证状态等可能已变化)
		Map<String, String> params = new HashMap<String, String>();
		Map<String, String> encryptParams = new HashMap<String, String>();
		params.put("userId", String.valueOf(userInfo.getUserId()));
		encryptParams.put("param", Util.getEncryptStr(params));
		HttpUtil.post(Urls.getUserInfoUrl(), encryptParams, new HttpUtil.RequestNotify() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				handler.sendMessage(handler.obtainMessage(GET_USER_INFO_SUCCESS, jsonObject));
			}

			// A failed refresh is ignored and the cached values stay on screen.
			@Override
			public void onFailure(int code, String msg) {
			}
		});
	}

	@Override
	protected void initEvent() {
		backIb.setOnClickListener(this);
		headLayout.setOnClickListener(this);
		nickNameLayout.setOnClickListener(this);
		descLayout.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);
		pwdLayout.setOnClickListener(this);
		authLayout.setOnClickListener(this);
		blacklistLayout.setOnClickListener(this);
	}

	private void showUserInfo() {
		BitmapHelp.display(headIv, userInfo.getHeadPic());
		nickNameTv.setText(userInfo.getNickName());
		descTv.setText(userInfo.getDescription());
		// An empty phone shows the unbound label instead of a blank.
		phoneTv.setText(Util.isNotEmpty(userInfo.getPhone()) ? userInfo.getPhone() : "未绑定");
		// Uses the same status texts as the verification screen.
		authTv.setText(AuthActivity.getStatusText(userInfo.getRealNamestatus()));
		blacklistTv.setText(String.valueOf(userInfo.getBlackListNum()));
	}

	private void saveUserInfo() {
		// Same Gson settings and key as AuthActivity, so only @Expose fields are stored and both
		// screens share one cached user.
		SPUtil.instance().setCache(GuideActivity.LOGIN_USERINFO,
				new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(userInfo));
	}

	@Override
	public void onClick(View v) {
		if (v == backIb) {
			finish();
		} else if (v == headLayout) {
			FDialog.showTakePic(this, new FDialog.OnTakePicClickListener() {
				@Override
				public void camera() {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera app writes the image to cameraPath; onActivityResult checks that
					// file rather than the returned data.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPath)));
					// Any failure to launch, such as having no camera app, shows a toast instead.
					try {
						startActivityForResult(intent, REQUEST_CAMERA);
					} catch (Exception e) {
						ToastUtil.show(UserDetailActivity.this, "无法打开相机");
					}
				}

				@Override
				public void picture() {
					Intent intent = new Intent(UserDetailActivity.this, MultiImageSelectorActivity.class);
					intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, false);
					// The gallery pick is limited to a single image with no camera tile.
					intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 1);
					intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_SINGLE);
					startActivityForResult(intent, REQUEST_PICK_PIC);
				}
			});
		} else if (v == nickNameLayout) {
			FDialog.showEdit(this, "修改昵称", userInfo.getNickName(), new FDialog.OnEditListener() {
				@Override
				public void confirm(String content) {
					// Input is trimmed before the checks, so spaces alone count as empty.
					changeNickName(content.trim());
				}
			});
		} else if (v == descLayout) {
			FDialog.showEdit(this, "个性签名", userInfo.getDescription(), new FDialog.OnEditListener() {
				@Override
				public void confirm(String content) {
					changeDescription(content.trim());
				}
			});
		} else if (v == phoneLayout) {
			if (Util.isEmpty(userInfo.getPhone())) {
				// 第三方登录的账号还没有手机号：绑定手机号并设置密码
				startActivityForResult(new Intent(this, BindPhoneAndPwdActivity.class), REQUEST_BIND_PHONE);
			} else {
				startActivityForResult(new Intent(this, ChangePhoneActivity.class), REQUEST_CHANGE_PHONE);
			}
		} else if (v == pwdLayout) {
			// Changing the password needs a bound phone; accounts without one get a toast asking
			// them to bind first.
			if (Util.isEmpty(userInfo.getPhone())) {
				ToastUtil.show(this, "请先绑定手机号");
			} else {
				startActivity(new Intent(this, ChangePwdActivity.class));
			}
		} else if (v == authLayout) {
			// AuthActivity returns RESULT_OK only after a successful submit, and that is when the
			// cache is read again.
			startActivityForResult(new Intent(this, AuthActivity.class).putExtra("isShow", true), REQUEST_AUTH);
		} else if (v == blacklistLayout) {
			startActivity(new Intent(this, BlacklistActivity.class));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are dropped for every request code, including verification.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
			case REQUEST_CAMERA:
				if (new File(cameraPath).exists()) {
					startCrop(cameraPath);
				}
				break;
			case REQUEST_PICK_PIC:
				if (data != null) {
					ArrayList<String> paths = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
					if (paths != null && paths.size() > 0) {
						// Only the first selected path is cropped.
						startCrop(paths.get(0));
					}
				}
				break;
			case REQUEST_CROP:
				// The cropped file path comes back under corpPhotoUrl; an empty value means no
				// upload.
				if (data != null && Util.isNotEmpty(data.getStringExtra("corpPhotoUrl"))) {
					uploadHead(data.getStringExtra("corpPhotoUrl"));
				}
				break;
			case REQUEST_CHANGE_PHONE:
				if (data != null && Util.isNotEmpty(data.getStringExtra("phone"))) {
					userInfo.setPhone(data.getStringExtra("phone"));
					saveUserInfo();
					// 用手机号登录时，下次自动登录要用新号码
					if ("normal".equals(SPUtil.instance().getLoginType())) {
						SPUtil.instance().setUserName(userInfo.getPhone());
					}
					showUserInfo();
				}
				break;
			case REQUEST_BIND_PHONE:
				if (data != null && Util.isNotEmpty(data.getStringExtra("phone"))) {
					userInfo.setPhone(data.getStringExtra("phone"));
					saveUserInfo();
					// 绑定后可以用手机号和密码登录
					SPUtil.instance().setUserName(userInfo.getPhone());
					SPUtil.instance().setUserPwd(data.getStringExtra("password"));
					// From here on the account is a phone-and-password login, replacing the
					// previous login type.
					SPUtil.instance().setLoginType("normal");
					showUserInfo();
				}
				break;
			case REQUEST_AUTH:
				// AuthActivity wrote the new status to the cache, so the user is reloaded from
				// there.
				userInfo = SPUtil.instance().getUserInfo();
				showUserInfo();
				break;
		}
	}

	private void startCrop(String photoPath) {
		// Passes the source photo and an output name built from the user id, for example head_42
		// for user 42.
		startActivityForResult(new Intent(this, CropImageActivity.class)
				.putExtra("photoUrl", photoPath)
				.putExtra("path", "head_" + userInfo.getUserId()), REQUEST_CROP);
	}

	/**
	 * 上传裁剪后的头像，服务端返回新的头像地址 {"headPic": url}。
	 */
	private void uploadHead(String localPath) {
		File file = new File(localPath);
		// A missing file cancels the upload without any message.
		if (!file.exists()) {
			return;
		}
		// The local crop is shown at once, before the server answers.
		BitmapHelp.displayLocal(headIv, localPath);
		showProgressDialog("正在上传头像");
		Map<String, String> params = new HashMap<String, String>();
		Map<String, String> encryptParams = new HashMap<String, String>();
		Map<String, File> files = new HashMap<String, File>();
		params.put("userId", String.valueOf(userInfo.getUserId()));
		encryptParams.put("param", Util.getEncryptStr(params));
		// The image goes as a file part named headPic next to the encrypted param field.
		files.put("headPic", file);
		HttpUtil.post(Urls.getuploadHeadPicUrl(), encryptParams, files, new HttpUtil.RequestNotify() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				// optString yields an empty string when headPic is absent, and the handler then
				// keeps the old picture.
				handler.sendMessage(handler.obtainMessage(UPLOAD_HEAD_SUCCESS, jsonObject.optString("headPic")));
			}

			@Override
			public void onSuccess(String result) {
				// A plain-text reply is taken as the new picture URL itself.
				handler.sendMessage(handler.obtainMessage(UPLOAD_HEAD_SUCCESS, result));
			}

			@Override
			public void onFailure(int code, String msg) {
				handler.sendMessage(handler.obtainMessage(REQUEST_FAIL, msg));
			}
		});
	}

	private void changeNickName(final String nickName) {
		if (nickName.length() == 0) {
			ToastUtil.show(this, "昵称不能为空");
			return;
		}
		showProgressDialog("正在修改");
		Map<String, String> params = new HashMap<String, String>();
		Map<String, String> encryptParams = new HashMap<String, String>();
		params.put("userId", String.valueOf(userInfo.getUserId()));
		params.put("nickName", nickName);
		encryptParams.put("param", Util.getEncryptStr(params));
		HttpUtil.post(Urls.getChangeNickNameUrl(), encryptParams, new HttpUtil.RequestNotify() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				handler.sendMessage(handler.obtainMessage(CHANGE_NICKNAME_SUCCESS, nickName));
			}

			@Override
			public void onSuccess(String result) {
				handler.sendMessage(handler.obtainMessage(CHANGE_NICKNAME_SUCCESS, nickName));
			}

			@Override
			public void onFailure(int code, String msg) {
				handler.sendMessage(handler.obtainMessage(REQUEST_FAIL, msg));
			}
		});
	}

	private void changeDescription(final String description) {
		// Unlike the nickname, an empty signature is not rejected and is sent as it is.
		showProgressDialog("正在修改");
		Map<String, String> params = new HashMap<String, String>();
		Map<String, String> encryptParams = new HashMap<String, String>();
		params.put("userId", String.valueOf(userInfo.getUserId()));
		params.put("description", description);
		encryptParams.put("param", Util.getEncryptStr(params));
		HttpUtil.post(Urls.userUpdateDescription(), encryptParams, new HttpUtil.RequestNotify() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				handler.sendMessage(handler.obtainMessage(CHANGE_DESCRIPTION_SUCCESS, description));
			}

			@Override
			public void onSuccess(String result) {
				handler.sendMessage(handler.obtainMessage(CHANGE_DESCRIPTION_SUCCESS, description));
			}

			@Override
			public void onFailure(int code, String msg) {
				handler.sendMessage(handler.obtainMessage(REQUEST_FAIL, msg));
			}
		});
	}
}
