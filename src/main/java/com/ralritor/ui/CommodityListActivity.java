/*
 * Lists commodities page by page with search, multiple selection, pull-to-refresh and load-more,
 * and returns the checked items to its caller. getData records the page, shows a progress dialog
 * only while the list is empty, and asks the product helper for that page filtered by the search
 * text. Its callback clears the adapter on page 0, caches and appends the data, and re-applies the
 * items the caller preselected. Searching, refreshing and returning from adding a commodity reload
 * page 0, load-more requests the next page, and confirm returns the adapter's selection as
 * "commoditys".
 */
package com.ralritor.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralritor.DiandiApplication;
import com.ralritor.R;
import com.ralritor.adapters.CommodityListAdapter;
import com.ralritor.base.BaseActivity;
import com.ralritor.entitys.CommodityEntity;
import com.ralritor.userdata.OnDataLoadListener;
import com.ralritor.utils.DiandiLocalDataUtil;
import com.ralritor.views.PullDownListView;

import java.util.ArrayList;
import java.util.List;

public class CommodityListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullDownListView.OnRefreshListioner{
	private PullDownListView reflesh;
	private ListView list;
	private CommodityListAdapter adapter;
	private ImageView addCommodity;
	private ProgressDialog progress;
	private EditText key;
	private View searchBtn;
	/**
	 * Index of the page last requested; load-more asks for this plus one.
	 */
	private int page;
	private View commodityOk;
	/**
	 * Items the caller already chose, read from the intent; null when the caller sent none.
	 */
	private ArrayList<CommodityEntity> selecteds;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commodity_list_activity);
		setTitle("商品列表");
		setBack();
		addCommodity = createTitleImageView(R.drawable.title_add_icon);
		addRightView(addCommodity);
		addCommodity.setOnClickListener(this);
		reflesh = (PullDownListView) findViewById(R.id.reflesh);
		reflesh.setRefreshListioner(this);
		list = (ListView) findViewById(R.id.list);
		adapter = new CommodityListAdapter(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		key = (EditText) findViewById(R.id.key);
		searchBtn = findViewById(R.id.searchBtn);
		searchBtn.setOnClickListener(this);
		commodityOk = findViewById(R.id.commodityOk);
		commodityOk.setOnClickListener(this);
		selecteds =(ArrayList<CommodityEntity>) getIntent().getSerializableExtra("commoditys");
		getData(0);
	}
	private void getData(final int page){
		this.page= page;
		// The progress dialog appears only when nothing is listed yet, so refreshes and load-more
		// over existing rows show no dialog.
		if(adapter.getCount()==0){
			progress = new ProgressDialog(this);
			progress.setMessage("正在加载中");
			progress.show();
		}
		String searchWord = key.getText().toString().trim();
		DiandiApplication.getDataHelper().getProductHelper().getCommodityList(page,searchWord,new OnDataLoadListener<List<CommodityEntity>>() {
			
			@Override
			public void onDataCallback(List<CommodityEntity> data) {
				if(progress!=null)
					progress.dismiss();
				// Both refresh and load-more completion are signalled whichever one started the
				// request, so neither indicator stays spinning.
				reflesh.onRefreshComplete();
				reflesh.onLoadMoreComplete();
				// Page 0 replaces the list; later pages are appended after the existing rows.
				if(page==0){
					adapter.clear();
				}
				if(data!=null){
					DiandiLocalDataUtil.saveCommodityList(data);
					adapter.setData(data);
					// The caller's selection is passed again after every page so newly appended
					// items can be marked.
					adapter.setSelecteds(selecteds);
					// a full page of 20 means more may follow
					reflesh.setMore(data.size()>=20);
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		if(v==searchBtn){
			getData(0);
		}else if(v==addCommodity){
			Intent intent = new Intent(this, EditCommodityActivity.class);
			startActivityForResult(intent, 1);
		}else if(v==commodityOk){
			// The adapter's checked items are returned as the new selection, which the caller uses
			// to replace its whole list.
			ArrayList<CommodityEntity> selecteds = (ArrayList<CommodityEntity>) adapter.getSelectedData();
			Intent intent = new Intent();
			intent.putExtra("commoditys", selecteds);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the add-commodity screen; a successful add reloads from page 0 so the
		// new item appears.
		if(requestCode==1&&resultCode==RESULT_OK){
			getData(0);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position includes list header views, so they are subtracted to get the adapter
		// index; with one header, the first item at position 1 maps to index 0.
		adapter.toggleState(position-list.getHeaderViewsCount());
	}
	@Override
	public void onRefresh() {
		getData(0);
	}
	@Override
	public void onLoadMore() {
		// Load-more depends on page holding the last requested index, which getData sets before
		// each request.
		getData(page+1);
	}

}
