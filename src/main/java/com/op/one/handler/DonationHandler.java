/*
 * Reads one page of donation records: pageNo, pageCount and total from the top of the response,
 * and each object in data as a DonationInfo. The constructor does all the parsing. Getters and
 * setters then expose or overwrite the counters and the list.
 */
package com.op.one.handler;

import com.op.one.entity.DonationInfo;
import com.op.one.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DonationHandler {

    private int pageNo;

    private int pageSize;

    private int totalSize;

    /**
     * getDonationInfos returns this list by reference, and setDonationInfos replaces it whole.
     * Because it starts empty, the getter returns null only if a caller has set null.
     */
    private List<DonationInfo> donationInfos = new ArrayList<>();

    public DonationHandler(JSONObject jsonObject) {

        pageNo = jsonObject.optInt("pageNo");
        pageSize = jsonObject.optInt("pageCount");
        totalSize = jsonObject.optInt("total");
        JSONArray array = jsonObject.optJSONArray("data");
        if (Util.isNotEmpty(array)) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    // An element that is not an object prints a stack trace and is skipped, so the
                    // list can hold fewer entries than data.
                    JSONObject jo = array.getJSONObject(i);
                    DonationInfo donationInfo = new DonationInfo(jo);
                    donationInfos.add(donationInfo);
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

    public List<DonationInfo> getDonationInfos() {
        return donationInfos;
    }

    public void setDonationInfos(List<DonationInfo> donationInfos) {
        this.donationInfos = donationInfos;
    }
}
