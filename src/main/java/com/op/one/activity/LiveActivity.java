/*
 * Plays one HLS live stream in the layout's VideoRootFrame player and lets the player's
 * full-screen toggle rotate the activity. onCreate runs initData, then initView, then
 * initViewData, then initEvent. That order matters because playback needs both the filled list and
 * the bound player, and the toggle handler needs the player too. The player is released in
 * onDestroy.
 */
package com.op.one.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.op.one.FActivity;
import com.op.one.R;
import com.tencent.qcload.playersdk.ui.UiChangeInterface;
import com.tencent.qcload.playersdk.ui.VideoRootFrame;
import com.tencent.qcload.playersdk.util.VideoInfo;

import java.util.ArrayList;
import java.util.List;

public class LiveActivity extends FActivity {
	/**
	 * Holds the single stream built in initData. The whole list is handed to play() in
	 * initViewData.
	 */
	private List<VideoInfo> videoInfos = new ArrayList<VideoInfo>();
	private VideoRootFrame player;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_live);

		initData();
		initView();
		initViewData();
		initEvent();
	}
	
	@Override
	protected void initData() {
		VideoInfo videoInfo = new VideoInfo();
		videoInfo.description = "高清";
		videoInfo.type = VideoInfo.VideoType.HLS;
		videoInfo.url = "http://liveplay.example/STREAM_ID_PLACEHOLDER.m3u8";
		videoInfos.add(videoInfo);
	}
	

	@Override
	protected void initView() {
		player = (VideoRootFrame) findViewById(R.id.player);
	}
	

	@Override
	protected void initViewData() {
		player.play(videoInfos);
	}
	

	@Override
	protected void initEvent() {
		player.setToggleFullScreenHandler(new UiChangeInterface() {
			@Override
			public void OnChange() {
				// The orientation is picked from the player's current state: a full-screen player
				// is sent back to portrait, anything else goes to landscape.
				if (player.isFullScreen()) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}

			}
		});
	}

	@Override
	protected void onDestroy() {
		// player is assigned only in initView. It is released before super.onDestroy runs.
		if (player != null) {
			player.release();
		}
		super.onDestroy();
	}


}
