/*
 * Menu screen for sales analysis with two rows, one opening the sales ranking and one opening
 * income analysis.
 */
package com.ralritor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralritor.R;
import com.ralritor.base.BaseActivity;

/**
 * 数据分析
 */
public class SaleAnalysisHomeActivity extends BaseActivity implements View.OnClickListener {

	private View saleRankItem, incomeRankItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sale_analysis_home_activity);
		setTitle("销售分析");
		setBack();
		saleRankItem = findViewById(R.id.saleRankItem);
		saleRankItem.setOnClickListener(this);
		incomeRankItem = findViewById(R.id.incomeRankItem);
		incomeRankItem.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The clicked view is matched by identity against the two stored rows, and any other view
		// is ignored.
		if (v == saleRankItem) {
			Intent intent = new Intent(this, SaleRankActivity.class);
			startActivity(intent);
		} else if (v == incomeRankItem) {
			Intent intent = new Intent(this, SaleInComeAnalysisActivity.class);
			startActivity(intent);
		}
	}
}
