/*
 * Reads one page of followed blogs from the pageDto object of a response, taking its counters and
 * turning each object in its data array into a BlogInfo. Parsing is done once, in the constructor.
 * Setters let callers overwrite any field later.
 */
package com.op.one.handler;

import com.op.one.entity.BlogInfo;
import com.op.one.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JYFollowedHandler {

    private int pageNo;

    private int pageSize;

    private int totalSize;

    private List<BlogInfo> blogInfos = new ArrayList<>();

    public JYFollowedHandler(JSONObject jsonObject) {

        JSONObject pageDto = jsonObject.optJSONObject("pageDto");
        // pageDto is read with no null check, so the response must carry it as a JSON object
        // before this handler is built.
        pageNo = pageDto.optInt("pageNo");
        pageSize = pageDto.optInt("pageCount");
        totalSize = pageDto.optInt("total");
        JSONArray array = pageDto.optJSONArray("data");
        if (Util.isNotEmpty(array)) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    // Elements that are not objects are skipped without any log.
                    BlogInfo blogInfo = new BlogInfo(array.getJSONObject(i));
                    blogInfos.add(blogInfo);
                } catch (JSONException e) {
                }
            }
        }
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    public List<BlogInfo> getBlogInfos() {
        return blogInfos;
    }

    public void setBlogInfos(List<BlogInfo> blogInfos) {
        this.blogInfos = blogInfos;
    }
}
