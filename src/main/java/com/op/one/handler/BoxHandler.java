/*
 * Builds a BoxInfo from the whole response object rather than a nested key. Callers can read or
 * replace it through the getter and setter.
 */
package com.op.one.handler;

import com.op.one.entity.BoxInfo;

import org.json.JSONObject;

public class BoxHandler {
	private BoxInfo boxInfo;
    public BoxHandler(JSONObject jsonObject){
    	boxInfo = new BoxInfo(jsonObject);
    }
	public BoxInfo getBoxInfo() {
		return boxInfo;
	}
	public void setBoxInfo(BoxInfo boxInfo) {
		this.boxInfo = boxInfo;
	}
    
}
