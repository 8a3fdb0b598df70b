/*
 * Holds the thumbnail and original path of an image, plus a key string built from the creation
 * time that setKeySub can extend.
 */
package com.op.one.entity;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

import org.json.JSONObject;

public class ImageInfo implements Serializable {
	/**
	 * @Fields: 序列号
	 */
	private static final long serialVersionUID = 1L;
	private String thumbnailPic;
	@Expose
	private String originalPic;
	private String keySub = "";

	@Expose
	private String key = String.valueOf(System.currentTimeMillis());

	public ImageInfo() {
	}

	public ImageInfo(String path) {
		this.thumbnailPic = path;
		this.originalPic = path;
	}

	public ImageInfo(JSONObject mJson) {
		this.thumbnailPic = mJson.optString("thumbnailPic");
		this.originalPic = mJson.optString("originalPic");
	}

	public String getThumbnailPic() {
		return thumbnailPic;
	}

	public void setThumbnailPic(String thumbnailPic) {
		this.thumbnailPic = thumbnailPic;
	}

	public String getOriginalPic() {
		return originalPic;
	}

	public void setOriginalPic(String originalPic) {
		this.originalPic = originalPic;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getKeySub() {
		return keySub;
	}

	/**
	 * Each call appends to the current key instead of rebuilding it. Key "100" with setKeySub("a")
	 * gives "100a", and then setKeySub("b") gives "100ab".
	 */
	public void setKeySub(String keySub) {
		this.keySub = keySub;
		this.key = this.key + this.keySub;
	}
}
