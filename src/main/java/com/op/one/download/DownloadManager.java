/*
 * Keeps one DownloadInfo per URL in a process-wide singleton and starts each transfer through
 * xUtils HttpUtils, which writes the file to the given path. download decides whether to reuse,
 * restart or create a task. start launches a request whose ManagerCallBack writes state, length
 * and progress into the shared DownloadInfo and then forwards each event to an optional UI
 * callback. The public entry points are synchronized on the manager, so lookups and list changes
 * do not interleave.
 */
package com.op.one.download;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理: 每个地址一个 DownloadInfo。下载由 xUtils 的 HttpUtils 在后台执行, 回调在主线程;
 * ManagerCallBack 先更新 DownloadInfo 的状态和进度, 再转给界面挂上的 baseCallBack。
 */
public class DownloadManager {
	/**
	 * Passed to each new HttpUtils as the size of its request thread pool.
	 */
	private static final int MAX_DOWNLOAD_THREAD = 3;
	private static DownloadManager mInstance;

	private final Context mContext;
	private final List<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>();

	private DownloadManager(Context context) {
		// Holds the application context when one is available, because the singleton outlives any
		// activity that first asks for it.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized DownloadManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DownloadManager(context);
		}
		return mInstance;
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * 下载 url 到 target。同一地址正在下载或已经下载完成(文件还在)时返回原来的任务;
	 * 之前失败或取消的任务接着已下载的部分继续。
	 */
	public synchronized DownloadInfo download(String url, String target) {
		DownloadInfo info = getDownloadInfo(url);
		if (info != null) {
			HttpHandler.State state = info.getState();
			// A finished task is returned unchanged only while its file is still on disk. If the
			// file is gone, control falls through and the download starts again.
			if (state == HttpHandler.State.SUCCESS && new File(info.getFileSavePath()).isFile()) {
				return info;
			}
			if (state == HttpHandler.State.WAITING || state == HttpHandler.State.STARTED
					|| state == HttpHandler.State.LOADING) {
				return info;
			}
			// 失败、取消或文件已被删除: 重新开始(保留原来挂上的界面回调)
			RequestCallBack<File> base = null;
			HttpHandler<File> old = info.getHandler();
			// The UI callback lives inside the old ManagerCallBack, so it is carried over to the
			// new request. Without this, a restart would stop reporting to the screen without any
			// error.
			if (old != null && old.getRequestCallBack() instanceof ManagerCallBack) {
				base = ((ManagerCallBack) old.getRequestCallBack()).getBaseCallBack();
			}
			// The new target may differ from the earlier one, and the restarted request writes to
			// the new path.
			info.setFileSavePath(target);
			start(info, base);
			return info;
		}
		info = new DownloadInfo();
		info.setDownloadUrl(url);
		info.setFileSavePath(target);
		// 保存路径由调用方按地址算出, 所以不按服务端给的文件名改名
		info.setAutoRename(false);
		info.setAutoResume(true);
		// Nothing in this class removes tasks from the list, so each URL keeps its record for the
		// life of the process.
		downloadInfoList.add(info);
		start(info, null);
		return info;
	}

	/** 这个地址的下载任务, 没有时为 null */
	public synchronized DownloadInfo getDownloadInfo(String url) {
		for (DownloadInfo info : downloadInfoList) {
			if (info.getDownloadUrl() != null && info.getDownloadUrl().equals(url)) {
				return info;
			}
		}
		return null;
	}

	private void start(DownloadInfo info, RequestCallBack<File> baseCallBack) {
		info.setState(HttpHandler.State.WAITING);
		HttpUtils http = new HttpUtils();
		http.configRequestThreadPoolSize(MAX_DOWNLOAD_THREAD);
		HttpHandler<File> handler = http.download(info.getDownloadUrl(), info.getFileSavePath(),
				info.isAutoResume(), info.isAutoRename(), new ManagerCallBack(info, baseCallBack));
		info.setHandler(handler);
	}

	/**
	 * 下载回调: 更新 DownloadInfo, 再转给 baseCallBack(界面用, 可以在下载中途挂上)。
	 */
	public static class ManagerCallBack extends RequestCallBack<File> {
		private final DownloadInfo downloadInfo;
		private RequestCallBack<File> baseCallBack;

		private ManagerCallBack(DownloadInfo downloadInfo, RequestCallBack<File> baseCallBack) {
			this.downloadInfo = downloadInfo;
			this.baseCallBack = baseCallBack;
		}

		public DownloadInfo getDownloadInfo() {
			return downloadInfo;
		}

		public RequestCallBack<File> getBaseCallBack() {
			return baseCallBack;
		}

		public void setBaseCallBack(RequestCallBack<File> baseCallBack) {
			this.baseCallBack = baseCallBack;
		}

		@Override
		public void onStart() {
			downloadInfo.setState(HttpHandler.State.STARTED);
			if (baseCallBack != null) {
				baseCallBack.onStart();
			}
		}

		@Override
		public void onCancelled() {
			downloadInfo.setState(HttpHandler.State.CANCELLED);
			if (baseCallBack != null) {
				baseCallBack.onCancelled();
			}
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			downloadInfo.setState(HttpHandler.State.LOADING);
			// A total of 0 or less means the length is not known yet. In that case the last known
			// length is kept instead of being reset.
			if (total > 0) {
				downloadInfo.setFileLength(total);
			}
			downloadInfo.setProgress(current);
			if (baseCallBack != null) {
				baseCallBack.onLoading(total, current, isUploading);
			}
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			// The saved file's real path and size overwrite the values reported during loading, so
			// progress equals length once the task succeeds.
			File file = responseInfo == null ? null : responseInfo.result;
			if (file != null) {
				downloadInfo.setFileSavePath(file.getAbsolutePath());
				downloadInfo.setFileLength(file.length());
				downloadInfo.setProgress(file.length());
			}
			downloadInfo.setState(HttpHandler.State.SUCCESS);
			if (baseCallBack != null) {
				baseCallBack.onSuccess(responseInfo);
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			LogUtils.e("download failed: " + downloadInfo.getDownloadUrl() + ", " + msg);
			downloadInfo.setState(HttpHandler.State.FAILURE);
			if (baseCallBack != null) {
				baseCallBack.onFailure(error, msg);
			}
		}
	}
}
