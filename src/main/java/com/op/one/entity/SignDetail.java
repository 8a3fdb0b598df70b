/*
 * Carries one sign-in event with its QR content and current signed count, read from a server JSON
 * object; being Serializable, it can be put whole into an Intent or Bundle.
 */
package com.op.one.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 签到事件. qrCode is the text put (encrypted) into the event's QR image.
 */
public class SignDetail implements Serializable {
	/**
	 * Explicit serialization version; a mismatch between writer and reader makes deserialization
	 * fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String id;	// 签到事件ID
	private String signName;	// 签到事件名称
	private String activityName;	// 活动名称
	private String qrCode;	// 二维码内容
	private int signNum;	// 已签人数

	public SignDetail(JSONObject o) {
		this.id = o.optString("id");
		this.signName = o.optString("signName");
		this.activityName = o.optString("activityName");
		this.qrCode = o.optString("qrCode");
		// optInt gives 0 when the key is missing or not a number, so an absent count reads as
		// nobody signed yet.
		this.signNum = o.optInt("signNum");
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

	public String getQrCode() {
		return qrCode;
	}

	public void setQrCode(String qrCode) {
		this.qrCode = qrCode;
	}

	public int getSignNum() {
		return signNum;
	}

	public void setSignNum(int signNum) {
		this.signNum = signNum;
	}
}
