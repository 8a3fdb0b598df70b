/*
 * Holds one section of an article detail: its text, its creation times as received, and the images
 * parsed from a JSON array. The article detail's JSON constructor builds one per array element and
 * later walks picList when collecting non-http image paths.
 */
package com.op.one.entity;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文章详情中的段落
 * */
public class MeditationJourneyDetailSectionInfo  implements Serializable{
	private static final long serialVersionUID = 1L;

	public MeditationJourneyDetailSectionInfo(){
	}
	
	public MeditationJourneyDetailSectionInfo(JSONObject obj){
		this.id = obj.optString("id");
		this.content = obj.optString("content");
		this.createDate = obj.optString("createDate");
		this.createDateHHmmStr = obj.optString("createDateHHmmStr");
		// The key is read exactly as spelled; a missing or non-array value returns early and
		// leaves picList empty, since it was initialized before the constructor body ran.
		JSONArray array = obj.optJSONArray("pictrues");
		if(array == null){
			return;
		}
		for(int i=0;i<array.length();i++){
			ImageInfo imageInfo;
			// getJSONObject throws JSONException when an element is not an object; that element is
			// printed and skipped while later ones are still added.
			try {
				imageInfo = new ImageInfo(array.getJSONObject(i));
				this.picList.add(imageInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}
	@Expose
	private String id;
	@Expose
	private String content;
	private String createDate;
	private String createDateHHmmStr;
	@Expose
	private List<ImageInfo> picList=new ArrayList<ImageInfo>();
	
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCreateDateHHmmStr() {
		return createDateHHmmStr;
	}
	public void setCreateDateHHmmStr(String createDateHHmmStr) {
		this.createDateHHmmStr = createDateHHmmStr;
	}
	public List<ImageInfo> getPicList() {
		return picList;
	}
	public void setPicList(List<ImageInfo> picList) {
		this.picList = picList;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	
	
}
