/*
 * Process-wide setup. On creation it stores itself as a static singleton, initialises SPUtil
 * storage, then sets up the image loader with default settings; getUserInfo reads from SPUtil, so
 * it needs onCreate to have run.
 */
package com.op.one;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.op.one.entity.UserInfo;
import com.op.one.utils.SPUtil;

/**
 * 应用入口: 初始化图片加载(universal-image-loader 默认配置)和本地存储 SPUtil。
 */
public class FApplication extends Application {
	private static FApplication mInstance;

	public static FApplication getInstance() {
		// Null until onCreate has run.
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		SPUtil.init(this);
		initImageLoader();
	}

	private void initImageLoader() {
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (imageLoader.isInited()) {
			// 同一进程里再次创建应用(如测试)时先释放旧的配置
			imageLoader.destroy();
		}
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
	}

	/** 当前登录用户(登录时缓存的用户信息), 没有登录时各字段为默认值 */
	public UserInfo getUserInfo() {
		return SPUtil.instance().getUserInfo();
	}
}
