/*
 * Parses a paged JSON like-list response into LikeInfo objects and three page counters, all set
 * once in the constructor. The getters return the fields directly.
 */
package com.op.one.handler;

import com.lidroid.xutils.util.LogUtils;
import com.op.one.entity.LikeInfo;
import com.op.one.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点赞列表
 *
 */
public class ZanListHandler {

	private List<LikeInfo> likeInfos = new ArrayList<LikeInfo>();

	private int pageNo; 
	private int pageSize;
	private int totalSize;
	
	public ZanListHandler(JSONObject obj){
		
		 pageNo = obj.optInt("pageNo");
		 // pageSize takes the "pageCount" value, and optInt returns 0 for any key that is missing
		 // or not numeric.
		 pageSize = obj.optInt("pageCount");
		 totalSize = obj.optInt("total");
		 
		 JSONArray array = obj.optJSONArray("data");
		 if(Util.isNotEmpty(array)){
			 
			 for(int i = 0 ; i < array.length() ; i++){
				 try{
					 LikeInfo mLikeInfo = new LikeInfo(array.getJSONObject(i));
					 likeInfos.add(mLikeInfo);
				 }catch (JSONException e){
					 // A failing entry is logged and skipped, so likeInfos may hold fewer items
					 // than the array.
					 LogUtils.e("ZanListHandler json解析错误:" + e.getMessage());
				 }
			 }
		 }
	}

	public List<LikeInfo> getLikeInfos() {
		return likeInfos;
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
