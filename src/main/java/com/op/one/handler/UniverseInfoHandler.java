/*
 * Holds one UniverseInfo built from the entire response object. The constructor assigns it through
 * the setter, so the setter is the only place the field is written.
 */
package com.op.one.handler;

import com.op.one.entity.UniverseInfo;

import org.json.JSONObject;

public class UniverseInfoHandler {
	private UniverseInfo universeInfo;

	public UniverseInfoHandler(JSONObject obj) {
		this.setUniverseInfo(new UniverseInfo(obj));
	}

	public UniverseInfo getUniverseInfo() {
		return universeInfo;
	}

	public void setUniverseInfo(UniverseInfo universeInfo) {
		this.universeInfo = universeInfo;
	}

}
