/*
 * Holds the changing state of one download: source URL, target path, byte counts, resume and
 * rename flags, the current HttpHandler state and the handler of the running request. It has no
 * logic of its own. DownloadManager fills it in, and its callback rewrites progress, length and
 * state as the request advances.
 */
package com.op.one.download;

import com.lidroid.xutils.http.HttpHandler;

import java.io.File;

/**
 * 一个下载任务: 地址、保存位置、进度和状态。由 DownloadManager 创建和更新(在主线程更新)。
 */
public class DownloadInfo {
	private String downloadUrl;
	private String fileSavePath;
	/** 已下载的字节数 */
	private long progress;
	/** 文件总长度, 未知时为 0 */
	private long fileLength;
	private boolean autoResume;
	private boolean autoRename;
	/**
	 * Starts as WAITING, so a newly built task counts as in progress until its first callback
	 * arrives.
	 */
	private HttpHandler.State state = HttpHandler.State.WAITING;
	/**
	 * Kept so that a restarted task can recover the UI callback attached to the previous request.
	 */
	private HttpHandler<File> handler;

	public DownloadInfo() {
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getFileSavePath() {
		return fileSavePath;
	}

	public void setFileSavePath(String fileSavePath) {
		this.fileSavePath = fileSavePath;
	}

	public long getProgress() {
		return progress;
	}

	public void setProgress(long progress) {
		this.progress = progress;
	}

	public long getFileLength() {
		return fileLength;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

	public boolean isAutoResume() {
		return autoResume;
	}

	public void setAutoResume(boolean autoResume) {
		this.autoResume = autoResume;
	}

	public boolean isAutoRename() {
		return autoRename;
	}

	public void setAutoRename(boolean autoRename) {
		this.autoRename = autoRename;
	}

	public HttpHandler.State getState() {
		return state;
	}

	public void setState(HttpHandler.State state) {
		this.state = state;
	}

	public HttpHandler<File> getHandler() {
		return handler;
	}

	public void setHandler(HttpHandler<File> handler) {
		this.handler = handler;
	}
}
