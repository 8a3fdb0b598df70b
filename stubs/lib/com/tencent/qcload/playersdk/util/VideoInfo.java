// Stand-in for Tencent's player SDK (com.tencent.qcload.playersdk.util) VideoInfo: one source of a video (its
// label, stream type and url).
package com.tencent.qcload.playersdk.util;

public class VideoInfo {
	public enum VideoType {
		HLS
	}

	public String description;
	public VideoType type;
	public String url;
}
