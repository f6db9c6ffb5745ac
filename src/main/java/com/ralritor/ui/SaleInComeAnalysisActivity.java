/*
 * Shows income totals for today, this month, this year and all time, each read once from the sale
 * data helper when the activity is created. Below them it adds a 7-day income report view built by
 * SevenDayIncomeReport. Tapping the month or year total opens SaleColumnActivity with the matching
 * period tag. The title icon opens SaleRankActivity with no tag, so that screen starts on its
 * 7-day default.
 */
package com.ralritor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralritor.DiandiApplication;
import com.ralritor.R;
import com.ralritor.base.BaseActivity;
import com.ralritor.entitys.AnalysisDetailTags;
import com.ralritor.utils.SevenDayIncomeReport;
import com.ralritor.utils.Tools;

public class SaleInComeAnalysisActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView todayValue, monthValue, yearValue, allValue;
	private ImageView sale_rank_icon;
	private final String REPORT_TAG = "reportview";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sale_income_analysis_activity);
		setTitle("利润收益分析");
		setBack();

		// onClick tells the views apart by reference, so these fields must hold the same objects
		// that were given the listener.
		sale_rank_icon = createTitleImageView(R.drawable.sale_rank_icon);
		addRightView(sale_rank_icon);
		sale_rank_icon.setOnClickListener(this);

		todayValue = (TextView) findViewById(R.id.todayValue);
		// The today total is set here without a click listener, unlike the other three totals.
		todayValue.setText(Tools.getMoneyFloat(DiandiApplication.getDataHelper()
				.getSaleDataHelper().getGainToday()));

		monthValue = (TextView) findViewById(R.id.monthValue);
		monthValue
				.setText("本月收益\n"
						+ Tools.getMoneyFloat(DiandiApplication.getDataHelper()
								.getSaleDataHelper().getGainThisMonth()));
		monthValue.setOnClickListener(this);

		yearValue = (TextView) findViewById(R.id.yearValue);
		yearValue
				.setText("本年收益\n"
						+ Tools.getMoneyFloat(DiandiApplication.getDataHelper().getSaleDataHelper()
								.getGainThisYear()));
		yearValue.setOnClickListener(this);

		allValue = (TextView) findViewById(R.id.allValue);
		allValue.setText("总收益\n"
				+ Tools.getMoneyFloat(DiandiApplication.getDataHelper().getSaleDataHelper()
						.getGainAll()));
		allValue.setOnClickListener(this);

		// The 7-day series is fetched with a different format string than the column screen uses
		// for its 7-day view. The report's execute call turns the series into the view added
		// below.
		SevenDayIncomeReport reportUtil = new SevenDayIncomeReport(
				DiandiApplication.getDataHelper().getSaleDataHelper()
						.getAnalysisesIn7days("M月d日"));

		LinearLayout container = (LinearLayout) findViewById(R.id.container);
		container.setTag(REPORT_TAG);
		container.addView(reportUtil.execute(this));

	}

	@Override
	public void onClick(View v) {
		if (v == sale_rank_icon) {
			Intent intent = new Intent(this, SaleRankActivity.class);
			startActivity(intent);
		} else if (v == monthValue) {
			Intent intent = new Intent(this, SaleColumnActivity.class);
			intent.putExtra("tag", AnalysisDetailTags.ANALYSIS_TAG_INMONTH);
			startActivity(intent);
		} else if (v == yearValue) {
			Intent intent = new Intent(this, SaleColumnActivity.class);
			intent.putExtra("tag", AnalysisDetailTags.ANALYSIS_TAG_INYEAR);
			startActivity(intent);
		}
	}
}
