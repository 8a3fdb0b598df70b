/*
 * Holds one person's name, mobile number and enrollment status read from JSON. status stays a
 * string, so it is compared with the codes in the class note as text, and any missing key becomes
 * an empty string.
 */
package com.op.one.entity;

import org.json.JSONObject;

/**
 * 活动报名名单中的一人. status: 0 待审核, 1 报名成功, 2 审核不通过, 3 取消报名, 4 未支付.
 */
public class EnrollInfo {
	private String name;	// 姓名
	private String mobile;	// 手机号
	private String status;	// 报名状态

	public EnrollInfo(JSONObject o) {
		this.name = o.optString("name");
		this.mobile = o.optString("mobile");
		this.status = o.optString("status");
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
