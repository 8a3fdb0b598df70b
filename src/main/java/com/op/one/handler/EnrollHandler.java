/*
 * Turns one page of the enrollment list response into EnrollInfo entries plus paging numbers; all
 * parsing happens in the constructor, and the getters only return the stored values.
 */
package com.op.one.handler;

import com.lidroid.xutils.util.LogUtils;
import com.op.one.entity.EnrollInfo;
import com.op.one.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动报名名单 (one page).
 * Paging fields and the "data" array are read at the top level; missing numbers read as 0.
 */
public class EnrollHandler {
	private int pageNo;
	private int pageSize;
	private int totalSize;
	private List<EnrollInfo> enrollInfos = new ArrayList<EnrollInfo>();

	public EnrollHandler(JSONObject obj) {
		pageNo = obj.optInt("pageNo");
		// The page size comes from the "pageCount" key.
		pageSize = obj.optInt("pageCount");
		totalSize = obj.optInt("total");
		JSONArray array = obj.optJSONArray("data");
		if (Util.isNotEmpty(array)) {
			for (int i = 0; i < array.length(); i++) {
				try {
					// An entry that is not a JSON object makes getJSONObject throw; it is logged
					// and left out, so the list may hold fewer items than the array.
					enrollInfos.add(new EnrollInfo(array.getJSONObject(i)));
				} catch (JSONException e) {
					LogUtils.e("EnrollHandler json解析错误:" + e.getMessage());
				}
			}
		}
	}

	/**
	 * Hands out the internal list itself, not a copy made here.
	 */
	public List<EnrollInfo> getEnrollInfos() {
		return enrollInfos;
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
