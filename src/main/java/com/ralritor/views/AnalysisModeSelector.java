/*
 * Shows a drop-down list of five period choices under a title bar and reports the chosen one to a
 * listener. A click on the title view toggles the popup. A click on an item stores the matching
 * mode tag through setTag, passes that tag to the listener and closes the popup. The popup content
 * holds two sets of tags: each item carries a display name, each check mark carries a mode tag,
 * and setTag finds both by tag lookup. The mode methods rename the items and show or hide some of
 * them, and both reset the selection to the 7-day mode.
 */
package com.ralritor.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralritor.R;
import com.ralritor.entitys.AnalysisDetailTags;

public class AnalysisModeSelector implements View.OnClickListener,
		PopupWindow.OnDismissListener {

	private OnTagSelectedListener listener;
	private PopupWindow window;
	/**
	 * Tracks whether the popup is up so that toggle picks the right branch; show, gone and
	 * onDismiss keep it in step.
	 */
	private boolean isShow;

	/**
	 * Receives the mode tag, which is the check mark's tag, not the item's display name.
	 */
	public interface OnTagSelectedListener {
		public void onTagSelected(String tag);
	}

	/**
	 * Tag of the check mark now visible; setTag looks it up by this value to hide it before
	 * showing the next one.
	 */
	private String currentTag = AnalysisDetailTags.ANALYSIS_TAG_7DAY;
	private View content;
	private ImageView arrowView;
	private View titleView;
	private TextView titleLabel;

	public AnalysisModeSelector(Context context, View titleView) {
		this.titleView = titleView;
		if (this.titleView != null) {
			this.titleView.setOnClickListener(this);

			// Both stay null when titleView is null or lacks these ids, and each place that uses
			// them checks for null first.
			arrowView = (ImageView) titleView.findViewById(R.id.arrow);
			titleLabel = (TextView) titleView.findViewById(R.id.title);
		}

		content = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.analysis_tag_select_layout, null);
		// Item tags are the names that setTag copies into the title label; item5 starts with the
		// sales-rank total name even outside sales-rank mode.
		item1 = content.findViewById(R.id.item1);
		item1.setTag(AnalysisDetailTags.ANALYSIS_TAG_NAME_7DAY);
		item2 = content.findViewById(R.id.item2);
		item2.setTag(AnalysisDetailTags.ANALYSIS_TAG_NAME_INMONTH);
		item3 = content.findViewById(R.id.item3);
		item3.setTag(AnalysisDetailTags.ANALYSIS_TAG_NAME_INSQUARTER);
		item4 = content.findViewById(R.id.item4);
		item4.setTag(AnalysisDetailTags.ANALYSIS_TAG_NAME_INYEAR);
		item5 = content.findViewById(R.id.item5);
		item5.setTag(AnalysisDetailTags.SALE_RANK_TAG_NAME_TOTAL);
		item1.setOnClickListener(this);
		item2.setOnClickListener(this);
		item3.setOnClickListener(this);
		item4.setOnClickListener(this);
		item5.setOnClickListener(this);

		// Check tags are the mode strings passed to setTag and to the listener, so a caller's tag
		// finds its check directly.
		check1 = content.findViewById(R.id.check1);
		check1.setTag(AnalysisDetailTags.ANALYSIS_TAG_7DAY);
		check2 = content.findViewById(R.id.check2);
		check2.setTag(AnalysisDetailTags.ANALYSIS_TAG_INMONTH);
		check3 = content.findViewById(R.id.check3);
		check3.setTag(AnalysisDetailTags.ANALYSIS_TAG_INSQUARTER);
		check4 = content.findViewById(R.id.check4);
		check4.setTag(AnalysisDetailTags.ANALYSIS_TAG_INYEAR);
		check5 = content.findViewById(R.id.check5);
		check5.setTag(AnalysisDetailTags.ANALYSIS_TAG_TOTAL);

		title1 = (TextView) content.findViewById(R.id.title1);
		title2 = (TextView) content.findViewById(R.id.title2);
		title3 = (TextView) content.findViewById(R.id.title3);
		title4 = (TextView) content.findViewById(R.id.title4);
		title5 = (TextView) content.findViewById(R.id.title5);

		// Must run after all tags are set, because setTag finds the check and its item by tag; it
		// shows the 7-day check and writes that item's name into the title label.
		setTag(AnalysisDetailTags.ANALYSIS_TAG_7DAY);

		// Full-width popup as tall as its content; being focusable lets its content receive key
		// events such as Back.
		window = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		window.setFocusable(true);

		window.setTouchable(true);

		window.setOutsideTouchable(true);

		window.setBackgroundDrawable(new ColorDrawable(0x7d000000));

		window.update();

		// The content view must itself be focusable for the key listener below to receive Back.
		window.getContentView().setFocusableInTouchMode(true);
		window.getContentView().setFocusable(true);
		window.getContentView().setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Consumes only the first Back press-down, closing the popup if it is showing;
				// key-ups, repeats and other keys return false.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					if (window.isShowing()) {
						gone();
					}
					return true;
				}
				return false;
			}
		});

		// Dismissals that bypass gone, such as a touch outside, still reset isShow and the arrow
		// through onDismiss.
		window.setOnDismissListener(this);
	}

	public void setOnTagSelectedListener(OnTagSelectedListener l) {
		listener = l;
	}

	public void show() {
		// Anchors below the title view's parent, so this needs the non-null title view given to
		// the constructor.
		window.showAsDropDown((View) titleView.getParent());
		isShow = true;
		if (arrowView != null) {
			arrowView.setImageResource(R.drawable.title_arrow_up);
		}
	}

	public void gone() {
		// dismiss also fires onDismiss, which performs the same reset as the lines below.
		window.dismiss();
		isShow = false;
		if (arrowView != null) {
			arrowView.setImageResource(R.drawable.title_arrow_down);
		}
	}

	public void toggle() {
		if (isShow) {
			gone();
		} else {
			show();
		}
	}

	/**
	 * onClick compares the clicked view against these items; setTag reaches them as the parents of
	 * the checks.
	 */
	private View item1;
	private View item2;
	private View item3;
	private View item4;
	private View item5;

	private View check1;
	private View check2;
	private View check3;
	private View check4;
	private View check5;

	private TextView title1;
	private TextView title2;
	private TextView title3;
	private TextView title4;
	private TextView title5;

	@Override
	public void onClick(View v) {
		// Each item branch keeps one order: setTag first so that currentTag holds the new mode
		// when the listener reads it, then gone.
		if (v == item1) {
			setTag(AnalysisDetailTags.ANALYSIS_TAG_7DAY);
			if (listener != null) {
				listener.onTagSelected(currentTag);
			}
			gone();
		} else if (v == item2) {
			setTag(AnalysisDetailTags.ANALYSIS_TAG_INMONTH);
			if (listener != null) {
				listener.onTagSelected(currentTag);
			}
			gone();
		} else if (v == item3) {
			setTag(AnalysisDetailTags.ANALYSIS_TAG_INSQUARTER);
			if (listener != null) {
				listener.onTagSelected(currentTag);
			}
			gone();
		} else if (v == item4) {
			setTag(AnalysisDetailTags.ANALYSIS_TAG_INYEAR);
			if (listener != null) {
				listener.onTagSelected(currentTag);
			}
			gone();
		} else if (v == item5) {
			setTag(AnalysisDetailTags.ANALYSIS_TAG_TOTAL);
			if (listener != null) {
				listener.onTagSelected(currentTag);
			}
			gone();
		} else if (v == titleView) {
			toggle();
		}
	}

	/**
	 * Item tags and titles change together because setTag copies the item tag into the title
	 * label; the final setTag returns to 7-day and refreshes the label with the new name.
	 */
	public void setSaleRankMode() {
		item5.setVisibility(View.VISIBLE);
		item1.setTag(AnalysisDetailTags.SALE_RANK_TAG_NAME_7DAY);
		item2.setTag(AnalysisDetailTags.SALE_RANK_TAG_NAME_INMONTH);
		item3.setTag(AnalysisDetailTags.SALE_RANK_TAG_NAME_INSQUARTER);
		item4.setTag(AnalysisDetailTags.SALE_RANK_TAG_NAME_INYEAR);
		item5.setTag(AnalysisDetailTags.SALE_RANK_TAG_NAME_TOTAL);
		title1.setText(AnalysisDetailTags.SALE_RANK_TAG_NAME_7DAY);
		title2.setText(AnalysisDetailTags.SALE_RANK_TAG_NAME_INMONTH);
		title3.setText(AnalysisDetailTags.SALE_RANK_TAG_NAME_INSQUARTER);
		title4.setText(AnalysisDetailTags.SALE_RANK_TAG_NAME_INYEAR);
		title5.setText(AnalysisDetailTags.SALE_RANK_TAG_NAME_TOTAL);
		setTag(AnalysisDetailTags.ANALYSIS_TAG_7DAY);
	}

	/**
	 * Hides the quarter and total rows; item3 and item5 keep whatever tags and titles they had
	 * before.
	 */
	public void setProfitMode() {
		item3.setVisibility(View.GONE);
		item5.setVisibility(View.GONE);
		item1.setTag(AnalysisDetailTags.PROFIT_TAG_NAME_7DAY);
		item2.setTag(AnalysisDetailTags.PROFIT_TAG_NAME_INMONTH);
		item4.setTag(AnalysisDetailTags.PROFIT_TAG_NAME_INYEAR);
		title1.setText(AnalysisDetailTags.PROFIT_TAG_NAME_7DAY);
		title2.setText(AnalysisDetailTags.PROFIT_TAG_NAME_INMONTH);
		title4.setText(AnalysisDetailTags.PROFIT_TAG_NAME_INYEAR);
		setTag(AnalysisDetailTags.ANALYSIS_TAG_7DAY);
	}

	/**
	 * Hides the check of the old mode, shows the check of the new one, and copies the enclosing
	 * item's tag into the title label, if there is one. This relies on each check being a direct
	 * child of its item. A null tag only hides the old check and keeps currentTag. A tag with no
	 * matching view is still stored, but nothing is shown.
	 */
	public void setTag(String tag) {
		// The old check is hidden before the new one is shown, so passing the tag already stored
		// leaves its check visible.
		if (currentTag != null) {
			View current = content.findViewWithTag(currentTag);
			if (current != null)
				current.setVisibility(View.GONE);
		}

		if (tag != null) {
			currentTag = tag;
			View current = content.findViewWithTag(currentTag);
			if (current != null) {
				current.setVisibility(View.VISIBLE);
				ViewGroup parent = (ViewGroup) current.getParent();
				if (parent != null && titleLabel != null) {
					titleLabel.setText(parent.getTag().toString());
				}
			}
		}
	}

	/**
	 * Runs on every dismissal, including outside touches and those started by gone.
	 */
	@Override
	public void onDismiss() {
		isShow = false;
		if (arrowView != null) {
			arrowView.setImageResource(R.drawable.title_arrow_down);
		}
	}
}
