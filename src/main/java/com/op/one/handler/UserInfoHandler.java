/*
 * Extracts the nested "userInfo" object and hands it to UserInfo; when that key is missing or not
 * an object, the UserInfo constructor receives null.
 */
package com.op.one.handler;

import com.op.one.entity.UserInfo;

import org.json.JSONObject;

/**
 * 用户默认解析
 */
public class UserInfoHandler {
	private UserInfo userInfo;
	public UserInfoHandler(JSONObject obj) {
		userInfo = new UserInfo(obj.optJSONObject("userInfo"));
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}
}
