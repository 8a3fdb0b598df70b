// Stand-in for xUtils 2 (com.lidroid.xutils) ResponseInfo: the outcome handed to RequestCallBack.onSuccess
// (status code, length, and the result, here the downloaded file).
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
	public final T result;
	public final int statusCode;
	public final long contentLength;
	public final String reasonPhrase;

	public ResponseInfo(int statusCode, String reasonPhrase, long contentLength, T result) {
		this.statusCode = statusCode;
		this.reasonPhrase = reasonPhrase;
		this.contentLength = contentLength;
		this.result = result;
	}
}
