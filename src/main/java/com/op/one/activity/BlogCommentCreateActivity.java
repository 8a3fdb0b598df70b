/*
 * Lets the user write a comment on one blog, shows how many characters remain and posts it. The
 * blog id arrives as the "blogId" string extra; on send, blank input is rejected, newlines are
 * stripped and postData sends blog id, user id and content packed into one "param" field. The
 * reply returns through mHandler: success broadcasts "com.op.one.BROADCAST_BLOG_COMMENT" so the
 * comment list reloads and then closes, while failure shows the server message and keeps the text
 * for another try.
 */
package com.op.one.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.utils.HttpUtil;
import com.op.one.utils.SPUtil;
import com.op.one.utils.ToastUtil;
import com.op.one.utils.Urls;
import com.op.one.utils.Util;
import com.op.one.view.NumHintEditText;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class BlogCommentCreateActivity extends FActivity implements
		View.OnClickListener {
	private ImageButton mBack;
	private Button mSend;
	private NumHintEditText mContent;
	
	/**
	 * Kept as the string received and sent unchanged both in the request and in the success
	 * broadcast.
	 */
	private String blogId;
	
	private static final int POST_SUCCESS = 1;
	private static final int POST_FAIL = 2;
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case POST_SUCCESS:
				hideProgressDialog();
				ToastUtil.show(BlogCommentCreateActivity.this, "发表成功");
				// Sent before finish so the list screen reloads its comments; isDel false marks a
				// new comment, though the list screen ignores it.
				sendBroadcast(new Intent("com.op.one.BROADCAST_BLOG_COMMENT")
				.putExtra("blogId", blogId)
				.putExtra("isDel", false));
				finish();
				break;
			case POST_FAIL:
				hideProgressDialog();
				ToastUtil.show(BlogCommentCreateActivity.this,
						msg.obj.toString());
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_blog_comment_create);
		initSystemBar();
		initData();
		initView();
		initViewData();
		initEvent();
	}

	@Override
	protected void initData() {
		blogId = getIntent().getStringExtra("blogId");
	}

	@Override
	protected void initView() {
		mBack = (ImageButton) findViewById(R.id.tab_head_back);
		mSend = (Button) findViewById(R.id.tab_head_send);
		mContent = (NumHintEditText) findViewById(R.id.content);

	}

	@Override
	protected void initViewData() {

	}

	@Override
	protected void initEvent() {
		mBack.setOnClickListener(this);
		mSend.setOnClickListener(this);
		final TextView numberHint = (TextView) findViewById(R.id.num_hint);
		mContent.setOnChangeTextNumListener(new NumHintEditText.onChangeTextNumListener() {
			@Override
			public void change(final int num) {
				// Posts the update to the main thread whichever thread change is called on.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Shows characters left out of 100; 37 typed shows 63.
						numberHint.setText("" + (100 - num));
					}
				});
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == mBack) {
			finish();
		} else if (v == mSend) {
			// The trim is only for the emptiness check; the text sent keeps its leading and
			// trailing spaces.
			if (Util.isEmpty(mContent.getText().toString().trim())) {
				ToastUtil.show(this, "请输入评论内容!");
			} else {
				String s = mContent.getText().toString();
				// Only "\n" is removed, so "a\nb" becomes "ab"; carriage returns are kept.
				Pattern patter = Pattern.compile("\n");
				Matcher matcher = patter.matcher(s);
				s = matcher.replaceAll("");
				postData(s);
			}
		}
	}

	protected void postData(String content) {
		showProgressDialog("正在提交");
		Map<String, String> map = new HashMap<String, String>();
		map.put("blogId", blogId);
		// User id comes from stored preferences, not from the intent.
		map.put("userId", SPUtil.instance().getUserId());
		map.put("content", content);
		Map<String, String> params = new HashMap<String, String>();
		params.put("param", Util.getEncryptStr(map));
		HttpUtil.post(Urls.getAddBlogCommentUrl(), params, new HttpUtil.RequestNotify() {

			@Override
			public void onSuccess(JSONObject obj) {
				mHandler.sendMessage(mHandler
						.obtainMessage(POST_SUCCESS, obj));

			}

			@Override
			public void onFailure(int code, String msg) {
				// Code and message are logged before the failure reaches the handler.
				LogUtils.e("code:" + code + ", msg:" + msg);
				mHandler.sendMessage(mHandler
						.obtainMessage(POST_FAIL, msg));
			}

		});

	}
}
