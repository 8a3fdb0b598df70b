/*
 * Shows the signed-in user's personal center: a header with avatar, nickname and phone from the
 * UserInfo that SPUtil holds, and a grid of feature tiles whose label set depends on the user
 * type. onCreate calls initSystemBar, initData, initView, initViewData and initEvent in that
 * order, so views are found before they are filled or given listeners. For user type 2 an
 * encrypted level request is posted, and its reply goes through the Handler, which puts a level
 * badge to the right of the nickname. Tile and button clicks route by label or by view identity to
 * other activities, and most of them show the guest-login dialog instead when the stored login
 * type is guest.
 */
package com.op.one.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.adapter.PersonalCenterFunAdapter;
import com.op.one.entity.MasterInfo;
import com.op.one.entity.UserInfo;
import com.op.one.handler.LevelDefHandler;
import com.op.one.handler.MasterHandler;
import com.op.one.utils.BitmapHelp;
import com.op.one.utils.DESUtils;
import com.op.one.utils.HttpUtil;
import com.op.one.utils.SPUtil;
import com.op.one.utils.Urls;
import com.op.one.utils.Util;
import com.op.one.view.FDialog;
import com.op.one.view.RoundedImageView;
import com.op.one.view.SystemBarTintManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PersonalCenterActivity extends FActivity implements View.OnClickListener {
    /**
     * Tile labels for user type 2. Index i pairs with FUNCTION_USER_TYPE_2_RES[i], so both arrays
     * must keep the same length and order (nine entries each). This is the only set with the label
     * that opens MonasticActivity.
     */
    private final String[] FUNCTION_USER_TYPE_2 = {"关注", "收藏", "活动", "微主页", "禅记", "签到", "菩提子", "修行", "宝盒"};
    private final int[] FUNCTION_USER_TYPE_2_RES = {R.drawable.ic_user_follow, R.drawable.ic_user_store, R.drawable
            .ic_user_aty, R.drawable.ic_user_home, R.drawable.ic_user_meditation, R.drawable.ic_user_sign, R
            .drawable
            .ic_user_point, R.drawable.ic_user_bodhison, R.drawable.ic_user_box};
    /**
     * Tile labels for every user type other than 2: eight entries with the box tile moved to fifth
     * place. They pair index by index with FUNCTION_USER_TYPE_1_3_RES, so the arrays must be
     * edited together.
     */
    private final String[] FUNCTION_USER_TYPE_1_3 = {"关注", "收藏", "活动", "微主页", "宝盒", "禅记", "签到", "菩提子"};
    private final int[] FUNCTION_USER_TYPE_1_3_RES = {R.drawable.ic_user_follow, R.drawable.ic_user_store, R
            .drawable.ic_user_aty, R.drawable.ic_user_home, R.drawable.ic_user_box, R.drawable
            .ic_user_meditation, R.drawable.ic_user_sign, R.drawable.ic_user_point};

    /**
     * Message.what codes for the level request. The request callback posts GET_LEVEL_SUCCESS to
     * handler.
     */
    private static final int GET_LEVEL_SUCCESS = 1;
    private static final int GET_LEVEL_FAIL = 2;

    private ImageButton backIb;

    private RelativeLayout userDetailLayout;
    private RoundedImageView headIv;
    private TextView nameTv;
    private TextView phoneTv;
    private ImageButton qrcodeIb;

    private GridView functionGv;
    private PersonalCenterFunAdapter adapter;

    private TextView settingTv;

    /**
     * Read when the instance is constructed, before onCreate runs. The header, the user-type
     * check, the level request, the micro-homepage request and the QR payload all read this one
     * reference.
     */
    private UserInfo userInfo = SPUtil.instance().getUserInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.aty_personal_center);

        initSystemBar();

        initData();

        // initView must run before initViewData and initEvent, because both of them use the view
        // fields it assigns.
        initView();
        initViewData();
        initEvent();

    }

    @TargetApi(19)
    @Override
    protected void initSystemBar() {
        if (Build.VERSION.SDK_INT > 18) {
            Window window = getWindow();
            // A translucent status bar lets the layout draw beneath it. SystemBarTintManager then
            // paints tab_head_color behind the bar so it matches the header.
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setTintColor(getResources().getColor(R.color.tab_head_color));
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        backIb = (ImageButton) findViewById(R.id.backIb);
        userDetailLayout = (RelativeLayout) findViewById(R.id.userDetailLayout);
        headIv = (RoundedImageView) findViewById(R.id.headIv);
        nameTv = (TextView) findViewById(R.id.nameTv);
        phoneTv = (TextView) findViewById(R.id.phoneTv);
        qrcodeIb = (ImageButton) findViewById(R.id.qrcodeIb);
        functionGv = (GridView) findViewById(R.id.functionGv);
        settingTv = (TextView) findViewById(R.id.settingTv);
    }

    @Override
    public void initViewData() {
        // Fills the header from the cached user record.
        BitmapHelp.display(headIv, userInfo.getHeadPic());
        nameTv.setText(userInfo.getNickName());
        phoneTv.setText(userInfo.getPhone());

        // userType goes through String.valueOf, so the test works whether getUserType returns a
        // number or a string. Only the value "2" gets the nine-tile set and the level lookup.
        if (String.valueOf(userInfo.getUserType()).equals("2")) {
            adapter = new PersonalCenterFunAdapter(this, FUNCTION_USER_TYPE_2, FUNCTION_USER_TYPE_2_RES);
            functionGv.setAdapter(adapter);

            // The request body has one field, param, which holds the encrypted form of the plain
            // map. Here the plain map carries only userId.
            Map<String, String> params = new HashMap<String, String>();
            Map<String, String> encryptParams = new HashMap<String, String>();

            params.put("userId", String.valueOf(userInfo.getUserId()));

            encryptParams.put("param", Util.getEncryptStr(params));

            // The reply is posted to handler, and handleMessage changes nameTv on the thread that
            // created the activity. A failure is ignored, so the nickname stays without a badge.
            HttpUtil.post(Urls.userGetLevelList(), encryptParams, new HttpUtil.RequestNotify() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    handler.sendMessage(handler.obtainMessage(GET_LEVEL_SUCCESS, jsonObject));
                }

                @Override
                public void onFailure(int code, String msg) {

                }
            });
        } else {
            adapter = new PersonalCenterFunAdapter(this, FUNCTION_USER_TYPE_1_3, FUNCTION_USER_TYPE_1_3_RES);
            functionGv.setAdapter(adapter);
        }
    }

    @Override
    public void initEvent() {
        backIb.setOnClickListener(this);
        userDetailLayout.setOnClickListener(this);
        qrcodeIb.setOnClickListener(this);
        settingTv.setOnClickListener(this);

        // Dispatch uses the tile's label from adapter.getItem, not its position. That lets one
        // listener serve both tile orders without any index mapping.
        functionGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                String fun = adapter.getItem(position).toString();

                // Every tile branch repeats the same guard: a guest login shows
                // FDialog.showGuestLogin and nothing else is opened.
                if (fun.equals("关注")) {//判断登录方式
                    if (SPUtil.instance().getLoginType().equals("guest")) {
                        FDialog.showGuestLogin(PersonalCenterActivity.this);
                    } else {
                        startActivity(new Intent(PersonalCenterActivity.this, FollowerActivity.class));
                    }
                } else if (fun.equals("收藏")) {
                    if (SPUtil.instance().getLoginType().equals("guest")) {
                        FDialog.showGuestLogin(PersonalCenterActivity.this);
                    } else {
                        startActivity(new Intent(PersonalCenterActivity.this, CollectActivity.class));
                    }
                } else if (fun.equals("活动")) {
                    if (SPUtil.instance().getLoginType().equals("guest")) {
                        FDialog.showGuestLogin(PersonalCenterActivity.this);
                    } else {
                        startActivity(new Intent(PersonalCenterActivity.this, AtyListWithMeActivity.class));
                    }
                } else if (fun.equals("微主页")) {
                    if (SPUtil.instance().getLoginType().equals("guest")) {
                        FDialog.showGuestLogin(PersonalCenterActivity.this);
                    } else {
                        // The progress dialog stays up until one of the two callbacks below calls
                        // hideProgressDialog.
                        showProgressDialog("微主页");

                        Map<String, String> params = new HashMap<String, String>();
                        Map<String, String> encryptParams = new HashMap<String, String>();

                        params.put("userId", String.valueOf(userInfo.getUserId()));
                        // userId and masterId are both the current user's id, so this asks for the
                        // user's own master profile.
                        params.put("masterId", String.valueOf(userInfo.getUserId()));

                        encryptParams.put("param", Util.getEncryptStr(params));

                        HttpUtil.post(Urls.masterDetailExtend(), encryptParams, new HttpUtil.RequestNotify() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                hideProgressDialog();

                                // MasterHandler parses the reply into a MasterInfo, which is
                                // passed whole to the next activity as the masterInfo extra.
                                MasterHandler masterHandler = new MasterHandler(jsonObject);
                                MasterInfo masterInfo = masterHandler.getMasterInfo();
                                // The master type picks the homepage layout: "a" or "d" opens
                                // MinHome1Activity, and "b" or "c" opens MinHome2Activity. Any
                                // other type closes the dialog and opens nothing.
                                if (masterInfo.getType().equals("a") || masterInfo.getType().equals("d")) {
                                    startActivity(new Intent(PersonalCenterActivity.this, MinHome1Activity.class)
                                            .putExtra("masterInfo", masterInfo));
                                } else if (masterInfo.getType().equals("b") || masterInfo.getType().equals("c")) {
                                    startActivity(new Intent(PersonalCenterActivity.this, MinHome2Activity.class)
                                            .putExtra("masterInfo", masterInfo));
                                }
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                // On failure the dialog is closed and the user stays on this
                                // screen.
                                hideProgressDialog();
                            }
                        });
                    }
                } else if (fun.equals("宝盒")) {
                    if (SPUtil.instance().getLoginType().equals("guest")) {
                        FDialog.showGuestLogin(PersonalCenterActivity.this);
                    } else {
                        startActivity(new Intent(PersonalCenterActivity.this, BoxActivity.class));
                    }
                } else if (fun.equals("菩提子")) {
                    if (SPUtil.instance().getLoginType().equals("guest")) {
                        FDialog.showGuestLogin(PersonalCenterActivity.this);
                    } else {
                        startActivity(new Intent(PersonalCenterActivity.this, PointActivity.class));
                    }
                } else if (fun.equals("修行")) {
                    if (SPUtil.instance().getLoginType().equals("guest")) {
                        FDialog.showGuestLogin(PersonalCenterActivity.this);
                    } else {
                        startActivity(new Intent(PersonalCenterActivity.this, MonasticActivity.class));
                    }
                } else if (fun.equals("禅记")) {
                    if (SPUtil.instance().getLoginType().equals("guest")) {
                        FDialog.showGuestLogin(PersonalCenterActivity.this);
                    } else {
                        startActivity(new Intent(PersonalCenterActivity.this, MeditationJourneyWithMeActivity.class));
                    }
                } else if (fun.equals("签到")) {
                    if (SPUtil.instance().getLoginType().equals("guest")) {
                        FDialog.showGuestLogin(PersonalCenterActivity.this);
                    } else {
                        startActivity(new Intent(PersonalCenterActivity.this, SignWithMeActivity.class));
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Branches compare the clicked view with the stored fields, so each listener registered in
        // initEvent maps to exactly one branch.
        if (view == backIb) {
            finish();
        } else if (view == userDetailLayout) {
            if (SPUtil.instance().getLoginType().equals("guest")) {
                FDialog.showGuestLogin(PersonalCenterActivity.this);
            } else {
                startActivity(new Intent(PersonalCenterActivity.this, UserDetailActivity.class));
            }
        } else if (view == qrcodeIb) {
            if (SPUtil.instance().getLoginType().equals("guest")) {
                FDialog.showGuestLogin(PersonalCenterActivity.this);
            } else {
                // The drawing cache is switched on only long enough to capture the avatar as it is
                // drawn now. The resulting bitmap is shown inside the QR dialog.
                headIv.setDrawingCacheEnabled(true);
                Bitmap obmp = Bitmap.createBitmap(headIv.getDrawingCache());
                headIv.setDrawingCacheEnabled(false);

                // The encoded text is JSON with type 2 and the user id as a string. For example,
                // user 57 gives {"type":2,"objId":"57"} before DESUtils.encryptStr encrypts it.
                FDialog.showQrCode(PersonalCenterActivity.this, "个人二维码",
                        DESUtils.encryptStr("{\"type\":2,\"objId\":\"" + String.valueOf(userInfo.getUserId()) + "\"}"),
                        "请妥善保存", obmp);
            }
        } else if (view == settingTv) {
            // Settings opens even for guests. It is the only destination in this activity without
            // a guest check.
            startActivity(new Intent(PersonalCenterActivity.this, SettingActivity.class));
        }
    }

    /**
     * The Handler is created in a field initializer, so it is bound to the main thread's looper
     * and may touch views in handleMessage.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_LEVEL_SUCCESS:
                    LevelDefHandler levelDefHandler = new LevelDefHandler((JSONObject) msg.obj);
                    // An empty level is treated as "1". Levels 1 to 9 select ic_level_1 to
                    // ic_level_9, and any other number falls to the default, which uses
                    // ic_level_1. For example, "4" shows ic_level_4, "" shows ic_level_1, and "12"
                    // also shows ic_level_1.
                    switch (Integer.parseInt(levelDefHandler.getLevel().equals("") ? "1"
                            : levelDefHandler.getLevel())) {
                        case 1:
                            Drawable drawable1 = getResources().getDrawable(R.drawable.ic_level_1);
                            // setCompoundDrawables draws nothing unless bounds are set. Sizing to
                            // the drawable's minimum width and height places it at that size in
                            // the right-hand slot beside the name.
                            drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),
                                    drawable1.getMinimumHeight());
                            nameTv.setCompoundDrawables(null, null, drawable1, null);
                            break;
                        case 2:
                            Drawable drawable2 = getResources().getDrawable(R.drawable.ic_level_2);
                            drawable2.setBounds(0, 0, drawable2.getMinimumWidth(),
                                    drawable2.getMinimumHeight());
                            nameTv.setCompoundDrawables(null, null, drawable2, null);
                            break;
                        case 3:
                            Drawable drawable3 = getResources().getDrawable(R.drawable.ic_level_3);
                            drawable3.setBounds(0, 0, drawable3.getMinimumWidth(),
                                    drawable3.getMinimumHeight());
                            nameTv.setCompoundDrawables(null, null, drawable3, null);
                            break;
                        case 4:
                            Drawable drawable4 = getResources().getDrawable(R.drawable.ic_level_4);
                            drawable4.setBounds(0, 0, drawable4.getMinimumWidth(),
                                    drawable4.getMinimumHeight());
                            nameTv.setCompoundDrawables(null, null, drawable4, null);
                            break;
                        case 5:
                            Drawable drawable5 = getResources().getDrawable(R.drawable.ic_level_5);
                            drawable5.setBounds(0, 0, drawable5.getMinimumWidth(),
                                    drawable5.getMinimumHeight());
                            nameTv.setCompoundDrawables(null, null, drawable5, null);
                            break;
                        case 6:
                            Drawable drawable6 = getResources().getDrawable(R.drawable.ic_level_6);
                            drawable6.setBounds(0, 0, drawable6.getMinimumWidth(),
                                    drawable6.getMinimumHeight());
                            nameTv.setCompoundDrawables(null, null, drawable6, null);
                            break;
                        case 7:
                            Drawable drawable7 = getResources().getDrawable(R.drawable.ic_level_7);
                            drawable7.setBounds(0, 0, drawable7.getMinimumWidth(),
                                    drawable7.getMinimumHeight());
                            nameTv.setCompoundDrawables(null, null, drawable7, null);
                            break;
                        case 8:
                            Drawable drawable8 = getResources().getDrawable(R.drawable.ic_level_8);
                            drawable8.setBounds(0, 0, drawable8.getMinimumWidth(),
                                    drawable8.getMinimumHeight());
                            nameTv.setCompoundDrawables(null, null, drawable8, null);
                            break;
                        case 9:
                            Drawable drawable9 = getResources().getDrawable(R.drawable.ic_level_9);
                            drawable9.setBounds(0, 0, drawable9.getMinimumWidth(),
                                    drawable9.getMinimumHeight());
                            nameTv.setCompoundDrawables(null, null, drawable9, null);
                            break;
                        default:
                            // Falls back to the level 1 badge, so a number outside 1 to 9 still
                            // shows an icon.
                            Drawable drawable0 = getResources().getDrawable(R.drawable.ic_level_1);
                            drawable0.setBounds(0, 0, drawable0.getMinimumWidth(),
                                    drawable0.getMinimumHeight());
                            nameTv.setCompoundDrawables(null, null, drawable0, null);
                            break;
                    }
                    break;
            }
        }
    };
}
