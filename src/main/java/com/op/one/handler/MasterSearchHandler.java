/*
 * Collects the masterList array of a search response into MasterInfo entries in the constructor.
 * Unlike the paged master list, it carries no counters.
 */
package com.op.one.handler;

import com.lidroid.xutils.util.LogUtils;
import com.op.one.entity.MasterInfo;
import com.op.one.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MasterSearchHandler {
	private List<MasterInfo> masterInfo = new ArrayList<>();

	public MasterSearchHandler(JSONObject jsonObject) {
		JSONArray array = jsonObject.optJSONArray("masterList");
		if (Util.isNotEmpty(array)) {
			for (int i = 0; i < array.length(); i++) {
				try {
					// Elements that are not objects are logged through LogUtils and left out, and
					// the loop continues.
					MasterInfo mMasterInfo = new MasterInfo(array.getJSONObject(i));
					masterInfo.add(mMasterInfo);
				} catch (JSONException e) {
					LogUtils.e("blogList json解析错误:" + e.getMessage());
				}
			}
		}
	}

	public List<MasterInfo> getMasterList() {
		return masterInfo;
	}
}
