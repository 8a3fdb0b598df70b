/*
 * Holds a user's counts read from a JSON object: lotus, treasure, fruit, point and pointAmount.
 * The constructor fills each int with optInt, and the getters and setters expose them. It
 * implements Serializable, so it can be passed whole where Java serialization is used.
 */
package com.op.one.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class BoxInfo implements Serializable {
    /**
     * @Fields  : 序列号
     */
    private static final long serialVersionUID = 1L;

    /**
     * @Fields  : 莲花数
     */
    private int lotusCount;
    private int treasureCount;
    private int fruitCount;
    private int point;
    private int pointAmount;

    /**
     * Any missing or non-numeric key leaves its count at 0, so {} yields five zeros rather than an
     * error.
     */
    public BoxInfo(JSONObject mJson) {
        //莲花数
        this.lotusCount = mJson.optInt("lotusCount");

        //珍品数
        this.treasureCount = mJson.optInt("treasureCount");

        //幸运果数
        this.fruitCount = mJson.optInt("fruitCount");

        //积分数
        this.point = mJson.optInt("point");

        // No label is given for this count. It is read like the others and is 0 when absent.
        this.pointAmount = mJson.optInt("pointAmount");
    }

    public int getLotusCount() {
        return lotusCount;
    }

    public void setLotusCount(int lotusCount) {
        this.lotusCount = lotusCount;
    }

    public int getTreasureCount() {
        return treasureCount;
    }

    public void setTreasureCount(int treasureCount) {
        this.treasureCount = treasureCount;
    }

    public int getFruitCount() {
        return fruitCount;
    }

    public void setFruitCount(int fruitCount) {
        this.fruitCount = fruitCount;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public int getPointAmount() {
        return pointAmount;
    }

    public void setPointAmount(int pointAmount) {
        this.pointAmount = pointAmount;
    }
}
