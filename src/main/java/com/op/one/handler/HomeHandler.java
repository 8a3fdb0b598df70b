/*
 * Builds a HomeInfo from the whole response object. Callers can read or replace it through the
 * getter and setter.
 */
package com.op.one.handler;

import com.op.one.entity.HomeInfo;

import org.json.JSONObject;

public class HomeHandler {
	private HomeInfo homeInfo;
    public HomeHandler(JSONObject jsonObject){
    	homeInfo = new HomeInfo(jsonObject);
    }
	public HomeInfo getHomeInfo() {
		return homeInfo;
	}
	public void setHomeInfo(HomeInfo homeInfo) {
		this.homeInfo = homeInfo;
	}
    
}
