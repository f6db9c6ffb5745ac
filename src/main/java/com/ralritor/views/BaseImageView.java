/*
 * Image view whose height is always derived from its measured width and a width-to-height ratio,
 * which is 1.33 by default. onMeasure takes the width from its spec and forces an exact height of
 * width divided by the ratio. setRatio stores a new ratio and measures the view again.
 */
package com.ralritor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BaseImageView extends ImageView {

	/**
	 * Width over height; for example a 400 px width gives (int)(400 / 1.33) = 300 px of height.
	 */
	private double ratio = 1.33;
	private boolean circle;
	
	/**
	 * Hold the last exact measure specs built in onMeasure, not pixel sizes.
	 */
	private int measureWidth;
	private int measureHeight;

	public BaseImageView(Context context) {
		super(context);
		setAdjustViewBounds(true);
	}

	public BaseImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAdjustViewBounds(true);
	}

	public void setRatio(double ratio) {
		this.ratio = ratio;
		requestLayout();
		
		// Passes the stored width spec for both arguments; the height spec never affects the
		// result, because onMeasure derives the height from the width.
		measure(measureWidth, measureWidth);
	}

	public void setCircle() {
		setCircle(true);
	}

	public boolean isCircle() {
		return circle;
	}

	public void setCircle(boolean circle) {
		this.circle = circle;
	}

	private boolean isTargetSize() {
		if (measureWidth > 0 && measureHeight > 0) {
			if (measureWidth / (float) measureHeight == ratio) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
				getDefaultSize(0, heightMeasureSpec));
		
		// height follows the measured width and the aspect ratio
		int childWidthSize = getMeasuredWidth();
		int childHeightSize = (int) (childWidthSize / ratio);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeightSize,
				MeasureSpec.EXACTLY);
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize,
				MeasureSpec.EXACTLY);
		
		measureWidth = widthMeasureSpec;
		measureHeight = heightMeasureSpec;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
