/*
 * Parses sign-authorization data in one of two modes chosen by the caller's type argument.
 * PARSER_TO_OBJECT builds a single SignAuthorizeInfo from the nested "subUserInfo" object;
 * PARSER_TO_LIST builds a list from the "signAuthorizeList" array. Only the part for the chosen
 * mode is filled, and the other keeps its default: a null info or an empty list. Any other type
 * value leaves both at their defaults.
 */
package com.op.one.handler;

import com.lidroid.xutils.util.LogUtils;
import com.op.one.entity.SignAuthorizeInfo;
import com.op.one.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignAuthorizeHandler {
    public static final int PARSER_TO_OBJECT = 1;
    public static final int PARSER_TO_LIST = 2;
    private SignAuthorizeInfo signAuthorizeInfo;
    private List<SignAuthorizeInfo> signAuthorizeInfos = new ArrayList<SignAuthorizeInfo>();


    public SignAuthorizeHandler(int type, JSONObject obj) {
        if (type == PARSER_TO_OBJECT) {
            // optJSONObject gives null when "subUserInfo" is missing or not an object, and that
            // null is passed straight to the SignAuthorizeInfo constructor.
            JSONObject jsonObject = obj.optJSONObject("subUserInfo");
            signAuthorizeInfo = new SignAuthorizeInfo(jsonObject);
        } else if (type == PARSER_TO_LIST) {
            JSONArray array = obj.optJSONArray("signAuthorizeList");
            if (Util.isNotEmpty(array)) {
                for (int i = 0; i < array.length(); i++) {
                    try {
                        // This local shadows the field of the same name, so list mode never sets
                        // the single-info field.
                        SignAuthorizeInfo signAuthorizeInfo = new SignAuthorizeInfo(array.getJSONObject(i));
                        signAuthorizeInfos.add(signAuthorizeInfo);
                    } catch (Exception e) {
                        // Every Exception is caught here, so one bad element is logged and skipped
                        // without stopping the rest of the array.
                        LogUtils.e("signAuthorizeInfos json解析错误:" + e.getMessage());
                    }
                }
            }
        }

    }

    public List<SignAuthorizeInfo> getSignAuthorizeInfos() {
        return signAuthorizeInfos;
    }

    public void setSignAuthorizeInfos(List<SignAuthorizeInfo> signAuthorizeInfos) {
        this.signAuthorizeInfos = signAuthorizeInfos;
    }

    public SignAuthorizeInfo getSignAuthorizeInfo() {
        return signAuthorizeInfo;
    }

    public void setSignAuthorizeInfo(SignAuthorizeInfo signAuthorizeInfo) {
        this.signAuthorizeInfo = signAuthorizeInfo;
    }
}
