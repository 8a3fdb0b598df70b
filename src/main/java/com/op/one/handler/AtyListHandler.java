/*
 * Reads one page of activities from a response: the paging counters from its top level and each
 * object in its data array as an AtyInfo. Everything is parsed in the constructor, and the getters
 * return the stored values.
 */
package com.op.one.handler;

import com.lidroid.xutils.util.LogUtils;
import com.op.one.entity.AtyInfo;
import com.op.one.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AtyListHandler {
	private int pageNo;
	private int pageSize;
	private int totalSize;
    private List<AtyInfo>  atyInfo = new ArrayList<>();
	
	public AtyListHandler(JSONObject jsonObject){
		
		pageNo = jsonObject.optInt("pageNo");
		// The page size is read from the pageCount key; optInt gives 0 for any counter that is
		// missing or not a number.
		pageSize = jsonObject.optInt("pageCount");
		totalSize = jsonObject.optInt("total");
		JSONArray array = jsonObject.optJSONArray("data");
		if(Util.isNotEmpty(array)){
			for(int i=0;i<array.length();i++){
				try {
					// A non-object element is logged and skipped, so this list can be shorter than
					// the data array.
					AtyInfo mAtyInfo = new AtyInfo(array.getJSONObject(i));
					atyInfo.add(mAtyInfo);
				} catch (JSONException e) {
					LogUtils.e("blogList json解析错误:"+e.getMessage());
				}
			}
		}
	}

	public List<AtyInfo> getAtyInfoList() {
		return atyInfo;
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
