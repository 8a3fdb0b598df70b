package com.op.one.entity;

import org.json.JSONObject;

/**
 * 留言的一条回复.
 */
public class QuestionReplyInfo {
	private String id;	// 回复ID
	private String questId;	// 所属留言ID
	private String replyContent;	// 回复内容

	/**
	 * A reply made on the client after it was posted; the caller sets its fields.
	 */
	public QuestionReplyInfo() {
	}

	public QuestionReplyInfo(JSONObject o) {
		this.id = o.optString("id");
		this.questId = o.optString("questId");
		this.replyContent = o.optString("replyContent");
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getQuestId() {
		return questId;
	}

	public void setQuestId(String questId) {
		this.questId = questId;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}
}
