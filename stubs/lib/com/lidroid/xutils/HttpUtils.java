// Stand-in for xUtils 2 (com.lidroid.xutils) HttpUtils: its download call, a real HTTP download to a file run on a
// small shared thread pool, with callbacks on the main looper (see HttpHandler).
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpUtils {
	private static final int DEFAULT_POOL_SIZE = 3;

	private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(DEFAULT_POOL_SIZE, DEFAULT_POOL_SIZE,
			30L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
				private final AtomicInteger count = new AtomicInteger(1);

				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "HttpUtils #" + count.getAndIncrement());
					t.setDaemon(true);
					return t;
				}
			});

	static {
		EXECUTOR.allowCoreThreadTimeOut(true);
	}

	public HttpUtils() {
	}

	/** Sets how many requests run at once (shared by every HttpUtils, as in xUtils). */
	public HttpUtils configRequestThreadPoolSize(int threadPoolSize) {
		if (threadPoolSize > 0) {
			synchronized (EXECUTOR) {
				if (threadPoolSize > EXECUTOR.getMaximumPoolSize()) {
					EXECUTOR.setMaximumPoolSize(threadPoolSize);
					EXECUTOR.setCorePoolSize(threadPoolSize);
				} else {
					EXECUTOR.setCorePoolSize(threadPoolSize);
					EXECUTOR.setMaximumPoolSize(threadPoolSize);
				}
			}
		}
		return this;
	}

	/**
	 * Downloads url into the file target.
	 *
	 * @param autoResume continue a partly downloaded target with a Range request
	 * @param autoRename rename the finished file to the name the server gives (Content-Disposition)
	 */
	public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callback) {
		if (url == null) {
			throw new IllegalArgumentException("url may not be null");
		}
		if (target == null) {
			throw new IllegalArgumentException("target may not be null");
		}
		HttpHandler<File> handler = new HttpHandler<File>(url, target, autoResume, autoRename, callback);
		handler.start(EXECUTOR);
		return handler;
	}
}
