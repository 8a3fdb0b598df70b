/*
 * Holds one prayer record read from JSON: its id, an office id, a name and a URL, all kept as
 * text.
 */
package com.op.one.entity;

import org.json.JSONObject;

public class PrayRecordInfo {
	
	/**
	 * Missing keys give empty strings, and since this is the only constructor a null argument
	 * throws on the first read.
	 */
	public PrayRecordInfo(JSONObject obj){
		this.id = obj.optString("id");
		this.officeId = obj.optString("officeId");
		this.prayName = obj.optString("prayName");
		this.prayURL = obj.optString("prayURL");
	}
	
	private String id;
	private String officeId;
	private String prayName;
	private String prayURL;
	
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getOfficeId() {
		return officeId;
	}
	public void setOfficeId(String officeId) {
		this.officeId = officeId;
	}
	public String getPrayName() {
		return prayName;
	}
	public void setPrayName(String prayName) {
		this.prayName = prayName;
	}
	public String getPrayURL() {
		return prayURL;
	}
	public void setPrayURL(String prayURL) {
		this.prayURL = prayURL;
	}
}
