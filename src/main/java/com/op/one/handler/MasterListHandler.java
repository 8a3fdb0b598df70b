/*
 * Reads one page of masters: pageNo, pageCount and total from the top of the response, and each
 * object in its data array as a MasterInfo. Everything is parsed in the constructor, and only
 * getters follow.
 */
package com.op.one.handler;

import com.op.one.entity.MasterInfo;
import com.op.one.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MasterListHandler {
	private int pageNo;
	private int pageSize;
	private int totalSize;
	private List<MasterInfo> masterInfo = new ArrayList<>();

	public MasterListHandler(JSONObject jsonObject) {
		pageNo = jsonObject.optInt("pageNo");
		pageSize = jsonObject.optInt("pageCount");
		totalSize = jsonObject.optInt("total");
		JSONArray array = jsonObject.optJSONArray("data");
		if (Util.isNotEmpty(array)) {
			for (int i = 0; i < array.length(); i++) {
				try {
					// A non-object element is skipped silently, so the list may be shorter than
					// data.
					MasterInfo mMasterInfo = new MasterInfo(array.getJSONObject(i));
					masterInfo.add(mMasterInfo);
				} catch (JSONException e) {
				}
			}
		}
	}

	public List<MasterInfo> getMasterList() {
		return masterInfo;
	}

	public int getPageNo() {
		return pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getTotalSize() {
		return totalSize;
	}
}
