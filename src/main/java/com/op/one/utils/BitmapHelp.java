/*
 * Displays images through universal-image-loader. Both option sets are built lazily once and then
 * shared. They show the same placeholder while loading, for an empty uri and on failure, and
 * decode RGB_565 bitmaps downsampled by powers of two; they differ only in disk caching. Each
 * public method returns quietly for a null view, makes sure the loader singleton is initialized,
 * and hands the uri and options to displayImage.
 */
package com.op.one.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.op.one.R;

/**
 * 图片加载帮助类 (universal-image-loader)。
 * display 显示网络图片(内存+磁盘缓存), displayLocal 显示本地文件(只缓存内存)。
 * ImageLoader 一般在 FApplication 中初始化; 若尚未初始化, 这里用默认配置初始化。
 */
public class BitmapHelp {

	/**
	 * Built on first use inside a synchronized static getter, then reused for every later call.
	 */
	private static DisplayImageOptions netOptions;
	private static DisplayImageOptions localOptions;

	private BitmapHelp() {
	}

	/** 网络图片的显示配置 */
	private static synchronized DisplayImageOptions getNetOptions() {
		if (netOptions == null) {
			netOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.ic_default)
					.showImageForEmptyUri(R.drawable.ic_default)
					.showImageOnFail(R.drawable.ic_default)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}
		return netOptions;
	}

	/** 本地图片的显示配置: 文件已在本机, 不再写磁盘缓存 */
	private static synchronized DisplayImageOptions getLocalOptions() {
		if (localOptions == null) {
			localOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.ic_default)
					.showImageForEmptyUri(R.drawable.ic_default)
					.showImageOnFail(R.drawable.ic_default)
					.cacheInMemory(true)
					.cacheOnDisk(false)
					.considerExifParams(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}
		return localOptions;
	}

	/** 确保 ImageLoader 已初始化 */
	private static ImageLoader getLoader(Context context) {
		ImageLoader loader = ImageLoader.getInstance();
		// The unlocked check keeps the common, already-initialized path free of locking. The
		// second check under the class lock stops two threads from both calling init.
		if (!loader.isInited()) {
			synchronized (BitmapHelp.class) {
				if (!loader.isInited()) {
					// Uses the application context, so the loader does not keep the calling
					// activity alive.
					loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
				}
			}
		}
		return loader;
	}

	/**
	 * 显示网络图片
	 * @param imageView 目标控件
	 * @param url 图片地址(http/https); 为空时显示默认图
	 */
	public static void display(ImageView imageView, String url) {
		if (imageView == null) {
			return;
		}
		// Network images also go to the disk cache, so a later display of the same url can skip
		// the download.
		getLoader(imageView.getContext()).displayImage(url, imageView, getNetOptions());
	}

	/**
	 * 显示本地图片
	 * @param imageView 目标控件
	 * @param path 本地文件路径, 如 /sdcard/xx.jpg (已带 scheme 的地址原样使用)
	 */
	public static void displayLocal(ImageView imageView, String path) {
		if (imageView == null) {
			return;
		}
		String uri = path;
		if (path != null && path.length() > 0
				&& ImageDownloader.Scheme.ofUri(path) == ImageDownloader.Scheme.UNKNOWN) {
			uri = ImageDownloader.Scheme.FILE.wrap(path);
		}
		getLoader(imageView.getContext()).displayImage(uri, imageView, getLocalOptions());
	}
}
