/*
 * Turns one page of the sign-in record response into MySignInfo entries plus paging numbers; the
 * constructor parses everything, and the getters return the stored fields.
 */
package com.op.one.handler;

import com.lidroid.xutils.util.LogUtils;
import com.op.one.entity.MySignInfo;
import com.op.one.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的签到记录 (one page).
 * Paging fields and the "data" array are read at the top level; missing numbers read as 0.
 */
public class MySignHandler {
	private int pageNo;
	private int pageSize;
	private int totalSize;
	private List<MySignInfo> mySignInfos = new ArrayList<MySignInfo>();

	public MySignHandler(JSONObject obj) {
		pageNo = obj.optInt("pageNo");
		// The page size is taken from the "pageCount" key.
		pageSize = obj.optInt("pageCount");
		totalSize = obj.optInt("total");
		JSONArray array = obj.optJSONArray("data");
		if (Util.isNotEmpty(array)) {
			for (int i = 0; i < array.length(); i++) {
				try {
					// When an entry is not a JSON object, getJSONObject throws and that entry is
					// logged and dropped, leaving the list shorter than the array.
					mySignInfos.add(new MySignInfo(array.getJSONObject(i)));
				} catch (JSONException e) {
					LogUtils.e("MySignHandler json解析错误:" + e.getMessage());
				}
			}
		}
	}

	/**
	 * The returned list is the handler's own field.
	 */
	public List<MySignInfo> getMySignInfos() {
		return mySignInfos;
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
