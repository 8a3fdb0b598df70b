/*
 * Places its string one character per cell, filling each column from the top and moving leftward
 * to the next column. onMeasure and onDraw both get the number of characters per column from the
 * inner height through charsPerColumn, so the drawn grid matches the measured width. Changing the
 * text, size or typeface requests a new layout because each can change the number of columns;
 * changing the colour only redraws.
 */
package com.op.one.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

/**
 * 竖排文字：draws its text top to bottom in columns, the first column on the right, as vertical
 * Chinese is written. A column holds as many characters as the height allows; the width
 * follows the number of columns.
 */
public class TextViewVertical extends View {

	private Paint paint;
	private String text = "";
	/** Extra space between columns, as a fraction of the text size */
	private static final float COLUMN_SPACING = 0.3f;

	public TextViewVertical(Context context) {
		this(context, null);
	}

	public TextViewVertical(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TextViewVertical(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.BLACK);
		// Paint text size is in pixels, so this default is 32 px, not 32 sp.
		paint.setTextSize(32);
	}

	public void setText(CharSequence text) {
		this.text = text == null ? "" : text.toString();
		requestLayout();
		invalidate();
	}

	public String getText() {
		return text;
	}

	public void setTextColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	/** @param size text size in pixels */
	public void setTextSize(float size) {
		paint.setTextSize(size);
		requestLayout();
		invalidate();
	}

	public void setTypeface(Typeface typeface) {
		paint.setTypeface(typeface);
		requestLayout();
		invalidate();
	}

	private float charHeight() {
		Paint.FontMetrics fm = paint.getFontMetrics();
		// A cell spans from ascent to descent of the font; no extra leading is added.
		return fm.descent - fm.ascent;
	}

	private float columnWidth() {
		// For example, a 32 px text size gives a 32 * 1.3 = 41.6 px column.
		return paint.getTextSize() * (1 + COLUMN_SPACING);
	}

	/** Characters in one column for a given inner height */
	private int charsPerColumn(int innerHeight) {
		int n = (int) (innerHeight / charHeight());
		// At least one, so a height smaller than one character still gives a valid divisor for the
		// column count and the row/column split in onDraw.
		return Math.max(1, n);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = text.length();
		int hMode = MeasureSpec.getMode(heightMeasureSpec);
		int hSize = MeasureSpec.getSize(heightMeasureSpec);
		int vPad = getPaddingTop() + getPaddingBottom();
		int hPad = getPaddingLeft() + getPaddingRight();

		int perColumn;
		int height;
		if (hMode == MeasureSpec.UNSPECIFIED) {
			// With no height limit, all characters go in one column; even empty text keeps one
			// cell of height.
			perColumn = Math.max(1, count);
			height = (int) Math.ceil(perColumn * charHeight()) + vPad;
		} else {
			perColumn = charsPerColumn(hSize - vPad);
			if (hMode == MeasureSpec.EXACTLY) {
				height = hSize;
			} else {
				// AT_MOST: the view is as tall as the fullest column needs, but never over the
				// limit; for example, 5 characters with room for 8 per column give 5 rows.
				int rows = Math.max(1, Math.min(count, perColumn));
				height = Math.min(hSize, (int) Math.ceil(rows * charHeight()) + vPad);
			}
		}
		// Ceiling division: 10 characters at 4 per column give (10 + 3) / 4 = 3 columns, and empty
		// text still reserves one column.
		int columns = Math.max(1, (count + perColumn - 1) / perColumn);
		int width = (int) Math.ceil(columns * columnWidth()) + hPad;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (text.length() == 0) {
			return;
		}
		float ch = charHeight();
		float cw = columnWidth();
		int perColumn = charsPerColumn(getHeight() - getPaddingTop() - getPaddingBottom());
		float ascent = paint.getFontMetrics().ascent;
		float right = getWidth() - getPaddingRight();
		for (int i = 0; i < text.length(); i++) {
			int column = i / perColumn;
			int row = i % perColumn;
			// Columns step leftward from the right padding edge; x is the centre of the column
			// because the paint is centre-aligned.
			float x = right - column * cw - cw / 2f;
			// ascent is negative, so subtracting it puts the baseline one ascent below the top of
			// the cell and the glyph starts at the top of its cell.
			float y = getPaddingTop() + row * ch - ascent;
			canvas.drawText(text, i, i + 1, x, y, paint);
		}
	}
}
