/*
 * Loads the image file named by the "photoUrl" extra into a CropImageView, decoding it at a
 * reduced size to limit memory. On save, it writes the cropped image to a file under
 * Util.getPicPath, whose name comes from the "path" extra, and returns that full path to the
 * caller under "corpPhotoUrl" with RESULT_OK.
 */
package com.op.one.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.utils.FileUtils;
import com.op.one.utils.Util;
import com.op.one.view.cropimg.CropImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CropImageActivity extends FActivity implements View.OnClickListener{
	private CropImageView mCropImageView;
	private Button mSaveBtn;
	private String photoUrl;//图片路径
	private String path;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_crop_img);
		initData();
		initView();
		initViewData();
		initEvent();
	}

	@Override
	protected void initData() {
		photoUrl = this.getIntent().getStringExtra("photoUrl");
		// An extra of "avatar" gives "/avatar.png", which is later appended to Util.getPicPath. A
		// missing extra gives "/null.png" through string concatenation.
		path = "/"+this.getIntent().getStringExtra("path")+".png";
	}

	@Override
	protected void initView() {
		mCropImageView = (CropImageView) findViewById(R.id.cropImg);
		mSaveBtn = (Button) findViewById(R.id.btn_save);
	}

	@Override
	protected void initViewData() {
		// decodeFile returns null if the file cannot be opened.
		mCropImageView.setDrawable(decodeFile(new File(photoUrl)), 500, 500);
	}

	@Override
	protected void initEvent() {
		mSaveBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v==mSaveBtn){
			// Encoding and writing run off the UI thread. The result is set and the activity
			// finished from that same thread once the write returns.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					FileUtils.writeImage(mCropImageView.getCropImage(), Util.getPicPath(CropImageActivity.this)+path, 100);
					Intent mIntent = new Intent();
					mIntent.putExtra("corpPhotoUrl", Util.getPicPath(CropImageActivity.this)+path);
					setResult(RESULT_OK, mIntent);
					finish();
				}
			}).start();
		}
	}
	
	
	/**
	 * 解决图片内存溢出的方法
	 */
	private Drawable decodeFile(File f) {
		Drawable drawable = null;
		try {
			// decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			// This first pass reads only the image's width and height into o, without building a
			// bitmap.
			o.inJustDecodeBounds = true;
			FileInputStream in = new FileInputStream(f);
			try {
				BitmapFactory.decodeStream(in, null, o);
			} finally {
				closeQuietly(in);
			}

			// Find the correct scale value. it should be the power of 2.
			final int REQUIRED_SIZE = 400;
			// scale doubles while both halved dimensions stay at least 400, so it is always a
			// power of two. For 3000x2000: 1500x1000 gives 2, 750x500 gives 4, then 375 < 400
			// stops, so the image decodes at about 750x500.
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			while (true) {
				if (width_tmp / scale / 2 < REQUIRED_SIZE
						|| height_tmp / scale / 2 < REQUIRED_SIZE) {
					break;
				}
				scale *= 2;
			}

			// decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;

			Bitmap bitmap;
			FileInputStream in2 = new FileInputStream(f);
			try {
				bitmap = BitmapFactory.decodeStream(in2,
						null, o2);
			} finally {
				closeQuietly(in2);
			}
			// The bitmap is turned into a Drawable by setting it on a throwaway ImageView and
			// reading the drawable back.
			ImageView imageView = new ImageView(CropImageActivity.this);
			imageView.setImageBitmap(bitmap);
			drawable = imageView.getDrawable();
		} catch (FileNotFoundException e) {
		}
		return drawable;
	}

	private static void closeQuietly(FileInputStream in) {
		try {
			in.close();
		} catch (IOException e) {
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isReturn = true;
		// Back finishes without calling setResult, so the caller receives the default
		// RESULT_CANCELED; any other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isReturn = false;
			CropImageActivity.this.finish();
		} else {
			isReturn = super.onKeyDown(keyCode, event);
		}
		return isReturn;
	}
}
