/*
 * Holds a city id and name, built either from two strings or from a JSON object whose missing keys
 * read as empty strings. For cityId, an empty string is the value the field note gives for 全国.
 */
package com.op.one.entity;

import org.json.JSONObject;

/**
 * 城市, used to filter the temple list.
 */
public class CityInfo {
	private String cityId;	// 城市ID, "" 为全国
	private String cityName;	// 城市名称

	public CityInfo(String cityId, String cityName) {
		this.cityId = cityId;
		this.cityName = cityName;
	}

	public CityInfo(JSONObject o) {
		this.cityId = o.optString("cityId");
		this.cityName = o.optString("cityName");
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
}
