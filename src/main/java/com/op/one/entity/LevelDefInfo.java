/*
 * Parses one level definition: its id, its rank as text, a display name and the 菩提子 needed to
 * reach it. level stays a string, so ranks must be parsed before being ordered by number; as text,
 * "10" would sort before "9".
 */
package com.op.one.entity;

import org.json.JSONObject;

/**
 * 修行等级定义. level is the numeric rank as text ("1" to "9").
 */
public class LevelDefInfo {
	private String levelId;	// 等级ID
	private String level;	// 等级序号
	private String name;	// 等级名称
	private int pointsLimit;	// 晋升此级需要的菩提子

	public LevelDefInfo(JSONObject o) {
		this.levelId = o.optString("levelId");
		this.level = o.optString("level");
		this.name = o.optString("name");
		// A missing pointsLimit reads as 0.
		this.pointsLimit = o.optInt("pointsLimit");
	}

	public String getLevelId() {
		return levelId;
	}

	public void setLevelId(String levelId) {
		this.levelId = levelId;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPointsLimit() {
		return pointsLimit;
	}

	public void setPointsLimit(int pointsLimit) {
		this.pointsLimit = pointsLimit;
	}
}
