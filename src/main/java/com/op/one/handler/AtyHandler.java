/*
 * Wraps the activity object of a response in an AtyInfo, built once in the constructor and
 * returned by getAtyInfo.
 */
package com.op.one.handler;

import com.op.one.entity.AtyInfo;

import org.json.JSONObject;

public class AtyHandler {
	private AtyInfo atyInfo;
	
	public AtyHandler(JSONObject jsonObject){
		atyInfo=new AtyInfo(jsonObject.optJSONObject("activity"));
	}

	public AtyInfo getAtyInfo() {
		return atyInfo;
	}
	
}
