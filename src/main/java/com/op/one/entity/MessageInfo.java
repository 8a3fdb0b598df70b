/*
 * Parses one message or notice from JSON: id, type, title, body, time, sender id and avatar, a
 * link, and the type and id of a related object. Codes such as type and entityType stay strings,
 * so tests against "1" or "3" compare text.
 */
package com.op.one.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 消息/公告. type "1" is a notice from the system; other types come from a sender (senderId).
 * entityType: 1 活动, 3 冥想手记. Serializable: passed to NoticeDetailActivity under "messageInfo".
 */
public class MessageInfo implements Serializable {
	/**
	 * A fixed serialVersionUID lets a serialized MessageInfo still be read back after compatible
	 * changes to the class, such as added fields.
	 */
	private static final long serialVersionUID = 1L;

	private String id;	// 消息ID
	private String type;	// 消息类型
	private String title;	// 标题
	private String content;	// 内容
	private long createDate;	// 时间(毫秒)
	private String senderId;	// 发送者ID
	private String senderHeadPic;	// 发送者头像
	private String linkUrl;	// 链接地址
	private String entityType;	// 关联对象类型
	private String entityId;	// 关联对象ID

	/**
	 * No key is required. Absent string keys become empty strings and an absent createDate becomes
	 * 0, so a partly filled message still constructs.
	 */
	public MessageInfo(JSONObject o) {
		this.id = o.optString("id");
		this.type = o.optString("type");
		this.title = o.optString("title");
		this.content = o.optString("content");
		this.createDate = o.optLong("createDate");
		this.senderId = o.optString("senderId");
		this.senderHeadPic = o.optString("senderHeadPic");
		// linkUrl and the entity type and id are read independently. Nothing here decides which of
		// them a screen should follow.
		this.linkUrl = o.optString("linkUrl");
		this.entityType = o.optString("entityType");
		this.entityId = o.optString("entityId");
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getSenderHeadPic() {
		return senderHeadPic;
	}

	public void setSenderHeadPic(String senderHeadPic) {
		this.senderHeadPic = senderHeadPic;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getEntityType() {
		return entityType;
	}

	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}
}
