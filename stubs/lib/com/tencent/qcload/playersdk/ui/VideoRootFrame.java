// Stand-in for Tencent's player SDK (com.tencent.qcload.playersdk.ui) VideoRootFrame: the player view. No video is
// decoded here: it takes the video list, shows what it would play (label and url), and has the full-screen button
// that calls the toggle handler.
package com.tencent.qcload.playersdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.qcload.playersdk.util.VideoInfo;

import java.util.ArrayList;
import java.util.List;

public class VideoRootFrame extends FrameLayout {
	private final List<VideoInfo> videos = new ArrayList<VideoInfo>();
	private TextView infoTv;
	private TextView fullScreenTv;
	private UiChangeInterface toggleFullScreenHandler;
	private boolean fullScreen = false;

	public VideoRootFrame(Context context) {
		super(context);
		init(context);
	}

	public VideoRootFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public VideoRootFrame(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setBackgroundColor(Color.BLACK);
		infoTv = new TextView(context);
		infoTv.setTextColor(Color.WHITE);
		infoTv.setGravity(Gravity.CENTER);
		addView(infoTv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		fullScreenTv = new TextView(context);
		fullScreenTv.setTextColor(Color.WHITE);
		fullScreenTv.setText("全屏");
		fullScreenTv.setPadding(20, 20, 20, 20);
		fullScreenTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// the handler sees the state before the switch
				if (toggleFullScreenHandler != null) {
					toggleFullScreenHandler.OnChange();
				}
				fullScreen = !fullScreen;
				fullScreenTv.setText(fullScreen ? "退出全屏" : "全屏");
			}
		});
		addView(fullScreenTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.RIGHT));
	}

	/** Takes the sources of one video and starts the first. */
	public void play(List<VideoInfo> videoInfos) {
		videos.clear();
		if (videoInfos != null) {
			videos.addAll(videoInfos);
		}
		if (videos.isEmpty()) {
			infoTv.setText("");
		} else {
			VideoInfo v = videos.get(0);
			infoTv.setText((v.description == null ? "" : v.description + "\n") + v.url);
		}
	}

	/** Stops showing the video. */
	public void release() {
		videos.clear();
		infoTv.setText("");
	}

	public void setToggleFullScreenHandler(UiChangeInterface handler) {
		this.toggleFullScreenHandler = handler;
	}

	public boolean isFullScreen() {
		return fullScreen;
	}
}
