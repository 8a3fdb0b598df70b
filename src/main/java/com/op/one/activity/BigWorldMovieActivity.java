/*
 * Shows one item's detail screen for the id passed in the intent. onCreate runs initData,
 * initView, initViewData and initEvent in that order. initViewData posts an encrypted request, and
 * its callbacks post messages to handler, which fills the title and the collect and praise
 * toggles, then loads the item's detail URL into the WebView. Collect and praise clicks flip the
 * local flag and the selected state first, then tell the server. A call-state listener pauses and
 * resumes page audio through JavaScript, and xWebChromeClient moves fullscreen video into
 * videoView and back.
 */
package com.op.one.activity;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BigWorldMovieActivity extends FActivity {
    private TextView titleTv;
    private LinearLayout bigWorldMovieShareLayout;
    private LinearLayout bigWorldMovieCollectLayout;
    private LinearLayout bigWorldMoviePraiseLayout;
    private FrameLayout videoView;
    private WebView webView;
    private ImageButton backIb;

    private WebChromeClient.CustomViewCallback xCustomViewCallback;
    private View xCustomView;
    /**
     * Read once when the activity is built; its userId goes into every request this screen sends.
     */
    private UserInfo userInfo = SPUtil.instance().getUserInfo();
    /**
     * Set only by the success branch of handler. The share, collect and praise click handlers read
     * it and rewrite its collect and praise flags, so they rely on the detail response having
     * arrived.
     */
    private UniverseInfo universeInfo;
    private MyPhoneStateListener phoneStateListener;
    private String id;
    private Animation animation;
    /**
     * Message codes for the two outcomes of the detail request in initViewData.
     */
    private static final int GET_UNIVERSE_INFO_SUCCESS = 6;
    private static final int GET_UNIVERSE_INFO_FAIL = 7;
    /**
     * The no-argument Handler binds to the Looper of the thread that runs this field initializer,
     * the main thread. HTTP callbacks therefore only post messages, and all view updates happen
     * here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Closes the dialog opened in initViewData, whichever outcome arrives.
            hideProgressDialog();
            switch (msg.what) {
                case GET_UNIVERSE_INFO_SUCCESS:
                    UniverseInfoHandler universeInfoHandler = new UniverseInfoHandler((JSONObject) msg.obj);
                    universeInfo = universeInfoHandler.getUniverseInfo();
                    titleTv.setText(universeInfo.getTitle());
                    // The flags are compared as the strings "1" and "0". Any other value,
                    // including an empty one, leaves the layout's selected state untouched.
                    if (universeInfo.getIsCollect().equals("1")) {
                        bigWorldMovieCollectLayout.setSelected(true);
                    } else if (universeInfo.getIsCollect().equals("0")) {
                        bigWorldMovieCollectLayout.setSelected(false);
                    }

                    if (universeInfo.getPraiseStatus().equals("1")) {
                        bigWorldMoviePraiseLayout.setSelected(true);
                    } else if (universeInfo.getPraiseStatus().equals("0")) {
                        bigWorldMoviePraiseLayout.setSelected(false);
                    }

                    // The page is loaded only after the detail data arrives, so the WebView stays
                    // empty until then.
                    webView.loadUrl(universeInfo.getDetailUrl());
                    break;
                case GET_UNIVERSE_INFO_FAIL:
                    // On failure there is nothing to show, so the server's message is toasted and
                    // the screen closes.
                    ToastUtil.show(BigWorldMovieActivity.this, msg.obj.toString());
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_big_world_movie);
        // The order matters: initData must read id before initViewData sends it, and initView must
        // find the views before handler or initEvent touch them.
        initData();
        initView();
        initViewData();
        initEvent();
    }

    @Override
    protected void initData() {
        // If the extra is absent, id is null and goes into the request as a null value.
        id = getIntent().getStringExtra("id");
        TelephonyManager tpm = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
        phoneStateListener = new MyPhoneStateListener();
        // Starts call-state updates; onDestroy stops them by registering the same listener with
        // LISTEN_NONE.
        tpm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    protected void initView() {
        backIb = (ImageButton) findViewById(R.id.backIb);
        titleTv = (TextView) findViewById(R.id.titleTv);
        bigWorldMovieShareLayout = (LinearLayout) findViewById(R.id.bigWorldMovieShareLayout);
        bigWorldMovieCollectLayout = (LinearLayout) findViewById(R.id.bigWorldMovieCollectLayout);
        bigWorldMoviePraiseLayout = (LinearLayout) findViewById(R.id.bigWorldMoviePraiseLayout);
        videoView = (FrameLayout) findViewById(R.id.videoView);
        webView = (WebView) findViewById(R.id.webView);
        // JavaScript must be on, both for the page and for the audioPlayFunc and audioPauseFunc
        // calls made by MyPhoneStateListener.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // Page scripts reach this object as window.activity.
        webView.addJavascriptInterface(new WebActivityJavaScriptInterface(), "activity");
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        // Needed for fullscreen video; see xWebChromeClient.
        webView.setWebChromeClient(new xWebChromeClient());
    }

    @Override
    protected void initViewData() {
        showProgressDialog("大千世界详情");
        Map<String, String> params = new HashMap<>();
        // Only encryptParams is posted: the whole params map is encrypted into its single "param"
        // entry.
        Map<String, String> encryptParams = new HashMap<>();
        params.put("userId", String.valueOf(userInfo.getUserId()));
        params.put("id", id);
        encryptParams.put("param", Util.getEncryptStr(params));
        // Both callbacks only forward the result to handler, with the JSONObject or the error text
        // as msg.obj.
        HttpUtil.post(Urls.getUniverseInfo(), encryptParams, new HttpUtil.RequestNotify() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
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
        backIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        bigWorldMovieShareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the item's share URL, title, description, id and thumbnail to the share
                // dialog. Its reprint option opens ReprintActivity with the title, thumbnail, id
                // and blog type "7".
                FDialog.showShare(FDialog.SHARE_TYPE.DAQIANSP, BigWorldMovieActivity.this,
                        universeInfo.getShareUrl(), universeInfo.getTitle(), universeInfo.getDescription(), universeInfo.getId(), universeInfo.getThumbnail(), new FDialog.OnReprint() {
                            @Override
                            public void reprint() {
                                Intent intent = new Intent(BigWorldMovieActivity.this, ReprintActivity.class);
                                intent.putExtra("reprintText", universeInfo.getTitle());
                                intent.putExtra("reprintImage", universeInfo.getThumbnail());
                                intent.putExtra("blogType", String.valueOf(7));
                                intent.putExtra("referId", universeInfo.getId());
                                startActivity(intent);
                            }
                        });
            }
        });

        bigWorldMovieCollectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A guest login type gets a login prompt and leaves the collect state unchanged.
                if (SPUtil.instance().getLoginType().equals("guest")) {
                    FDialog.showGuestLogin(BigWorldMovieActivity.this);
                } else {
                    // The toggle is applied locally before the request. Both callbacks are empty,
                    // so the local flag and selection are not reverted if the server call fails.
                    // The flag uses the same "1"/"0" strings that handler reads.
                    if (universeInfo.getIsCollect().equals("1")) {
                        bigWorldMovieCollectLayout.setSelected(false);
                        universeInfo.setIsCollect(String.valueOf(0));

                        Map<String, String> params = new HashMap<>();
                        Map<String, String> encryptParams = new HashMap<>();
                        params.put("userId", String.valueOf(userInfo.getUserId()));
                        params.put("universeId", universeInfo.getId());
                        encryptParams.put("param", Util.getEncryptStr(params));
                        // universeCancelCollect and universeCollect take the same encrypted userId
                        // and universeId payload.
                        HttpUtil.post(Urls.universeCancelCollect(), encryptParams, new HttpUtil.RequestNotify() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {

                            }

                            @Override
                            public void onFailure(int code, String msg) {

                            }
                        });
                    } else if (universeInfo.getIsCollect().equals("0")) {
                        bigWorldMovieCollectLayout.setSelected(true);
                        universeInfo.setIsCollect(String.valueOf(1));

                        Map<String, String> params = new HashMap<>();
                        Map<String, String> encryptParams = new HashMap<>();
                        params.put("userId", String.valueOf(userInfo.getUserId()));
                        params.put("universeId", universeInfo.getId());
                        encryptParams.put("param", Util.getEncryptStr(params));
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
            }
        });

        bigWorldMoviePraiseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same guest check and local-first toggle as collect, keyed on the praise status.
                if (SPUtil.instance().getLoginType().equals("guest")) {
                    FDialog.showGuestLogin(BigWorldMovieActivity.this);
                } else {
                    if (universeInfo.getPraiseStatus().equals("1")) {
                        bigWorldMoviePraiseLayout.setSelected(false);
                        universeInfo.setPraiseStatus(String.valueOf(0));

                        // The enlarge animation plays on both like and unlike, and each click
                        // replaces the animation field with a freshly loaded one.
                        animation = AnimationUtils.loadAnimation(BigWorldMovieActivity.this, R.anim.enlarge);
                        bigWorldMoviePraiseLayout.startAnimation(animation);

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
                    } else if (universeInfo.getPraiseStatus().equals("0")) {
                        bigWorldMoviePraiseLayout.setSelected(true);
                        universeInfo.setPraiseStatus(String.valueOf(1));

                        animation = AnimationUtils.loadAnimation(BigWorldMovieActivity.this, R.anim.enlarge);
                        bigWorldMoviePraiseLayout.startAnimation(animation);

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
        });
    }

    /**
     * Maps call states to page scripts: IDLE resumes audio and RINGING pauses it. OFFHOOK is not
     * handled, so an outgoing call, which goes from IDLE straight to OFFHOOK, never pauses
     * playback. An answered incoming call stays paused from the RINGING step until the call ends
     * and IDLE resumes it.
     */
    class MyPhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // These functions must be defined by the loaded detail page for the calls to
                    // have any effect.
                    webView.loadUrl("javascript:audioPlayFunc()");
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    webView.loadUrl("javascript:audioPauseFunc()");
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        // Loading a blank page replaces the detail page, so its scripts and media stop with the
        // activity.
        webView.loadUrl("about:blank");
    }

    /**
     * Shows a video's fullscreen view by swapping the WebView for videoView. xCustomView and
     * xCustomViewCallback hold the one view currently shown.
     */
    public class xWebChromeClient extends WebChromeClient {
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Only one custom view is shown at a time: a second request is dismissed at once
            // through its own callback.
            if (xCustomView != null) {
                callback.onCustomViewHidden();
            } else {
                videoView.addView(view);
                xCustomView = view;
                xCustomViewCallback = callback;
                // INVISIBLE rather than GONE keeps the WebView's layout while the video covers the
                // screen.
                webView.setVisibility(View.INVISIBLE);
                videoView.setVisibility(View.VISIBLE);
                videoView.bringToFront();
                // Fullscreen is set through the window attributes, then landscape is forced for
                // the video.
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getWindow().setAttributes(params);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

        @Override
        public void onHideCustomView() {
            // Restores the WebView even when no custom view was recorded.
            webView.setVisibility(View.VISIBLE);
            if (xCustomView != null) {
                xCustomView.setVisibility(View.GONE);
                videoView.removeView(xCustomView);
                xCustomView = null;
                videoView.setVisibility(View.GONE);
                // Tells the WebView the fullscreen view is closed, using the callback saved in
                // onShowCustomView.
                xCustomViewCallback.onCustomViewHidden();
                WindowManager.LayoutParams params = getWindow().getAttributes();
                // Clears the flags set on show. Orientation is forced to portrait, not to whatever
                // it was before fullscreen.
                params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getWindow().setAttributes(params);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }
}
