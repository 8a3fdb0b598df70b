/*
 * Collects the masterList array of a response into MasterInfo entries in the constructor; it
 * carries no paging data.
 */
package com.op.one.handler;

import com.op.one.entity.MasterInfo;
import com.op.one.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowMasterListHandler {
	private List<MasterInfo> masterInfo = new ArrayList<>();
	
	public FollowMasterListHandler(JSONObject jsonObject){
		JSONArray array = jsonObject.optJSONArray("masterList");
		if(Util.isNotEmpty(array)){
			for(int i=0;i<array.length();i++){
				try {
					// A non-object element is dropped without logging, and the loop goes on.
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

}
