/*
 * Records one change to a customer's points read from JSON: the amount changed, the balances
 * before and after, who made the change and why, and when. The JSON constructor is the only way to
 * create it, and each setter just replaces one field.
 */
package com.op.one.entity;

import org.json.JSONObject;

public class PointInfo {

	/**
	 * Stored as received; the constructor does not check it against originalPoints and
	 * currentPoints.
	 */
	private  int changePoints;
    private int originalPoints;
    private int currentPoints;
    private String changerType;
    private String reason;
    private String type;
    private String changerId;
    private String changerName;
    private String changeEntityId;

    /**
     * changeDate and customerId are read as longs, so large numeric values keep their full range
     * without int overflow.
     */
    private long changeDate;
    private long customerId;
    
	/**
	 * optInt and optLong give 0 for a missing key, so an absent amount or balance cannot be told
	 * apart from a real zero, while string fields become empty strings.
	 */
	public PointInfo (JSONObject o) {
		
		this.changePoints = o.optInt ("changePoints") ;
		this.originalPoints = o.optInt ("originalPoints") ;
		this.currentPoints = o.optInt ("currentPoints") ;
		this.changerType = o.optString ("changerType") ;
		this.reason = o.optString ("reason") ;
		this.type = o.optString ("type") ;
		this.changerId = o.optString ("changerId") ;
		this.changerName = o.optString ("changerName") ;
		this.changeEntityId = o.optString ("changeEntityId") ;
		
		this.changeDate = o.optLong ("changeDate") ;
		this.customerId = o.optLong ("customerId") ;
	}

	public long getChangeDate () {
		return changeDate;
	}

	public void setChangeDate (long changeDate) {
		this.changeDate = changeDate;
	}

	public String getChangeEntityId () {
		return changeEntityId;
	}

	public void setChangeEntityId (String changeEntityId) {
		this.changeEntityId = changeEntityId;
	}

	public int getChangePoints () {
		return changePoints;
	}

	public void setChangePoints (int changePoints) {
		this.changePoints = changePoints;
	}

	public String getReason () {
		return reason;
	}

	public void setReason (String reason) {
		this.reason = reason;
	}

	public String getChangerId () {
		return changerId;
	}

	public void setChangerId (String changerId) {
		this.changerId = changerId;
	}

	public String getChangerName () {
		return changerName;
	}

	public void setChangerName (String changerName) {
		this.changerName = changerName;
	}

	public String getChangerType () {
		return changerType;
	}

	public void setChangerType (String changerType) {
		this.changerType = changerType;
	}

	public int getCurrentPoints () {
		return currentPoints;
	}

	public void setCurrentPoints (int currentPoints) {
		this.currentPoints = currentPoints;
	}

	public long getCustomerId () {
		return customerId;
	}

	public void setCustomerId (long customerId) {
		this.customerId = customerId;
	}

	public int getOriginalPoints () {
		return originalPoints;
	}

	public void setOriginalPoints (int originalPoints) {
		this.originalPoints = originalPoints;
	}

	public String getType () {
		return type;
	}

	public void setType (String type) {
		this.type = type;
	}

}
