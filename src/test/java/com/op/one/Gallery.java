/*
 * Serves the picture files a test names as the MediaStore image list, so a screen that asks
 * MediaStore for pictures gets exactly those paths. The only way to set it up is holds, which
 * registers a new instance with Robolectric's content resolver under the MediaStore authority;
 * every write method does nothing.
 */
package com.op.one;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.Arrays;
import java.util.List;

import org.robolectric.shadows.ShadowContentResolver;

/** The device's pictures as MediaStore lists them to the picture picker. */
public class Gallery extends ContentProvider {
	private final List<String> paths;

	private Gallery(List<String> paths) {
		this.paths = paths;
	}

	/** MediaStore holds these picture files from now on. */
	public static void holds(String... paths) {
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Gallery(Arrays.asList(paths)));
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		// Whatever the uri, projection, selection or order, each query returns one row per path,
		// in the order given, with only these two columns. DATE_ADDED is filled with the current
		// time in seconds, which is the unit MediaStore uses for that column.
		MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED });
		for (String p : paths) {
			c.addRow(new Object[] { p, System.currentTimeMillis() / 1000 });
		}
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return "image/png";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
