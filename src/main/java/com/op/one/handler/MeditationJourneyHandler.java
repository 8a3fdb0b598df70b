/*
 * Parses a paged list response into MeditationJourneyInfo entries, kept in the order of the "data"
 * array. It also reads the counters "pageNo", "pageCount" and "total", each of which is 0 when its
 * key is absent or not numeric.
 */
package com.op.one.handler;

import com.op.one.entity.MeditationJourneyInfo;
import com.op.one.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeditationJourneyHandler {
	private int pageNo;
	private int pageSize;
	private int totalSize;
	private List<MeditationJourneyInfo> meditationJourneyInfos = new ArrayList<MeditationJourneyInfo>();
	
	public MeditationJourneyHandler(JSONObject obj)    {
		pageNo = obj.optInt("pageNo");
		// pageSize holds the value of the "pageCount" key.
		pageSize = obj.optInt("pageCount");
		totalSize = obj.optInt("total");
		JSONArray array = obj.optJSONArray("data");
		
		if (Util.isNotEmpty(array)) {
			for (int i = 0; i < array.length(); i++) {
				// The catch takes every Exception, so a failing element is dropped with no log and
				// the loop goes on with the next index. This covers an element that is not an
				// object and any runtime failure in the info constructor.
				try {
					MeditationJourneyInfo meditationJourneyInfo = new MeditationJourneyInfo(array.getJSONObject(i));
					meditationJourneyInfos.add(meditationJourneyInfo);
				} catch(Exception e){
				}
			}
		}
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}

	public List<MeditationJourneyInfo> getMeditationJourneyInfos() {
		return meditationJourneyInfos;
	}

	public void setMeditationJourneyInfos(
			List<MeditationJourneyInfo> meditationJourneyInfos) {
		this.meditationJourneyInfos = meditationJourneyInfos;
	}
	
	
}
