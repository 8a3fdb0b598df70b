/*
 * Parses one response into a list of WonderfulInfo from "imgTextList" plus five strings: the
 * enrollment flag and the share URL, title, content and picture URL. The list is filled first,
 * then the strings are read with optString, which gives a non-null default for a missing key.
 * Neither part depends on the other.
 */
package com.op.one.handler;

import com.op.one.entity.WonderfulInfo;
import com.op.one.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析展现任务
 */
public class WonderfulHandler {
	private String isEnroll;//是否报名
	private String shareUrl;
	private String shareTitle;
	private String shareContent;
	private String sharePicUrl;
	private List<WonderfulInfo> wonderfulInfos = new ArrayList<WonderfulInfo>();
	
	public WonderfulHandler(JSONObject obj) {
		JSONArray array = obj.optJSONArray("imgTextList");
		
		if (Util.isNotEmpty(array)) {
			for (int i = 0; i < array.length(); i++) {
				try {
					// Any exception for this element, including a non-object entry, drops it with
					// no log and moves to the next index.
					WonderfulInfo wonderfulInfo = new WonderfulInfo(array.getJSONObject(i));
					wonderfulInfos.add(wonderfulInfo);
				} catch(Exception e){
				}
			}
		}
		isEnroll = obj.optString("isEnroll");
		
		sharePicUrl = obj.optString("sharePicUrl");
		
		shareTitle = obj.optString("shareTitle");
		
		shareContent = obj.optString("shareContent");
		
		shareUrl = obj.optString("shareUrl");
	}

	public List<WonderfulInfo> getWonderfulInfos() {
		return wonderfulInfos;
	}

	public String getIsEnroll() {
		return isEnroll;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public String getShareContent() {
		return shareContent;
	}

	public String getSharePicUrl() {
		return sharePicUrl;
	}
	
}
