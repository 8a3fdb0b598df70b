/*
 * Holds one of the current user's own sign-in records, filled field by field from a server JSON
 * object.
 */
package com.op.one.entity;

import org.json.JSONObject;

/**
 * 我的签到记录. Sign times are epoch milliseconds as text; signEndDate is "" (or "null") before signing out.
 */
public class MySignInfo {
	private String signName;	// 签到事件名称
	private String activityName;	// 活动名称
	private String signStartDate;	// 签到时间
	private String signEndDate;	// 签退时间

	/**
	 * Missing keys come back from optString as empty strings, so this constructor leaves no field
	 * null; both times stay as text and only callers parse them.
	 */
	public MySignInfo(JSONObject o) {
		this.signName = o.optString("signName");
		this.activityName = o.optString("activityName");
		this.signStartDate = o.optString("signStartDate");
		this.signEndDate = o.optString("signEndDate");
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

	public String getSignStartDate() {
		return signStartDate;
	}

	public void setSignStartDate(String signStartDate) {
		this.signStartDate = signStartDate;
	}

	public String getSignEndDate() {
		return signEndDate;
	}

	public void setSignEndDate(String signEndDate) {
		this.signEndDate = signEndDate;
	}
}
