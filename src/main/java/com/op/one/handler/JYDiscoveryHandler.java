/*
 * Parses a discovery response with two parts: a top-level columnList of DiscoveryColumn entries,
 * and a pageDto object holding one page of BlogInfo entries with its pageNo, pageCount and total.
 * The constructor fills them in that order, so the columns survive even when the page part is
 * absent. Getters and setters expose each part separately.
 */
package com.op.one.handler;

import com.op.one.entity.BlogInfo;
import com.op.one.entity.DiscoveryColumn;
import com.op.one.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JYDiscoveryHandler {

    private List<DiscoveryColumn> discoveryColumns = new ArrayList<>();
    private int pageNo;

    private int pageSize;

    private int totalSize;

    private List<BlogInfo> blogInfos = new ArrayList<>();

    public JYDiscoveryHandler(JSONObject jsonObject) {


        JSONArray array1 = jsonObject.optJSONArray("columnList");
        if (Util.isNotEmpty(array1)) {
            for (int i = 0; i < array1.length(); i++) {
                // Any Exception from a column element is swallowed; the blog loop below catches
                // only JSONException.
                try {
                    JSONObject jo = array1.getJSONObject(i);
                    DiscoveryColumn discoveryColumn = new DiscoveryColumn(jo);
                    discoveryColumns.add(discoveryColumn);
                } catch (Exception e) {
                }
            }
        }

        JSONObject pageDto = jsonObject.optJSONObject("pageDto");
        // Without pageDto the constructor stops here: the counters stay 0 and blogInfos stays
        // empty, while the parsed columns are kept.
        if (pageDto == null) {
            return;
        }
        pageNo = pageDto.optInt("pageNo");
        pageSize = pageDto.optInt("pageCount");
        totalSize = pageDto.optInt("total");
        // Blog items come from pageDto's data array, not from the top level, and non-object
        // elements are skipped silently.
        JSONArray array = pageDto.optJSONArray("data");
        if (Util.isNotEmpty(array)) {
            for (int i = 0; i < array.length(); i++) {
                try {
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

    public List<DiscoveryColumn> getDiscoveryColumns() {
        return discoveryColumns;
    }

    public void setDiscoveryColumns(List<DiscoveryColumn> discoveryColumns) {
        this.discoveryColumns = discoveryColumns;
    }

    public List<BlogInfo> getBlogInfos() {
        return blogInfos;
    }

    public void setBlogInfos(List<BlogInfo> blogInfos) {
        this.blogInfos = blogInfos;
    }
}
