package com.op.one.entity;

import com.op.one.utils.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 活动分类: id and name of a category, with the activities shown under it.
 * Built from one entry of "categoryList" or "projectCategoryList", or from a column on the home page.
 */
public class AtyCategoryInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;	// 分类ID
	private String name;	// 分类名称
	private List<AtyInfo> projectList = new ArrayList<AtyInfo>();	// 分类下的活动

	/**
	 * A category made on the client, e.g. "全部" with an empty id. projectList stays empty.
	 */
	public AtyCategoryInfo(String id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * Missing keys give "" for id and name, and an empty projectList.
	 */
	public AtyCategoryInfo(JSONObject o) {
		this.id = o.optString("id");
		this.name = o.optString("name");
		JSONArray projectListArray = o.optJSONArray("projectList");
		if (Util.isNotEmpty(projectListArray)) {
			for (int i = 0; i < projectListArray.length(); i++) {
				// an entry that is not an object is skipped
				JSONObject item = projectListArray.optJSONObject(i);
				if (item != null) {
					projectList.add(new AtyInfo(item));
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

	public List<AtyInfo> getProjectList() {
		return projectList;
	}

	public void setProjectList(List<AtyInfo> projectList) {
		this.projectList = projectList;
	}
}
