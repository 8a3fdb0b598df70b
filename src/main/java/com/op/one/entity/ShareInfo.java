/*
 * Holds one share record read from JSON: the sharing user's nickname and picture, the shared blog
 * id, the share time and a numeric platform code that the JSON constructor turns into a display
 * label. The label is worked out once, at construction, while the no-argument constructor leaves
 * it null and sets a placeholder nickname.
 */
package com.op.one.entity;

import org.json.JSONObject;

/**
 * 分享记录 
 */
public class ShareInfo {
    
    private String platformStr;
    
    public ShareInfo(JSONObject o){
        this.shareId = o.optLong ("shareId") ;
        this.userId = o.optLong ("userId") ;
        this.blogId = o.optLong ("blogId");
        this.shareTime = o.optLong ("shareTime") ;
        this.platform = o.optInt ("platform") ;
        this.nickName = o.optString ("nickName") ;
        this.headPic = o.optString ("headPic");
        // Codes 1 to 5 each map to a fixed label, and any other value, including the 0 that optInt
        // returns for a missing key, falls to the default label.
        switch (platform) {
          case 1:
              platformStr = "微信好友" ;
              break;
          case 2:
              platformStr = "QQ好友" ;
              break;
          case 3:
              platformStr = "新浪微博" ;
              break;
          case 4:
              platformStr = "微信朋友圈" ;
              break;
          case 5:
              platformStr = "QQ空间" ;
              break;
          default:
              platformStr = "为知平台";
              break;
        }
    }

    /**
     * nickName gets a literal placeholder while every other field keeps its Java default: 0 for
     * numbers and null for strings.
     */
    public ShareInfo(){
        nickName = "nickName";
    }
    
    private long userId;
    private long blogId;
    private long shareId;
    private long shareTime;
    private int platform;
    private String nickName;
    private String headPic;
    public String getPlatformStr () {
        return platformStr;
    }
    public void setPlatformStr (String platformStr) {
        this.platformStr = platformStr;
    }
    
    public long getBlogId () {
        return blogId;
    }
    public void setBlogId (long blogId) {
        this.blogId = blogId;
    }
    public String getHeadPic () {
        return headPic;
    }
    public void setHeadPic (String headPic) {
        this.headPic = headPic;
    }
    public String getNickName () {
        return nickName;
    }
    public void setNickName (String nickName) {
        this.nickName = nickName;
    }
    public int getPlatform () {
        return platform;
    }
    /**
     * Changing the code here leaves platformStr as it was, so set both together.
     */
    public void setPlatform (int platform) {
        this.platform = platform;
    }
    public long getShareId () {
        return shareId;
    }
    public void setShareId (long shareId) {
        this.shareId = shareId;
    }
    public long getShareTime () {
        return shareTime;
    }
    public void setShareTime (long shareTime) {
        this.shareTime = shareTime;
    }
    public long getUserId () {
        return userId;
    }
    public void setUserId (long userId) {
        this.userId = userId;
    }
}
