/*
 * Turns one activity JSON object from the server into a plain holder of its fields, which the rest
 * of the app then reads and changes through getters and setters. The JSON constructor reads every
 * key with the lenient opt* calls, so a missing key leaves an empty string or 0 instead of
 * throwing. It also walks three nested arrays: plain strings go into activityPic, objects go to
 * ImgTextInfo for imgTextList, and objects go to SignDetail for signList. Each of these lists
 * starts empty, so none of them is null unless a setter replaces it.
 */
package com.op.one.entity;

import com.op.one.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AtyInfo {
    private String activityId;
    private String publisher;
    private String publisherName;
    private String publisherHeadPic;
    private String activityName;
    private String activityPicUrl;
    /**
     * Filled in JSON array order from "activityPic". It stays an empty list when that array is
     * absent or is not accepted by Util.isNotEmpty.
     */
    private List<String> activityPic = new ArrayList<>();
    /**
     * Read from the JSON key "address", not "location", so a payload that only carries "location"
     * leaves this empty.
     */
    private String location;

    private String phone;
    private int point;
    private int isNeedRealName;
    private int isNeedEnroll;
    private int canEnroll;
    private int isCollect;
    private int isEnroll;
    private int dataSource;
    private int commentCount; //评论数
    private int shareCount; //分享数
    private int viewCount; //总浏览数

    private String cancelReason;
    private String failReason;

    private int isSignin;//是否需要签到
    private int clickNum;
    private int totalNum;
    private int enterNum;
    private String activityTimeStr;
    private int type;
    private int status;
    private String activityIntro;

    private String detailUrl;
    private String resultUrl;
    private String shareUrl;
    private int needSignin;
    private String enrollUrl;
    private String linkUrl;
    private String categoryName; //分类名字
    /**
     * Built from "signList". An entry is added only when it is a JSON object that SignDetail
     * accepts without throwing.
     */
    private List<SignDetail> signList = new ArrayList<>();
    /**
     * Milliseconds read with optLong, so it is 0 when the key is missing. Only the JSON
     * constructor sets it, because there is no setter.
     */
    private long startDate; //开始时间(毫秒)
    private long endDate; //结束时间(毫秒)
    /**
     * Built from "imgTextList". Entries that are not objects are dropped, so its size can be
     * smaller than that array.
     */
    private List<ImgTextInfo> imgTextList = new ArrayList<>(); //精彩瞬间(图文)

    /**
     * Leaves every String field null and every number 0, unlike the JSON constructor, which gives
     * empty strings for missing keys. The three lists are still empty rather than null.
     */
    public AtyInfo() {
    }

    /**
     * Every key is optional. For example, {"activityId":"a1","point":"x"} gives activityId "a1",
     * point 0 because "x" cannot be read as a number, publisherName "", and three empty lists.
     */
    public AtyInfo(JSONObject mJson) {
        this.activityId = mJson.optString("activityId");
        this.publisher = mJson.optString("publisher");
        this.publisherName = mJson.optString("publisherName");
        this.publisherHeadPic = mJson.optString("publisherHeadPic");
        this.activityName = mJson.optString("activityName");

        JSONArray mActivityPic = mJson.optJSONArray("activityPic");
        // The loop runs only when Util.isNotEmpty accepts the array, which also keeps a missing
        // array (optJSONArray returns null) from being looped over.
        if (Util.isNotEmpty(mActivityPic)) {
            for (int i = 0; i < mActivityPic.length(); i++) {
                try {
                    // optString turns a non-string entry into its text form instead of skipping
                    // it, so the number 5 becomes "5".
                    this.activityPic.add(mActivityPic.optString(i));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The many flag-like ints below are copied as-is, with no range check; any integer the
        // server sends is kept.
        this.location = mJson.optString("address");
        this.phone = mJson.optString("phone");
        this.point = mJson.optInt("point");
        this.isNeedRealName = mJson.optInt("isNeedRealName");
        this.isNeedEnroll = mJson.optInt("isNeedEnroll");
        this.canEnroll = mJson.optInt("canEnroll");
        this.isCollect = mJson.optInt("isCollect");
        this.isEnroll = mJson.optInt("isEnroll");
        this.dataSource = mJson.optInt("dataSource");
        this.commentCount = mJson.optInt("commentCount");
        this.shareCount = mJson.optInt("shareCount");
        this.viewCount = mJson.optInt("viewCount");
        this.cancelReason = mJson.optString("cancelReason");
        this.failReason = mJson.optString("failReason");
        this.isSignin = mJson.optInt("isSignin");
        this.clickNum = mJson.optInt("clickNum");

        this.totalNum = mJson.optInt("totalNum");
        this.enterNum = mJson.optInt("enterNum");
        this.activityTimeStr = mJson.optString("activityTimeStr");
        this.type = mJson.optInt("type");
        this.status = mJson.optInt("status");
        this.activityIntro = mJson.optString("activityIntro");
        this.detailUrl = mJson.optString("detailUrl");
        this.resultUrl = mJson.optString("resultUrl");
        this.shareUrl = mJson.optString("shareUrl");
        this.needSignin = mJson.optInt("needSignin");
        this.enrollUrl = mJson.optString("enrollUrl");

        this.linkUrl = mJson.optString("linkUrl");

        this.activityPicUrl = mJson.optString("activityPicUrl");

        this.categoryName = mJson.optString("categoryName");
        // Both dates stay 0 when absent, so callers comparing times must treat 0 as "not given".
        this.startDate = mJson.optLong("startDate");
        this.endDate = mJson.optLong("endDate");
        JSONArray mImgTextArray = mJson.optJSONArray("imgTextList");
        if (Util.isNotEmpty(mImgTextArray)) {
            for (int i = 0; i < mImgTextArray.length(); i++) {
                // Entries that are not objects are skipped.
                JSONObject mImgText = mImgTextArray.optJSONObject(i);
                if (mImgText != null) {
                    this.imgTextList.add(new ImgTextInfo(mImgText));
                }
            }
        }

        // Unlike imgTextList, this loop uses getJSONObject, which throws for a non-object entry.
        JSONArray mSignArray = mJson.optJSONArray("signList");
        if (Util.isNotEmpty(mSignArray)) {
            for (int i = 0; i < mSignArray.length(); i++) {
                // The try is per entry, so one bad entry is logged and skipped while later ones
                // still parse. For example, [obj, 5, obj] yields two SignDetail items.
                try {
                    this.signList.add(new SignDetail(mSignArray.getJSONObject(i)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public void setPublisherName(String publisherName) {
        this.publisherName = publisherName;
    }

    public String getPublisherHeadPic() {
        return publisherHeadPic;
    }

    public void setPublisherHeadPic(String publisherHeadPic) {
        this.publisherHeadPic = publisherHeadPic;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getActivityPicUrl() {
        return activityPicUrl;
    }

    public void setActivityPicUrl(String activityPicUrl) {
        this.activityPicUrl = activityPicUrl;
    }

    /**
     * Returns the held list itself, so a caller adding or removing images changes this object.
     */
    public List<String> getActivityPic() {
        return activityPic;
    }

    /**
     * Replaces the list reference outright. Passing null makes getActivityPic return null
     * afterwards.
     */
    public void setActivityPic(List<String> activityPic) {
        this.activityPic = activityPic;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public int getIsNeedRealName() {
        return isNeedRealName;
    }

    public void setIsNeedRealName(int isNeedRealName) {
        this.isNeedRealName = isNeedRealName;
    }

    public int getIsNeedEnroll() {
        return isNeedEnroll;
    }

    public void setIsNeedEnroll(int isNeedEnroll) {
        this.isNeedEnroll = isNeedEnroll;
    }

    public int getCanEnroll() {
        return canEnroll;
    }

    public void setCanEnroll(int canEnroll) {
        this.canEnroll = canEnroll;
    }

    public int getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(int isCollect) {
        this.isCollect = isCollect;
    }

    public int getIsEnroll() {
        return isEnroll;
    }

    public void setIsEnroll(int isEnroll) {
        this.isEnroll = isEnroll;
    }

    public int getDataSource() {
        return dataSource;
    }

    public void setDataSource(int dataSource) {
        this.dataSource = dataSource;
    }

    public String getCancelReason() {
        return cancelReason;
    }

    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }

    public String getFailReason() {
        return failReason;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }

    public int getIsSignin() {
        return isSignin;
    }

    public void setIsSignin(int isSignin) {
        this.isSignin = isSignin;
    }

    public int getClickNum() {
        return clickNum;
    }

    public void setClickNum(int clickNum) {
        this.clickNum = clickNum;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public int getEnterNum() {
        return enterNum;
    }

    public void setEnterNum(int enterNum) {
        this.enterNum = enterNum;
    }

    public String getActivityTimeStr() {
        return activityTimeStr;
    }

    public void setActivityTimeStr(String activityTimeStr) {
        this.activityTimeStr = activityTimeStr;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getActivityIntro() {
        return activityIntro;
    }

    public void setActivityIntro(String activityIntro) {
        this.activityIntro = activityIntro;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public String getResultUrl() {
        return resultUrl;
    }

    public void setResultUrl(String resultUrl) {
        this.resultUrl = resultUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public int getNeedSignin() {
        return needSignin;
    }

    public void setNeedSignin(int needSignin) {
        this.needSignin = needSignin;
    }

    public String getEnrollUrl() {
        return enrollUrl;
    }

    public void setEnrollUrl(String enrollUrl) {
        this.enrollUrl = enrollUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    /**
     * Same live list that the constructor filled. Edits through it show up in this object.
     */
    public List<SignDetail> getSignList() {
        return signList;
    }

    public void setSignList(List<SignDetail> signList) {
        this.signList = signList;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }


    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * Read-only after construction: there is no setStartDate, so the value comes only from the
     * JSON constructor, or is 0 from the empty one.
     */
    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    /**
     * No setter exists. Callers change the contents through this returned live list.
     */
    public List<ImgTextInfo> getImgTextList() {
        return imgTextList;
    }
}
