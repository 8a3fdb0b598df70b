/*
 * Holds the id and title of one file of a content item, read with optString, so missing keys
 * become empty strings.
 */
package com.op.one.entity;

import org.json.JSONObject;

/**
 * 大千世界内容的一个文件 (一集视频或一段音频).
 */
public class UniverseFile {
	private String id;	// 文件ID
	private String title;	// 标题

	public UniverseFile(JSONObject o) {
		this.id = o.optString("id");
		this.title = o.optString("title");
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
