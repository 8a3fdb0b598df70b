/*
 * Holds one follower's profile, either parsed from a JSON object or generated from an index. Both
 * constructors fill the same fields, which getters and setters then expose.
 */
package com.op.one.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class FansInfo implements Serializable {
	/**
	 * @Fields : 序列号
	 */
	private static final long serialVersionUID = 1L;

	private long userId;
	private String phone;
	private String nickName;
	private String headPic;
	private String tag;
	private String imAccount;

	/**
	 * userId uses optLong and is 0 when missing. The string fields become "" when absent.
	 */
	public FansInfo(JSONObject mJson) {
		this.userId = mJson.optLong("userId");
		this.phone = mJson.optString("phone");
		this.nickName = mJson.optString("nickName");
		this.headPic = mJson.optString("headPic");
		this.tag = mJson.optString("tag");
		this.imAccount = mJson.optString("imAccount");
	}

	//测试数据
	public FansInfo(int pos) {
		this.userId = pos;
		this.phone = "1388888888";
		this.nickName = "nickName" + pos;
		this.headPic = "http://img0.bdstatic.com/img/image/shouye/leimu/mingxing6.jpg";
		this.tag = "";
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHeadPic() {
		return headPic;
	}

	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getImAccount() {
		return imAccount;
	}

	public void setImAccount(String imAccount) {
		this.imAccount = imAccount;
	}
}
