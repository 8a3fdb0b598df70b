/*
 * Keeps login details, per-version first-run flags and string caches in one private
 * SharedPreferences file, reached through a process-wide instance. init replaces the instance;
 * instance() builds one lazily from FApplication if init has not run. Every write uses commit, so
 * it has finished by the time the setter returns. User and update info are stored as JSON strings
 * under the cache prefix and parsed on every read, so the counter setters read, modify and write
 * back the whole user record.
 */
package com.op.one.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.GsonBuilder;
import com.op.one.FApplication;
import com.op.one.entity.UpdateInfo;
import com.op.one.entity.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地存储(SharedPreferences, 用应用的 Context)。
 * 登录信息: 登录方式("normal"/"guest", 未登录为 ""), 账号, 密码(DES 加密后保存),
 * 登录返回的用户信息(缓存键 "login_userinfo"), 以及每个版本是否第一次运行、其他字符串缓存。
 */
public class SPUtil {
	private static final String SP_NAME = "op_one_sp";
	private static final String KEY_LOGIN_TYPE = "login_type";
	private static final String KEY_USER_NAME = "user_name";
	private static final String KEY_USER_PWD = "user_pwd";
	/**
	 * A prefix: each version name gets its own key, e.g. version "1.2" uses version_first_in_1.2.
	 */
	private static final String KEY_VERSION_FIRST_IN = "version_first_in_";
	private static final String KEY_CACHE = "cache_";
	/** 登录返回的 userInfo(JSON), 与 GuideActivity.LOGIN_USERINFO 相同 */
	private static final String CACHE_USERINFO = "login_userinfo";
	/** MainActivity 检查更新时缓存的更新信息(JSON) */
	private static final String CACHE_UPDATE_INFO = "UPDATE_INFO";

	private static SPUtil mInstance;
	private SharedPreferences mSp;

	private SPUtil(Context context) {
		// The application context is stored, so the instance holds no reference to an activity.
		mSp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	/** 由 FApplication.onCreate 调用(每次创建应用都换成新应用的存储) */
	public static synchronized void init(Context context) {
		mInstance = new SPUtil(context);
	}

	public static synchronized SPUtil instance() {
		if (mInstance == null) {
			FApplication app = FApplication.getInstance();
			if (app == null) {
				// Throws at once instead of returning an instance without storage.
				throw new IllegalStateException("SPUtil used before the application was created");
			}
			mInstance = new SPUtil(app);
		}
		return mInstance;
	}

	// ---------------- 登录 ----------------

	/** 上次登录方式: "normal" 账号登录, "guest" 游客, 未登录或已退出为 "" */
	public String getLoginType() {
		return mSp.getString(KEY_LOGIN_TYPE, "");
	}

	public void setLoginType(String loginType) {
		mSp.edit().putString(KEY_LOGIN_TYPE, loginType == null ? "" : loginType).commit();
	}

	public String getUserName() {
		return mSp.getString(KEY_USER_NAME, "");
	}

	public void setUserName(String userName) {
		mSp.edit().putString(KEY_USER_NAME, userName == null ? "" : userName).commit();
	}

	/** 密码以 DES 密文保存, 读取时解密; 没有保存过为 "" */
	public String getUserPwd() {
		String pwd = mSp.getString(KEY_USER_PWD, "");
		if (pwd.length() == 0) {
			return "";
		}
		// When decryptStr returns null, the value reads as "", the same as having no saved
		// password.
		String plain = DESUtils.decryptStr(pwd);
		return plain == null ? "" : plain;
	}

	public void setUserPwd(String userPwd) {
		// Null or empty clears the stored password instead of encrypting an empty string.
		if (userPwd == null || userPwd.length() == 0) {
			mSp.edit().putString(KEY_USER_PWD, "").commit();
		} else {
			mSp.edit().putString(KEY_USER_PWD, DESUtils.encryptStr(userPwd)).commit();
		}
	}

	// ---------------- 版本 ----------------

	/** 这个版本是否第一次运行(从未调用过 setVersionFirstIn(version, false) 时为 true) */
	public boolean IsVersionFirstIn(String version) {
		return mSp.getBoolean(KEY_VERSION_FIRST_IN + version, true);
	}

	public void setVersionFirstIn(String version, boolean isFirstIn) {
		mSp.edit().putBoolean(KEY_VERSION_FIRST_IN + version, isFirstIn).commit();
	}

	// ---------------- 缓存 ----------------

	public void setCache(String key, String value) {
		// Null is stored as "", which getCache cannot tell apart from a missing key.
		mSp.edit().putString(KEY_CACHE + key, value == null ? "" : value).commit();
	}

	/** 没有缓存时返回 "" */
	public String getCache(String key) {
		return mSp.getString(KEY_CACHE + key, "");
	}

	// ---------------- 用户信息 ----------------

	/**
	 * 缓存的登录用户(每次从缓存解析, 拿到的是新对象)。没有登录过时各字段为默认值(userId 为 0), 不返回 null。
	 */
	public UserInfo getUserInfo() {
		// readJson goes through getCache, so the real preference key is cache_login_userinfo.
		return new UserInfo(readJson(CACHE_USERINFO));
	}

	/** 用户 id 的字符串形式, 多数请求参数用它 */
	public String getUserId() {
		return String.valueOf(getUserInfo().getUserId());
	}

	public long getLongUserId() {
		return getUserInfo().getUserId();
	}

	/** 莲花数 */
	public int getLotusCount() {
		return parseInt(getUserInfo().getLotusCount());
	}

	public void setLotusCount(String count) {
		// Rewrites the whole cached record with only the lotus count changed; the other counter
		// setters follow the same pattern.
		UserInfo userInfo = getUserInfo();
		userInfo.setLotusCount(count);
		saveUserInfo(userInfo);
	}

	/** 七宝(功德)数, 对应 userInfo 的 treasureCount */
	public int getQiBaoCount() {
		return parseInt(getUserInfo().getTreasureCount());
	}

	public void setQiBaoCount(String count) {
		UserInfo userInfo = getUserInfo();
		userInfo.setTreasureCount(count);
		saveUserInfo(userInfo);
	}

	/** 菩提子(智慧果)数 */
	public int getFruitCount() {
		return parseInt(getUserInfo().getFruitCount());
	}

	public void setFruitCount(String count) {
		UserInfo userInfo = getUserInfo();
		userInfo.setFruitCount(count);
		saveUserInfo(userInfo);
	}

	/** MainActivity 检查更新时缓存的版本信息; 没有时各字段为默认值 */
	public UpdateInfo getUpdateInfo() {
		return new UpdateInfo(readJson(CACHE_UPDATE_INFO));
	}

	/** 与其他页面一样, 只写 @Expose 字段 */
	private void saveUserInfo(UserInfo userInfo) {
		// Fields without @Expose are left out of the saved JSON.
		setCache(CACHE_USERINFO, new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
				.create().toJson(userInfo));
	}

	private JSONObject readJson(String key) {
		String str = getCache(key);
		if (str.length() > 0) {
			try {
				return new JSONObject(str);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// A missing, empty or malformed cache gives an empty object, which is why the getters
		// built on it never return null.
		return new JSONObject();
	}

	private static int parseInt(String str) {
		if (str == null || str.trim().length() == 0) {
			return 0;
		}
		try {
			// The value is trimmed, so " 12 " gives 12; values beyond int range or with non-digits
			// give 0.
			return Integer.parseInt(str.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
