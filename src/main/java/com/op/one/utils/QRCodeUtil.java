/*
 * Renders text into a QR code bitmap with zxing and can stamp a logo in its centre. createQRImage
 * encodes the content into a BitMatrix, copies it pixel by pixel into an ARGB bitmap, and hands
 * that bitmap to addLogo, which draws onto it in place.
 */
package com.op.one.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成 (zxing core)
 */
public class QRCodeUtil {

	private static final int BLACK = 0xff000000;
	private static final int WHITE = 0xffffffff;

	private QRCodeUtil() {
	}

	/**
	 * 生成二维码图片
	 * @param content 二维码内容
	 * @param width 宽(px)
	 * @param height 高(px)
	 * @param logo 中间的小图, 可为 null
	 * @return 二维码图片; 内容为空、尺寸不对或生成失败时返回 null
	 */
	public static Bitmap createQRImage(String content, int width, int height, Bitmap logo) {
		if (content == null || content.length() == 0 || width <= 0 || height <= 0) {
			return null;
		}
		try {
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// 带 logo 时用最高容错, 中间被遮住的部分仍可识别
			hints.put(EncodeHintType.ERROR_CORRECTION, logo != null ? ErrorCorrectionLevel.H : ErrorCorrectionLevel.M);
			// A quiet zone of one module keeps the code close to the bitmap edge.
			hints.put(EncodeHintType.MARGIN, 1);
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
			int w = matrix.getWidth();
			int h = matrix.getHeight();
			// A row-major buffer: module (x, y) lands at index y * w + x, the layout setPixels
			// reads with stride w.
			int[] pixels = new int[w * h];
			for (int y = 0; y < h; y++) {
				int offset = y * w;
				for (int x = 0; x < w; x++) {
					pixels[offset + x] = matrix.get(x, y) ? BLACK : WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
			if (logo != null) {
				bitmap = addLogo(bitmap, logo);
			}
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		// Encoder failures and rejected arguments both end here as null.
		return null;
	}

	/** 在二维码中间画 logo, logo 边长为二维码宽度的 1/5 */
	private static Bitmap addLogo(Bitmap src, Bitmap logo) {
		int srcWidth = src.getWidth();
		int srcHeight = src.getHeight();
		if (logo.getWidth() <= 0 || logo.getHeight() <= 0) {
			return src;
		}
		// Example: a 500 px code gives logoSize 100, left and top 200, and border 100 / 16 = 6, so
		// the white square spans 194 to 306.
		int logoSize = Math.min(srcWidth, srcHeight) / 5;
		if (logoSize <= 0) {
			return src;
		}
		int left = (srcWidth - logoSize) / 2;
		int top = (srcHeight - logoSize) / 2;
		// Draws straight onto src, which works because Bitmap.createBitmap(w, h, config) above
		// returns a mutable bitmap.
		Canvas canvas = new Canvas(src);
		// logo 外留一圈白边
		Paint paint = new Paint();
		paint.setColor(WHITE);
		int border = Math.max(1, logoSize / 16);
		canvas.drawRect(left - border, top - border, left + logoSize + border, top + logoSize + border, paint);
		// The whole logo is scaled into the square, so a logo that is not square gets stretched.
		canvas.drawBitmap(logo, new Rect(0, 0, logo.getWidth(), logo.getHeight()),
				new Rect(left, top, left + logoSize, top + logoSize), null);
		return src;
	}
}
