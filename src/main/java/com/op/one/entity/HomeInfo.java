/*
 * Holds the two lists on the discovery home screen, column entries and project categories, parsed
 * from JSON or handed in directly. The getters and setters expose those lists.
 */
package com.op.one.entity;

import com.op.one.utils.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发现主页内容
 */
public class HomeInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<DiscoveryColumn> columnList = new ArrayList<DiscoveryColumn>();

	private List<AtyCategoryInfo> projectCategoryList = new ArrayList<AtyCategoryInfo>();

	public HomeInfo(JSONObject mJson) {
		// One try covers both loops. If any entry throws, parsing stops silently: items already
		// added are kept, and later ones, including the whole second list, are not added. For
		// example, a failure at column 3 keeps columns 1–2 and leaves projectCategoryList empty.
		try {
			JSONArray mColumnArray = mJson.optJSONArray("columnList");
			if (Util.isNotEmpty(mColumnArray)) {
				for (int i = 0; i < mColumnArray.length(); i++) {
					DiscoveryColumn discoveryColumn = new DiscoveryColumn(mColumnArray.getJSONObject(i));
					columnList.add(discoveryColumn);
				}
			}

			JSONArray mProjectCategoryListArray = mJson.optJSONArray("projectCategoryList");
			if (Util.isNotEmpty(mProjectCategoryListArray)) {
				for (int i = 0; i < mProjectCategoryListArray.length(); i++) {
					AtyCategoryInfo atyCategoryInfo = new AtyCategoryInfo(mProjectCategoryListArray.getJSONObject(i));
					projectCategoryList.add(atyCategoryInfo);
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Stores the given lists as they are, so later edits to them by the caller show up here, and
	 * null stays null.
	 */
	public HomeInfo(List<DiscoveryColumn> columnList, List<AtyCategoryInfo> projectCategoryList) {
		this.columnList = columnList;
		this.projectCategoryList = projectCategoryList;
	}

	public List<DiscoveryColumn> getColumnList() {
		return columnList;
	}

	public void setColumnList(List<DiscoveryColumn> columnList) {
		this.columnList = columnList;
	}

	public List<AtyCategoryInfo> getProjectCategoryList() {
		return projectCategoryList;
	}

	public void setProjectCategoryList(List<AtyCategoryInfo> projectCategoryList) {
		this.projectCategoryList = projectCategoryList;
	}
}
