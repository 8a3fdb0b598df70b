/*
 * Represents one sign-in event as created by a user, read from a server JSON object; being
 * Serializable, the whole object can be put into an Intent or Bundle.
 */
package com.op.one.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 签到服务(事件). createDate is epoch milliseconds as text. Serializable: returned to the caller
 * under "signServiceInfo".
 */
public class SignServiceInfo implements Serializable {
	/**
	 * Explicit serialization version; if writer and reader disagree on it, deserialization fails.
	 */
	private static final long serialVersionUID = 1L;

	private String id;	// 签到事件ID
	private String signName;	// 签到事件名称
	private String activityName;	// 活动名称
	private String creatorId;	// 创建人ID
	private String createDate;	// 创建时间

	/**
	 * optString leaves absent keys as empty strings; createDate is kept as text and must be parsed
	 * to a number before it can be used as a time.
	 */
	public SignServiceInfo(JSONObject o) {
		this.id = o.optString("id");
		this.signName = o.optString("signName");
		this.activityName = o.optString("activityName");
		this.creatorId = o.optString("creatorId");
		this.createDate = o.optString("createDate");
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSignName() {
		return signName;
	}

	public void setSignName(String signName) {
		this.signName = signName;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
}
