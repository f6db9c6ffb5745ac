/*
 * Image view that stretches its image to fill the view and matches the view's aspect ratio to the
 * image's intrinsic width over height. Each way of setting an image ends in setDrawable, which
 * passes that ratio to setRatio so that the height follows the width.
 */
package com.ralritor.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class FullImageView extends BaseImageView {

	public FullImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_XY);
		if (getDrawable() != null) {
			setDrawable();
		}
	}

	public FullImageView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_XY);
		if (getDrawable() != null) {
			setDrawable();
		}
	}

	public void setDrawable() {
		if (getDrawable() != null) {
			int bmpWidth = getDrawable().getIntrinsicWidth();
			int bmpHeight = getDrawable().getIntrinsicHeight();
			// A 1000 by 500 image gives a ratio of 2.0, so a 400 px width is measured 200 px high.
			setRatio((double) bmpWidth / bmpHeight);
		}
	}

	@Override
	public void setImageBitmap(Bitmap drawable) {
		super.setImageBitmap(drawable);
		setDrawable();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		setDrawable();
	}

	@Override
	public void setImageResource(int resId) {
		// Goes through setImageDrawable so that a resource image updates the ratio as well.
		setImageDrawable(getResources().getDrawable(resId));
	}

}
