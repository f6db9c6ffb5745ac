/*
 * Draws a bar chart of sales income for one period as a vertical stack of ProfitColumnView rows.
 * The period tag comes from the launching intent and defaults to the 7-day tag. After that, the
 * title's AnalysisModeSelector changes it: its callback stores the new tag and calls getData
 * again. getData fetches the rows for the tag from the sale data helper, clears the container and
 * adds one scaled column per row that has positive income.
 */
package com.ralritor.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ralritor.DiandiApplication;
import com.ralritor.R;
import com.ralritor.base.BaseActivity;
import com.ralritor.entitys.AnalysisDetailData;
import com.ralritor.entitys.AnalysisDetailTags;
import com.ralritor.utils.Tools;
import com.ralritor.views.AnalysisModeSelector;
import com.ralritor.views.ProfitColumnView;

import java.util.List;

public class SaleColumnActivity extends BaseActivity implements
		AnalysisModeSelector.OnTagSelectedListener {

	private LinearLayout container;
	private String tag;
	private AnalysisModeSelector selector;
	private View title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profit_info_activity);
		setBack();
		title = getLayoutInflater().inflate(R.layout.analysis_select_title,
				null);
		addCenterView(title);

		// Callers such as the income analysis screen pass the month or year tag here, while a
		// plain launch shows the last 7 days.
		tag = getIntent().getStringExtra("tag");
		if (tag == null) {
			tag = AnalysisDetailTags.ANALYSIS_TAG_7DAY;
		}

		selector = new AnalysisModeSelector(this, title);
		selector.setProfitMode();
		selector.setTag(tag);
		selector.setOnTagSelectedListener(this);
		container = (LinearLayout) findViewById(R.id.container);
		getData();
	}

	@Override
	public void onTagSelected(String tag) {
		this.tag = tag;
		getData();
	}

	/**
	 * Starts from 0, so the result is never below 0. getData uses it as the length of a full bar.
	 */
	private float getMaxIncome(List<AnalysisDetailData> result) {
		float maxValue = 0;
		for (int i = 0, len = result.size(); i < len; i++) {
			if (result.get(i).income > maxValue) {
				maxValue = result.get(i).income;
			}
		}
		return maxValue;
	}

	public void getData() {
		List<AnalysisDetailData> result = null;
		// An unrecognised tag leaves result null, so the container is cleared below and stays
		// empty.
		if (tag.equals(AnalysisDetailTags.ANALYSIS_TAG_7DAY)) {
			result = DiandiApplication.getDataHelper().getSaleDataHelper()
					.getAnalysisesIn7days("MM月\ndd日");
		} else if (tag.equals(AnalysisDetailTags.ANALYSIS_TAG_INMONTH)) {
			result = DiandiApplication.getDataHelper().getSaleDataHelper()
					.getAnalysisesInTheMonth("MM月");
		} else if (tag.equals(AnalysisDetailTags.ANALYSIS_TAG_INSQUARTER)) {
			result = DiandiApplication.getDataHelper().getSaleDataHelper()
					.getAnalysisesInTheSquarter();
		} else if (tag.equals(AnalysisDetailTags.ANALYSIS_TAG_INYEAR)) {
			result = DiandiApplication.getDataHelper().getSaleDataHelper()
					.getAnalysisesInTheYear();
		}

		// Clearing first makes each tag change replace the bars instead of adding to them.
		container.removeAllViews();
		if (result != null) {
			int len = result.size();
			if (len > 0) {
				float maxValue = getMaxIncome(result);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						getResources().getDimensionPixelSize(
								R.dimen.column_item_height));
				int padding = getResources().getDimensionPixelSize(
						R.dimen.column_font_padding);
				lp.topMargin = padding;
				lp.leftMargin = padding;
				lp.rightMargin = padding;

				for (int i = 0; i < len; i++) {
					AnalysisDetailData data = result.get(i);
					// Rows with zero or negative income get no bar. Any positive income makes
					// maxValue positive, so the division below never divides by zero.
					if (data.income > 0) {
						ProfitColumnView item = new ProfitColumnView(
								getApplicationContext());
						item.setLayoutParams(lp);

						// Scales each bar against the largest income. With incomes 50, 200 and 0,
						// the bars get 0.25 and 1.0 and the third row is skipped.
						float percent = data.income / maxValue;
						item.setProgress(percent);
						item.setTitle(data.time);
						item.setValue(Tools.getMoneyFloat(data.income));
						container.addView(item);
					}
				}
			}
		}
	}

}
