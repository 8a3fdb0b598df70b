/*
 * Parses two independent arrays from one response: "prayWallList" into PrayWallInfo and
 * "prayRecordList" into PrayRecordInfo, each kept in array order. Either key may be missing; its
 * list then stays empty while the other list is still filled.
 */
package com.op.one.handler;

import com.op.one.entity.PrayRecordInfo;
import com.op.one.entity.PrayWallInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrayHandler {

	private List<PrayWallInfo> prayWallList = new ArrayList<PrayWallInfo>();
	
	private List<PrayRecordInfo> prayRecordList = new ArrayList<PrayRecordInfo>();
	
	public PrayHandler(JSONObject obj){
		JSONArray array = obj.optJSONArray("prayWallList");
		PrayWallInfo prayWallInfo = null;

		// The null test sits in the loop condition, so an absent array runs zero iterations
		// instead of throwing.
		for (int i = 0; array != null && i < array.length(); i++) {
			try {
				// An element that is not an object makes getJSONObject throw JSONException, which
				// is printed, and that element is skipped.
				prayWallInfo = new PrayWallInfo(array.getJSONObject(i));
				prayWallList.add(prayWallInfo);
			} catch (JSONException e) {
                e.printStackTrace();
			}
		}
		
		array = obj.optJSONArray("prayRecordList");
		
		PrayRecordInfo prayRecordInfo = null;
		for (int i = 0; array != null && i < array.length(); i++) {
			try {
				prayRecordInfo = new PrayRecordInfo(array.getJSONObject(i));
				prayRecordList.add(prayRecordInfo);
			} catch (JSONException e) {
                e.printStackTrace();
			}
		
		}
	}

	public List<PrayWallInfo> getPrayWallList() {
		return prayWallList;
	}

	public void setPrayWallList(List<PrayWallInfo> prayWallList) {
		this.prayWallList = prayWallList;
	}

	public List<PrayRecordInfo> getPrayRecordList() {
		return prayRecordList;
	}

	public void setPrayRecordList(List<PrayRecordInfo> prayRecordList) {
		this.prayRecordList = prayRecordList;
	}

	
}
