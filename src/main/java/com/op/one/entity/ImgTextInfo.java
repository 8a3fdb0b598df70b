/*
 * Holds one post of text and images. It is built either from a trend id alone or from a JSON
 * object whose imageList entries become ImageInfo objects.
 */
package com.op.one.entity;

import com.op.one.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImgTextInfo {
	private long trendId;						//动态ID
	private String orgId;						//企业ID
	private String text;						//文字内容
	private long date;							//时间
	private List<ImageInfo> imageList = new ArrayList<ImageInfo>();
	
	/**
	 * Only trendId is set here. orgId and text stay null, date stays 0 and imageList stays empty.
	 */
	public ImgTextInfo(long trendId) {
		this.trendId = trendId;
	}
	
	public ImgTextInfo(JSONObject o) {
		trendId = o.optLong("trendId");
		orgId = o.optString("orgId");
		text = o.optString("text");
		date = o.optLong("date");
		JSONArray array = o.optJSONArray("imageList");
		if (Util.isNotEmpty(array)) {
			for (int i = 0; i < array.length(); i++) {
				// A bad image entry is skipped without any notice, so imageList can be shorter
				// than the JSON array. GroupInfo differs: there, one bad member stops the whole
				// parse.
				try {
					ImageInfo mImageInfo = new ImageInfo(array.getJSONObject(i));
					imageList.add(mImageInfo);
				} catch (JSONException e) {}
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
