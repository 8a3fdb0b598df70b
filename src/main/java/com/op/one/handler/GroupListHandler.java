/*
 * Builds a list of GroupInfo objects from the "groupList" array of a JSON object. The constructor
 * fills the list once, and the getter returns that same list object.
 */
package com.op.one.handler;

import com.lidroid.xutils.util.LogUtils;
import com.op.one.entity.GroupInfo;
import com.op.one.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupListHandler {

	private List<GroupInfo> groupList = new ArrayList<GroupInfo>();
	
	public GroupListHandler(JSONObject obj) {
		
		JSONArray array = obj.optJSONArray("groupList");
		if(Util.isNotEmpty(array)){
			 
			for(int i = 0 ; i < array.length() ; i++){
				try{
					GroupInfo mGroupInfo = new GroupInfo(array.getJSONObject(i));
					groupList.add(mGroupInfo);
				}catch (JSONException e){
					// A bad entry is logged and skipped, and later entries are still parsed.
					LogUtils.e("blogList json解析错误:" + e.getMessage());
				}
			}
		}
	}

	public List<GroupInfo> getGroupList() {
		return groupList;
	}

}
