/*
 * Holds the server's latest-version data, read from a JSON object: the version text, the release
 * notes, the package address and a force flag.
 */
package com.op.one.entity;

import org.json.JSONObject;

/**
 * 版本更新信息. isForceUpdate 1 means the update cannot be refused.
 */
public class UpdateInfo {
	private String version;	// 最新版本号
	private String versionDesc;	// 更新说明
	private String url;	// 安装包地址
	private int isForceUpdate;	// 是否强制更新

	public UpdateInfo(JSONObject o) {
		this.version = o.optString("version");
		this.versionDesc = o.optString("versionDesc");
		this.url = o.optString("url");
		// optInt yields 0 when the key is missing or not numeric, so an absent flag never counts
		// as a forced update.
		this.isForceUpdate = o.optInt("isForceUpdate");
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersionDesc() {
		return versionDesc;
	}

	public void setVersionDesc(String versionDesc) {
		this.versionDesc = versionDesc;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getIsForceUpdate() {
		return isForceUpdate;
	}

	public void setIsForceUpdate(int isForceUpdate) {
		this.isForceUpdate = isForceUpdate;
	}
}
