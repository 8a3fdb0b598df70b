// Stand-in for Umeng social (com.umeng.socialize.media) UMImage: the picture of a share, a url or a drawable id.
// The share stand-in sends no picture, so nothing of it is kept.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	public UMImage(Context context, String url) {
	}

	public UMImage(Context context, int resId) {
	}
}
