/*
 * Shows an "About us" screen. onCreate loads the layout, binds the back button, title and text
 * views, sets the title, and then posts a request to the about URL. The HTTP callbacks only
 * forward their result to mHandler. mHandler hides the progress dialog and then either shows the
 * response's content field as HTML or toasts the failure message.
 */
package com.op.one.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.utils.HttpUtil;
import com.op.one.utils.ToastUtil;
import com.op.one.utils.Urls;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AboutUsActivity extends FActivity {
	private final static int GET_DATA_SUCCESS = 1, GET_DATA_FAIL = 2;

	private ImageButton mBack;
	private TextView mTitle;
	private TextView mAbout;

	/**
	 * Created on the main thread, so it hands network results to the UI thread. The request
	 * callbacks never touch views themselves.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_DATA_SUCCESS:
				hideProgressDialog();
				JSONObject result = (JSONObject) msg.obj;
				// optString returns an empty string when content is absent, so a missing field
				// clears the text instead of throwing.
				mAbout.setText(Html
						.fromHtml(result.optString("content")));
				break;
			case GET_DATA_FAIL:
				hideProgressDialog();
				ToastUtil.show(AboutUsActivity.this, msg.obj.toString());
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.aty_about_us);
		initSystemBar();
		initData();
		initView();
		initViewData();
		initEvent();
	}

	@Override
	protected void initData() {
		mBack = (ImageButton) findViewById(R.id.tab_head_back);
		mTitle = (TextView) findViewById(R.id.tab_head_title);

		mAbout = (TextView) findViewById(R.id.tv_about_us);
	}

	@Override
	protected void initView() {
		mTitle.setText("关于我们");
	}

	@Override
	protected void initViewData() {
		getData();
	}

	@Override
	protected void initEvent() {
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	public void getData() {
		showProgressDialog("获取数据");
		
		// The about request sends no parameters, but an empty map is still passed to the post
		// call.
		Map<String, String> params = new HashMap<String, String>();
		HttpUtil.post(Urls.getAboutUrl(), params,
				new HttpUtil.RequestNotify() {
					public void onSuccess(JSONObject result) {
						mHandler.sendMessage(mHandler.obtainMessage(
								GET_DATA_SUCCESS, result));
					}

					public void onFailure(int resultCode, String message) {
						LogUtils.e("code:" + resultCode + ", msg:" + message);
						mHandler.sendMessage(mHandler.obtainMessage(GET_DATA_FAIL, message));
					}

					@Override
					public void onSuccess(String result) {
						
					}
				});
	}
}
