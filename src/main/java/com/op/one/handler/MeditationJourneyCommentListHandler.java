/*
 * Turns one page of a comment-list JSON response into MeditationJourneyCommentListInfo objects
 * plus three paging counters. The constructor reads "pageNo", "pageCount" and "total" with optInt,
 * so a missing or non-numeric key leaves that counter at 0. It then builds one entry per element
 * of the "data" array, in array order. An element that is not a JSON object, or whose info
 * constructor throws JSONException, is printed and skipped, so the list can be shorter than the
 * array.
 */
package com.op.one.handler;

import com.op.one.entity.MeditationJourneyCommentListInfo;
import com.op.one.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeditationJourneyCommentListHandler {
	private int pageNo;
	private int pageSize;
	private int totalSize;
	private List<MeditationJourneyCommentListInfo> meditationJourneyCommentListInfos = new ArrayList<MeditationJourneyCommentListInfo>();
	
	public MeditationJourneyCommentListHandler(JSONObject obj)    {
		pageNo = obj.optInt("pageNo");
		// pageSize is filled from the "pageCount" key, not from a key named pageSize.
		pageSize = obj.optInt("pageCount");
		totalSize = obj.optInt("total");
		JSONArray array = obj.optJSONArray("data");
		if (Util.isNotEmpty(array)) {
			for (int i = 0; i < array.length(); i++) {
				try {
					MeditationJourneyCommentListInfo meditationJourneyCommentListInfo = new MeditationJourneyCommentListInfo(array.getJSONObject(i));
					meditationJourneyCommentListInfos.add(meditationJourneyCommentListInfo);
				} catch (JSONException e) {
                    e.printStackTrace();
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
	public List<MeditationJourneyCommentListInfo> getMeditationJourneyCommentListInfos() {
		// Returns the field itself, so a caller that adds to or clears this list changes the
		// handler's own data.
		return meditationJourneyCommentListInfos;
	}
	public void setMeditationJourneyCommentListInfos(
			List<MeditationJourneyCommentListInfo> meditationJourneyCommentListInfos) {
		this.meditationJourneyCommentListInfos = meditationJourneyCommentListInfos;
	}
}
