/*
 * Holds one user who has been granted the right to run an event's sign-in, read field by field
 * from a server JSON object.
 */
package com.op.one.entity;

import org.json.JSONObject;

/**
 * 签到授权: a user (author) allowed to run the sign-in of an event.
 */
public class SignAuthorizeInfo {
	/**
	 * id identifies the grant itself and is distinct from authorId, which identifies the granted
	 * user; the two are not interchangeable.
	 */
	private String id;	// 授权ID
	private String authorId;	// 被授权人ID
	private String authorName;	// 被授权人名称
	private String authorMobile;	// 被授权人手机号
	private String authorHeadPic;	// 被授权人头像

	/**
	 * Every field is read with optString, so a missing key gives an empty string, including the
	 * mobile number and avatar address.
	 */
	public SignAuthorizeInfo(JSONObject o) {
		this.id = o.optString("id");
		this.authorId = o.optString("authorId");
		this.authorName = o.optString("authorName");
		this.authorMobile = o.optString("authorMobile");
		this.authorHeadPic = o.optString("authorHeadPic");
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAuthorId() {
		return authorId;
	}

	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public String getAuthorMobile() {
		return authorMobile;
	}

	public void setAuthorMobile(String authorMobile) {
		this.authorMobile = authorMobile;
	}

	public String getAuthorHeadPic() {
		return authorHeadPic;
	}

	public void setAuthorHeadPic(String authorHeadPic) {
		this.authorHeadPic = authorHeadPic;
	}
}
