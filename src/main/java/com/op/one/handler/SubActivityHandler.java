/*
 * Parses the "subActivityList" array into SubActivityInfo entries in array order. An element that
 * throws JSONException is logged through LogUtils and skipped, while other exceptions leave the
 * constructor. The list stays empty when the array is missing or Util.isNotEmpty rejects it.
 */
package com.op.one.handler;

import com.lidroid.xutils.util.LogUtils;
import com.op.one.entity.SubActivityInfo;
import com.op.one.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubActivityHandler {
	private List<SubActivityInfo> subActivityList = new ArrayList<SubActivityInfo>();
	
	public SubActivityHandler(JSONObject obj) {
		JSONArray array = obj.optJSONArray("subActivityList");
		if (Util.isNotEmpty(array)){
			for (int i = 0; i < array.length(); i++) {
				try {
					SubActivityInfo subActivityInfo = new SubActivityInfo(array.getJSONObject(i));
					subActivityList.add(subActivityInfo);
				} catch (JSONException e) {
					LogUtils.e("subActivityList json解析错误:" + e.getMessage());
				}
			}
		}
	}
	
	public List<SubActivityInfo> getSubActivityList(){
		return subActivityList;
	}

	public void setSubActivityList(List<SubActivityInfo> subActivityList) {
		this.subActivityList = subActivityList;
	}
}
