/*
 * Shows the leave-message screen with a tinted status bar, a text field, a send button and a back
 * button that closes the screen.
 */
package com.op.one.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.view.SystemBarTintManager;

/**
 * 留言页
 */
public class LeaveMessageActivity extends FActivity {
	private ImageButton backIb;
	private Button sendBtn;
	private EditText contentEt;

	/**
	 * initView must run before initEvent, because the listeners are attached to the views it looks
	 * up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_leave_message);
		initSystemBar();
		initData();
		initView();
		initViewData();
		initEvent();
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	protected void initSystemBar() {
		// The status bar tint is applied only on API 19 and above; older devices keep the default
		// bar.
		if (Build.VERSION.SDK_INT > 18){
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
		sendBtn = (Button) findViewById(R.id.sendBtn);
		// Holds the message text typed by the user; nothing in this class reads it yet.
		contentEt = (EditText) findViewById(R.id.contentEt);
	}

	@Override
	protected void initViewData() {
		
	}

	@Override
	protected void initEvent() {
		backIb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// The listener is attached but its body is empty, so tapping send has no effect.
		sendBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
			}
		});
	}
	
}
