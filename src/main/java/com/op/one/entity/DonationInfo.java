/*
 * Holds one donation record read from JSON. Every field is kept as a String, even counts, points
 * and ids, so callers must parse numbers themselves. The constructor fills all fields once, and
 * setters can change them later.
 */
package com.op.one.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 捐赠json
 */
public class DonationInfo implements Serializable {

	/**
	 * Kept fixed so serialized instances stay readable across builds. Changing it, or incompatibly
	 * changing the fields, breaks reading of earlier serialized data.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 捐赠时间 
	 */
	private String givingTime;

	/**
	 * 对象ID
	 */
	private String givingObjId;

	/**
	 * 类型
	 */
	private String type;

	/**
	 * 积分
	 */
	private String points;

	/**
	 * 宝物类型
	 */
	private String treasureType;

	/**
	 * 个数
	 */
	private String count;

	/**
	 * 对象类型
	 */
	private String givingObjType;

	/**
	 * Read from the JSON key spelled "customeId". Renaming the key string would leave this empty
	 * for payloads using that spelling.
	 */
	private String customeId;

	private String customerName;

	/**
	 * The giver and receiver ids and names are read separately. Nothing here checks that they
	 * differ.
	 */
	private String receiveCustomerId;

	private String receiveCustomerName;

	/**
	 * optString means a missing key becomes "", and a numeric value such as 5 becomes "5". So
	 * {"count":5} gives count "5", and every other field "".
	 */
	public DonationInfo(JSONObject mJson) {
		this.type = mJson.optString("type");
		this.givingTime = mJson.optString("givingTime");
		this.treasureType = mJson.optString("treasureType");
		this.count = mJson.optString("count");
		this.givingObjType = mJson.optString("givingObjType");
		this.givingObjId = mJson.optString("givingObjId");
		this.points = mJson.optString("points");
		this.customeId = mJson.optString("customeId");
		this.customerName = mJson.optString("customerName");
		this.receiveCustomerId = mJson.optString("receiveCustomerId");
		this.receiveCustomerName = mJson.optString("receiveCustomerName");

	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getGivingTime() {
		return givingTime;
	}

	public void setGivingTime(String givingTime) {
		this.givingTime = givingTime;
	}

	public String getTreasureType() {
		return treasureType;
	}

	public void setTreasureType(String treasureType) {
		this.treasureType = treasureType;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getGivingObjType() {
		return givingObjType;
	}

	public void setGivingObjType(String givingObjType) {
		this.givingObjType = givingObjType;
	}

	public String getGivingObjId() {
		return givingObjId;
	}

	public void setGivingObjId(String givingObjId) {
		this.givingObjId = givingObjId;
	}

	public String getPoints() {
		return points;
	}

	public void setPoints(String points) {
		this.points = points;
	}

	public String getCustomeId() {
		return customeId;
	}

	public void setCustomeId(String customeId) {
		this.customeId = customeId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getReceiveCustomerId() {
		return receiveCustomerId;
	}

	public void setReceiveCustomerId(String receiveCustomerId) {
		this.receiveCustomerId = receiveCustomerId;
	}

	public String getReceiveCustomerName() {
		return receiveCustomerName;
	}

	public void setReceiveCustomerName(String receiveCustomerName) {
		this.receiveCustomerName = receiveCustomerName;
	}

}
