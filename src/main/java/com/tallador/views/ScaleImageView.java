/*
 * onMeasure keeps the offered width and computes the height from the drawable's proportions,
 * disregarding the height spec. It defers to ImageView when there is no drawable, no width bound
 * or no intrinsic size.
 */
package com.tallador.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that takes the width it is given and sets its height
 * so that the drawable keeps its aspect ratio.
 *
 */
public class ScaleImageView extends ImageView {

	public ScaleImageView(Context context) {
		super(context);
	}

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScaleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable drawable = getDrawable();
		if (drawable == null || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}

		int intrinsicWidth = drawable.getIntrinsicWidth();
		int intrinsicHeight = drawable.getIntrinsicHeight();
		if (intrinsicWidth <= 0 || intrinsicHeight <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}

		int width = MeasureSpec.getSize(widthMeasureSpec);
		int contentWidth = Math.max(width - getPaddingLeft() - getPaddingRight(), 0);
		// Example: a width of 400 with 10 padding on each side and a 200x100 drawable gives a
		// content width of 380 and a height of 380*100/200 + 20 = 210. Integer division drops any
		// remainder.
		int height = contentWidth * intrinsicHeight / intrinsicWidth + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, height);
	}
}
