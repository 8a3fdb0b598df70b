/*
 * Shows the user's lotus, treasure and fruit counts fetched from the server and keeps the cached
 * user record in step with them. On first view creation it registers a receiver for the
 * exchange-treasure broadcast, then posts the encrypted user id to the box endpoint. The same
 * request runs again whenever that broadcast arrives. Both paths hand the JSON reply to the
 * handler, which fills the three text views and rewrites the cached user record.
 */
package com.op.one.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.op.one.R;
import com.op.one.entity.BoxInfo;
import com.op.one.entity.UserInfo;
import com.op.one.handler.BoxHandler;
import com.op.one.utils.HttpUtil;
import com.op.one.utils.SPUtil;
import com.op.one.utils.Urls;
import com.op.one.utils.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyBoxFragment extends Fragment {

    private TextView lotuNumsTv, qiBaoNumsTv, fruitNumsTv;

    private View rootView = null;

    private static final int GET_MY_BOX_SUCCESS = 1;
    private static final int GET_MY_BOX_FAIL = 2;

    /**
     * Read once when the fragment object is built; the handler's setters change this same instance
     * before it is serialized back to the cache.
     */
    private UserInfo userInfo = SPUtil.instance().getUserInfo();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and everything set up below are created only on the first call. Later calls
        // reuse the cached view, so the receiver is registered and the initial request is sent
        // once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_my_box, null);
            initData();
            initView();
            initViewData();
            initEvent();
        }
        // A reused view may still be attached to the container from the previous pass. Android
        // throws IllegalStateException when a view that already has a parent is added, so it is
        // detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    private void initData() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.op.one.BROADCAST_EXCHANGE_TREASURE");
        // Paired with the unregisterReceiver call in onDestroy on the hosting activity.
        getActivity().registerReceiver(receiver, filter);
    }

    private void initView() {
        lotuNumsTv = (TextView) rootView.findViewById(R.id.lotuNumsTv);
        qiBaoNumsTv = (TextView) rootView.findViewById(R.id.qiBaoNumsTv);
        fruitNumsTv = (TextView) rootView.findViewById(R.id.fruitNumsTv);
    }

    private void initViewData() {
        Map<String, String> params = new HashMap<>();
        Map<String, String> encryptParams = new HashMap<>();
        params.put("userId", String.valueOf(userInfo.getUserId()));
        // The user id is not sent as-is: the plain map becomes one encrypted string, sent under
        // the single key param.
        encryptParams.put("param", Util.getEncryptStr(params));
        HttpUtil.post(Urls.givingMyBox(), encryptParams, new HttpUtil.RequestNotify() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                handler.sendMessage(handler.obtainMessage(GET_MY_BOX_SUCCESS, jsonObject));
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                handler.sendMessage(handler.obtainMessage(GET_MY_BOX_FAIL, msg));
            }
        });
    }

    private void initEvent() {
    }

    // Reloads the box counts after a treasure exchange elsewhere
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // TreasureExchangeFragment sends this action after a successful exchange. The request
            // below repeats initViewData so the displayed counts follow the server.
            if (intent.getAction().equals("com.op.one.BROADCAST_EXCHANGE_TREASURE")) {
                Map<String, String> params = new HashMap<>();
                Map<String, String> encryptParams = new HashMap<>();
                params.put("userId", String.valueOf(userInfo.getUserId()));
                encryptParams.put("param", Util.getEncryptStr(params));
                HttpUtil.post(Urls.givingMyBox(), encryptParams, new HttpUtil.RequestNotify() {

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        handler.sendMessage(handler.obtainMessage(GET_MY_BOX_SUCCESS, jsonObject));
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        handler.sendMessage(handler.obtainMessage(GET_MY_BOX_FAIL, msg));
                    }
                });
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        getActivity().unregisterReceiver(receiver);
    }

    /**
     * The request callbacks post here instead of touching views directly. The handler uses the
     * looper of the thread that constructs the fragment.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case GET_MY_BOX_SUCCESS:
                BoxHandler boxHandler = new BoxHandler((JSONObject) msg.obj);
                BoxInfo boxInfo = boxHandler.getBoxInfo();
                lotuNumsTv.setText(String.valueOf(boxInfo.getLotusCount()));
                qiBaoNumsTv.setText(String.valueOf(boxInfo.getTreasureCount()));
                fruitNumsTv.setText(String.valueOf(boxInfo.getFruitCount()));
                userInfo.setLotusCount(String.valueOf(boxInfo.getLotusCount()));
                userInfo.setTreasureCount(String.valueOf(boxInfo.getTreasureCount()));
                userInfo.setFruitCount(String.valueOf(boxInfo.getFruitCount()));
                // The counts are stored as strings in the user record. Only fields marked with
                // Gson's Expose annotation are written under login_userinfo, the same key the
                // exchange fragment rewrites.
                SPUtil.instance().setCache("login_userinfo",
                        new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(userInfo));
                break;

            default:
                break;
            }
        }
    };
}
