/*
 * Turns one 心语 JSON object into a flat record. It holds the author, text, creation time, a list of
 * ImageInfo pictures, the voice link, counters, the current user's like and follow flags, share
 * and detail pages, and the reprinted object's type, id, name and picture. Everything is read in
 * the constructor; after that, only the setters change the fields.
 */
package com.op.one.entity;

import com.op.one.utils.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 心语 (blog) entry. blogType: 0 text, 1 pictures, 2 voice; 3 to 8 are reprints whose referId
 * names an activity (3), article (4), rich text (5), audio (6), movie (7) or master page (8).
 * Serializable: it is passed to BlogCommentActivity under "blogInfo".
 */
public class BlogInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private long blogId;	// 心语ID
	private int blogType;	// 类型
	private String from;	// 发布者用户ID
	private String fromName;	// 发布者昵称
	private String headPic;	// 发布者头像
	private String content;	// 文字内容
	private long createDate;	// 发布时间(毫秒)
	/**
	 * Initialised here so getPicList returns an empty list, not null, when the JSON has no
	 * pictures.
	 */
	private List<ImageInfo> picList = new ArrayList<ImageInfo>();	// 图片
	private String voice;	// 语音地址
	private int zanNum;	// 点赞数
	private int shareNum;	// 分享数
	private int commentNum;	// 评论数
	/**
	 * The flag fields isZan, isFocus and canComment hold 1 for yes. A missing key reads as 0.
	 */
	private int isZan;	// 当前用户是否点赞 1是
	private int isFocus;	// 当前用户是否关注发布者 1是
	private int canComment;	// 是否可以评论 1可以
	private String h5Url;	// 分享页地址
	private String detailUrl;	// 详情页地址
	private String entityType;	// 转载对象类型, 空为原创
	private String referId;	// 转载对象ID
	private String referName;	// 转载对象名称
	private String referImagePath;	// 转载对象图片

	/**
	 * Numbers default to 0 and strings to "" when a key is missing; pictures that are not objects
	 * are skipped.
	 */
	public BlogInfo(JSONObject o) {
		// optLong also accepts a numeric string. A missing or unparsable blogId yields 0.
		this.blogId = o.optLong("blogId");
		// optInt gives 0 when the key is missing, which is the same value as a text post.
		this.blogType = o.optInt("blogType");
		this.from = o.optString("from");
		this.fromName = o.optString("fromName");
		this.headPic = o.optString("headPic");
		this.content = o.optString("content");
		this.createDate = o.optLong("createDate");
		JSONArray picListArray = o.optJSONArray("picList");
		// optJSONArray returns null when picList is absent or is not an array. The loop runs only
		// when Util.isNotEmpty accepts the array.
		if (Util.isNotEmpty(picListArray)) {
			for (int i = 0; i < picListArray.length(); i++) {
				// an entry that is not an object is skipped
				JSONObject item = picListArray.optJSONObject(i);
				if (item != null) {
					picList.add(new ImageInfo(item));
				}
			}
		}
		this.voice = o.optString("voice");
		// Counters default to 0 when missing. Any other number from the server, including a
		// negative one, is stored as received.
		this.zanNum = o.optInt("zanNum");
		this.shareNum = o.optInt("shareNum");
		this.commentNum = o.optInt("commentNum");
		this.isZan = o.optInt("isZan");
		this.isFocus = o.optInt("isFocus");
		this.canComment = o.optInt("canComment");
		// Both page addresses are stored as received. An absent key gives an empty string, not
		// null.
		this.h5Url = o.optString("h5Url");
		this.detailUrl = o.optString("detailUrl");
		// entityType, referId, referName and referImagePath describe the reprinted object. Each is
		// read with optString, so none of them is null after construction.
		this.entityType = o.optString("entityType");
		this.referId = o.optString("referId");
		this.referName = o.optString("referName");
		this.referImagePath = o.optString("referImagePath");
	}

	public long getBlogId() {
		return blogId;
	}

	public void setBlogId(long blogId) {
		this.blogId = blogId;
	}

	public int getBlogType() {
		return blogType;
	}

	public void setBlogType(int blogType) {
		this.blogType = blogType;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public String getHeadPic() {
		return headPic;
	}

	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreateDate() {
		return createDate;
	}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}

	/**
	 * Returns the live list, so changes a caller makes to it are seen by this object.
	 */
	public List<ImageInfo> getPicList() {
		return picList;
	}

	public void setPicList(List<ImageInfo> picList) {
		this.picList = picList;
	}

	public String getVoice() {
		return voice;
	}

	public void setVoice(String voice) {
		this.voice = voice;
	}

	public int getZanNum() {
		return zanNum;
	}

	public void setZanNum(int zanNum) {
		this.zanNum = zanNum;
	}

	public int getShareNum() {
		return shareNum;
	}

	public void setShareNum(int shareNum) {
		this.shareNum = shareNum;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public int getIsZan() {
		return isZan;
	}

	public void setIsZan(int isZan) {
		this.isZan = isZan;
	}

	public int getIsFocus() {
		return isFocus;
	}

	public void setIsFocus(int isFocus) {
		this.isFocus = isFocus;
	}

	public int getCanComment() {
		return canComment;
	}

	public void setCanComment(int canComment) {
		this.canComment = canComment;
	}

	public String getH5Url() {
		return h5Url;
	}

	public void setH5Url(String h5Url) {
		this.h5Url = h5Url;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	public String getEntityType() {
		return entityType;
	}

	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}

	public String getReferId() {
		return referId;
	}

	public void setReferId(String referId) {
		this.referId = referId;
	}

	public String getReferName() {
		return referName;
	}

	public void setReferName(String referName) {
		this.referName = referName;
	}

	public String getReferImagePath() {
		return referImagePath;
	}

	public void setReferImagePath(String referImagePath) {
		this.referImagePath = referImagePath;
	}
}
