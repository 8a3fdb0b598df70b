/*
 * Indexes the dateList array of a response by calendar day, turning each DateInfo's date into a
 * yyyy-M-d string key.
 */
package com.op.one.handler;

import com.lidroid.xutils.util.LogUtils;
import com.op.one.entity.DateInfo;
import com.op.one.utils.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoliListHandler {
	private Map<String, DateInfo> map = new HashMap<>();
	/**
	 * This pattern drops leading zeros from month and day, so keys used to look up the map must be
	 * built with the same pattern.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");

	public FoliListHandler(JSONObject jsonObject) {

		JSONArray array = jsonObject.optJSONArray("dateList");
		if (Util.isNotEmpty(array)) {
			for (int i = 0; i < array.length(); i++) {
				try {
					DateInfo mDateInfo = new DateInfo(array.getJSONObject(i));
					// Entries that fall on the same day share a key, so a later one replaces an
					// earlier one.
					map.put(sdf.format(new Date(mDateInfo.getDate())),
							mDateInfo);
				} catch (JSONException e) {
					LogUtils.e("blogList json解析错误:" + e.getMessage());
				}
			}
		}
	}

	public Map<String, DateInfo> getDateMap() {
		return map;
	}
}
