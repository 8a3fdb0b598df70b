/*
 * Turns the "eventList" array into SignServiceInfo entries; no paging counters are read. When the
 * array is absent or Util.isNotEmpty rejects it, the list stays empty, and the setter can replace
 * it later.
 */
package com.op.one.handler;

import com.op.one.entity.SignServiceInfo;
import com.op.one.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignServiceHandler {
	private List<SignServiceInfo> signServiceInfos = new ArrayList<SignServiceInfo>();
	
	public SignServiceHandler(JSONObject obj) {
		JSONArray array = obj.optJSONArray("eventList");
		
		if (Util.isNotEmpty(array)) {
			for (int i = 0; i < array.length(); i++) {
				// Any exception drops that entry; the exception is printed so a dropped entry
				// leaves a trace.
				try {
					SignServiceInfo signServiceInfo = new SignServiceInfo(array.getJSONObject(i));
					signServiceInfos.add(signServiceInfo);
				} catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}

	public List<SignServiceInfo> getSignServiceInfos() {
		return signServiceInfos;
	}

	public void setSignServiceInfos(List<SignServiceInfo> signServiceInfos) {
		this.signServiceInfos = signServiceInfos;
	}
}
