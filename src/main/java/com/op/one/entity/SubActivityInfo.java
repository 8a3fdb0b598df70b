/*
 * Pairs an activity id with its display name, both read with optString, so a missing key yields an
 * empty string rather than null.
 */
package com.op.one.entity;

import org.json.JSONObject;

/**
 * 可以建签到事件的活动.
 */
public class SubActivityInfo {
	private String activityId;	// 活动ID
	private String name;	// 活动名称

	public SubActivityInfo(JSONObject o) {
		this.activityId = o.optString("activityId");
		this.name = o.optString("name");
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
