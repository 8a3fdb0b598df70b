/*
 * Parses a paged sign-record list into SignRecordInfo entries and three int counters read with
 * optInt, each 0 when its key is absent. Entries follow the order of "data"; an entry that throws
 * JSONException is logged with its message and skipped. The setters let callers overwrite the
 * counters or swap the whole list after parsing.
 */
package com.op.one.handler;

import com.lidroid.xutils.util.LogUtils;
import com.op.one.entity.SignRecordInfo;
import com.op.one.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignRecordHandler {
	private List<SignRecordInfo> signRecordInfos = new ArrayList<SignRecordInfo>();
	
	private int pageNo;
	private int pageSize;
	private int totalSize;
	
	public SignRecordHandler(JSONObject obj) {
		pageNo = obj.optInt("pageNo");
		// pageSize is filled from "pageCount".
		pageSize = obj.optInt("pageCount");
		totalSize = obj.optInt("total");
		JSONArray array = obj.optJSONArray("data");
		if (Util.isNotEmpty(array)) {
			for (int i = 0; i < array.length(); i++) {
				try {
					SignRecordInfo signRecordInfo = new SignRecordInfo(array.getJSONObject(i));
					signRecordInfos.add(signRecordInfo);
				} catch (JSONException e) {
					LogUtils.e("signRecordInfos json解析错误:" + e.getMessage());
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

	public List<SignRecordInfo> getSignRecordInfos() {
		// Returns the field itself, so edits made through it show up in later calls.
		return signRecordInfos;
	}

	public void setSignRecordInfos(List<SignRecordInfo> signRecordInfos) {
		this.signRecordInfos = signRecordInfos;
	}

}
