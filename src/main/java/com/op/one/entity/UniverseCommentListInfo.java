/*
 * Holds one comment on a content item, with the author's nickname and avatar, the text and the
 * time, read from a server JSON object.
 */
package com.op.one.entity;

import org.json.JSONObject;

/**
 * 大千世界内容的一条评论.
 */
public class UniverseCommentListInfo {
	private String nickName;	// 评论人昵称
	private String headPic;	// 评论人头像
	private String content;	// 评论内容
	private long createDate;	// 评论时间(毫秒)

	public UniverseCommentListInfo(JSONObject o) {
		this.nickName = o.optString("nickName");
		this.headPic = o.optString("headPic");
		this.content = o.optString("content");
		// Unlike the sign classes, the time is read as a number with optLong, which gives 0 when
		// the key is missing or not numeric, so 0 here means no usable time.
		this.createDate = o.optLong("createDate");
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreateDate() {
		return createDate;
	}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}
}
