/*
 * Collects the cityList array of a response into a list of CityInfo entries, built in the
 * constructor.
 */
package com.op.one.handler;

import com.op.one.entity.CityInfo;
import com.op.one.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CitysHandler {
	private List<CityInfo> cityInfos = new ArrayList<>();
	public CitysHandler(JSONObject jsonObject){
		JSONArray array = jsonObject.optJSONArray("cityList");
		if(Util.isNotEmpty(array)){
			for(int i=0;i<array.length();i++){
				// This catches every Exception, not just JSON errors, so any element whose parsing
				// throws is dropped silently and the loop goes on.
				try {
					CityInfo cityInfo = new CityInfo(array.getJSONObject(i));
					cityInfos.add(cityInfo);
				} catch (Exception e) {
				}
			}
		}
	}
	public List<CityInfo> getCityInfos() {
		return cityInfos;
	}
	public void setCityInfos(List<CityInfo> cityInfos) {
		this.cityInfos = cityInfos;
	}
}
