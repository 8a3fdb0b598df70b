/*
 * Fits a bitmap into the padded view area and keeps a crop frame, in view coordinates, inside that
 * fitted image rectangle. setDrawable and onSizeChanged clear mRectsReady and call setupRects,
 * which recomputes both rectangles. onDraw repeats that setup if it has not yet succeeded, then
 * paints the picture, the shade, the frame and the handles. onTouchEvent picks move or resize on
 * ACTION_DOWN and applies moveBy or resizeTo on each move. getCropImage maps the frame back to
 * bitmap pixels through the image rectangle's scale, copying both rectangles under the lock that
 * setupRects, moveBy and resizeTo also hold.
 */
package com.op.one.view.cropimg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 裁剪图片: shows a picture fitted into the view with a crop frame over it. The frame keeps the
 * proportions of the output size given to setDrawable; drag inside it to move it, drag a corner
 * to resize it. getCropImage returns the framed part of the picture at the output size (it only
 * reads, so it may be called off the UI thread).
 */
public class CropImageView extends View {

	/**
	 * Touch modes. MODE_NONE means the gesture began outside the frame and its corners, so later
	 * moves change nothing.
	 */
	private static final int MODE_NONE = 0;
	private static final int MODE_MOVE = 1;
	private static final int MODE_RESIZE = 2;

	private Bitmap mBitmap;
	/**
	 * Output size in pixels, kept at least 1 by setDrawable so that every aspect ratio computed
	 * from it has a non-zero divisor.
	 */
	private int mCropWidth = 1;
	private int mCropHeight = 1;

	/** where the picture is drawn, view coordinates */
	private final RectF mImageRect = new RectF();
	/** the crop frame, view coordinates */
	private final RectF mCropRect = new RectF();
	/**
	 * False until setupRects has had a bitmap and a positive content size; onDraw, onTouchEvent
	 * and getCropImage check it before trusting the two rectangles.
	 */
	private boolean mRectsReady = false;

	private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
	private final Paint mShadePaint = new Paint();
	private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Pixel sizes converted from dp in init.
	 */
	private float mHandleSize;
	private float mTouchRadius;
	private float mMinCropSize;

	private int mMode = MODE_NONE;
	/** the corner that stays put while resizing */
	private float mAnchorX, mAnchorY;
	/**
	 * Last pointer position; only moves use it, as deltas.
	 */
	private float mLastX, mLastY;

	public CropImageView(Context context) {
		super(context);
		init();
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CropImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Converts dp to pixels: at density 2 the handle is 16 px, the touch radius 48 px and the
		// smallest frame side 96 px.
		float density = getResources().getDisplayMetrics().density;
		mHandleSize = 8 * density;
		mTouchRadius = 24 * density;
		mMinCropSize = 48 * density;
		mShadePaint.setColor(0x99000000);
		mShadePaint.setStyle(Paint.Style.FILL);
		mFramePaint.setColor(Color.WHITE);
		mFramePaint.setStyle(Paint.Style.STROKE);
		mFramePaint.setStrokeWidth(1.5f * density);
		mHandlePaint.setColor(Color.WHITE);
		mHandlePaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * The picture to crop, and the size of the result in pixels (the frame keeps these
	 * proportions). A null drawable shows nothing and getCropImage then returns null.
	 */
	public void setDrawable(Drawable drawable, int cropWidth, int cropHeight) {
		mCropWidth = cropWidth > 0 ? cropWidth : 1;
		mCropHeight = cropHeight > 0 ? cropHeight : 1;
		mBitmap = toBitmap(drawable);
		// Cleared before setupRects, so if setup returns early (no bitmap, view not laid out yet)
		// the old rectangles are treated as stale.
		mRectsReady = false;
		setupRects();
		invalidate();
	}

	/**
	 * Returns the BitmapDrawable's own bitmap as is; any other drawable is drawn into a new bitmap
	 * at its intrinsic size, and a non-positive intrinsic size gives null.
	 */
	private static Bitmap toBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		if (w <= 0 || h <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The drawable's bounds are saved and restored so the caller's drawable keeps its bounds
		// after being drawn at 0,0,w,h.
		Rect old = new Rect(drawable.getBounds());
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		drawable.setBounds(old);
		return bitmap;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Each size change recentres the frame, so a frame the user moved is reset.
		mRectsReady = false;
		setupRects();
	}

	/** Fits the picture in the view and puts the frame in its middle. */
	private synchronized void setupRects() {
		int vw = getWidth() - getPaddingLeft() - getPaddingRight();
		int vh = getHeight() - getPaddingTop() - getPaddingBottom();
		if (mBitmap == null || vw <= 0 || vh <= 0) {
			return;
		}
		float bw = mBitmap.getWidth();
		float bh = mBitmap.getHeight();
		// Example: content 1000×800 and bitmap 2000×1000 give scale min(0.5, 0.8) = 0.5, a
		// 1000×500 picture, and top = paddingTop + 150.
		float scale = Math.min(vw / bw, vh / bh);
		float dw = bw * scale;
		float dh = bh * scale;
		float left = getPaddingLeft() + (vw - dw) / 2f;
		float top = getPaddingTop() + (vh - dh) / 2f;
		mImageRect.set(left, top, left + dw, top + dh);

		// 裁剪框: 按输出比例, 占图片较短边的 80%
		float aspect = mCropWidth / (float) mCropHeight;
		// Example with a 1000×500 drawn picture and a 1:1 output: cw = 800 and ch = 800, which
		// exceeds 400, so ch becomes 400 and cw 400.
		float cw = dw * 0.8f;
		float ch = cw / aspect;
		if (ch > dh * 0.8f) {
			ch = dh * 0.8f;
			cw = ch * aspect;
		}
		float cx = mImageRect.centerX();
		float cy = mImageRect.centerY();
		mCropRect.set(cx - cw / 2f, cy - ch / 2f, cx + cw / 2f, cy + ch / 2f);
		mRectsReady = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitmap == null) {
			return;
		}
		// onDraw may run before setup has succeeded; it tries once more and draws nothing if that
		// still fails.
		if (!mRectsReady) {
			setupRects();
			if (!mRectsReady) {
				return;
			}
		}
		canvas.drawBitmap(mBitmap, null, mImageRect, mBitmapPaint);

		// 框外变暗
		RectF c = mCropRect;
		// Four strips: full width above and below the frame, then left and right pieces only
		// between its top and bottom, so no area is darkened twice.
		canvas.drawRect(0, 0, getWidth(), c.top, mShadePaint);
		canvas.drawRect(0, c.bottom, getWidth(), getHeight(), mShadePaint);
		canvas.drawRect(0, c.top, c.left, c.bottom, mShadePaint);
		canvas.drawRect(c.right, c.top, getWidth(), c.bottom, mShadePaint);

		canvas.drawRect(c, mFramePaint);
		// Each handle is a square of mHandleSize centred on a corner.
		float hs = mHandleSize / 2f;
		canvas.drawRect(c.left - hs, c.top - hs, c.left + hs, c.top + hs, mHandlePaint);
		canvas.drawRect(c.right - hs, c.top - hs, c.right + hs, c.top + hs, mHandlePaint);
		canvas.drawRect(c.left - hs, c.bottom - hs, c.left + hs, c.bottom + hs, mHandlePaint);
		canvas.drawRect(c.right - hs, c.bottom - hs, c.right + hs, c.bottom + hs, mHandlePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a picture or rectangles, touches fall through to the default View handling.
		if (mBitmap == null || !mRectsReady) {
			return super.onTouchEvent(event);
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		// Corners are tested before the interior, so a touch near a corner resizes with the
		// opposite corner as anchor; with a tiny frame, the earlier corner in this order wins.
		case MotionEvent.ACTION_DOWN:
			mMode = MODE_NONE;
			RectF c = mCropRect;
			if (near(x, y, c.left, c.top)) {
				startResize(c.right, c.bottom);
			} else if (near(x, y, c.right, c.top)) {
				startResize(c.left, c.bottom);
			} else if (near(x, y, c.left, c.bottom)) {
				startResize(c.right, c.top);
			} else if (near(x, y, c.right, c.bottom)) {
				startResize(c.left, c.top);
			} else if (c.contains(x, y)) {
				mMode = MODE_MOVE;
			}
			mLastX = x;
			mLastY = y;
			// Keeps a scrolling parent from taking over the drag once it hits the frame.
			if (mMode != MODE_NONE && getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// Returning false for a miss means the rest of that gesture is not delivered to this
			// view.
			return mMode != MODE_NONE;
		case MotionEvent.ACTION_MOVE:
			if (mMode == MODE_MOVE) {
				moveBy(x - mLastX, y - mLastY);
			} else if (mMode == MODE_RESIZE) {
				resizeTo(x, y);
			}
			mLastX = x;
			mLastY = y;
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mMode = MODE_NONE;
			return true;
		default:
			return true;
		}
	}

	private boolean near(float x, float y, float px, float py) {
		// Square hit area: both axis distances must be within the radius.
		return Math.abs(x - px) <= mTouchRadius && Math.abs(y - py) <= mTouchRadius;
	}

	private void startResize(float anchorX, float anchorY) {
		mMode = MODE_RESIZE;
		mAnchorX = anchorX;
		mAnchorY = anchorY;
	}

	/** Moves the frame, keeping it on the picture. */
	private synchronized void moveBy(float dx, float dy) {
		RectF c = mCropRect;
		// Clamps dx to [image.left − frame.left, image.right − frame.right]: with the frame 10 px
		// from the image's left edge, dx = −30 becomes −10.
		dx = Math.max(mImageRect.left - c.left, Math.min(mImageRect.right - c.right, dx));
		dy = Math.max(mImageRect.top - c.top, Math.min(mImageRect.bottom - c.bottom, dy));
		c.offset(dx, dy);
	}

	/** Resizes the frame from the anchor corner towards (x, y), keeping the proportions. */
	private synchronized void resizeTo(float x, float y) {
		float aspect = mCropWidth / (float) mCropHeight;
		// Direction is taken relative to the anchor, so dragging past the anchor flips the frame
		// to its other side.
		boolean toRight = x >= mAnchorX;
		boolean toBottom = y >= mAnchorY;
		// room on the picture from the anchor in that direction
		float maxW = toRight ? mImageRect.right - mAnchorX : mAnchorX - mImageRect.left;
		float maxH = toBottom ? mImageRect.bottom - mAnchorY : mAnchorY - mImageRect.top;
		float w = Math.abs(x - mAnchorX);
		float h = Math.abs(y - mAnchorY);
		// 保持比例: 取较大的一边
		if (w / aspect > h) {
			h = w / aspect;
		} else {
			w = h * aspect;
		}
		// Makes the shorter side at least mMinCropSize: aspect ≥ 1 gives w = min·aspect and h =
		// min; aspect < 1 gives w = min and h = min/aspect.
		float minW = Math.max(mMinCropSize, mMinCropSize * aspect);
		if (w < minW) {
			w = minW;
			h = w / aspect;
		}
		// The room limits come after the minimum, so near an image edge the frame can end up
		// smaller than mMinCropSize.
		if (w > maxW) {
			w = maxW;
			h = w / aspect;
		}
		if (h > maxH) {
			h = maxH;
			w = h * aspect;
		}
		// No room in that direction (the anchor lies on the image edge) leaves the frame
		// unchanged.
		if (w <= 0 || h <= 0) {
			return;
		}
		float left = toRight ? mAnchorX : mAnchorX - w;
		float top = toBottom ? mAnchorY : mAnchorY - h;
		mCropRect.set(left, top, left + w, top + h);
	}

	/**
	 * The framed part of the picture, scaled to the output size given to setDrawable; null when
	 * there is no picture.
	 */
	public Bitmap getCropImage() {
		// Read once into a local, so the whole method works on one bitmap even if setDrawable
		// replaces the field meanwhile.
		Bitmap bitmap = mBitmap;
		if (bitmap == null) {
			return null;
		}
		Rect src = new Rect();
		// Before layout, takes the largest centred region with the output proportions: a 1000×800
		// bitmap and a 1:1 output give h = 1000 > 800, so an 800×800 region at (100, 0, 900, 800).
		if (!mRectsReady) {
			// 还没有布局: 取图片中间
			float aspect = mCropWidth / (float) mCropHeight;
			int bw = bitmap.getWidth();
			int bh = bitmap.getHeight();
			int w = bw;
			int h = Math.round(w / aspect);
			if (h > bh) {
				h = bh;
				w = Math.round(h * aspect);
			}
			src.set((bw - w) / 2, (bh - h) / 2, (bw - w) / 2 + w, (bh - h) / 2 + h);
		} else {
			RectF crop;
			RectF image;
			// Both rectangles are copied under one lock, so they come from the same frame state.
			synchronized (this) {
				crop = new RectF(mCropRect);
				image = new RectF(mImageRect);
			}
			// One factor from the widths serves both axes because the picture is drawn with the
			// bitmap's proportions: a 2000 px bitmap drawn 500 px wide gives 4, so a frame 50 px
			// from the image's left edge starts at source x 200.
			float scale = bitmap.getWidth() / image.width();
			int left = Math.round((crop.left - image.left) * scale);
			int top = Math.round((crop.top - image.top) * scale);
			int right = Math.round((crop.right - image.left) * scale);
			int bottom = Math.round((crop.bottom - image.top) * scale);
			// Clamped to the bitmap so rounding cannot reach outside it.
			src.set(Math.max(0, left), Math.max(0, top), Math.min(bitmap.getWidth(), right),
					Math.min(bitmap.getHeight(), bottom));
		}
		if (src.width() <= 0 || src.height() <= 0) {
			return null;
		}
		// The result is always exactly mCropWidth×mCropHeight; the source region is scaled into it
		// with filtering.
		Bitmap out = Bitmap.createBitmap(mCropWidth, mCropHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		canvas.drawBitmap(bitmap, src, new Rect(0, 0, mCropWidth, mCropHeight), new Paint(Paint.FILTER_BITMAP_FLAG));
		return out;
	}
}
