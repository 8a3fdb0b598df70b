/*
 * Fetches the level description from a content endpoint and displays it in a web view. A progress
 * dialog is shown while the request runs. The request callbacks forward the JSON reply or the
 * error text to a handler, which closes the dialog and then either loads the reply's "content"
 * field as HTML or shows the error in a toast. Besides the back button, which finishes the
 * activity, the screen has no other controls.
 */
package com.op.one.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.utils.HttpUtil;
import com.op.one.utils.Urls;
import com.op.one.view.SystemBarTintManager;

import org.json.JSONObject;

public class MonasticLevelDescActivity extends FActivity implements View.OnClickListener {
    private ImageButton backIb;
    private WebView descWb;

    /**
     * Handler message codes; they only have to be distinct within this handler.
     */
    private static final int GET_LEVEL_DES_SUCCESS = 1;
    private static final int GET_LEVEL_DES_FAIL = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_monastic_level_desc);
        initSystemBar();
        // The views are found in initView before initViewData starts the request whose reply fills
        // descWb.
        initData();
        initView();
        initViewData();
        initEvent();
    }

    @Override
    @TargetApi(19)
    protected void initSystemBar() {
        // On API 19 and later the status bar becomes translucent and is tinted with the header
        // colour; older versions keep the default bar.
        if (Build.VERSION.SDK_INT > 18) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setTintColor(getResources().getColor(R.color.tab_head_color));
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        backIb = (ImageButton) findViewById(R.id.backIb);
        descWb = (WebView) findViewById(R.id.descWv);
    }

    @Override
    protected void initViewData() {
        showProgressDialog("等级说明");

        // The request carries no parameters. Both the success and failure paths post to the handler.
        HttpUtil.post(Urls.cmsLevelDesc(), new HttpUtil.RequestNotify() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                handler.sendMessage(handler.obtainMessage(GET_LEVEL_DES_SUCCESS, jsonObject));
            }

            @Override
            public void onFailure(int errcode, String message) {
                handler.sendMessage(handler.obtainMessage(GET_LEVEL_DES_FAIL, message));
            }
        });
    }

    @Override
    protected void initEvent() {
        backIb.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v == backIb) {
            finish();
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message here is the request result, so the dialog shown in initViewData is
            // hidden when the request finishes.
            hideProgressDialog();

            switch (msg.what) {
                case GET_LEVEL_DES_SUCCESS:
                    // A reply without "content" gives an empty string from optString and so a
                    // blank page; the charset in the MIME type tells the web view to read the HTML
                    // as UTF-8.
                    descWb.loadData(((JSONObject) msg.obj).optString("content"), "text/html;charset=UTF-8", null);
                    break;
                case GET_LEVEL_DES_FAIL:
                    // The server or network error text is displayed as given, briefly.
                    Toast.makeText(MonasticLevelDescActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
}
