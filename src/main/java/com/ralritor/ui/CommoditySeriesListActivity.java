/*
 * Lists commodity series in a pull-to-refresh list, filtered by the search box, and returns the
 * tapped series to the caller as the "series" extra with RESULT_OK. Every load goes through
 * getData, which records the requested page so onLoadMore can ask for the next one. Page 0 is used
 * at start, on refresh, on search and after an add, and it clears the adapter before the results
 * are applied. A header row above the list opens a dialog whose name is saved through the series
 * helper, after which the list is reloaded from page 0.
 */
package com.ralritor.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.ralritor.DiandiApplication;
import com.ralritor.R;
import com.ralritor.adapters.CommditySeriesAdapter;
import com.ralritor.base.BaseActivity;
import com.ralritor.entitys.CommditySeriesEntity;
import com.ralritor.userdata.OnDataLoadListener;
import com.ralritor.views.PullDownListView;

import java.util.List;

public class CommoditySeriesListActivity extends BaseActivity implements
		PullDownListView.OnRefreshListioner, View.OnClickListener,
		AdapterView.OnItemClickListener {

	private PullDownListView reflesh;
	private ListView list;
	private CommditySeriesAdapter adapter;
	private View header;
	private View searchBtn;
	private EditText key;
	// 当前页码，加载更多时在此基础上加一(默认为0)
	private int page;
	private EditText addsName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commodity_series_list_activity);
		setTitle("选择类别");
		setBack();
		reflesh = (PullDownListView) findViewById(R.id.reflesh);
		reflesh.setRefreshListioner(this);
		list = (ListView) findViewById(R.id.list);
		header = View.inflate(this, R.layout.add_series_header, null);
		// Added as not selectable, so taps on the header reach its own click listener rather than
		// onItemClick.
		list.addHeaderView(header, null, false);
		header.setOnClickListener(this);
		adapter = new CommditySeriesAdapter(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		key = (EditText) findViewById(R.id.key);

		searchBtn = findViewById(R.id.searchBtn);
		searchBtn.setOnClickListener(this);

		getData(0);

	}

	// 刷新和加载更多
	private void getData(final int page) {
		// Stored before the request so onLoadMore builds on the page last asked for; for example,
		// after pages 0 and 1 it asks for page 2.
		this.page = page;
		String searchWord = key.getText().toString().trim();
		DiandiApplication.getDataHelper()
				.getSeriesHelper()
				.getSeriesList(page, searchWord,
						new OnDataLoadListener<List<CommditySeriesEntity>>() {

							@Override
							public void onDataCallback(
									List<CommditySeriesEntity> data) {
								reflesh.onRefreshComplete();
								reflesh.onLoadMoreComplete();
								// Only a fresh load from page 0 discards the current rows, so
								// later pages are applied without clearing what is already shown.
								if (page == 0) {
									adapter.clear();
								}
								if (data != null) {
									adapter.setData(data);
									// A full page of 20 rows means more may follow: 20 rows keeps
									// load-more on, while 7 rows turns it off. A null result
									// leaves the flag as it was.
									reflesh.setMore(data.size() >= 20);
								}
							}
						});

	}

	private void requestAddSeries(String name) {
		int ret = DiandiApplication.getDataHelper().getSeriesHelper()
				.addSeries(name);
		// addSeries returns 0 on success; any other value is reported as a duplicate name.
		if (ret == 0) {
			Toast.makeText(getApplicationContext(), "添加成功", Toast.LENGTH_SHORT)
					.show();
			// Cleared before the reload because getData reads this box, so the list comes back
			// unfiltered and shows the new series.
			key.setText("");

			// 在添加完成一个类别后，重新加载列表
			getData(0);

		} else {
			Toast.makeText(getApplicationContext(), "该类别已经存在了，请重新输入一个吧",
					Toast.LENGTH_SHORT).show();
		}

	}

	// 点击新建类别需要弹出自定义对话框的方法
	private void dialogAddSeries() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("新建类别");
		View view = View.inflate(this, R.layout.add_series_view, null);
		addsName = (EditText) view.findViewById(R.id.name);
		dialog.setView(view);
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (addsName != null) {
					// The entered name is passed on as typed, without trimming.
					requestAddSeries(addsName.getText().toString());
				}
			}
		});
		dialog.setNegativeButton("取消", null);
		dialog.show();
	}

	@Override
	public void onRefresh() {
		getData(0);
	}

	@Override
	public void onLoadMore() {
		getData(page + 1);
	}

	@Override
	public void onClick(View v) {
		if (v == searchBtn) {
			getData(0);
		} else if (v == header) {
			// 点击添加类别的按钮，弹出对话框让用户输入类别名
			dialogAddSeries();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The header occupies position 0, so with one header a tap at position 1 maps to adapter
		// item 0.
		CommditySeriesEntity series = (CommditySeriesEntity) adapter
				.getItem(position - list.getHeaderViewsCount());
		Intent intent = new Intent();
		intent.putExtra("series", series);
		setResult(RESULT_OK, intent);
		finish();
	}
}
