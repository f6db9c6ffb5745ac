/*
 * Shows five income totals loaded off the UI thread by an AsyncTask that fills one label per array
 * slot. Four of the rows open a detail screen, and each passes a tag for its period: 7 days,
 * month, quarter or year.
 */
package com.ralritor.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralritor.DiandiApplication;
import com.ralritor.R;
import com.ralritor.base.BaseActivity;
import com.ralritor.entitys.AnalysisDetailTags;
import com.ralritor.utils.Tools;

/*
 *描述：销售统计
 */
public class SaleAnalysisActivity extends BaseActivity implements View.OnClickListener {

	private TextView income1, income2, income3, income4, income5;
	private View item1, item2, item3, item4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sale_analysis_activity);
		setTitle("销售额统计");
		setBack();
		income1 = (TextView) findViewById(R.id.income1);
		income2 = (TextView) findViewById(R.id.income2);
		income3 = (TextView) findViewById(R.id.income3);
		income4 = (TextView) findViewById(R.id.income4);
		income5 = (TextView) findViewById(R.id.income5);
		item1 = findViewById(R.id.item1);
		item2 = findViewById(R.id.item2);
		item3 = findViewById(R.id.item3);
		item4 = findViewById(R.id.item4);
		item1.setOnClickListener(this);
		item2.setOnClickListener(this);
		item3.setOnClickListener(this);
		item4.setOnClickListener(this);
		this.getData();
	}

	/**
	 * Each call starts a new task; the result is applied in onPostExecute on the UI thread.
	 */
	private void getData() {
		LoadTask task = new LoadTask();
		task.execute();
	}

	@Override
	public void onClick(View v) {
		// Each row opens the same detail activity. Only the "tag" extra differs, and it selects
		// the period the detail screen analyses.
		if (v == item1) {
			Intent intent = new Intent(this, AnalysisDetailActivity.class);
			intent.putExtra("tag", AnalysisDetailTags.ANALYSIS_TAG_7DAY);
			startActivity(intent);
		} else if (v == item2) {
			Intent intent = new Intent(this, AnalysisDetailActivity.class);
			intent.putExtra("tag", AnalysisDetailTags.ANALYSIS_TAG_INMONTH);
			startActivity(intent);
		}else if (v == item3) {
			Intent intent = new Intent(this, AnalysisDetailActivity.class);
			intent.putExtra("tag", AnalysisDetailTags.ANALYSIS_TAG_INSQUARTER);
			startActivity(intent);
		}  else if (v == item4) {
			Intent intent = new Intent(this, AnalysisDetailActivity.class);
			intent.putExtra("tag", AnalysisDetailTags.ANALYSIS_TAG_INYEAR);
			startActivity(intent);
		}
	}

	/**
	 * Reads the totals from the sale data helper in the background, so the query does not block
	 * the UI.
	 */
	class LoadTask extends AsyncTask<Object, Object, float[]> {
		@Override
		protected float[] doInBackground(Object... params) {
			return DiandiApplication.getDataHelper().getSaleDataHelper().getSaleInAnalysis();
		}

		@Override
		protected void onPostExecute(float[] result) {
			super.onPostExecute(result);
			// Slot i goes to label income(i+1). A shorter array, such as one of length 3, fills
			// only income1 to income3 and leaves the rest as they were. A null result changes
			// nothing.
			if (result != null) {
				if (result.length > 0) {
					income1.setText("￥" + Tools.getMoneyFloat(result[0]));
				}
				if (result.length > 1) {
					income2.setText("￥" + Tools.getMoneyFloat(result[1]));
				}
				if (result.length > 2) {
					income3.setText("￥" + Tools.getMoneyFloat(result[2]));
				}
				if (result.length > 3) {
					income4.setText("￥" + Tools.getMoneyFloat(result[3]));
				}
				if (result.length > 4) {
					income5.setText("￥" + Tools.getMoneyFloat(result[4]));
				}
			}
		}
	}

}
