/*
 * Reads one page of discovery items from a response: the paging counters at its top level, and
 * every object in its data array as a DiscoveryColumnItem. All parsing happens in the constructor.
 * The setters let callers overwrite the counters or swap the list afterwards, with no check that
 * the two still agree.
 */
package com.op.one.handler;

import com.op.one.entity.DiscoveryColumnItem;
import com.op.one.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现栏Item相应的json处理类
 */
public class DiscoveryColumnItemHandler {

    private int pageNo;

    private int pageSize;

    private int totalSize;

    private List<DiscoveryColumnItem> discoveryColumnItems = new ArrayList<>();

    public DiscoveryColumnItemHandler(JSONObject jsonObject) {
        pageNo = jsonObject.optInt("pageNo");
        // The page size comes from the pageCount key. optInt yields 0 when a counter is missing or
        // not a number; for example, a response without total gives getTotalSize() a value of 0.
        pageSize = jsonObject.optInt("pageCount");
        totalSize = jsonObject.optInt("total");
        JSONArray array = jsonObject.optJSONArray("data");
        if (Util.isNotEmpty(array)) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    // getJSONObject throws for an element that is not an object; its stack trace
                    // is printed and the item is left out of the list.
                    JSONObject jo = array.getJSONObject(i);
                    DiscoveryColumnItem discoveryColumnItem = new DiscoveryColumnItem(jo);
                    discoveryColumnItems.add(discoveryColumnItem);
                } catch (JSONException e) {
                    e.printStackTrace();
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

    public List<DiscoveryColumnItem> getDiscoveryColumnItems() {
        return discoveryColumnItems;
    }

    public void setDiscoveryColumnItems(List<DiscoveryColumnItem> discoveryColumnItems) {
        this.discoveryColumnItems = discoveryColumnItems;
    }
}
