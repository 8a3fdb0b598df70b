/*
 * Parses one favourite from JSON: the saved object's id, type, name and image, its publisher's
 * name and portrait, and the time it was saved. The type is kept as the received string, so
 * comparisons against the codes in the class note must use strings such as "1", not ints.
 */
package com.op.one.entity;

import org.json.JSONObject;

/**
 * 我的收藏. entityType: 1 活动, 2 冥想手记, 3 大千世界图文, 4 大千世界语音, 5 大千世界视频.
 */
public class CollectInfo {
	private String entityId;	// 收藏对象ID
	private String entityType;	// 收藏对象类型
	private String entityName;	// 收藏对象名称
	private String entityImage;	// 收藏对象图片
	private String ownerName;	// 发布者名称
	private String ownerPortrait;	// 发布者头像
	/**
	 * optLong gives 0 when createDate is missing, so a zero time can also mean that no value was
	 * received.
	 */
	private long createDate;	// 收藏时间(毫秒)

	/**
	 * Each string field becomes an empty string, not null, if its key is absent.
	 */
	public CollectInfo(JSONObject o) {
		this.entityId = o.optString("entityId");
		this.entityType = o.optString("entityType");
		this.entityName = o.optString("entityName");
		this.entityImage = o.optString("entityImage");
		this.ownerName = o.optString("ownerName");
		this.ownerPortrait = o.optString("ownerPortrait");
		this.createDate = o.optLong("createDate");
	}

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public String getEntityType() {
		return entityType;
	}

	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public String getEntityImage() {
		return entityImage;
	}

	public void setEntityImage(String entityImage) {
		this.entityImage = entityImage;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getOwnerPortrait() {
		return ownerPortrait;
	}

	public void setOwnerPortrait(String ownerPortrait) {
		this.ownerPortrait = ownerPortrait;
	}

	public long getCreateDate() {
		return createDate;
	}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}
}
