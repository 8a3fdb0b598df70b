/*
 * Parses a discovery column from JSON: its id, name, type code and a list of DiscoveryColumnItem
 * built from each object in itemList. The type stays a string, so checks against the codes in the
 * class note compare text. Entries in itemList that are not JSON objects are dropped.
 */
package com.op.one.entity;

import com.op.one.utils.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发现栏目. type: 1 轮播图, 2 活动, 3 圣堂组织, 4 大千世界, 5 禅修之旅; items in "itemList".
 */
public class DiscoveryColumn implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;	// 栏目ID
	private String name;	// 栏目名称
	private String type;	// 栏目类型
	/**
	 * Starts empty, so a column without itemList still gives an empty list rather than null.
	 */
	private List<DiscoveryColumnItem> itemList = new ArrayList<DiscoveryColumnItem>();	// 栏目内容

	public DiscoveryColumn(JSONObject o) {
		this.id = o.optString("id");
		this.name = o.optString("name");
		this.type = o.optString("type");
		JSONArray itemListArray = o.optJSONArray("itemList");
		// optJSONArray gives null when itemList is absent or is not an array. The loop runs only
		// when Util.isNotEmpty accepts the array.
		if (Util.isNotEmpty(itemListArray)) {
			for (int i = 0; i < itemListArray.length(); i++) {
				// an entry that is not an object is skipped
				JSONObject item = itemListArray.optJSONObject(i);
				if (item != null) {
					itemList.add(new DiscoveryColumnItem(item));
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<DiscoveryColumnItem> getItemList() {
		return itemList;
	}

	public void setItemList(List<DiscoveryColumnItem> itemList) {
		this.itemList = itemList;
	}
}
