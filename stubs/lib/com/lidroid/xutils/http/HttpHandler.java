// Stand-in for xUtils 2 (com.lidroid.xutils) HttpHandler: one running download. It fetches the url over
// HttpURLConnection on a background thread into the target file (resuming with a Range header when asked, and
// renaming to the server's file name when asked), and reports to its RequestCallBack on the main looper; the state
// changes on the main thread just before each callback, as in xUtils.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.concurrent.Executor;

public class HttpHandler<T> {

	public enum State {
		WAITING, STARTED, LOADING, FAILURE, CANCELLED, SUCCESS
	}

	private static final int TIMEOUT = 15 * 1000;
	/** Progress is reported at most once this many ms. */
	private static final int RATE = 1000;

	private final String url;
	private final String target;
	private final boolean autoResume;
	private final boolean autoRename;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private final RequestCallBack<T> callback;
	private volatile State state = State.WAITING;
	private volatile boolean cancelled = false;

	public HttpHandler(String url, String target, boolean autoResume, boolean autoRename, RequestCallBack<T> callback) {
		this.url = url;
		this.target = target;
		this.autoResume = autoResume;
		this.autoRename = autoRename;
		this.callback = callback;
	}

	public State getState() {
		return state;
	}

	public RequestCallBack<T> getRequestCallBack() {
		return callback;
	}

	/** Stops the download at its next read; the part already written stays on disk for a later resume. */
	public void cancel() {
		if (cancelled) {
			return;
		}
		cancelled = true;
		state = State.CANCELLED;
		RequestCallBack<T> cb = callback;
		if (cb != null) {
			cb.onCancelled();
		}
	}

	/** Queues the download on executor; HttpUtils.download calls this. */
	public void start(Executor executor) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (cancelled) {
					return;
				}
				post(State.STARTED, new Runnable() {
					@Override
					public void run() {
						RequestCallBack<T> cb = callback;
						if (cb != null) {
							cb.onStart();
						}
					}
				});
				try {
					final Result result = download();
					if (result == null) {
						return; // cancelled
					}
					post(State.SUCCESS, new Runnable() {
						@SuppressWarnings("unchecked")
						@Override
						public void run() {
							RequestCallBack<T> cb = callback;
							if (cb != null) {
								cb.onSuccess(new ResponseInfo<T>(result.statusCode, result.reasonPhrase,
										result.file.length(), (T) result.file));
							}
						}
					});
				} catch (HttpException e) {
					fail(e);
				} catch (IOException e) {
					fail(new HttpException(e.getMessage() == null ? e.toString() : e.getMessage(), e));
				} catch (RuntimeException e) {
					fail(new HttpException(e.toString(), e));
				}
			}
		});
	}

	private void fail(final HttpException e) {
		if (cancelled) {
			return;
		}
		post(State.FAILURE, new Runnable() {
			@Override
			public void run() {
				RequestCallBack<T> cb = callback;
				if (cb != null) {
					cb.onFailure(e, e.getMessage());
				}
			}
		});
	}

	/** Runs r on the main thread after moving to newState, unless the download was cancelled meanwhile. */
	private void post(final State newState, final Runnable r) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (cancelled) {
					return;
				}
				state = newState;
				r.run();
			}
		});
	}

	private void progress(final long total, final long current) {
		post(State.LOADING, new Runnable() {
			@Override
			public void run() {
				RequestCallBack<T> cb = callback;
				if (cb != null) {
					cb.onLoading(total, current, false);
				}
			}
		});
	}

	private static class Result {
		File file;
		int statusCode;
		String reasonPhrase;
	}

	/** Returns null when cancelled. */
	private Result download() throws IOException, HttpException {
		File targetFile = new File(target);
		File dir = targetFile.getAbsoluteFile().getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		long existing = 0;
		if (autoResume && targetFile.isFile()) {
			existing = targetFile.length();
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setInstanceFollowRedirects(true);
		if (existing > 0) {
			conn.setRequestProperty("Range", "bytes=" + existing + "-");
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			int code = conn.getResponseCode();
			Result result = new Result();
			result.statusCode = code;
			result.reasonPhrase = conn.getResponseMessage();
			if (code == 416 && existing > 0) {
				// the part on disk is already the whole file
				progress(existing, existing);
				result.file = targetFile;
				return cancelled ? null : result;
			}
			if (code >= 300) {
				throw new HttpException(result.reasonPhrase == null ? "HTTP " + code : result.reasonPhrase);
			}
			boolean append = existing > 0 && code == 206;
			long start = append ? existing : 0;
			long length = conn.getContentLength();
			long total = length >= 0 ? start + length : -1;
			in = conn.getInputStream();
			out = new FileOutputStream(targetFile, append);
			long current = start;
			long last = System.currentTimeMillis();
			progress(total, current);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				if (cancelled) {
					return null;
				}
				out.write(buf, 0, n);
				current += n;
				long now = System.currentTimeMillis();
				if (now - last >= RATE) {
					last = now;
					progress(total, current);
				}
			}
			out.flush();
			if (cancelled) {
				return null;
			}
			progress(total < 0 ? current : total, current);
			result.file = targetFile;
			if (autoRename) {
				result.file = rename(targetFile, conn.getHeaderField("Content-Disposition"));
			}
			return result;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
			conn.disconnect();
		}
	}

	/** Renames the file to the name in the Content-Disposition header, if there is one, without overwriting. */
	private static File rename(File file, String disposition) {
		if (TextUtils.isEmpty(disposition)) {
			return file;
		}
		int i = disposition.indexOf("filename=");
		if (i < 0) {
			return file;
		}
		String name = disposition.substring(i + "filename=".length()).trim();
		int semi = name.indexOf(';');
		if (semi >= 0) {
			name = name.substring(0, semi).trim();
		}
		if (name.startsWith("\"") && name.endsWith("\"") && name.length() >= 2) {
			name = name.substring(1, name.length() - 1);
		}
		try {
			name = URLDecoder.decode(name, "UTF-8");
		} catch (Exception ignored) {
		}
		name = new File(name).getName();
		if (TextUtils.isEmpty(name) || name.equals(file.getName())) {
			return file;
		}
		File renamed = new File(file.getParentFile(), name);
		while (renamed.exists()) {
			renamed = new File(file.getParentFile(), System.currentTimeMillis() + name);
		}
		return file.renameTo(renamed) ? renamed : file;
	}
}
