/*
 * Shows sale analysis rows for a chosen period, defaulting to the seven-day view when the intent
 * supplies no tag. The AnalysisModeSelector in the title reports a selected tag, and every tag,
 * initial or selected, starts a LoadTask that queries the sale data helper off the UI thread and
 * hands the resulting list to the adapter. A button opens AddSaleActivity to record a new sale.
 */
package com.ralritor.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.ralritor.DiandiApplication;
import com.ralritor.R;
import com.ralritor.adapters.AnalysisDetailListAdapter;
import com.ralritor.base.BaseActivity;
import com.ralritor.entitys.AnalysisDetailData;
import com.ralritor.entitys.AnalysisDetailTags;
import com.ralritor.views.AnalysisModeSelector;

import java.util.List;

public class AnalysisDetailActivity extends BaseActivity implements
		View.OnClickListener,AnalysisModeSelector.OnTagSelectedListener {
	private AnalysisDetailListAdapter adapter;
	private ListView list;
	private View toAddSale;
	private View title;
	private AnalysisModeSelector selector;
	private String tag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.analysis_detail_activity);
		setBack();
		title = getLayoutInflater().inflate(R.layout.analysis_select_title, null);
		addCenterView(title);
		tag = getIntent().getStringExtra("tag");
		if(tag==null)
			tag = AnalysisDetailTags.ANALYSIS_TAG_7DAY;
		list = (ListView) findViewById(R.id.list);
		adapter = new AnalysisDetailListAdapter(this);
		list.setAdapter(adapter);
		toAddSale = findViewById(R.id.toAddSale);
		toAddSale.setOnClickListener(this);
		selector = new AnalysisModeSelector(this, title);
		selector.setTag(tag);
		selector.setOnTagSelectedListener(this);
		getData(tag);
	}
	/**
	 * A new LoadTask is created for each request because an AsyncTask instance can be executed
	 * only once.
	 */
	private void getData(String tag) {
		LoadTask task = new LoadTask();
		task.execute(tag);
	}
	@Override
	public void onClick(View v) {
		if (v == toAddSale) {
			// 添加销售
			Intent intent = new Intent(this, AddSaleActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onTagSelected(String tag) {
		getData(tag);
	}
	/**
	 * Maps a tag to one of four sale-data queries in the background and publishes the result on
	 * the UI thread.
	 */
	class LoadTask extends AsyncTask<String, Object, List<AnalysisDetailData>>{

		@Override
		protected List<AnalysisDetailData> doInBackground(String... params) {
			List<AnalysisDetailData> list=null;
			String tag = params[0];
			if(tag.equals(AnalysisDetailTags.ANALYSIS_TAG_7DAY)){
				list = DiandiApplication.getDataHelper().getSaleDataHelper().getAnalysisesIn7days();
			}else if(tag.equals(AnalysisDetailTags.ANALYSIS_TAG_INMONTH)){
				// The month query is given a null argument here.
				list = DiandiApplication.getDataHelper().getSaleDataHelper().getAnalysisesInTheMonth(null);
			}else if(tag.equals(AnalysisDetailTags.ANALYSIS_TAG_INSQUARTER)){
				list = DiandiApplication.getDataHelper().getSaleDataHelper().getAnalysisesInTheSquarter();
			}else if(tag.equals(AnalysisDetailTags.ANALYSIS_TAG_INYEAR)){
				list = DiandiApplication.getDataHelper().getSaleDataHelper().getAnalysisesInTheYear();
			}
			// A tag matching none of the four constants returns null, which onPostExecute shows as
			// an empty list.
			return list;
		}


		@Override
		protected void onPostExecute(List<AnalysisDetailData> result) {
			super.onPostExecute(result);
			// Old rows are always cleared first; when there is no result, the adapter is only
			// notified so the list redraws empty.
			adapter.clear();
			if(result!=null)
				adapter.setData(result);
			else
				adapter.notifyDataSetChanged();
		}
		
	}

}
