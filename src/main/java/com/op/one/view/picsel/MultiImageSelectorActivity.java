/*
 * Picks pictures from the device for the caller. onCreate reads its options from the launching
 * intent and any saved selection, then loads picture paths from MediaStore on a worker thread once
 * read permission is held. Grid taps go to onImageClick: in single mode the tapped picture is
 * returned at once; in multi mode it toggles in `selected` up to maxCount and refreshes the button
 * and grid. The camera cell inserts an empty MediaStore entry, gives its Uri to a camera app and,
 * on success, turns it into a file path that is returned; on cancel or failure the entry is
 * deleted. The adapter shifts positions by one while the camera cell is shown.
 */
package com.op.one.view.picsel;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.op.one.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片: lists the pictures on the device (MediaStore), newest first, in a grid.
 * Extras in: "show_camera" (boolean, a camera cell first), "max_select_count" (int, default 9),
 * "select_count_mode" (int: 0 one picture, returned on tap; 1 several, returned by the done button),
 * "default_list" (ArrayList of paths already chosen).
 * Result: RESULT_OK with "select_result", an ArrayList of file paths.
 */
public class MultiImageSelectorActivity extends Activity implements View.OnClickListener {

	/** 最多可选张数, int */
	public static final String EXTRA_SELECT_COUNT = "max_select_count";
	/** 选择模式, int: MODE_SINGLE or MODE_MULTI */
	public static final String EXTRA_SELECT_MODE = "select_count_mode";
	/** 是否显示拍照, boolean */
	public static final String EXTRA_SHOW_CAMERA = "show_camera";
	/** 已选图片, ArrayList&lt;String&gt; */
	public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
	/** 结果, ArrayList&lt;String&gt; of paths */
	public static final String EXTRA_RESULT = "select_result";
	/**
	 * Values expected in EXTRA_SELECT_MODE.
	 */
	public static final int MODE_SINGLE = 0;
	public static final int MODE_MULTI = 1;

	private static final int DEFAULT_MAX = 9;
	private static final int COLUMNS = 3;
	/**
	 * Request codes that tell the camera result and the two permission callbacks apart.
	 */
	private static final int REQUEST_CAMERA = 100;
	private static final int REQUEST_PERMISSION_READ = 101;
	private static final int REQUEST_PERMISSION_CAMERA = 102;

	private ImageButton backIb;
	private TextView titleTv;
	private Button doneBtn;
	private GridView gridView;

	private int maxCount = DEFAULT_MAX;
	private int mode = MODE_MULTI;
	private boolean showCamera = false;
	/**
	 * Chosen paths in the order they were added; each add is preceded by a contains check, so
	 * entries stay unique.
	 */
	private final ArrayList<String> selected = new ArrayList<String>();
	/**
	 * Paths shown in the grid; replaced only on the UI thread, where the adapter reads them.
	 */
	private final List<String> images = new ArrayList<String>();
	private ImageAdapter adapter;
	private DisplayImageOptions options;
	/**
	 * MediaStore entry created for a capture in progress; saved across recreation so the result
	 * can still be resolved.
	 */
	private Uri cameraUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_multi_image_selector);

		Intent intent = getIntent();
		maxCount = intent.getIntExtra(EXTRA_SELECT_COUNT, DEFAULT_MAX);
		// A non-positive maximum falls back to 9.
		if (maxCount <= 0) {
			maxCount = DEFAULT_MAX;
		}
		mode = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);
		showCamera = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, false);
		ArrayList<String> defaults = intent.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
		// Default paths apply only in multi mode; nulls and repeats are dropped and the list is
		// cut at maxCount: with max 2, [a, a, null, b, c] becomes [a, b].
		if (mode == MODE_MULTI && defaults != null) {
			for (String p : defaults) {
				if (p != null && !selected.contains(p) && selected.size() < maxCount) {
					selected.add(p);
				}
			}
		}
		// The saved selection replaces the defaults, so toggles made before the activity was
		// recreated are kept.
		if (savedInstanceState != null) {
			ArrayList<String> saved = savedInstanceState.getStringArrayList("selected");
			if (saved != null) {
				selected.clear();
				selected.addAll(saved);
			}
			String uri = savedInstanceState.getString("cameraUri");
			cameraUri = uri == null ? null : Uri.parse(uri);
		}

		backIb = (ImageButton) findViewById(R.id.backIb);
		titleTv = (TextView) findViewById(R.id.titleTv);
		doneBtn = (Button) findViewById(R.id.doneBtn);
		gridView = (GridView) findViewById(R.id.gridView);

		titleTv.setText("选择图片");
		doneBtn.setVisibility(mode == MODE_MULTI ? View.VISIBLE : View.GONE);
		updateDoneBtn();
		backIb.setOnClickListener(this);
		doneBtn.setOnClickListener(this);

		// Initialises the shared ImageLoader only if nothing has done so yet.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.considerExifParams(true)
				.resetViewBeforeLoading(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.build();

		gridView.setNumColumns(COLUMNS);
		adapter = new ImageAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the camera cell only while showCamera is set.
				if (showCamera && position == 0) {
					openCamera();
				} else {
					onImageClick(adapter.getItem(position));
				}
			}
		});

		// Below API 23 hasReadPermission is always true; otherwise the grid is filled from
		// onRequestPermissionsResult once the user grants access.
		if (hasReadPermission()) {
			loadImages();
		} else if (Build.VERSION.SDK_INT >= 23) {
			requestPermissions(new String[]{readPermission()}, REQUEST_PERMISSION_READ);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read back in onCreate.
		outState.putStringArrayList("selected", selected);
		if (cameraUri != null) {
			outState.putString("cameraUri", cameraUri.toString());
		}
	}

	@Override
	public void onClick(View v) {
		if (v == backIb) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (v == doneBtn) {
			finishWithResult();
		}
	}

	private void updateDoneBtn() {
		// Shows the count against the limit, for example 完成(2/9).
		doneBtn.setText("完成(" + selected.size() + "/" + maxCount + ")");
	}

	private void onImageClick(String path) {
		if (path == null) {
			return;
		}
		// Single mode returns the tapped picture right away.
		if (mode == MODE_SINGLE) {
			selected.clear();
			selected.add(path);
			finishWithResult();
			return;
		}
		// At the limit a new picture is refused with a toast, while removing one still works.
		if (selected.contains(path)) {
			selected.remove(path);
		} else if (selected.size() >= maxCount) {
			Toast.makeText(this, "最多只能选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
			return;
		} else {
			selected.add(path);
		}
		updateDoneBtn();
		adapter.notifyDataSetChanged();
	}

	private void finishWithResult() {
		Intent data = new Intent();
		data.putStringArrayListExtra(EXTRA_RESULT, new ArrayList<String>(selected));
		setResult(RESULT_OK, data);
		finish();
	}

	// ------------------------------------------------------------------ images

	private String readPermission() {
		// API 33 and later uses the narrower READ_MEDIA_IMAGES permission.
		return Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES
				: Manifest.permission.READ_EXTERNAL_STORAGE;
	}

	private boolean hasReadPermission() {
		return Build.VERSION.SDK_INT < 23
				|| checkSelfPermission(readPermission()) == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first result is read, since each request here asks for one permission.
		boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
		if (requestCode == REQUEST_PERMISSION_READ) {
			if (granted) {
				loadImages();
			} else {
				Toast.makeText(this, "没有读取相册的权限", Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == REQUEST_PERMISSION_CAMERA) {
			if (granted) {
				openCamera();
			} else {
				Toast.makeText(this, "没有使用相机的权限", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** Reads the picture paths from MediaStore off the UI thread. */
	private void loadImages() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The worker fills a local list; images is changed only later on the UI thread.
				final List<String> found = new ArrayList<String>();
				Cursor cursor = null;
				try {
					String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED};
					// Only JPEG and PNG rows, newest first by DATE_ADDED.
					String selection = MediaStore.Images.Media.MIME_TYPE + "=? or "
							+ MediaStore.Images.Media.MIME_TYPE + "=?";
					String[] args = {"image/jpeg", "image/png"};
					cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							projection, selection, args, MediaStore.Images.Media.DATE_ADDED + " DESC");
					if (cursor != null) {
						int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
						while (cursor.moveToNext()) {
							String path = dataIndex >= 0 ? cursor.getString(dataIndex) : null;
							// Rows whose file no longer exists are skipped.
							if (path != null && new File(path).exists()) {
								found.add(path);
							}
						}
					}
				} catch (Exception e) {
					// no pictures readable
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Results arriving after the activity began finishing are dropped.
						if (isFinishing()) {
							return;
						}
						images.clear();
						images.addAll(found);
						adapter.notifyDataSetChanged();
						// With the camera cell shown the grid is not empty, so no toast.
						if (found.isEmpty() && !showCamera) {
							Toast.makeText(MultiImageSelectorActivity.this, "没有图片", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}

	// ------------------------------------------------------------------ camera

	private void openCamera() {
		// In multi mode the photo would be added to the selection, so the camera is refused at the
		// limit.
		if (mode == MODE_MULTI && selected.size() >= maxCount) {
			Toast.makeText(this, "最多只能选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			ContentValues values = new ContentValues();
			// Creates an empty JPEG entry named from the current time; the camera app writes into
			// it through EXTRA_OUTPUT.
			values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (Exception e) {
			cameraUri = null;
		}
		if (cameraUri == null) {
			Toast.makeText(this, "无法保存照片", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		// Lets the camera app write to the Uri it is given.
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		try {
			startActivityForResult(intent, REQUEST_CAMERA);
		} catch (ActivityNotFoundException e) {
			// The unused entry is removed so no empty picture stays behind.
			deleteCameraUri();
			Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
		} catch (SecurityException e) {
			// the app declares CAMERA and it is not granted yet
			deleteCameraUri();
			if (Build.VERSION.SDK_INT >= 23) {
				// After a grant, onRequestPermissionsResult calls openCamera again, which creates
				// a fresh entry.
				requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA);
			}
		}
	}

	/**
	 * Deletes the pending entry, ignoring failures, and forgets its Uri.
	 */
	private void deleteCameraUri() {
		if (cameraUri != null) {
			try {
				getContentResolver().delete(cameraUri, null, null);
			} catch (Exception e) {
				// ignore
			}
			cameraUri = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CAMERA) {
			return;
		}
		// A cancelled or failed capture leaves an empty entry, which is deleted here.
		if (resultCode != RESULT_OK) {
			deleteCameraUri();
			return;
		}
		String path = pathOf(cameraUri);
		// Cleared so a later deleteCameraUri cannot remove the photo just taken.
		cameraUri = null;
		if (path == null) {
			Toast.makeText(this, "拍照失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// 拍好的照片直接返回
		if (mode == MODE_SINGLE) {
			// In single mode the photo replaces any selection; in multi mode it is appended.
			selected.clear();
		}
		if (!selected.contains(path)) {
			selected.add(path);
		}
		finishWithResult();
	}

	/**
	 * Looks up the DATA column of the entry; a missing row or any error gives null.
	 */
	private String pathOf(Uri uri) {
		if (uri == null) {
			return null;
		}
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			// fall through
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ grid

	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One extra cell for the camera when showCamera is set.
			return images.size() + (showCamera ? 1 : 0);
		}

		@Override
		public String getItem(int position) {
			// Example with showCamera and five pictures: position 0 gives index −1 and null;
			// position 3 gives images[2].
			int index = showCamera ? position - 1 : position;
			return index >= 0 && index < images.size() ? images.get(index) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Cell cell;
			if (convertView == null) {
				cell = new Cell();
				convertView = cell.build();
				convertView.setTag(cell);
			} else {
				cell = (Cell) convertView.getTag();
			}
			// Square cells a third of the grid width; before layout the width is 0, so the screen
			// width is used instead.
			int size = gridView.getWidth() > 0 ? gridView.getWidth() / COLUMNS
					: getResources().getDisplayMetrics().widthPixels / COLUMNS;
			AbsListView.LayoutParams lp = (AbsListView.LayoutParams) convertView.getLayoutParams();
			// Params are replaced only when the height differs, avoiding needless layout requests
			// on recycled cells.
			if (lp == null || lp.height != size) {
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
			}

			if (showCamera && position == 0) {
				// A recycled cell may still be loading a picture; cancelling keeps it from
				// overwriting the camera icon, and the cleared tag forces a reload when the cell
				// shows a picture again.
				ImageLoader.getInstance().cancelDisplayTask(cell.imageIv);
				cell.imageIv.setScaleType(ImageView.ScaleType.CENTER);
				cell.imageIv.setImageResource(android.R.drawable.ic_menu_camera);
				cell.imageIv.setTag(null);
				cell.maskView.setVisibility(View.GONE);
				cell.checkCb.setVisibility(View.GONE);
				return convertView;
			}
			String path = getItem(position);
			cell.imageIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The tag holds the path last loaded into the view, so a recycled cell already showing
			// this path is not reloaded.
			if (path != null && !path.equals(cell.imageIv.getTag())) {
				cell.imageIv.setTag(path);
				ImageLoader.getInstance().displayImage(Uri.fromFile(new File(path)).toString(), cell.imageIv, options);
			}
			boolean isSelected = path != null && selected.contains(path);
			cell.maskView.setVisibility(isSelected ? View.VISIBLE : View.GONE);
			// Check boxes appear only in multi mode.
			cell.checkCb.setVisibility(mode == MODE_MULTI ? View.VISIBLE : View.GONE);
			cell.checkCb.setChecked(isSelected);
			return convertView;
		}
	}

	/** One grid cell: the picture, a shade when chosen and a check box at the top right. */
	private class Cell {
		ImageView imageIv;
		View maskView;
		CheckBox checkCb;

		View build() {
			FrameLayout layout = new FrameLayout(MultiImageSelectorActivity.this);
			// 1 dp of padding leaves thin gaps between cells.
			int gap = (int) (1 * getResources().getDisplayMetrics().density);
			layout.setPadding(gap, gap, gap, gap);
			imageIv = new ImageView(MultiImageSelectorActivity.this);
			imageIv.setBackgroundColor(0xFFEEEEEE);
			layout.addView(imageIv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			maskView = new View(MultiImageSelectorActivity.this);
			maskView.setBackgroundColor(0x66000000);
			layout.addView(maskView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			checkCb = new CheckBox(MultiImageSelectorActivity.this);
			// 点击由格子处理
			checkCb.setClickable(false);
			checkCb.setFocusable(false);
			checkCb.setTextColor(Color.WHITE);
			layout.addView(checkCb, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
			return layout;
		}
	}
}
