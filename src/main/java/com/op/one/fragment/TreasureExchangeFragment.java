/*
 * Lets the user spend points on lotus, treasure or fruit items and shows the current point
 * balance. On first view creation it requests the box endpoint; the handler puts the returned
 * point balance into bodhisonNumTv and copies the three item counts into the cached user record.
 * Tapping one of the three item layouts opens an exchange dialog. Its listener checks the cost
 * against the displayed balance and posts the exchange. On success it lowers the shown balance,
 * adds to the matching cached count and broadcasts the exchange so MyBoxFragment reloads. The
 * description layout opens BodhisonDescActivity.
 */
package com.op.one.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.op.one.R;
import com.op.one.activity.BodhisonDescActivity;
import com.op.one.entity.BoxInfo;
import com.op.one.entity.UserInfo;
import com.op.one.handler.BoxHandler;
import com.op.one.utils.HttpUtil;
import com.op.one.utils.SPUtil;
import com.op.one.utils.ToastUtil;
import com.op.one.utils.Urls;
import com.op.one.utils.Util;
import com.op.one.view.CustomProgressDialog;
import com.op.one.view.FDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TreasureExchangeFragment extends Fragment implements View.OnClickListener {

    private LinearLayout bodhisonDescLayout;

    private RelativeLayout lotusLayout, qibaoLayout, fruitLayout;

    /**
     * Holds the point balance as plain digits. The exchange listeners parse it back with
     * Integer.parseInt, so it serves both as the display and as the balance the cost check reads.
     */
    private TextView bodhisonNumTv;

    private View rootView = null;
    /**
     * Created lazily by showProgressDialog and reset to null by hideProgressDialog, so each show
     * after a hide builds a new dialog.
     */
    private CustomProgressDialog mProgressDialog = null;

    /**
     * Exchange replies and box-load replies share one handler, so these four what codes are kept
     * distinct.
     */
    private static final int EXCHANGE_SUCCESS = 1;
    private static final int EXCHANGE_FAIL = 2;
    private static final int GET_MY_BOX_SUCCESS = 5;
    private static final int GET_MY_BOX_FAIL = 6;

    /**
     * Holds the dialog from the most recent tap; the success callbacks dismiss whatever this field
     * references when they run.
     */
    private Dialog treasureExchangeDialog = null;
    /**
     * Read once at construction; exchange callbacks and the box-load handler both change this
     * instance and re-save it.
     */
    private UserInfo userInfo = SPUtil.instance().getUserInfo();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built only once per fragment instance, so the box request in initViewData is sent only
        // on the first view creation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_treasure_exchange, null);
            initData();
            initView();
            initViewData();
            initEvent();
        }
        // Detaches a reused view from its old container, since Android refuses to add a view that
        // already has a parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    private void initData() {
    }

    private void initView() {
        lotusLayout = (RelativeLayout) rootView.findViewById(R.id.lotusLayout);
        qibaoLayout = (RelativeLayout) rootView.findViewById(R.id.qibaoLayout);
        fruitLayout = (RelativeLayout) rootView.findViewById(R.id.fruitLayout);
        bodhisonDescLayout = (LinearLayout) rootView.findViewById(R.id.bodhisonDescLayout);
        bodhisonNumTv = (TextView) rootView.findViewById(R.id.bodhisonNumTv);
    }

    private void initViewData() {
        Map<String, String> params = new HashMap<>();
        Map<String, String> encryptParams = new HashMap<>();
        params.put("userId", String.valueOf(userInfo.getUserId()));
        encryptParams.put("param", Util.getEncryptStr(params));
        // Same encrypted user-id request as MyBoxFragment; here the reply mainly supplies the
        // point balance for bodhisonNumTv.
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
        // All four layouts share onClick, which tells them apart by comparing view references.
        lotusLayout.setOnClickListener(this);
        qibaoLayout.setOnClickListener(this);
        fruitLayout.setOnClickListener(this);
        bodhisonDescLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == lotusLayout) {
            // Type code 1 goes with the lotus drawable. The listener gets the type back together
            // with the requested item count and its point cost, all as strings.
            treasureExchangeDialog = FDialog.showTreasureExchange(getActivity(), "1", "花",
                    R.drawable.ic_treasure_lotus_shadow, 6, new FDialog.OnTreasureExchangeListener() {

                        @Override
                        public void exchange(String type, final String treasureCount, final String bodhiSonCount) {
                            // The cost is compared with the balance currently on screen. A display
                            // of 10 with cost 6 passes; cost 12 shows a toast and returns before
                            // any progress dialog or request.
                            if (Integer.parseInt(bodhiSonCount) > Integer.parseInt(bodhisonNumTv.getText().toString()
                                    .trim())) {
                                ToastUtil.show(getActivity(), "您的菩提子不够");
                                return;
                            }
                            // The progress dialog stays up until the handler calls
                            // hideProgressDialog for EXCHANGE_SUCCESS or EXCHANGE_FAIL.
                            showProgressDialog("兑换");
                            Map<String, String> param = new HashMap<>();
                            Map<String, String> encryptParam = new HashMap<>();
                            param.put("userId", String.valueOf(userInfo.getUserId()));
                            param.put("type", type);
                            param.put("count", treasureCount);
                            param.put("points", bodhiSonCount);
                            // type, count and points travel together inside the single encrypted
                            // param value.
                            encryptParam.put("param", Util.getEncryptStr(param));

                            HttpUtil.post(Urls.givingExchange(), encryptParam, new HttpUtil.RequestNotify() {

                                @Override
                                public void onSuccess(JSONObject jsonObject) {
                                    treasureExchangeDialog.dismiss();
                                    // The balance is lowered locally rather than reloaded: a
                                    // display of 10 minus cost 6 leaves 4.
                                    bodhisonNumTv.setText(String.valueOf(Integer.parseInt(bodhisonNumTv.getText()
                                            .toString().trim()) - Integer.parseInt(bodhiSonCount)));
                                    // Adds the exchanged quantity to the cached lotus count, so a
                                    // stored 3 plus 2 becomes 5. The whole record is saved before
                                    // success is signaled.
                                    userInfo.setLotusCount(String.valueOf(Integer.parseInt(userInfo.getLotusCount())
                                            + Integer.parseInt(treasureCount)));
                                    SPUtil.instance().setCache(
                                            "login_userinfo",
                                            new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                                                    .toJson(userInfo));
                                    // The handler then shows a toast and broadcasts, which makes
                                    // MyBoxFragment fetch its counts again.
                                    handler.sendEmptyMessage(EXCHANGE_SUCCESS);
                                }

                                @Override
                                public void onFailure(int errorCode, String msg) {
                                    handler.sendEmptyMessage(EXCHANGE_FAIL);
                                }
                            });
                        }
                    });
        } else if (v == qibaoLayout) {
            // Same flow as the lotus branch, with type 2 and the treasure drawable, and it updates
            // the cached treasure count.
            treasureExchangeDialog = FDialog.showTreasureExchange(getActivity(), "2", "宝",
                    R.drawable.ic_treasure_qibao_shadow, 4, new FDialog.OnTreasureExchangeListener() {

                        @Override
                        public void exchange(String type, final String treasureCount, final String bodhiSonCount) {
                            if (Integer.parseInt(bodhiSonCount) > Integer.parseInt(bodhisonNumTv.getText().toString()
                                    .trim())) {
                                ToastUtil.show(getActivity(), "您的菩提子不够");
                                return;
                            }
                            showProgressDialog("兑换");
                            Map<String, String> param = new HashMap<>();
                            Map<String, String> encryptParam = new HashMap<>();
                            param.put("userId", String.valueOf(userInfo.getUserId()));
                            param.put("type", type);
                            param.put("count", treasureCount);
                            param.put("points", bodhiSonCount);
                            encryptParam.put("param", Util.getEncryptStr(param));

                            HttpUtil.post(Urls.givingExchange(), encryptParam, new HttpUtil.RequestNotify() {

                                @Override
                                public void onSuccess(JSONObject jsonObject) {
                                    treasureExchangeDialog.dismiss();
                                    bodhisonNumTv.setText(String.valueOf(Integer.parseInt(bodhisonNumTv.getText()
                                            .toString().trim()) - Integer.parseInt(bodhiSonCount)));
                                    userInfo.setTreasureCount(String.valueOf(Integer.parseInt(userInfo.getTreasureCount())
                                            + Integer.parseInt(treasureCount)));
                                    SPUtil.instance().setCache(
                                            "login_userinfo",
                                            new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                                                    .toJson(userInfo));
                                    handler.sendEmptyMessage(EXCHANGE_SUCCESS);
                                }

                                @Override
                                public void onFailure(int errorCode, String msg) {
                                    handler.sendEmptyMessage(EXCHANGE_FAIL);
                                }
                            });
                        }
                    });
        } else if (v == fruitLayout) {
            // Same flow again, with type 3, and it updates the cached fruit count.
            treasureExchangeDialog = FDialog.showTreasureExchange(getActivity(), "3", "果",
                    R.drawable.ic_treasure_fruit, 2, new FDialog.OnTreasureExchangeListener() {

                        @Override
                        public void exchange(String type, final String treasureCount, final String bodhiSonCount) {
                            if (Integer.parseInt(bodhiSonCount) > Integer.parseInt(bodhisonNumTv.getText().toString()
                                    .trim())) {
                                ToastUtil.show(getActivity(), "您的菩提子不够");
                                return;
                            }
                            showProgressDialog("兑换");
                            Map<String, String> param = new HashMap<>();
                            Map<String, String> encryptParam = new HashMap<>();
                            param.put("userId", String.valueOf(userInfo.getUserId()));
                            param.put("type", type);
                            param.put("count", treasureCount);
                            param.put("points", bodhiSonCount);
                            encryptParam.put("param", Util.getEncryptStr(param));

                            HttpUtil.post(Urls.givingExchange(), encryptParam, new HttpUtil.RequestNotify() {

                                @Override
                                public void onSuccess(JSONObject jsonObject) {
                                    treasureExchangeDialog.dismiss();
                                    bodhisonNumTv.setText(String.valueOf(Integer.parseInt(bodhisonNumTv.getText()
                                            .toString().trim()) - Integer.parseInt(bodhiSonCount)));
                                    userInfo.setFruitCount(String.valueOf(Integer.parseInt(userInfo.getFruitCount())
                                            + Integer.parseInt(treasureCount)));
                                    SPUtil.instance().setCache(
                                            "login_userinfo",
                                            new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                                                    .toJson(userInfo));
                                    handler.sendEmptyMessage(EXCHANGE_SUCCESS);
                                }

                                @Override
                                public void onFailure(int errorCode, String msg) {
                                    handler.sendEmptyMessage(EXCHANGE_FAIL);
                                }
                            });
                        }
                    });
        } else if (v == bodhisonDescLayout) {
            startActivity(new Intent(getActivity(), BodhisonDescActivity.class));
        }
    }

    /**
     * 显示加载对话框
     */
    private void showProgressDialog(String msg) {
        // Reuses the dialog if the field still holds one; the title is cleared and the message
        // replaced on every call.
        if (mProgressDialog == null) {
            mProgressDialog = CustomProgressDialog.createDialog(getActivity());
        }
        mProgressDialog.setTitle("");
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
    }

    /**
     * 隐藏加载对话框
     */
    protected void hideProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            // Dropping the reference makes the next showProgressDialog create a new dialog for the
            // current activity.
            mProgressDialog = null;
        }
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Runs for every message, including box-load replies, so any open progress dialog
            // closes once any reply arrives.
            hideProgressDialog();
            switch (msg.what) {
            case EXCHANGE_SUCCESS:
                ToastUtil.show(rootView.getContext(), "兑换成功");
                // The action matches the filter MyBoxFragment registers, so an open box screen
                // reloads its counts.
                rootView.getContext().sendBroadcast(new Intent("com.op.one.BROADCAST_EXCHANGE_TREASURE"));
                break;

            case EXCHANGE_FAIL:
                ToastUtil.show(getActivity(), "兑换失败");
                break;

            case GET_MY_BOX_SUCCESS:
                BoxHandler boxHandler = new BoxHandler((JSONObject) msg.obj);
                BoxInfo boxInfo = boxHandler.getBoxInfo();
                // Only the point balance is shown here; the item counts go into the cached user
                // record without being displayed.
                bodhisonNumTv.setText(String.valueOf(boxInfo.getPoint()));
                userInfo.setLotusCount(String.valueOf(boxInfo.getLotusCount()));
                userInfo.setTreasureCount(String.valueOf(boxInfo.getTreasureCount()));
                userInfo.setFruitCount(String.valueOf(boxInfo.getFruitCount()));
                // Overwrites login_userinfo so later reads of SPUtil's user record see the counts
                // the server returned.
                SPUtil.instance().setCache("login_userinfo",
                        new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(userInfo));
                break;

            default:
                break;
            }
        }
    };
}
