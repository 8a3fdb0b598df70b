/*
 * Parses one comment on a 冥想手记 entry: ids, the commenter's name and avatar, the text and a display
 * time. Unlike BlogCommentInfo, the ids here stay strings and the time arrives already formatted.
 * It is shown as received and cannot be sorted or reformatted as a timestamp without parsing.
 */
package com.op.one.entity;

import org.json.JSONObject;

/**
 * 冥想手记的一条评论.
 */
public class MeditationJourneyCommentListInfo {
	private String id;	// 评论ID
	private String customerId;	// 评论人ID
	private String customerName;	// 评论人昵称
	private String customerHeadPic;	// 评论人头像
	private String content;	// 评论内容
	private String timeStr;	// 评论时间, 已格式化

	/**
	 * Each key missing from the JSON leaves its field as an empty string, never null.
	 */
	public MeditationJourneyCommentListInfo(JSONObject o) {
		this.id = o.optString("id");
		this.customerId = o.optString("customerId");
		this.customerName = o.optString("customerName");
		this.customerHeadPic = o.optString("customerHeadPic");
		this.content = o.optString("content");
		this.timeStr = o.optString("timeStr");
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getCustomerHeadPic() {
		return customerHeadPic;
	}

	public void setCustomerHeadPic(String customerHeadPic) {
		this.customerHeadPic = customerHeadPic;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTimeStr() {
		return timeStr;
	}

	public void setTimeStr(String timeStr) {
		this.timeStr = timeStr;
	}
}
