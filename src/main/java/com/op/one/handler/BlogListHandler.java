/*
 * Reads one page of blogs nested under a pageDto object: its counters, and each object in its data
 * array as a BlogInfo. Parsing happens once, in the constructor.
 */
package com.op.one.handler;

import com.op.one.entity.BlogInfo;
import com.op.one.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlogListHandler {
	private int pageNo;
	private int pageSize;
	private int totalSize;
    private List<BlogInfo>  blogList = new ArrayList<>();
	
	public BlogListHandler(JSONObject jsonObject){
		JSONObject pageDto = jsonObject.optJSONObject("pageDto");
		// A missing or non-object pageDto is replaced by an empty object, so the counters below
		// read 0 instead of failing on a null.
		if (pageDto == null) {
			pageDto = new JSONObject();
		}
		pageNo = pageDto.optInt("pageNo");
		pageSize = pageDto.optInt("pageCount");
		totalSize = pageDto.optInt("total");
		JSONArray array = pageDto.optJSONArray("data");
		if(Util.isNotEmpty(array)){
			for(int i=0;i<array.length();i++){
				try {
					// Elements that are not objects are skipped silently, with no log entry.
					BlogInfo mBlogInfo = new BlogInfo(array.getJSONObject(i));
					blogList.add(mBlogInfo);
				} catch (JSONException e) {
				}
			}
		}
	}

	public List<BlogInfo> getBlogList() {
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
