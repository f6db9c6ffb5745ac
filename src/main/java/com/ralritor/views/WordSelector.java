package com.ralritor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralritor.R;

/**
 * A column of the letters A to Z. The letter under the finger is reported while it is pressed or
 * moved over the column.
 */
public class WordSelector extends LinearLayout {

	public interface OnWordSelectedListener {
		public void onWordSelected(String word);
	}

	private OnWordSelectedListener listener;
	// Index of the last reported letter, so a move within one letter reports it only once.
	private int lastIndex = -1;

	public WordSelector(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(context);
		for (char c = 'A'; c <= 'Z'; c++) {
			TextView word = (TextView) inflater.inflate(
					R.layout.word_selector_item, this, false);
			word.setText(String.valueOf(c));
			addView(word);
		}
	}

	public void setOnWordSelectedListener(OnWordSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			int index = findWord(event.getY());
			if (index != -1 && index != lastIndex) {
				lastIndex = index;
				if (listener != null) {
					listener.onWordSelected(((TextView) getChildAt(index))
							.getText().toString());
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastIndex = -1;
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Returns the child under y, or -1 when y falls outside the letters.
	 */
	private int findWord(float y) {
		for (int i = 0; i < getChildCount(); i++) {
			if (y >= getChildAt(i).getTop() && y < getChildAt(i).getBottom()) {
				return i;
			}
		}
		return -1;
	}

}
