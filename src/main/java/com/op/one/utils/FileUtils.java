/*
 * Provides file helpers for saving bitmaps. createOrExistsFolder makes sure a directory exists.
 * saveBitmap builds dir/name.png and delegates to writeImage, which creates the parent directory,
 * picks PNG or JPEG from the extension, and turns every failure into false or null rather than an
 * exception.
 */
package com.op.one.utils;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 文件工具
 */
public class FileUtils {

	/**
	 * 目录存在返回 true, 不存在就创建(连同上级目录)。路径已被同名文件占用时返回 false。
	 */
	public static boolean createOrExistsFolder(String path) {
		if (path == null || path.length() == 0) {
			return false;
		}
		return createOrExistsFolder(new File(path));
	}

	public static boolean createOrExistsFolder(File file) {
		if (file == null) {
			return false;
		}
		if (file.exists()) {
			// An existing path counts only if it is a directory, so a regular file with that name
			// gives false.
			return file.isDirectory();
		}
		// mkdirs returns false if another thread created the directory in between, so isDirectory
		// confirms the result.
		return file.mkdirs() || file.isDirectory();
	}

	/**
	 * 把图片以 PNG 保存为 dir/name.png, 返回文件的绝对路径; 图片为空或写入失败返回 null。
	 */
	public static String saveBitmap(Bitmap bitmap, String dir, String name) {
		if (bitmap == null || dir == null || name == null) {
			return null;
		}
		if (!createOrExistsFolder(dir)) {
			return null;
		}
		File file = new File(dir, name + ".png");
		// Passes quality 100, but the compressor ignores it because the file is a PNG.
		if (writeImage(bitmap, file.getAbsolutePath(), 100)) {
			return file.getAbsolutePath();
		}
		return null;
	}

	/**
	 * 把图片写到 path(上级目录不存在时先创建)。扩展名为 .png 时写 PNG, 否则写 JPEG;
	 * quality 为 0-100 的压缩质量(PNG 忽略)。成功返回 true。
	 */
	public static boolean writeImage(Bitmap bitmap, String path, int quality) {
		if (bitmap == null || path == null) {
			return false;
		}
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !createOrExistsFolder(parent)) {
			return false;
		}
		// The check is case-insensitive. "a.PNG" is written as PNG, while "a.jpg" or "a.webp" is
		// written as JPEG.
		Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		OutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(file));
			// Returns compress's own result. A write error thrown by flush is caught below and
			// also yields false.
			boolean ok = bitmap.compress(format, quality, out);
			out.flush();
			return ok;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// The stream is closed on every path; an error while closing is ignored and does not
			// change the result.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
