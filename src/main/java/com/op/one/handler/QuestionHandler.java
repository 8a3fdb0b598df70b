package com.op.one.handler;

import com.lidroid.xutils.util.LogUtils;
import com.op.one.entity.QuestionInfo;
import com.op.one.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 留言列表 (one page), each question with its replies.
 * Paging fields and the "data" array are read at the top level; missing numbers read as 0.
 */
public class QuestionHandler {
	private int pageNo;
	private int pageSize;
	private int totalSize;
	private List<QuestionInfo> questionInfos = new ArrayList<QuestionInfo>();

	public QuestionHandler(JSONObject obj) {
		pageNo = obj.optInt("pageNo");
		// pageSize holds the server's "pageCount" field.
		pageSize = obj.optInt("pageCount");
		totalSize = obj.optInt("total");
		JSONArray array = obj.optJSONArray("data");
		if (Util.isNotEmpty(array)) {
			for (int i = 0; i < array.length(); i++) {
				// A non-object entry is logged and skipped.
				try {
					questionInfos.add(new QuestionInfo(array.getJSONObject(i)));
				} catch (JSONException e) {
					LogUtils.e("QuestionHandler json解析错误:" + e.getMessage());
				}
			}
		}
	}

	public List<QuestionInfo> getQuestionInfos() {
		return questionInfos;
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
}
