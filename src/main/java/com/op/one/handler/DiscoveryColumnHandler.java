/*
 * Parses the columnList array of a discovery response into DiscoveryColumn entries in the
 * constructor. The whole list can later be read or replaced through the getter and setter.
 */
package com.op.one.handler;

import com.op.one.entity.DiscoveryColumn;
import com.op.one.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现栏栏目列表相应的json处理
 */
public class DiscoveryColumnHandler {

    /**
     * getColumnList returns this list itself, so changes a caller makes to it are seen by the
     * handler.
     */
    private List<DiscoveryColumn> columnList = new ArrayList<>();

    public DiscoveryColumnHandler(JSONObject jsonObject) {
        JSONArray array = jsonObject.optJSONArray("columnList");
        if (Util.isNotEmpty(array)) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    // A non-object element prints its stack trace and is skipped; the elements
                    // after it are still parsed.
                    JSONObject jo = array.getJSONObject(i);
                    DiscoveryColumn discoveryColumn = new DiscoveryColumn(jo);
                    columnList.add(discoveryColumn);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public List<DiscoveryColumn> getColumnList() {
        return columnList;
    }

    public void setColumnList(List<DiscoveryColumn> columnList) {
        this.columnList = columnList;
    }
}
