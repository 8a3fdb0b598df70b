/*
 * Reads one page of fans from a response: the top-level pageNo, pageCount and total counters, plus
 * each object in its data array as a FansInfo. All the work is done in the constructor, and the
 * class offers getters only.
 */
package com.op.one.handler;

import com.lidroid.xutils.util.LogUtils;
import com.op.one.entity.FansInfo;
import com.op.one.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FansListHandler {

    private int pageNo;
    private int pageSize;
    private int totalSize;
    private List<FansInfo> fansInfos = new ArrayList<>();

    public FansListHandler(JSONObject jsonObject) {
        pageNo = jsonObject.optInt("pageNo");
        // The page size is stored from the pageCount key, and any missing counter reads 0.
        pageSize = jsonObject.optInt("pageCount");
        totalSize = jsonObject.optInt("total");
        JSONArray array = jsonObject.optJSONArray("data");
        if (Util.isNotEmpty(array)) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    // A non-object element is logged through LogUtils and skipped.
                    FansInfo mFansInfo = new FansInfo(array.getJSONObject(i));
                    fansInfos.add(mFansInfo);
                } catch (JSONException e) {
                    LogUtils.e("blogList json解析错误:" + e.getMessage());
                }
            }
        }
    }

    public List<FansInfo> getFansInfos() {
        return fansInfos;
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

}
