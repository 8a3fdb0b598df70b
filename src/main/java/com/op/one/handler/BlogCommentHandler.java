/*
 * Parses a paged JSON response into a list of BlogCommentInfo objects plus the page number, page
 * size and total, all set in the constructor. Any entry that throws JSONException is skipped
 * silently, so the list may be shorter than the array.
 */
package com.op.one.handler;

import com.op.one.entity.BlogCommentInfo;
import com.op.one.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论列表
 *
 */
public class BlogCommentHandler {

	private List<BlogCommentInfo> blogCommentInfos = new ArrayList<BlogCommentInfo>();

	private int pageNo; 
	private int pageSize;
	private int totalSize;
	
	public BlogCommentHandler(JSONObject obj){
		
		 pageNo = obj.optInt("pageNo");
		 // Page size is read from the "pageCount" key, and optInt gives 0 for any key that is
		 // absent or not numeric.
		 pageSize = obj.optInt("pageCount");
		 totalSize = obj.optInt("total");
		 
		 JSONArray array = obj.optJSONArray("data");
		 if(Util.isNotEmpty(array)){
			 
			 for(int i = 0 ; i < array.length() ; i++){
				 try{
					 BlogCommentInfo blogCommentInfo = new BlogCommentInfo(array.getJSONObject(i));
					 blogCommentInfos.add(blogCommentInfo);
				 }catch (JSONException e){
					 // malformed entries are skipped
				 }
			 }
		 }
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

	public List<BlogCommentInfo> getBlogCommentInfos() {
		return blogCommentInfos;
	}
	
}
