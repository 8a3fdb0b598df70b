/*
 * Collects MasterInfo objects from the "masterList" array of a JSON object in the constructor.
 * getMasterList returns that same list object.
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

/**
 * 搜索大神
 *
 */
public class SearchMasterHandler {

	private List<MasterInfo> masterInfo = new ArrayList<MasterInfo>();
	
	public SearchMasterHandler(JSONObject obj){
		
		 // optJSONArray yields null when "masterList" is absent or is not an array.
		 JSONArray array = obj.optJSONArray("masterList");
		 if(Util.isNotEmpty(array)){
			 
			 for(int i = 0 ; i < array.length() ; i++){
				 try{
					 MasterInfo mMasterInfo = new MasterInfo(array.getJSONObject(i));
					 masterInfo.add(mMasterInfo);
				 }catch (JSONException e){
					 // Entries that fail to parse are logged and skipped.
					 LogUtils.e("blogList json解析错误:" + e.getMessage());
				 }
			 }
		 }
	}

	public List<MasterInfo> getMasterList() {
		return masterInfo;
	}
	
	
}
