/*
 * Holds one user's profile read from JSON: identity and contact fields, counters for follows,
 * fans, blogs and points, notification and account status, real-name verification data, linked
 * office ids and several counts kept as text. The only constructor copies each field from the flat
 * JSON key of the same name, with no validation. Every field except identityCard carries @Expose,
 * so a Gson instance set to require that annotation writes and reads all of them but that one.
 */
package com.op.one.entity;

import com.google.gson.annotations.Expose;

import org.json.JSONObject;

public class UserInfo {
	@Expose
    private long userId;
	@Expose
	private String phone;
	@Expose
	private String nickName;
	@Expose
	private String headPic;
	@Expose
	private int userType;
	@Expose
	private int atyNum;
	@Expose
	private int collectAtyNum;
	@Expose
	private int followNum;
	@Expose
	private int fansNum;
	@Expose
	private int blogNum;
	@Expose
	private int point; 		// 积分
	@Expose
	private String qrCode;
	@Expose
	private int isNotify;   // 是否允许消息提醒
    @Expose
    private int status;
    /**
     * Read from the key "realNamestatus" with this exact casing; org.json keys are case-sensitive,
     * so a differently cased key leaves the value at 0.
     */
    @Expose
    private int realNamestatus;
    @Expose
    private String failReason;
    @Expose
    private String realName;
    private String identityCard;
    @Expose
    private int idcardType;
    @Expose
    private String idcardNo;
    @Expose
    private int blackListNum;
    @Expose
    private String officeIds;
    
    /**
     * lotusCount, treasureCount and fruitCount are strings, not ints, stored exactly as received;
     * parse them before any arithmetic.
     */
    @Expose
    private String lotusCount;
    @Expose
    private String treasureCount;
    @Expose
    private String fruitCount;
    @Expose
    private String levelId;
    @Expose
    private String officeAccountIds;
    @Expose
    private int messageCount;
    @Expose
    private String description;
    
    
    /**
     * optInt and optLong yield 0 for a missing key, so an absent count, type or status reads the
     * same as a real 0, and optString yields an empty string. A null argument throws on the first
     * read.
     */
    public UserInfo(JSONObject o){
    	this.userId = o.optLong("userId") ;
    	this.phone = o.optString("phone");
    	this.nickName = o.optString("nickName");
    	this.headPic = o.optString("headPic");
    	this.userType = o.optInt("userType");
    	this.atyNum = o.optInt("atyNum");
    	this.collectAtyNum = o.optInt("collectAtyNum");

    	this.followNum = o.optInt("followNum");
    	this.fansNum = o.optInt("fansNum");
    	this.blogNum = o.optInt("blogNum");
    	this.point = o.optInt("point");
    	this.qrCode = o.optString("qrCode");
    	// isNotify stays a plain int, and nothing in this class restricts it to particular values.
    	this.isNotify = o.optInt("isNotify");
    	this.status = o.optInt("status");
    	
    	this.realNamestatus = o.optInt("realNamestatus");
    	this.failReason = o.optString("failReason");
    	this.realName = o.optString("realName");
    	this.identityCard = o.optString("identityCard");
    	this.idcardType = o.optInt("idcardType");
    	this.idcardNo = o.optString("idcardNo");
    	this.blackListNum = o.optInt("blackListNum");
    	// officeIds and officeAccountIds are each kept as one string, and any separator inside
    	// them is left for callers to handle.
    	this.officeIds = o.optString("officeIds");
    	
    	this.lotusCount = o.optString("lotusCount");
    	this.treasureCount = o.optString("treasureCount");
    	this.fruitCount = o.optString("fruitCount");
    	this.levelId = o.optString("levelId");
    	this.officeAccountIds = o.optString("officeAccountIds");
    	// messageCount is read as an int, unlike the three counts read just above it as text.
    	this.messageCount = o.optInt("messageCount");
    	this.description = o.optString("description");
    }
    
	public String getOfficeIds () {
		return officeIds;
	}
	public void setOfficeIds (String officeIds) {
		this.officeIds = officeIds;
	}
	public int getBlackListNum () {
		return blackListNum;
	}
	public void setBlackListNum (int blackListNum) {
		this.blackListNum = blackListNum;
	}
	public int getStatus () {
		return status;
	}
	public void setStatus (int status) {
		this.status = status;
	}
	public long getUserId () {
		return userId;
	}
	public void setUserId (long userId) {
		this.userId = userId;
	}
	public String getPhone () {
		return phone;
	}
	public void setPhone (String phone) {
		this.phone = phone;
	}
	public String getNickName () {
		return nickName;
	}
	public void setNickName (String nickName) {
		this.nickName = nickName;
	}
	public String getHeadPic () {
		return headPic;
	}
	public void setHeadPic (String headPic) {
		this.headPic = headPic;
	}
	public int getUserType () {
		return userType;
	}
	public void setUserType (int userType) {
		this.userType = userType;
	}
	public int getAtyNum () {
		return atyNum;
	}
	public void setAtyNum (int atyNum) {
		this.atyNum = atyNum;
	}
	public int getCollectAtyNum () {
		return collectAtyNum;
	}
	public void setCollectAtyNum (int collectAtyNum) {
		this.collectAtyNum = collectAtyNum;
	}
	public int getFollowNum () {
		return followNum;
	}
	public void setFollowNum (int followNum) {
		this.followNum = followNum;
	}
	public int getFansNum () {
		return fansNum;
	}
	public void setFansNum (int fansNum) {
		this.fansNum = fansNum;
	}
	public int getBlogNum () {
		return blogNum;
	}
	public void setBlogNum (int blogNum) {
		this.blogNum = blogNum;
	}
	public int getPoint () {
		return point;
	}
	public void setPoint (int point) {
		this.point = point;
	}
	public String getQrCode () {
		return qrCode;
	}
	public void setQrCode (String qrCode) {
		this.qrCode = qrCode;
	}
	public int getIsNotify () {
		return isNotify;
	}
	public void setIsNotify (int isNotify) {
		this.isNotify = isNotify;
	}
	public int getRealNamestatus () {
		return realNamestatus;
	}
	public void setRealNamestatus (int realNamestatus) {
		this.realNamestatus = realNamestatus;
	}
	public String getFailReason () {
		return failReason;
	}
	public void setFailReason (String failReason) {
		this.failReason = failReason;
	}
	public String getRealName () {
		return realName;
	}
	public void setRealName (String realName) {
		this.realName = realName;
	}
	public String getIdentityCard () {
		return identityCard;
	}
	public void setIdentityCard (String identityCard) {
		// Values set here do not appear in Gson output that honours @Expose.
		this.identityCard = identityCard;
	}
	public int getIdcardType () {
		return idcardType;
	}
	public void setIdcardType (int idcardType) {
		this.idcardType = idcardType;
	}
	public String getIdcardNo () {
		return idcardNo;
	}
	public void setIdcardNo (String idcardNo) {
		this.idcardNo = idcardNo;
	}
	
	
	public String getLotusCount () {
		return lotusCount;
	}

	/**
	 * Accepts any text, and nothing checks that the value is numeric.
	 */
	public void setLotusCount (String lotusCount) {
		this.lotusCount = lotusCount;
	}

	public String getTreasureCount () {
		return treasureCount;
	}

	public void setTreasureCount (String treasureCount) {
		this.treasureCount = treasureCount;
	}

	public String getFruitCount () {
		return fruitCount;
	}

	public void setFruitCount (String fruitCount) {
		this.fruitCount = fruitCount;
	}

	public String getLevelId () {
		return levelId;
	}

	public void setLevelId (String levelId) {
		this.levelId = levelId;
	}

	public String getOfficeAccountIds () {
		return officeAccountIds;
	}

	public void setOfficeAccountIds (String officeAccountIds) {
		this.officeAccountIds = officeAccountIds;
	}

	/**
	 * Returns 0 when the JSON lacked the key, the same as a true count of zero.
	 */
	public int getMessageCount () {
		return messageCount;
	}

	public void setMessageCount (int messageCount) {
		this.messageCount = messageCount;
	}

	/**
	 * Returns an empty string, not null, when the JSON lacked the key, and null only if a setter
	 * stored null later.
	 */
	public String getDescription () {
		return description;
	}

	public void setDescription (String description) {
		this.description = description;
	}

}
