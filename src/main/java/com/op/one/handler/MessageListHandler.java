/*
 * Parses a paged message list into counters from "pageNo", "pageCount" and "total", and one
 * MessageInfo per object in "data". Only getters are exposed, so after construction the result
 * changes only through the returned list.
 */
package com.op.one.handler;

import com.op.one.entity.MessageInfo;
import com.op.one.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListHandler {
	private int pageNo;
	private int pageSize;
	private int totalSize;
	private List<MessageInfo> messageInfos = new ArrayList<MessageInfo>();
	
	public MessageListHandler(JSONObject obj)    {
		pageNo = obj.optInt("pageNo");
		pageSize = obj.optInt("pageCount");
		totalSize = obj.optInt("total");
		JSONArray array = obj.optJSONArray("data");
		MessageInfo messageInfo = null;
		if (Util.isNotEmpty(array)) {
			for (int i = 0; i < array.length(); i++) {
				// Only JSONException is caught and printed; any other exception from the
				// MessageInfo constructor leaves this constructor.
				try {
					messageInfo = new MessageInfo(array.getJSONObject(i));
					messageInfos.add(messageInfo);
				} catch (JSONException e) {
                    e.printStackTrace();
				}
			}
		}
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
	public List<MessageInfo> getMessageInfos() {
		return messageInfos;
	}
	
	
}
