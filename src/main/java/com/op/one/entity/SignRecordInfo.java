/*
 * Holds one attendee's sign-in record for an event, with name, phone, avatar and sign-in and
 * sign-out times read from a server JSON object.
 */
package com.op.one.entity;

import org.json.JSONObject;

/**
 * 签到事件的一条签到记录. Sign times are epoch milliseconds as text; signEndDate is "" (or "null")
 * before signing out.
 */
public class SignRecordInfo {
	/**
	 * Here signName is the attendee's name, unlike MySignInfo, where the same key holds the event
	 * name.
	 */
	private String signName;	// 签到人姓名
	private String signMobile;	// 签到人手机号
	private String signHead;	// 签到人头像
	private String signStartDate;	// 签到时间
	private String signEndDate;	// 签退时间

	/**
	 * optString turns missing keys into empty strings rather than null; both times are kept as
	 * unparsed text.
	 */
	public SignRecordInfo(JSONObject o) {
		this.signName = o.optString("signName");
		this.signMobile = o.optString("signMobile");
		this.signHead = o.optString("signHead");
		this.signStartDate = o.optString("signStartDate");
		this.signEndDate = o.optString("signEndDate");
	}

	public String getSignName() {
		return signName;
	}

	public void setSignName(String signName) {
		this.signName = signName;
	}

	public String getSignMobile() {
		return signMobile;
	}

	public void setSignMobile(String signMobile) {
		this.signMobile = signMobile;
	}

	public String getSignHead() {
		return signHead;
	}

	public void setSignHead(String signHead) {
		this.signHead = signHead;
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
