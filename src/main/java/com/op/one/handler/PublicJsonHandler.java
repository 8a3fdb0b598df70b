package com.op.one.handler;

import org.json.JSONObject;

/**
 * 通用操作结果: an operation code and the message to show the user.
 * Both are read as text from the top level of the result; a missing key gives "".
 */
public class PublicJsonHandler {
	private String operateCode;
	private String message;

	public PublicJsonHandler(JSONObject obj) {
		operateCode = obj.optString("operateCode");
		message = obj.optString("message");
	}

	public String getOperateCode() {
		return operateCode;
	}

	public String getMessage() {
		return message;
	}
}
