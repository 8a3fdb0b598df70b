/*
 * Loads a description from the server and shows it in a WebView. `initViewData` opens a progress
 * dialog and posts the request. The callbacks pass the JSON result or the error text to a handler,
 * which closes the dialog and then either renders the `content` field as HTML or shows the error
 * in a toast.
 */
package com.op.one.activity;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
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

/**
 * 菩提子简介
 * 
 * @File BodhisonDescActivity.java
 * @Package com.op.one.activity
 */
public class BodhisonDescActivity extends FActivity implements View.OnClickListener {
	/**
	 * Message codes that the request callbacks send to `handler`, so the WebView and the toast are
	 * handled in `handleMessage`.
	 */
	private static final int GET_BODHISON_DES_SUCCESS = 1;
	private static final int GET_BODHISON_DES_FAIL = 2;
	
	private ImageButton backIb;// 返回按钮
	private WebView descWb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_bodhison_desc);
		
		initSystemBar();
		
		initData();

		initView();

		initViewData();

		initEvent();

	}

	@Override
	@TargetApi(19)
	protected void initSystemBar() {
		if (Build.VERSION.SDK_INT > 18) {
			Window window = this.getWindow();
			window.setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setTintColor(getResources().getColor(
					R.color.tab_head_color));
		}
	}
	
	/**
	 * Created as a field initializer, so it runs on the thread that builds the activity. It hides
	 * the progress dialog before handling either outcome.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideProgressDialog();
			switch (msg.what) {
			case GET_BODHISON_DES_SUCCESS:
				// `optString` yields an empty string when `content` is absent, so a response
				// without that key shows a blank page rather than throwing.
				descWb.loadData(((JSONObject)msg.obj).optString("content"), "text/html;charset=UTF-8", null);
				break;
			case GET_BODHISON_DES_FAIL:
				Toast.makeText(BodhisonDescActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 初始化数据
	 */
	@Override
	protected void initData() {

	}

	/**
	 * 初始化控件
	 */
	@Override
	protected void initView() {
		backIb = (ImageButton) findViewById(R.id.backIb);
		descWb = (WebView) findViewById(R.id.descWv);
	}

	/**
	 * 初始化数据
	 */
	@Override
	protected void initViewData() {
		// The progress dialog opened here stays up until the handler receives either the success
		// or the failure message.
		showProgressDialog("菩提子简介");
		HttpUtil.post(Urls.cmsPointDesc(), new HttpUtil.RequestNotify() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				handler.sendMessage(handler.obtainMessage(GET_BODHISON_DES_SUCCESS, jsonObject));
			}

			@Override
			public void onFailure(int code, String msg) {
				handler.sendMessage(handler.obtainMessage(GET_BODHISON_DES_FAIL, msg));
			}
		});
	}

	/**
	 * 初始化事件
	 */
	@Override
	protected void initEvent() {
		backIb.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view == backIb) {
			finish();
		}
	}

	/**
	 * Draws `bitmap` at the top-left corner when it is set, and draws nothing while it is null.
	 */
	class URLDrawable extends BitmapDrawable {
		protected Bitmap bitmap;

		@Override
		public void draw(Canvas canvas) {
			if (bitmap != null) {
				canvas.drawBitmap(bitmap, 0, 0, getPaint());
			}
		}
	}
}
