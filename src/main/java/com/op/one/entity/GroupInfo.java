/*
 * Holds one group parsed from a JSON object: ids, creator, name, description and a member list.
 * The scalar fields are read with opt calls, so a missing key gives a default instead of an
 * exception. Each memberList element is handed to the FansInfo constructor. A JSONException from
 * getJSONObject or from FansInfo stops the constructor and reaches the caller.
 */
package com.op.one.entity;

import com.op.one.utils.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String groupId;
	private String imGroupId;
	private Long creatorId;
	private String imAccount;
	private String creatorName;
	private String headPic;
	private String groupName;
	private String description;
	/**
	 * Starts out empty, so a group whose JSON has no members still returns a non-null list unless
	 * setMemberList replaces it.
	 */
	private List<FansInfo> memberList = new ArrayList<FansInfo>();
	
	public GroupInfo(JSONObject obj) throws JSONException {
		// optString returns an empty string for a missing key, so the String fields are non-null
		// after parsing.
		groupId = obj.optString("groupId");
		imGroupId = obj.optString("imGroupId");
		// optLong gives 0 when creatorId is missing or not numeric, and the value is then boxed,
		// so getCreatorId returns a non-null Long after parsing.
		creatorId = obj.optLong("creatorId");
		imAccount = obj.optString("imAccount");
		creatorName = obj.optString("creatorName");
		headPic = obj.optString("headPic");
		groupName = obj.optString("groupName");
		description = obj.optString("description");
		// optJSONArray returns null when memberList is missing or is not an array. Members are
		// added only when Util.isNotEmpty(array) is true.
		JSONArray array = obj.optJSONArray("memberList");
		if (Util.isNotEmpty(array)) {
			for (int i = 0; i < array.length(); i++) {
				FansInfo mFansInfo = new FansInfo(array.getJSONObject(i));
				memberList.add(mFansInfo);
			}
		}
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getImAccount() {
		return imAccount;
	}

	public void setImAccount(String imAccount) {
		this.imAccount = imAccount;
	}

	public String getImGroupId() {
		return imGroupId;
	}

	public void setImGroupId(String imGroupId) {
		this.imGroupId = imGroupId;
	}

	public Long getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(Long creatorId) {
		this.creatorId = creatorId;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}

	public String getHeadPic() {
		return headPic;
	}

	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<FansInfo> getMemberList() {
		return memberList;
	}

	public void setMemberList(List<FansInfo> memberList) {
		this.memberList = memberList;
	}
}
