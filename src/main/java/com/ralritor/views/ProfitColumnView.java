/*
 * Draws one horizontal bar row: a blue bar whose length is a fraction of the row width, a title at
 * the left and a value label next to the bar's end. The row height is fixed at 40 dp. onMeasure
 * records the width and recomputes the bar length from the stored fraction. onLayout then moves
 * the value label inside the bar's end when there is room, or just past it otherwise. setProgress
 * works before or after measuring, since both paths go through resetProgress.
 */
package com.ralritor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralritor.R;
import com.ralritor.utils.Tools;

public class ProfitColumnView extends FrameLayout {

	private int width;

	/**
	 * Fraction of the row width to fill; a 600 px row at 0.5 draws a 300 px bar.
	 */
	private float percent;

	private ProgressView progressView;

	private TextView titleView;
	private TextView valueView;

	/**
	 * Row height in dp, applied to both the row and its bar view.
	 */
	private int height = 40;

	public ProfitColumnView(Context context) {
		super(context);
		init();
	}

	public ProfitColumnView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Spacing in px equal to 5 dp, used for the label margins and for the fit test in onLayout.
	 */
	private int gap;

	private void init() {
		gap = Tools.dip2px(getContext(), 5);
		progressView = new ProgressView(getContext());
		progressView.setId(R.id.progress_id);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		progressView.setLayoutParams(params);
		addView(progressView);

		titleView = new TextView(getContext());
		params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		params.leftMargin = gap;
		titleView.setLayoutParams(params);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		titleView.setGravity(Gravity.CENTER);
		addView(titleView);

		valueView = new TextView(getContext());
		params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.rightMargin = gap;
		params.gravity = Gravity.CENTER_VERTICAL;
		valueView.setLayoutParams(params);
		valueView.setTextColor(Color.WHITE);
		valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		addView(valueView);
	}

	public void setProgress(float percent) {
		this.percent = percent;
		resetProgress();
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setValue(String value) {
		valueView.setText(value);
	}

	private void resetProgress() {
		// width is 0 until the first measure, so an earlier call draws an empty bar until
		// onMeasure calls this again.
		int drawWidth = (int) (width * percent);
		progressView.setDrawWidth(drawWidth);
		requestLayout();
	}

	class ProgressView extends View {

		public ProgressView(Context context) {
			super(context);
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(getResources().getColor(R.color.default_blue));
			rect = new Rect();
		}

		private Paint paint;

		private Rect rect;

		public void setDrawWidth(int drawWidth) {
			// Changes only the right edge and keeps the top and bottom from the last measure.
			rect.set(0, rect.top, drawWidth, rect.bottom);
			invalidate();
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			int height = Tools.dip2px(getContext(), ProfitColumnView.this.height);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height,
					MeasureSpec.EXACTLY);
			setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
			// Makes the bar as tall as the view's measured height; left and right stay as
			// setDrawWidth set them.
			rect.set(rect.left, 0, rect.right, getMeasuredHeight());
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			canvas.drawRect(rect, paint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int height = Tools.dip2px(getContext(), this.height);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(height,
				MeasureSpec.EXACTLY);
		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);

		// Stored before resetProgress, which scales it by percent.
		width = getMeasuredWidth();
		resetProgress();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int drawWidth = (int) (width * percent);
		// Room needed for the title, the value and three gaps; the value goes inside the bar only
		// when the bar is longer than this.
		int total = gap * 3 + titleView.getMeasuredWidth()
				+ valueView.getMeasuredWidth();
		// value sits inside the bar when it fits, otherwise right after it
		if (drawWidth > total) {
			// With gap 10, title 80 and value 60 the total is 170, so a 300 px bar puts the
			// value's left edge at 300 - 60 - 10 = 230 and draws it in white.
			left = drawWidth - valueView.getMeasuredWidth() - gap;
			valueView.setTextColor(Color.WHITE);
		} else {
			// A 100 px bar fails that test and puts the value's left edge at 110, in the default
			// font color.
			left = drawWidth + gap;
			valueView
					.setTextColor(getResources().getColor(R.color.default_font_color));
		}
		// Keeps the top and bottom from the FrameLayout pass and moves the label only sideways.
		valueView.layout(left, valueView.getTop(),
				left + valueView.getMeasuredWidth(), valueView.getBottom());
	}
}
