/*
 * Shows one content item picked by the "id" intent extra. initViewData posts the user id and item
 * id, and the reply goes through handler, which sets the title, loads the item's detail URL into
 * the WebView and sets the collect and praise buttons. Clicks on those buttons flip their selected
 * state and the String flags in universeInfo at once, then post the matching add or cancel
 * request; guest logins get a login dialog instead. A phone-state listener, registered in initData
 * and removed in onDestroy, calls page JavaScript to pause audio when a call rings and to resume
 * it when the line goes idle. universeInfo stays null until the success message arrives.
 */
package com.op.one.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.entity.UniverseInfo;
import com.op.one.entity.UserInfo;
import com.op.one.handler.UniverseInfoHandler;
import com.op.one.utils.HttpUtil;
import com.op.one.utils.SPUtil;
import com.op.one.utils.ToastUtil;
import com.op.one.utils.Urls;
import com.op.one.utils.Util;
import com.op.one.view.FDialog;
import com.op.one.view.SystemBarTintManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * One listener serves all four controls; onClick tells them apart by comparing view references.
 */
public class BigWorldRichTextActivity extends FActivity implements View.OnClickListener {
    private ImageButton backIb;

    private TextView titleTv;
    private WebView webView;

    private LinearLayout bigWorldRichTextShareLayout;
    private LinearLayout bigWorldRichTextCollectLayout;
    private LinearLayout bigWorldRichTextPraiseLayout;

    /**
     * Reloaded from R.anim.enlarge on each praise click, so only the latest instance is kept.
     */
    private Animation animation;

    /**
     * Message codes for handler: success carries the response JSONObject in obj, and failure
     * carries the error text from HttpUtil.
     */
    private static final int GET_UNIVERSE_INFO_SUCCESS = 1;
    private static final int GET_UNIVERSE_INFO_FAIL = 2;
    private String id;
    private UniverseInfo universeInfo;
    private MyPhoneStateListener phoneStateListener;

    /**
     * Read once when the activity object is built, and every request takes the user id from this
     * snapshot.
     */
    private UserInfo userInfo = SPUtil.instance().getUserInfo();
    /**
     * Built during construction on the main thread, so the HttpUtil callbacks posted here do their
     * view updates on that thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Hides the dialog opened in initViewData on either outcome before the message is
            // handled.
            hideProgressDialog();
            switch (msg.what) {
                case GET_UNIVERSE_INFO_SUCCESS:
                    UniverseInfoHandler universeInfoHandler = new UniverseInfoHandler(
                            (JSONObject)msg.obj);
                    universeInfo = universeInfoHandler.getUniverseInfo();

                    titleTv.setText(universeInfo.getTitle());
                    webView.loadUrl(universeInfo.getDetailUrl());
                    // Flags are compared as strings. Any value other than "1" or "0" leaves the
                    // selection as the layout set it, and onClick then does nothing for that
                    // button.
                    if (universeInfo.getIsCollect().equals("1")){
                        bigWorldRichTextCollectLayout.setSelected(true);
                    } else if(universeInfo.getIsCollect().equals("0")){
                        bigWorldRichTextCollectLayout.setSelected(false);
                    }
                    if (universeInfo.getPraiseStatus().equals("1")){
                        bigWorldRichTextPraiseLayout.setSelected(true);
                    } else if (universeInfo.getPraiseStatus().equals("0")){
                        bigWorldRichTextPraiseLayout.setSelected(false);
                    }
                    break;
                case GET_UNIVERSE_INFO_FAIL:
                    // The screen closes after the toast because it has no item to show.
                    ToastUtil.show(BigWorldRichTextActivity.this, msg.obj.toString());
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initData reads id before initViewData sends it, and initView finds the
        // views that initEvent and handler use.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_big_world_rich_text);
        initSystemBar();
        initData();
        initView();
        initViewData();
        initEvent();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void initSystemBar() {
        // True from KITKAT up, matching the TargetApi annotation. Older versions keep the default
        // status bar.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setTintColor(getResources().getColor(R.color.tab_head_color));
        }
    }

    @Override
    protected void initData() {
        // If the launching intent lacks this extra, null goes into the request map as the id.
        id = getIntent().getStringExtra("id");

        TelephonyManager tpm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        phoneStateListener = new MyPhoneStateListener();
        // Held in a field so onDestroy unregisters this same listener instance.
        tpm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView() {
        backIb = (ImageButton) findViewById(R.id.backIb);

        titleTv = (TextView) findViewById(R.id.titleTv);
        webView = (WebView) findViewById(R.id.webView);
        // JavaScript is needed for the page's own scripts, the object registered as "activity" and
        // the javascript: calls made by MyPhoneStateListener.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // Setting a plain client keeps link navigation inside this WebView, which gives the back
        // button a history to walk.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.addJavascriptInterface(new WebActivityJavaScriptInterface(), "activity");

        bigWorldRichTextShareLayout = (LinearLayout) findViewById(R.id.bigWorldRichTextShareLayout);
        bigWorldRichTextCollectLayout = (LinearLayout) findViewById(R.id.bigWorldRichTextCollectLayout);
        bigWorldRichTextPraiseLayout = (LinearLayout) findViewById(R.id.bigWorldRichTextPraiseLayout);
    }

    @Override
    protected void initViewData() {
        showProgressDialog("大千世界");
        Map<String, String> params = new HashMap<>();
        Map<String, String> encryptParams = new HashMap<>();
        params.put("userId", String.valueOf(userInfo.getUserId()));
        params.put("id", id);
        // Only the single key "param" is posted. Its value is the result of Util.getEncryptStr on
        // the userId and id pair.
        encryptParams.put("param", Util.getEncryptStr(params));
        HttpUtil.post(Urls.getUniverseInfo(), encryptParams, new HttpUtil.RequestNotify() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The callbacks only post messages, and all view work happens in handler.
                handler.sendMessage(handler.obtainMessage(GET_UNIVERSE_INFO_SUCCESS, jsonObject));
            }

            @Override
            public void onFailure(int code, String msg) {
                handler.sendMessage(handler.obtainMessage(GET_UNIVERSE_INFO_FAIL, msg));
            }
        });
    }

    @Override
    protected void initEvent() {
        backIb.setOnClickListener(this);
        bigWorldRichTextShareLayout.setOnClickListener(this);
        bigWorldRichTextCollectLayout.setOnClickListener(this);
        bigWorldRichTextPraiseLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == backIb){
            // Back first steps through pages opened inside the WebView, and it closes the activity
            // only when no history is left.
            if (webView.canGoBack()){
                webView.goBack();
            } else {
                finish();
            }
        } else if (view == bigWorldRichTextShareLayout){
            // Reads universeInfo, which only the success message sets.
            FDialog.showShare(FDialog.SHARE_TYPE.DAQIANTW, BigWorldRichTextActivity.this, universeInfo.getShareUrl(), universeInfo.getTitle(), universeInfo.getDescription(), universeInfo.getId(), universeInfo.getThumbnail(), new FDialog.OnReprint() {
                @Override
                public void reprint() {
                    Intent intent = new Intent(BigWorldRichTextActivity.this, ReprintActivity.class);
                    intent.putExtra("reprintText", universeInfo.getTitle());
                    intent.putExtra("reprintImage", universeInfo.getThumbnail());
                    // The reprint screen gets the item's title, thumbnail and id, with blogType
                    // passed as the string form of 5.
                    intent.putExtra("blogType", String.valueOf(5));
                    intent.putExtra("referId", universeInfo.getId());
                    startActivity(intent);
                }
            });
        }else if (view == bigWorldRichTextCollectLayout){
            // Guests get the login dialog, and neither the button nor the flag changes.
            if(SPUtil.instance().getLoginType().equals("guest")) {
                FDialog.showGuestLogin(BigWorldRichTextActivity.this);
            } else{
                // The button and flag flip before the request is sent. The callbacks are empty, so
                // they stay flipped whatever the server replies.
                if (universeInfo.getIsCollect().equals("1")){
                    bigWorldRichTextCollectLayout.setSelected(false);
                    universeInfo.setIsCollect(String.valueOf(0));
                    Map<String, String> params = new HashMap<>();
                    Map<String, String> encryptParams = new HashMap<>();
                    params.put("userId", String.valueOf(userInfo.getUserId()));
                    params.put("universeId", universeInfo.getId());
                    encryptParams.put("param", Util.getEncryptStr(params));
                    // Sends the same userId and universeId pair that the collect branch sends, but
                    // to the cancel endpoint.
                    HttpUtil.post(Urls.universeCancelCollect(), encryptParams, new HttpUtil.RequestNotify() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {

                        }

                        @Override
                        public void onFailure(int code, String msg) {

                        }
                    });
                } else if(universeInfo.getIsCollect().equals("0")){
                    bigWorldRichTextCollectLayout.setSelected(true);
                    universeInfo.setIsCollect(String.valueOf(1));
                    Map<String, String> params = new HashMap<>();
                    Map<String, String> encryptParams = new HashMap<>();
                    params.put("userId", String.valueOf(userInfo.getUserId()));
                    params.put("universeId", universeInfo.getId());
                    encryptParams.put("param", Util.getEncryptStr(params));
                    // Sets the flag to "1" first, so a second tap takes the cancel branch even
                    // before this request completes.
                    HttpUtil.post(Urls.universeCollect(), encryptParams, new HttpUtil.RequestNotify() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {

                        }

                        @Override
                        public void onFailure(int code, String msg) {

                        }
                    });
                }
            }
        } else if (view == bigWorldRichTextPraiseLayout){
            if(SPUtil.instance().getLoginType().equals("guest")) {
                FDialog.showGuestLogin(BigWorldRichTextActivity.this);
            } else{
                // Praise follows the collect pattern, and it also plays the enlarge animation on
                // the button in both directions.
                if (universeInfo.getPraiseStatus().equals("1")){
                    bigWorldRichTextPraiseLayout.setSelected(false);
                    universeInfo.setPraiseStatus(String.valueOf(0));
                    // A fresh Animation is loaded on each tap and replaces the one held in the
                    // field.
                    animation = AnimationUtils.loadAnimation(this, R.anim.enlarge);
                    bigWorldRichTextPraiseLayout.startAnimation(animation);
                    Map<String, String> params = new HashMap<>();
                    Map<String, String> encryptParams = new HashMap<>();
                    params.put("userId", String.valueOf(userInfo.getUserId()));
                    params.put("universeId", universeInfo.getId());
                    encryptParams.put("param", Util.getEncryptStr(params));
                    HttpUtil.post(Urls.universeCancelPraise(), encryptParams, new HttpUtil.RequestNotify() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {

                        }

                        @Override
                        public void onFailure(int code, String msg) {

                        }
                    });
                } else if (universeInfo.getPraiseStatus().equals("0")){
                    bigWorldRichTextPraiseLayout.setSelected(true);
                    universeInfo.setPraiseStatus(String.valueOf(1));
                    animation = AnimationUtils.loadAnimation(this, R.anim.enlarge);
                    bigWorldRichTextPraiseLayout.startAnimation(animation);
                    Map<String, String> params = new HashMap<>();
                    Map<String, String> encryptParams = new HashMap<>();
                    params.put("userId", String.valueOf(userInfo.getUserId()));
                    params.put("universeId", universeInfo.getId());
                    encryptParams.put("param", Util.getEncryptStr(params));
                    HttpUtil.post(Urls.universePraise(), encryptParams, new HttpUtil.RequestNotify() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {

                        }

                        @Override
                        public void onFailure(int code, String msg) {

                        }
                    });
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        // Replaces the item page with an empty one, so the page's scripts no longer run.
        webView.loadUrl("about:blank");
    }

    /**
     * Inner class, so it reaches the activity's webView. The two functions it calls are expected
     * to come from the loaded page.
     */
    class MyPhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Only the idle and ringing states are handled. During off-hook nothing is called, so
            // playback stays as the ringing case left it.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    webView.loadUrl("javascript:audioPlayFunc()");
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    webView.loadUrl("javascript:audioPauseFunc()");
                    break;
            }
        }
    };
}
