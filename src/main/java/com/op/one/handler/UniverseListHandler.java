/*
 * Parses a paged universe list into UniverseInfo entries plus counters from "pageNo", "pageCount"
 * and "total", each 0 when missing. Elements of "data" are parsed in order.
 */
package com.op.one.handler;

import com.lidroid.xutils.util.LogUtils;
import com.op.one.entity.UniverseInfo;
import com.op.one.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UniverseListHandler {
	private List<UniverseInfo> universeInfos = new ArrayList<UniverseInfo>();
	
	private int pageNo;
	private int pageSize;
	private int totalSize;
	
	public UniverseListHandler(JSONObject obj) {
		pageNo = obj.optInt("pageNo");
		// pageSize is read from "pageCount".
		pageSize = obj.optInt("pageCount");
		totalSize = obj.optInt("total");
		JSONArray array = obj.optJSONArray("data");
		if (Util.isNotEmpty(array)) {
			for (int i = 0; i < array.length(); i++) {
				try {
					UniverseInfo universeInfo = new UniverseInfo(array.getJSONObject(i));
					universeInfos.add(universeInfo);
				} catch (Exception e) {
					// The catch takes every Exception, so any element whose parse fails is logged
					// with its message and skipped instead of ending the whole parse.
					LogUtils.e("universeListInfos json解析错误:" + e.getMessage());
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

	public List<UniverseInfo> getUniverseInfos() {
		return universeInfos;
	}

	public void setUniverseInfos(List<UniverseInfo> universeInfos) {
		this.universeInfos = universeInfos;
	}

}
