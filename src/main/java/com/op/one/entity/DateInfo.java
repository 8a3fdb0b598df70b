/*
 * Builds the list of entries for one date from JSON, merging two arrays into one FoliInfo list
 * with a fixed tag per source.
 */
package com.op.one.entity;

import com.op.one.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日期节日
 */
public class DateInfo {
	private long date;
	private List<FoliInfo> foliList = new ArrayList<FoliInfo>();
	
	public DateInfo(JSONObject mJson) throws JSONException {
		this.date = mJson.optLong("date");
		JSONArray mFestivalArray = mJson.optJSONArray("festivalList");
		// Festivals are added before sub activities, so list order is festivals first, tagged "2",
		// then "subAtyList" items tagged "1". getJSONObject throws JSONException for a non-object
		// entry, which escapes this constructor and loses the whole object.
		if(Util.isNotEmpty(mFestivalArray)){
			for(int j = 0; j < mFestivalArray.length(); j++) {
				FoliInfo mInfo = new FoliInfo(mFestivalArray.getJSONObject(j),"2");
				foliList.add(mInfo);
			}
		}
		JSONArray mActArray = mJson.optJSONArray("subAtyList");
		if(Util.isNotEmpty(mActArray)){
			for(int j = 0; j < mActArray.length(); j++) {
				FoliInfo mInfo = new FoliInfo(mActArray.getJSONObject(j),"1");
				foliList.add(mInfo);
			}
		}
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public List<FoliInfo> getFoliList() {
		return foliList;
	}

	public void setFoliList(List<FoliInfo> foliList) {
		this.foliList = foliList;
	}

}
