/*
 * Turns the userInfo object of a login response into a UserInfo, built once in the constructor.
 */
package com.op.one.handler;

import com.op.one.entity.UserInfo;

import org.json.JSONObject;

public class LoginHandler {
	private UserInfo userInfo;
	public LoginHandler(JSONObject jsonObject){
		userInfo = new UserInfo(jsonObject.optJSONObject("userInfo"));
	}
	public UserInfo getUserInfo() {
		return userInfo;
	}
}
