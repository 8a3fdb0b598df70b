/*
 * Parses a points response that has two levels. "curPoints" and "amountPoints" sit at the top,
 * while the paging counters and the "data" array of PointInfo entries sit inside the nested
 * "pointPage" object. An entry that throws JSONException is logged through LogUtils and skipped.
 */
package com.op.one.handler;

import com.lidroid.xutils.util.LogUtils;
import com.op.one.entity.PointInfo;
import com.op.one.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PonitListHandler {

	private int points;
    private int amountPoints;//总修行多少分
	private int pageNo;
	private int pageSize;
	private int totalSize;
	private List<PointInfo> pointInfos = new ArrayList<PointInfo>();

	public PonitListHandler(JSONObject o)    {
		// points holds "curPoints", which is the value getPoints returns.
		points = o.optInt("curPoints");
        amountPoints = o.optInt("amountPoints");
		
		JSONObject obj = o.optJSONObject("pointPage");
		// When "pointPage" is absent or not an object, an empty JSONObject is used, so the reads
		// below give 0 for the counters and no array instead of failing on null.
		if (obj == null) {
			obj = new JSONObject();
		}
		pageNo = obj.optInt("pageNo");
		pageSize = obj.optInt("pageCount");
		totalSize = obj.optInt("total");
		JSONArray array = obj.optJSONArray("data");
		PointInfo mPointInfo = null;
		if (Util.isNotEmpty(array)) {
			for (int i = 0; i < array.length(); i++) {
				try {
					mPointInfo = new PointInfo(array.getJSONObject(i));
					pointInfos.add(mPointInfo);
				} catch (JSONException e) {
					LogUtils.e("PonitListHandler json解析错误:" + e.getMessage());
				}
			}
		}
	}

	public int getPoints() {
		return points;
	}

    public int getAmountPoints() {
        return amountPoints;
    }

    public void setAmountPoints(int amountPoints) {
        this.amountPoints = amountPoints;
    }

    public int getPageNo() {
		return pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getTotalSize() {
		return totalSize;
	}

	public List<PointInfo> getPointInfoList() {
		return pointInfos;
	}

}
