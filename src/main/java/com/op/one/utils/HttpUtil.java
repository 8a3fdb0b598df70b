/*
 * Sends HTTP POSTs on a four-thread daemon pool and delivers outcomes on the main looper. post
 * resolves the address immediately, then a pool thread runs execute, which writes a form or
 * multipart body, treats any status other than 200 as an IOException, and reads the reply as
 * UTF-8. deliver parses the reply and chooses the callback. Every exception along the way ends in
 * deliverFailure with ERROR_CODE and ERROR_MSG. download applies the same address rewriting before
 * handing off to DownloadManager.
 */
package com.op.one.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.op.one.download.DownloadInfo;
import com.op.one.download.DownloadManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * 网络请求。请求在后台线程执行, 结果回到主线程(RequestNotify 的方法都在主线程调用)。
 * <p>
 * 服务端总是回 HTTP 200 和 JSON:
 * {"success":true,"message":"","result":...} 或 {"success":false,"code":1,"message":"给用户看的提示"}。
 * success 且 result 是 JSON 对象 -> onSuccess(JSONObject); success 且 result 是别的 -> onSuccess(String)
 * (字符串值, null 为 ""); 失败 -> onFailure(code, message); 网络或解析错误 -> onFailure(-1, "网络连接失败")。
 * <p>
 * 设置了系统属性 op.server(例 http://127.0.0.1:8080/service)时, 地址开头的 Urls.BASE_URL 换成它。
 */
public class HttpUtil {
	/** 系统属性: 服务端地址, 替换 Urls.BASE_URL */
	public static final String SERVER_PROPERTY = "op.server";
	public static final int ERROR_CODE = -1;
	public static final String ERROR_MSG = "网络连接失败";
	private static final String TAG = "HttpUtil";

	/**
	 * A connect or read that exceeds these limits throws, and the caller then gets the -1 failure.
	 */
	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;
	private static final String CHARSET = "UTF-8";
	private static final String LINE_END = "\r\n";

	/**
	 * At most four requests run at once; further requests wait in the pool's queue in submission
	 * order. Daemon threads do not keep the process alive.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4, new ThreadFactory() {
		private final AtomicInteger count = new AtomicInteger();

		@Override
		public Thread newThread(Runnable r) {
			// Threads are named HttpUtil-1, HttpUtil-2, and so on.
			Thread t = new Thread(r, "HttpUtil-" + count.incrementAndGet());
			t.setDaemon(true);
			return t;
		}
	});

	/**
	 * 请求结果回调, 在主线程调用。
	 */
	public static abstract class RequestNotify {
		/** 成功, result 是 JSON 对象 */
		public abstract void onSuccess(JSONObject result);

		/** 成功, result 不是 JSON 对象(字符串、数字、数组的文本; null 为 ""), 默认什么也不做 */
		public void onSuccess(String result) {
		}

		/** 失败: 服务端的 code 和 message, 网络或解析错误时为 -1 和 "网络连接失败" */
		public abstract void onFailure(int code, String msg);
	}

	/** 不带参数的 POST */
	public static void post(String url, RequestNotify notify) {
		post(url, null, null, notify);
	}

	/** 表单 POST(application/x-www-form-urlencoded) */
	public static void post(String url, Map<String, String> params, RequestNotify notify) {
		post(url, params, null, notify);
	}

	/** 带文件的 POST(multipart/form-data); files 为空时按普通表单发送 */
	public static void post(final String url, final Map<String, String> params, final Map<String, File> files,
			final RequestNotify notify) {
		// the address is fixed when the request is made, so a queued request goes to the server set then
		final String realUrl = getRealUrl(url);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				String body;
				try {
					body = execute(realUrl, params, files);
				} catch (Exception e) {
					// Logs the address as the caller passed it, not the rewritten one.
					Log.w(TAG, "request failed: " + url, e);
					deliverFailure(notify, ERROR_CODE, ERROR_MSG);
					return;
				}
				// Parsing happens on the pool thread; only the callbacks are moved to the main
				// thread.
				deliver(body, notify);
			}
		});
	}

	/**
	 * 下载文件(更新安装包), 保存到 Util.getFilePath(context, url)。同一地址已在下载或已下载完成时返回原来的记录。
	 * 地址为空返回 null。进度、状态从返回的 DownloadInfo 读取, 界面回调挂在其 handler 的 ManagerCallBack 上。
	 */
	public static DownloadInfo download(Context context, String url) {
		if (Util.isEmpty(url)) {
			return null;
		}
		String realUrl = getRealUrl(url);
		// The file is downloaded from the rewritten address but named after the original url, so
		// the local path is the same whichever server is set.
		return DownloadManager.getInstance(context).download(realUrl, Util.getFilePath(context, url));
	}

	/** 设置了 op.server 时, 把地址开头的 Urls.BASE_URL 换成它 */
	public static String getRealUrl(String url) {
		String server = System.getProperty(SERVER_PROPERTY);
		// The property is ignored when it is unset or empty, and so is any url that does not start
		// with Urls.BASE_URL. A matching url keeps everything after BASE_URL.
		if (url != null && server != null && server.length() > 0 && url.startsWith(Urls.BASE_URL)) {
			if (server.endsWith("/")) {
				server = server.substring(0, server.length() - 1);
			}
			return server + url.substring(Urls.BASE_URL.length());
		}
		return url;
	}

	private static String execute(String url, Map<String, String> params, Map<String, File> files) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Accept", "application/json");
			conn.setRequestProperty("Accept-Charset", CHARSET);
			// Multipart is used only when at least one file entry exists; an empty map sends a
			// plain form.
			if (files != null && !files.isEmpty()) {
				writeMultipart(conn, params, files);
			} else {
				writeForm(conn, params);
			}
			// Any status other than 200 is treated as a failure, even if the body holds JSON.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " for " + url);
			}
			InputStream in = conn.getInputStream();
			try {
				return readAll(in);
			} finally {
				in.close();
			}
		} finally {
			// Disconnecting in finally releases the connection on every path, including errors.
			conn.disconnect();
		}
	}

	private static void writeForm(HttpURLConnection conn, Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Null keys are skipped and null values are sent empty. {"a":"1 2","b":null}
				// becomes "a=1+2&b=", because URLEncoder turns a space into "+". Field order
				// follows the map's iteration order.
				if (entry.getKey() == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
						.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), CHARSET));
			}
		}
		byte[] data = sb.toString().getBytes(CHARSET);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
		// The body is fully built before sending, so its exact byte count is sent as the content
		// length.
		conn.setFixedLengthStreamingMode(data.length);
		OutputStream out = conn.getOutputStream();
		try {
			out.write(data);
			out.flush();
		} finally {
			out.close();
		}
	}

	private static void writeMultipart(HttpURLConnection conn, Map<String, String> params, Map<String, File> files)
			throws IOException {
		// A random suffix makes it unlikely that the boundary appears inside a field value or a
		// file.
		String boundary = "----OneBoundary" + UUID.randomUUID().toString().replace("-", "");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		// Chunked mode is used because the total size including files is not computed in advance.
		conn.setChunkedStreamingMode(8 * 1024);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		try {
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					if (entry.getKey() == null) {
						continue;
					}
					out.write(("--" + boundary + LINE_END).getBytes(CHARSET));
					out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END).getBytes(CHARSET));
					out.write(("Content-Type: text/plain; charset=" + CHARSET + LINE_END + LINE_END).getBytes(CHARSET));
					out.write((entry.getValue() == null ? "" : entry.getValue()).getBytes(CHARSET));
					out.write(LINE_END.getBytes(CHARSET));
				}
			}
			for (Map.Entry<String, File> entry : files.entrySet()) {
				File file = entry.getValue();
				// Entries with a null key, or whose value is not an existing regular file, are
				// skipped. If every entry is skipped, the body holds only the text fields and the
				// closing boundary.
				if (entry.getKey() == null || file == null || !file.isFile()) {
					continue;
				}
				// The content type is guessed from the file name, for example "a.png" gives
				// image/png; an unknown name falls back to application/octet-stream.
				String type = URLConnection.guessContentTypeFromName(file.getName());
				if (type == null) {
					type = "application/octet-stream";
				}
				out.write(("--" + boundary + LINE_END).getBytes(CHARSET));
				out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
						+ file.getName() + "\"" + LINE_END).getBytes(CHARSET));
				out.write(("Content-Type: " + type + LINE_END + LINE_END).getBytes(CHARSET));
				InputStream in = new FileInputStream(file);
				try {
					byte[] buffer = new byte[8 * 1024];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					in.close();
				}
				out.write(LINE_END.getBytes(CHARSET));
			}
			// The final boundary ends with "--", which closes the multipart body.
			out.write(("--" + boundary + "--" + LINE_END).getBytes(CHARSET));
			out.flush();
		} finally {
			out.close();
		}
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4 * 1024];
		int len;
		while ((len = in.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		// Decoding the whole body at once keeps a multi-byte character intact even when it was
		// split across two reads.
		return new String(bos.toByteArray(), CHARSET);
	}

	/** 解析信封并在主线程回调 */
	private static void deliver(String body, final RequestNotify notify) {
		final JSONObject json;
		try {
			// A reply that is not a JSON object becomes the -1 failure.
			json = new JSONObject(body);
		} catch (Exception e) {
			Log.w(TAG, "not a JSON answer: " + body);
			deliverFailure(notify, ERROR_CODE, ERROR_MSG);
			return;
		}
		// A missing or non-boolean "success" counts as false, so the reply goes to the failure
		// branch.
		if (json.optBoolean("success", false)) {
			final Object result = json.opt("result");
			runOnMain(new Runnable() {
				@Override
				public void run() {
					if (notify == null) {
						return;
					}
					if (result instanceof JSONObject) {
						notify.onSuccess((JSONObject) result);
					} else if (result == null || result == JSONObject.NULL) {
						notify.onSuccess("");
					} else {
						notify.onSuccess(result.toString());
					}
				}
			});
		} else {
			// A missing code becomes -1 and a missing message becomes ERROR_MSG.
			deliverFailure(notify, json.optInt("code", ERROR_CODE), json.optString("message", ERROR_MSG));
		}
	}

	private static void deliverFailure(final RequestNotify notify, final int code, final String msg) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				// A request with a null callback still runs; its result is simply dropped.
				if (notify != null) {
					notify.onFailure(code, msg);
				}
			}
		});
	}

	private static void runOnMain(Runnable r) {
		// Each callback is posted to the main looper, so callbacks run in the order they were
		// posted.
		new Handler(Looper.getMainLooper()).post(r);
	}
}
