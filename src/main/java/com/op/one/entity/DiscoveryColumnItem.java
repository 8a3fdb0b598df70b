/*
 * Holds one entry inside a discovery column: display name, description, picture, the type and id
 * of the object it opens, the parent column's name and a link address. All values are strings read
 * with optString, so absent keys give empty strings and entityType codes must be compared as text.
 */
package com.op.one.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 发现栏目中的一项. entityType: 1 微主页, 2 视频, 3 音频, 4 图文, 5 冥想手记, 6 子栏目, 7 链接, 8 活动.
 */
public class DiscoveryColumnItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String columnName;	// 所属栏目名称
	private String name;	// 名称
	private String description;	// 描述
	private String imagePath;	// 图片
	private String entityType;	// 对象类型
	/**
	 * Read together with entityType. This class does not check that the two values match each
	 * other.
	 */
	private String entityId;	// 对象ID
	private String linkUrl;	// 链接地址 (entityType 7)

	/**
	 * Every field is read whatever the type, so linkUrl is filled for all entity types, not only
	 * 7.
	 */
	public DiscoveryColumnItem(JSONObject o) {
		this.columnName = o.optString("columnName");
		this.name = o.optString("name");
		this.description = o.optString("description");
		this.imagePath = o.optString("imagePath");
		this.entityType = o.optString("entityType");
		this.entityId = o.optString("entityId");
		this.linkUrl = o.optString("linkUrl");
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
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

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}
}
