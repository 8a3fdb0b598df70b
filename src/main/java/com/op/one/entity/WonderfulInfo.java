/*
 * Holds one shared post read from a JSON object: its id, organization id, text, a numeric date and
 * a list of images. The JSON constructor fills every field with org.json's lenient opt getters,
 * and the other constructor sets only the id.
 */
package com.op.one.entity;

import com.op.one.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 精彩分享
 *
 */
public class WonderfulInfo {
	private long trendId;
	private String orgId;//组织id
	private String text;//文本
	private long date;
	/**
	 * Starts as an empty list, so a post with no images still gives an empty list rather than
	 * null, unless the setter passes null.
	 */
	private List<ImageInfo> imageList = new ArrayList<ImageInfo>();
	
	public WonderfulInfo(long trendId){
		this.trendId = trendId;
	}
	
	/**
	 * Missing keys do not throw: optLong gives 0 and optString gives an empty string.
	 */
	public WonderfulInfo(JSONObject jo){
		this.trendId = jo.optLong("trendId");
		this.orgId = jo.optString("orgId");
		this.text = jo.optString("text");
		this.date = jo.optLong("date");
		JSONArray ja = jo.optJSONArray("imageList");
		// Each array element is parsed on its own; one that is not a JSON object throws
		// JSONException, is skipped, and the rest still load.
		if(Util.isNotEmpty(ja)){
			for (int i = 0; i < ja.length(); i++) {
				try {
					ImageInfo mImageInfo = new ImageInfo(ja.getJSONObject(i));
					imageList.add(mImageInfo);
				} catch (JSONException e) {
				}
			}
		}
	}

	public long getTrendId() {
		return trendId;
	}

	public void setTrendId(long trendId) {
		this.trendId = trendId;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public List<ImageInfo> getImageList() {
		return imageList;
	}

	public void setImageList(List<ImageInfo> imageList) {
		this.imageList = imageList;
	}
	
}
