/*
 * Wraps the master object of a response in a MasterInfo, built in the constructor and returned by
 * getMasterInfo.
 */
package com.op.one.handler;

import com.op.one.entity.MasterInfo;

import org.json.JSONObject;

public class MasterHandler {
	private MasterInfo masterInfo;
	
	public MasterHandler(JSONObject jsonObject){
		masterInfo =new MasterInfo(jsonObject.optJSONObject("master"));
	}

	public MasterInfo getMasterInfo() {
		return masterInfo;
	}
}
