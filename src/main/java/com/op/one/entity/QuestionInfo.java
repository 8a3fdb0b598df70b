/*
 * Holds a message left for a master together with its replies, built from one server JSON object
 * that may carry a nested reply array.
 */
package com.op.one.entity;

import com.op.one.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 留言及其回复. questionTime is epoch milliseconds as text; replyName is the name shown before the
 * replies (the master who answers).
 */
public class QuestionInfo {
	private String id;	// 留言ID
	private String questionName;	// 留言人名称
	private String questionHeadPic;	// 留言人头像
	private String questionContent;	// 留言内容
	private String questionTime;	// 留言时间
	private String replyName;	// 回复人名称
	/**
	 * Created empty here so the list is never null after construction, even when the JSON has no
	 * reply array; replies are appended in array order.
	 */
	private List<QuestionReplyInfo> questionReplyInfos = new ArrayList<QuestionReplyInfo>();	// 回复

	public QuestionInfo(JSONObject o) {
		this.id = o.optString("id");
		this.questionName = o.optString("questionName");
		this.questionHeadPic = o.optString("questionHeadPic");
		this.questionContent = o.optString("questionContent");
		this.questionTime = o.optString("questionTime");
		this.replyName = o.optString("replyName");
		// optJSONArray returns null when the key is missing or does not hold an array; in that
		// case, or when Util.isNotEmpty rejects the array, no replies are added.
		JSONArray questionReplyInfosArray = o.optJSONArray("questionReplyInfos");
		if (Util.isNotEmpty(questionReplyInfosArray)) {
			for (int i = 0; i < questionReplyInfosArray.length(); i++) {
				// an entry that is not an object is skipped
				JSONObject item = questionReplyInfosArray.optJSONObject(i);
				if (item != null) {
					questionReplyInfos.add(new QuestionReplyInfo(item));
				}
			}
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getQuestionName() {
		return questionName;
	}

	public void setQuestionName(String questionName) {
		this.questionName = questionName;
	}

	public String getQuestionHeadPic() {
		return questionHeadPic;
	}

	public void setQuestionHeadPic(String questionHeadPic) {
		this.questionHeadPic = questionHeadPic;
	}

	public String getQuestionContent() {
		return questionContent;
	}

	public void setQuestionContent(String questionContent) {
		this.questionContent = questionContent;
	}

	public String getQuestionTime() {
		return questionTime;
	}

	public void setQuestionTime(String questionTime) {
		this.questionTime = questionTime;
	}

	public String getReplyName() {
		return replyName;
	}

	public void setReplyName(String replyName) {
		this.replyName = replyName;
	}

	/**
	 * Returns the field itself, not a copy, so a caller that appends a locally made reply changes
	 * this object's list directly.
	 */
	public List<QuestionReplyInfo> getQuestionReplyInfos() {
		return questionReplyInfos;
	}

	/**
	 * Replaces the list reference with the one passed in, so later changes the caller makes to
	 * that list show here too.
	 */
	public void setQuestionReplyInfos(List<QuestionReplyInfo> questionReplyInfos) {
		this.questionReplyInfos = questionReplyInfos;
	}
}
