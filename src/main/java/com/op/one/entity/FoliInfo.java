package com.op.one.entity;

import org.json.JSONObject;

/**
 * 日历中某一天的一条: 节日 (type "2") 或活动 (type "1").
 * The type is given by the list the entry came from, not by the JSON.
 */
public class FoliInfo {
	private String type;	// 1 活动, 2 节日
	private String activityId;	// 活动ID, 节日为空
	private String name;	// 节日或活动名称

	public FoliInfo(JSONObject o, String type) {
		this.type = type;
		this.activityId = o.optString("activityId");
		this.name = o.optString("name");
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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
