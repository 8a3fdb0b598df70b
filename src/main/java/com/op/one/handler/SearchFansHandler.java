/*
 * Builds a list of FansInfo from the "fansList" array. Elements that fail with JSONException are
 * logged and left out, and the list stays empty when the array is absent or Util.isNotEmpty
 * rejects it.
 */
package com.op.one.handler;

import com.lidroid.xutils.util.LogUtils;
import com.op.one.entity.FansInfo;
import com.op.one.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFansHandler {
	
	private List<FansInfo> fansInfoInfo = new ArrayList<FansInfo>();
	
	public SearchFansHandler(JSONObject obj) {
		JSONArray array = obj.optJSONArray("fansList");
		if (Util.isNotEmpty(array)){
			for (int i = 0; i < array.length(); i++) {
				try {
					FansInfo mFansInfo = new FansInfo(array.getJSONObject(i));
					fansInfoInfo.add(mFansInfo);
				} catch (JSONException e) {
					// The log text uses the prefix "blogList", so failures from this handler
					// appear under that prefix.
					LogUtils.e("blogList json解析错误:" + e.getMessage());
				}
			}
		}
	}
	
	/**
	 * 获取粉丝列表
	 * 
	 * @return
	 */
	public List<FansInfo> getFansList() {
		return fansInfoInfo;
	}
}
