// Stand-in for xUtils 2 (com.lidroid.xutils) RequestCallBack: the callbacks of one request, all called on the main
// thread (start, progress at most once per rate ms, success, failure, cancel).
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {
	private static final int DEFAULT_RATE = 1000;

	private int rate;
	private Object userTag;
	private String requestUrl;

	public RequestCallBack() {
		this.rate = DEFAULT_RATE;
	}

	public RequestCallBack(int rate) {
		this.rate = rate;
	}

	public RequestCallBack(Object userTag) {
		this.rate = DEFAULT_RATE;
		this.userTag = userTag;
	}

	public final int getRate() {
		return rate < 200 ? 200 : rate;
	}

	public final void setRate(int rate) {
		this.rate = rate;
	}

	public Object getUserTag() {
		return userTag;
	}

	public void setUserTag(Object userTag) {
		this.userTag = userTag;
	}

	public final String getRequestUrl() {
		return requestUrl;
	}

	public final void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}

	public void onStart() {
	}

	public void onCancelled() {
	}

	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
