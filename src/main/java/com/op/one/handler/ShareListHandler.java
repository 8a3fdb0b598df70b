/*
 * Parses a paged share list. It reads "pageNo", "pageCount" and "total" into int counters, which
 * are 0 when absent, and turns each object in "data" into a ShareInfo. Any element that throws
 * JSONException is logged and skipped; the counters and the array are read independently.
 */
package com.op.one.handler;

import com.lidroid.xutils.util.LogUtils;
import com.op.one.entity.ShareInfo;
import com.op.one.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareListHandler {
	private List<ShareInfo> shareInfos = new ArrayList<ShareInfo>();
	
	private int pageNo;
	private int pageSize;
	private int totalSize;
	
	public ShareListHandler(JSONObject obj)    {
		pageNo = obj.optInt("pageNo");
		// pageSize is read from "pageCount".
		pageSize = obj.optInt("pageCount");
		totalSize = obj.optInt("total");
		JSONArray array = obj.optJSONArray("data");
		if (Util.isNotEmpty(array)) {
			for (int i = 0; i < array.length(); i++) {
				try {
					ShareInfo mShareInfo = new ShareInfo(array.getJSONObject(i));
					shareInfos.add(mShareInfo);
				} catch (JSONException e) {
					LogUtils.e("ShareListHandler json解析错误:" + e.getMessage());
				}
			}
		}
	}
	
	/**
	 * 获取分享列表全部内容
	 * @return 
	 */
	public List<ShareInfo> getShareInfos() {
		return this.shareInfos;
	}
	
	public int getPageNo() {
		return pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getTotalSize() {
		return totalSize;
	}
	
}
