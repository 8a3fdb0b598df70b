/*
 * Holds the full detail of one article read from a JSON object, including its ordered sections,
 * and reports which cover and section images are not absolute http addresses. The JSON constructor
 * copies the flat fields, then builds one MeditationJourneyDetailSectionInfo per array element.
 * getKeys and getUrls walk the cover and then every section's picList in the same order under the
 * same test, so the two returned lists line up index by index. A Gson instance set to require
 * @Expose reads and writes only the marked fields.
 */
package com.op.one.entity;

import com.google.gson.annotations.Expose;
import com.op.one.utils.Util;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeditationJourneyDetailInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public MeditationJourneyDetailInfo(){
	}
	/**
	 * optString gives an empty string for a missing key, so the default id of "0" is replaced here
	 * by that empty string when the JSON has no id.
	 */
	public MeditationJourneyDetailInfo(JSONObject obj){
		this.id = obj.optString("id");
		this.artTitle = obj.optString("artTitle");
		this.artCover = obj.optString("artCover");
		this.artAuthor = obj.optString("artAuthor");
		this.artAuthorName = obj.optString("artAuthorName");
		this.artHeadPath = obj.optString("artHeadPath");
		this.artBrowseNum = obj.optString("artBrowseNum");
		this.artCommentNum = obj.optString("artCommentNum");
		this.artLikeNum = obj.optString("artLikeNum");
		this.artCreateTime = obj.optString("artCreateTime");
		this.artTimeStr = obj.optString("artTimeStr");
		
		this.isCollection = obj.optString("isCollection");
		this.isLike = obj.optString("isLike");
		this.artStatus = obj.optString("artStatus");
		this.artIsRecommend = obj.optString("artIsRecommend");
		this.shareURL = obj.optString("shareURL");
		this.contentURL = obj.optString("contentURL");
		// optJSONArray gives null when the key is missing or holds no array, and the loop runs
		// only when Util.isNotEmpty accepts the result.
		JSONArray array = obj.optJSONArray("articleSectionList");
		if(Util.isNotEmpty(array)){
			
			for(int i=0;i<array.length();i++){
				// A failure on one element, such as an entry that is not a JSON object, is printed
				// and skipped, and the remaining sections keep their order.
				try {
					MeditationJourneyDetailSectionInfo meditationJourneyDetailSectionInfo=new MeditationJourneyDetailSectionInfo(array.getJSONObject(i));
					// articleSectionList is already an empty list here because field initializers
					// run before the constructor body, even though they are written below it.
					articleSectionList.add(meditationJourneyDetailSectionInfo);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Stays "0" only for objects made with the no-argument constructor.
	 */
	@Expose
	private String id="0";
	@Expose
	private String artTitle;
	@Expose
	private String artCover;
	
	@Expose
	private String artAuthor;
	private String artAuthorName;
	private String artHeadPath;
	private String artBrowseNum;
	private String artCommentNum;
	private String artLikeNum;
	private String artCreateTime;
	private String artTimeStr;
	
	private String isCollection;
	private String isLike;
	private String artStatus;
	private String artIsRecommend;
	private String shareURL;
	private String contentURL;
	
	@Expose
	private List<MeditationJourneyDetailSectionInfo> articleSectionList=new ArrayList<MeditationJourneyDetailSectionInfo>();
	/**
	 * Must stay declared before key, because initializers run in text order and key reads this
	 * formatter when the object is created.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
	/**
	 * key is the creation time as fourteen digits from year to second, so two objects made in the
	 * same second get equal keys; getKeys uses it for the cover image.
	 */
	@Expose
	private String key=format.format (new Date());
	
	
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
	public String getArtAuthor() {
		return artAuthor;
	}
	public void setArtAuthor(String artAuthor) {
		this.artAuthor = artAuthor;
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
	public String getArtCommentNum() {
		return artCommentNum;
	}
	public void setArtCommentNum(String artCommentNum) {
		this.artCommentNum = artCommentNum;
	}
	public String getArtLikeNum() {
		return artLikeNum;
	}
	public void setArtLikeNum(String artLikeNum) {
		this.artLikeNum = artLikeNum;
	}
	public String getArtCreateTime() {
		return artCreateTime;
	}
	public void setArtCreateTime(String artCreateTime) {
		this.artCreateTime = artCreateTime;
	}
	public String getArtTimeStr() {
		return artTimeStr;
	}
	public void setArtTimeStr(String artTimeStr) {
		this.artTimeStr = artTimeStr;
	}
	public String getIsCollection() {
		return isCollection;
	}
	public void setIsCollection(String isCollection) {
		this.isCollection = isCollection;
	}
	public String getIsLike() {
		return isLike;
	}
	public void setIsLike(String isLike) {
		this.isLike = isLike;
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
	public String getShareURL() {
		return shareURL;
	}
	public void setShareURL(String shareURL) {
		this.shareURL = shareURL;
	}
	public String getContentURL() {
		return contentURL;
	}
	public void setContentURL(String contentURL) {
		this.contentURL = contentURL;
	}
	public List<MeditationJourneyDetailSectionInfo> getArticleSectionList() {
		return articleSectionList;
	}
	public void setArticleSectionList(
			List<MeditationJourneyDetailSectionInfo> articleSectionList) {
		this.articleSectionList = articleSectionList;
	}
	/**
	 * 获取非http图片的key 数组
	 */
	public List<String> getKeys(){
		List<String> keys = new ArrayList<String>();
		if(Util.isNotEmpty(artCover) && !artCover.startsWith("http")){
			keys.add(key);
		}
		for (MeditationJourneyDetailSectionInfo m : articleSectionList) {
			for(ImageInfo imageInfo : m.getPicList()){
				if(Util.isNotEmpty(imageInfo.getOriginalPic()) && !imageInfo.getOriginalPic().startsWith("http")){
					keys.add(imageInfo.getKey());
				}
			}
		}
		return keys;
	}
	
	
	/**
	 * 获取非http图片的url 数组
	 */
	public List<String> getUrls(){
		// Mirrors getKeys step for step but collects the paths themselves; keep both conditions
		// identical so urls.get(i) stays the file for keys.get(i).
		List<String> urls = new ArrayList<String>();
		if(Util.isNotEmpty(artCover) && !artCover.startsWith("http")){
			urls.add(artCover);
		}
		for (MeditationJourneyDetailSectionInfo m : articleSectionList) {
			for(ImageInfo imageInfo : m.getPicList()){
				if(Util.isNotEmpty(imageInfo.getOriginalPic()) && !imageInfo.getOriginalPic().startsWith("http")){
					urls.add(imageInfo.getOriginalPic());
				}
			}
		}
		return urls;
	}
}
