/*
 * Builds a SignDetail from the nested "signDetail" object only when Util.isNotEmpty accepts it.
 * Otherwise signDetail stays null, so callers need to check getSignDetail for null.
 */
package com.op.one.handler;

import com.op.one.entity.SignDetail;
import com.op.one.utils.Util;

import org.json.JSONObject;

public class SignDetailHandler {
	private SignDetail signDetail;

	public SignDetailHandler(JSONObject obj) {
		if (Util.isNotEmpty(obj.optJSONObject("signDetail"))) {
			signDetail = new SignDetail(obj.optJSONObject("signDetail"));
		}
	}

	public SignDetail getSignDetail() {
		return signDetail;
	}

	public void setSignDetail(SignDetail signDetail) {
		this.signDetail = signDetail;
	}

}
