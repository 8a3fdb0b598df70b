/*
 * Holds one user's profile read from a JSON object, mixing int fields (followNum, isFollow,
 * isMembership) with string fields, including counts such as blogCount and focusCount. The
 * constructor copies each key once with opt* calls, so missing keys give "" or 0. After that, the
 * getters and setters read and replace single fields independently; no setter updates any other
 * field.
 */
package com.op.one.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class MasterInfo implements Serializable {
	/**
	 * @Fields  : 序列号
	 */
	private static final long serialVersionUID = 1L;

	private long userId;            // 用户ID
	private String phone;            // 用户手机号
	private String nickName;        // 用户昵称
	private String userType;        // 用户类型
	private String qrCode;			//用户二维码
	private String headPic;            // 用户头像
	private int followNum;        	//关注人数
	private String userIntro;      //简介
	private int isFollow;          //是否关注
	private String description;     //个人简况
	private int isMembership;        	//是否是会员
	private String isCredit;    //是否是授信会员
	private String notice;       //会员公告
	private String donationURL; //会员捐赠地址
	private String type;

	private String blogCount;  //博客数量
	private String focusCount; //关注数量
	private String sign;  		//个人签名
	private String officeId;
	private String address;  //地址
	private String serviceTel;  //服务电话

	/**
	 * Example: {"userId":7,"description":"hi"} yields userId 7, description "hi", sign "hi",
	 * followNum 0, and "" for the other strings.
	 */
	public MasterInfo(JSONObject mJson) {
		this.userId = mJson.optLong("userId");
		this.phone = mJson.optString("phone");
		this.nickName = mJson.optString("nickName");
		this.userType = mJson.optString("userType");
		this.qrCode = mJson.optString("qrCode");
		this.headPic = mJson.optString("headPic");
		this.followNum = mJson.optInt("followNum");
		this.userIntro = mJson.optString("userIntro");
		this.isFollow = mJson.optInt("isFollow");
		this.description = mJson.optString("description");
		this.isMembership = mJson.optInt("isMembership");
		// isCredit is read as a string while isMembership is read as an int, so a numeric isCredit
		// of 1 arrives as "1".
		this.isCredit = mJson.optString("isCredit");
		this.notice = mJson.optString("notice");
		this.donationURL = mJson.optString("donationURL");
		this.type = mJson.optString("type");

		// These counts are kept as strings, so {"blogCount":12} stores "12", and callers must
		// parse them before doing arithmetic.
		this.blogCount = mJson.optString("blogCount");
		this.focusCount = mJson.optString("focusCount");
		// Filled from the "description" key, the same source as description, so both start with
		// the same text.
		this.sign = mJson.optString("description");
		this.officeId = mJson.optString("officeId");
		this.address = mJson.optString("address");
		this.serviceTel = mJson.optString("serviceTel");
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getQrCode() {
		return qrCode;
	}

	public void setQrCode(String qrCode) {
		this.qrCode = qrCode;
	}

	public String getHeadPic() {
		return headPic;
	}

	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}

	public int getFollowNum() {
		return followNum;
	}

	public void setFollowNum(int followNum) {
		this.followNum = followNum;
	}

	public String getUserIntro() {
		return userIntro;
	}

	public void setUserIntro(String userIntro) {
		this.userIntro = userIntro;
	}

	public int getIsFollow() {
		return isFollow;
	}

	public void setIsFollow(int isFollow) {
		this.isFollow = isFollow;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Changes only description. sign keeps the text it was given at construction or by setSign.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	public int getIsMembership() {
		return isMembership;
	}

	public void setIsMembership(int isMembership) {
		this.isMembership = isMembership;
	}

	public String getIsCredit() {
		return isCredit;
	}

	public void setIsCredit(String isCredit) {
		this.isCredit = isCredit;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public String getDonationURL() {
		return donationURL;
	}

	public void setDonationURL(String donationURL) {
		this.donationURL = donationURL;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setBlogCount(String blogCount) {
		this.blogCount = blogCount;
	}

	public String getBlogCount() {

		return blogCount;
	}

	public String getFocusCount() {
		return focusCount;
	}

	public void setFocusCount(String focusCount) {
		this.focusCount = focusCount;
	}

	/**
	 * Returns the description text from construction unless setSign has replaced it.
	 */
	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getOfficeId() {
		return officeId;
	}

	public void setOfficeId(String officeId) {
		this.officeId = officeId;
	}

	/**
	 * Read from the "address" key. It is "" when the JSON object has no such key.
	 */
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Read from the "serviceTel" key, which is separate from phone. It is "" when absent.
	 */
	public String getServiceTel() {
		return serviceTel;
	}

	public void setServiceTel(String serviceTel) {
		this.serviceTel = serviceTel;
	}
}
