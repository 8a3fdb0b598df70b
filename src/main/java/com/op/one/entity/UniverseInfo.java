/*
 * Holds one content item with its status flags and the files it contains, built from a server JSON
 * object that may include a nested file array.
 */
package com.op.one.entity;

import com.op.one.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 大千世界内容. type: 1 音频, 2 视频, 3 图文. isCollect and praiseStatus are "1" or "0".
 */
public class UniverseInfo {
	private String id;	// 内容ID
	private String type;	// 类型
	private String title;	// 标题
	private String description;	// 简介
	private String thumbnail;	// 缩略图
	private String detailUrl;	// 详情页地址
	private String shareUrl;	// 分享地址
	/**
	 * Both flags stay as text; compare them with the string "1", not with a boolean or a number.
	 */
	private String isCollect;	// 是否收藏
	private String praiseStatus;	// 是否点赞
	/**
	 * Created empty here so the list is never null after construction, even when the JSON has no
	 * file array.
	 */
	private List<UniverseFile> universeFileList = new ArrayList<UniverseFile>();	// 文件

	public UniverseInfo(JSONObject o) {
		this.id = o.optString("id");
		this.type = o.optString("type");
		this.title = o.optString("title");
		this.description = o.optString("description");
		this.thumbnail = o.optString("thumbnail");
		this.detailUrl = o.optString("detailUrl");
		this.shareUrl = o.optString("shareUrl");
		this.isCollect = o.optString("isCollect");
		this.praiseStatus = o.optString("praiseStatus");
		// optJSONArray gives null for a missing or non-array key; in that case, or when
		// Util.isNotEmpty rejects the array, the item keeps an empty file list.
		JSONArray universeFileListArray = o.optJSONArray("universeFileList");
		if (Util.isNotEmpty(universeFileListArray)) {
			// Files are appended in array order, but list indices shift past any skipped
			// non-object entries, so they need not equal the JSON indices.
			for (int i = 0; i < universeFileListArray.length(); i++) {
				// an entry that is not an object is skipped
				JSONObject item = universeFileListArray.optJSONObject(i);
				if (item != null) {
					universeFileList.add(new UniverseFile(item));
				}
			}
		}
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getIsCollect() {
		return isCollect;
	}

	public void setIsCollect(String isCollect) {
		this.isCollect = isCollect;
	}

	public String getPraiseStatus() {
		return praiseStatus;
	}

	public void setPraiseStatus(String praiseStatus) {
		this.praiseStatus = praiseStatus;
	}

	/**
	 * Returns the field itself, so changes a caller makes to the list affect this item.
	 */
	public List<UniverseFile> getUniverseFileList() {
		return universeFileList;
	}

	public void setUniverseFileList(List<UniverseFile> universeFileList) {
		this.universeFileList = universeFileList;
	}
}
