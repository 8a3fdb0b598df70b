/*
 * Reads a level description from a response: the levelId and level strings, and the levelList
 * array as LevelDefInfo entries.
 */
package com.op.one.handler;

import com.op.one.entity.LevelDefInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LevelDefHandler {
	private String levelId;
	private String level;
	private List<LevelDefInfo> levelDefInfos =new ArrayList<>();
	
    public LevelDefHandler(JSONObject jsonObject){
    	levelId =jsonObject.optString("levelId");
    	level = jsonObject.optString("level");
    	// One try block wraps the whole loop, so the first element that throws ends parsing and
    	// keeps only the entries before it. A missing levelList also lands in the catch and leaves
    	// the list empty.
    	try {
			JSONArray array = jsonObject.optJSONArray("levelList");
    		for (int i = 0; i < array.length(); i++) {
				LevelDefInfo levelDefInfo = new LevelDefInfo(array.getJSONObject(i));
				levelDefInfos.add(levelDefInfo);
			}
		} catch (Exception e) {
		}
    }
	public String getLevelId() {
		return levelId;
	}
	public void setLevelId(String levelId) {
		this.levelId = levelId;
	}
	public List<LevelDefInfo> getLevelDefInfos() {
		return levelDefInfos;
	}
	public void setLevelDefInfos(List<LevelDefInfo> levelDefInfos) {
		this.levelDefInfos = levelDefInfos;
	}
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
}
