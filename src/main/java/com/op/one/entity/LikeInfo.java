/*
 * Holds the liker's user id, nickname and avatar read from JSON; no time field is parsed. A
 * missing userId gives 0, and missing text keys give empty strings.
 */
package com.op.one.entity;

import org.json.JSONObject;

/**
 * 点赞记录: who liked and when.
 */
public class LikeInfo {
	private long userId;	// 点赞人ID
	private String nickName;	// 点赞人昵称
	private String headPic;	// 点赞人头像

	public LikeInfo(JSONObject o) {
		this.userId = o.optLong("userId");
		this.nickName = o.optString("nickName");
		this.headPic = o.optString("headPic");
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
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
}
