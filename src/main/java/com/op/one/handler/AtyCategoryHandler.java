/*
 * Turns a response's categoryList array into a list of AtyCategoryInfo entries. The list is built
 * once in the constructor and read back through getAtyCategoryInfos.
 */
package com.op.one.handler;

import com.lidroid.xutils.util.LogUtils;
import com.op.one.entity.AtyCategoryInfo;
import com.op.one.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AtyCategoryHandler {
	/**
	 * Only the constructor fills this list, and it stays empty when Util.isNotEmpty rejects the
	 * array.
	 */
	private List<AtyCategoryInfo>  atyCategoryInfos = new ArrayList<>();
	public AtyCategoryHandler(JSONObject obj){
		JSONArray array = obj.optJSONArray("categoryList");
		if(Util.isNotEmpty(array)){
			for(int i=0;i<array.length();i++){
				try {
					// getJSONObject throws for an element that is not an object; that element is
					// logged and skipped while the loop goes on to the next index.
					JSONObject jsonObject = array.getJSONObject(i);
					AtyCategoryInfo atyCategoryInfo = new AtyCategoryInfo(jsonObject);
					atyCategoryInfos.add(atyCategoryInfo);
				} catch (JSONException e) {
					LogUtils.e("blogList json解析错误:"+e.getMessage());
				}
			}
		}
	}
	public List<AtyCategoryInfo> getAtyCategoryInfos() {
		return atyCategoryInfos;
	}
	
}
