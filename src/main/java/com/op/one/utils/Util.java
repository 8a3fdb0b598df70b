/*
 * Static helpers that share no state apart from the compiled mobile pattern. Request parameters
 * are serialised to JSON and encrypted through DESUtils. Other helpers query the package manager,
 * activity manager and display metrics, format and parse dates with the default locale and zone,
 * and build paths under the app's storage root. The path helpers only build strings and create no
 * directories.
 */
package com.op.one.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import java.io.File;
import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通用工具: 参数加密、判空、手机号校验、版本号、屏幕尺寸、时间格式、本地目录。
 */
public class Util {
	/** 大陆手机号: 1 开头, 第二位 3-9, 共 11 位 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	// ---------------- 参数加密 ----------------

	/**
	 * 请求参数 "param" 的值: 把参数表转成 JSON 字符串后 DES 加密(见 DESUtils)。
	 * 例: {phone=138..., password=...} -> DESUtils.encryptStr("{\"phone\":\"138...\",...}")
	 */
	public static String getEncryptStr(Map<String, String> map) {
		// A null map encrypts "{}", so callers still get a value.
		JSONObject json = map == null ? new JSONObject() : new JSONObject(map);
		return DESUtils.encryptStr(json.toString());
	}

	// ---------------- 判空 ----------------

	/** null 或 "" 为空 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * null 为空; 字符序列、集合、Map、数组、JSONObject、JSONArray 没有内容时为空; 其他对象不为空。
	 */
	public static boolean isEmpty(Object obj) {
		if (obj == null) {
			return true;
		}
		// CharSequence is checked first, so a String is judged by its length; the array check
		// comes last and uses reflection, so primitive arrays work too.
		if (obj instanceof CharSequence) {
			return ((CharSequence) obj).length() == 0;
		}
		if (obj instanceof Collection) {
			return ((Collection<?>) obj).isEmpty();
		}
		if (obj instanceof Map) {
			return ((Map<?, ?>) obj).isEmpty();
		}
		if (obj instanceof JSONObject) {
			return ((JSONObject) obj).length() == 0;
		}
		if (obj instanceof JSONArray) {
			return ((JSONArray) obj).length() == 0;
		}
		if (obj.getClass().isArray()) {
			return Array.getLength(obj) == 0;
		}
		return false;
	}

	public static boolean isNotEmpty(Object obj) {
		return !isEmpty(obj);
	}

	/** 是否大陆手机号(11 位) */
	public static boolean isMobileNO(String mobile) {
		// Surrounding whitespace is ignored; a "+86" prefix or spaces inside the number do not
		// match.
		return mobile != null && MOBILE.matcher(mobile.trim()).matches();
	}

	// ---------------- 应用与设备 ----------------

	/** 当前安装包的版本名(versionName), 取不到时为 "" */
	public static String getAPKVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName == null ? "" : info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** 按数字逐段比较两个版本名(1.10 比 1.9 新): a 较新为正, 较旧为负, 相同为 0 */
	public static int compareVersion(String a, String b) {
		// Each segment is stripped of non-digits and a missing segment counts as 0. "1.2" vs
		// "1.2.0" gives 0, and "2.0-beta" vs "2.0" also gives 0, since "0-beta" becomes 0. Null
		// arguments, or a segment with more digits than an int holds, throw.
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String sa = i < pa.length ? pa[i].replaceAll("\\D", "") : "";
			String sb = i < pb.length ? pb[i].replaceAll("\\D", "") : "";
			int x = sa.length() == 0 ? 0 : Integer.parseInt(sa);
			int y = sb.length() == 0 ? 0 : Integer.parseInt(sb);
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

	/** 手机上是否装了这个包名的应用(分享到微信/QQ 前检查) */
	public static boolean isAppInstalled(Context context, String packageName) {
		if (isEmpty(packageName)) {
			return false;
		}
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 某个服务是否正在运行(className 为服务的完整类名), 发送心语/图片前用来判断上一条是否还在发送。
	 */
	@SuppressWarnings("deprecation")
	public static boolean isServiceWork(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return false;
		}
		// Integer.MAX_VALUE asks for every running service the system will report.
		List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(Integer.MAX_VALUE);
		if (list == null) {
			return false;
		}
		for (ActivityManager.RunningServiceInfo info : list) {
			// Compares the full class name exactly, so a short class name never matches.
			if (info.service != null && info.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	/** dp 转 px(四舍五入), 例: 密度 3.0 时 dip2px(context, 36) 为 108 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel.
		return (int) (dpValue * scale + 0.5f);
	}

	// ---------------- 时间 ----------------

	/** 毫秒时间戳按 format 格式化, 例: getTimeStr(t, "yyyy/MM/dd") */
	public static String getTimeStr(long time, String format) {
		// A new formatter is built per call, so concurrent callers never share SimpleDateFormat
		// state.
		return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(time));
	}

	/** 时间戳是字符串时: 数字按毫秒时间戳格式化, 空串返回 "", 其他原样返回 */
	public static String getTimeStr(String time, String format) {
		if (isEmpty(time)) {
			return "";
		}
		try {
			// Input such as "1700000000000" is formatted as a millisecond timestamp; anything that
			// is not a number comes back unchanged.
			return getTimeStr(Long.parseLong(time.trim()), format);
		} catch (NumberFormatException e) {
			return time;
		}
	}

	/** "2024-3"(年-月) -> 该月第一天 "2024-03-01" */
	public static String getFirstDay(String yearMonth) {
		Calendar c = parseYearMonth(yearMonth);
		c.set(Calendar.DAY_OF_MONTH, 1);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(c.getTime());
	}

	/** "2024-2"(年-月) -> 该月最后一天 "2024-02-29" */
	public static String getLastDay(String yearMonth) {
		Calendar c = parseYearMonth(yearMonth);
		// getActualMaximum uses the year and month already set, so leap Februaries get their extra
		// day.
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(c.getTime());
	}

	private static Calendar parseYearMonth(String yearMonth) {
		// Input without a '-' throws ArrayIndexOutOfBoundsException and non-numeric parts throw
		// NumberFormatException; callers get no fallback.
		String[] parts = yearMonth.trim().split("-");
		Calendar c = Calendar.getInstance();
		// clear() drops the current time of day, so the formatted date depends only on the year
		// and month.
		c.clear();
		c.set(Calendar.YEAR, Integer.parseInt(parts[0].trim()));
		c.set(Calendar.MONTH, Integer.parseInt(parts[1].trim()) - 1);
		c.set(Calendar.DAY_OF_MONTH, 1);
		return c;
	}

	// ---------------- 本地目录 ----------------

	/** 应用自己的存储根目录: 外部存储的应用目录, 没有时用内部 files 目录 */
	private static File getRootDir(Context context) {
		// getExternalFilesDir returns null when external storage is unavailable, hence the
		// fallback to internal storage.
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		return dir;
	}

	/** 临时文件目录(下载的安装包等) */
	public static String getTmpFilePath(Context context) {
		return new File(getRootDir(context), "tmp").getAbsolutePath();
	}

	/** 临时图片目录(压缩后待上传的图片, 保存的二维码) */
	public static String getTmpPicPath(Context context) {
		return new File(getTmpFilePath(context), "pic").getAbsolutePath();
	}

	/** 临时录音目录 */
	public static String getTmpVoicePath(Context context) {
		return new File(getTmpFilePath(context), "voice").getAbsolutePath();
	}

	/** 录音文件(每次录音都写这个文件, 发送成功后删除) */
	public static String getTmpVoice(Context context) {
		return new File(getTmpVoicePath(context), "voice.amr").getAbsolutePath();
	}

	/** 图片目录(裁剪后的头像等), 不以 "/" 结尾 */
	public static String getPicPath(Context context) {
		return new File(getRootDir(context), "pic").getAbsolutePath();
	}

	/**
	 * 下载地址对应的本地文件: 临时文件目录下, 文件名取地址最后一段(去掉 ? 和 # 之后的部分),
	 * 例: "http://x/app/one_1.2.apk?t=1" -> "<tmp>/one_1.2.apk"。取不到文件名时用地址的哈希值。
	 */
	public static String getFilePath(Context context, String url) {
		String name = url == null ? "" : url;
		int cut = name.indexOf('?');
		// The query is cut before the fragment, so for "a/b.apk#x?y" the '?' cut gives "a/b.apk#x"
		// and the '#' cut then gives "a/b.apk".
		if (cut >= 0) name = name.substring(0, cut);
		cut = name.indexOf('#');
		if (cut >= 0) name = name.substring(0, cut);
		name = name.substring(name.lastIndexOf('/') + 1);
		if (name.length() == 0) {
			name = "download_" + Integer.toHexString(url == null ? 0 : url.hashCode());
		}
		return new File(getTmpFilePath(context), name).getAbsolutePath();
	}
}
