/*
 * Parses a paged JSON response into a list of BlogInfo objects and three page counters, all filled
 * by the constructor.
 */
package com.op.one.handler;

import com.op.one.entity.BlogInfo;
import com.op.one.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主人的内容列表(blog)
 *
 */
public class MasterBlogListHandler {

	private List<BlogInfo> blogList = new ArrayList<BlogInfo>();

	private int pageNo; 
	private int pageSize;
	private int totalSize;
	
	public MasterBlogListHandler(JSONObject obj){
		
		 pageNo = obj.optInt("pageNo");
		 // Page size is read from "pageCount", and any key that is absent or not numeric yields 0.
		 pageSize = obj.optInt("pageCount");
		 totalSize = obj.optInt("total");
		 
		 JSONArray array = obj.optJSONArray("data");
		 if(Util.isNotEmpty(array)){
			 
			 for(int i = 0 ; i < array.length() ; i++){
				 try{
					 // If an element is not an object, or BlogInfo throws JSONException, only that
					 // entry is dropped, with no logging.
					 BlogInfo mBlogInfo = new BlogInfo(array.getJSONObject(i));
					 blogList.add(mBlogInfo);
				 }catch (JSONException e){
					 // malformed entries are skipped
				 }
			 }
		 }
	}
	
	public List<BlogInfo> getBlogList(){
		return blogList;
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
