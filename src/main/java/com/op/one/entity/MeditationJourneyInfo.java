/*
 * Holds the summary fields of one article copied from a JSON object, without the sections, comment
 * and like counts or share links that the detail type carries. Every field is a string filled by
 * optString, so a missing key gives an empty string rather than null. Numeric values such as the
 * browse count are kept as text and must be parsed before arithmetic. The class has only the JSON
 * constructor and is neither Serializable nor marked for Gson's @Expose filtering.
 */
package com.op.one.entity;

import org.json.JSONObject;

public class MeditationJourneyInfo  {
	
	/**
	 * The argument must be non-null, because a null object fails on the first optString call.
	 */
	public MeditationJourneyInfo(JSONObject obj){
		this.id = obj.optString("id");
		this.artTitle = obj.optString("artTitle");
		this.artCover = obj.optString("artCover");
		this.artAuthor = obj.optString("artAuthor");
		this.artAuthorName = obj.optString("artAuthorName");
		this.artHeadPath = obj.optString("artHeadPath");
		this.artBrowseNum = obj.optString("artBrowseNum");
		this.artTimeStr = obj.optString("artTimeStr");
		this.artStatus = obj.optString("artStatus");
		this.artIsRecommend = obj.optString("artIsRecommend");
	}
	
	private String id;
	private String artTitle;
	private String artCover;
	private String artAuthor;
	private String artAuthorName;
	private String artHeadPath;
	/**
	 * Kept as text exactly as received, with no check that it holds a number.
	 */
	private String artBrowseNum;
	private String artTimeStr;
	private String artStatus;
	private String artIsRecommend;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getArtTitle() {
		return artTitle;
	}
	public void setArtTitle(String artTitle) {
		this.artTitle = artTitle;
	}
	public String getArtCover() {
		return artCover;
	}
	public void setArtCover(String artCover) {
		this.artCover = artCover;
	}
	public String getArtAuthorName() {
		return artAuthorName;
	}
	public void setArtAuthorName(String artAuthorName) {
		this.artAuthorName = artAuthorName;
	}
	public String getArtHeadPath() {
		return artHeadPath;
	}
	public void setArtHeadPath(String artHeadPath) {
		this.artHeadPath = artHeadPath;
	}
	public String getArtBrowseNum() {
		return artBrowseNum;
	}
	public void setArtBrowseNum(String artBrowseNum) {
		this.artBrowseNum = artBrowseNum;
	}
	public String getArtTimeStr() {
		return artTimeStr;
	}
	public void setArtTimeStr(String artTimeStr) {
		this.artTimeStr = artTimeStr;
	}
	public String getArtAuthor() {
		return artAuthor;
	}
	public void setArtAuthor(String artAuthor) {
		this.artAuthor = artAuthor;
	}
	public String getArtStatus() {
		return artStatus;
	}
	public void setArtStatus(String artStatus) {
		this.artStatus = artStatus;
	}
	public String getArtIsRecommend() {
		return artIsRecommend;
	}
	public void setArtIsRecommend(String artIsRecommend) {
		this.artIsRecommend = artIsRecommend;
	}

}
