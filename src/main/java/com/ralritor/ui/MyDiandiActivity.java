/*
 * Shows the shop owner's categories and their products in an expandable list, with a header for
 * the shop name and logo and a footer row for creating a category. Page loads go through getData,
 * which is started by the pull-down view's refresh and load-more callbacks, and also after adding,
 * editing or deleting a category. The field page holds the last page that returned data. Opening
 * the settings, commodity-editor and sales-analysis screens starts other activities, and a
 * commodity edit that returns RESULT_OK reloads from page 0.
 */
package com.ralritor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralritor.DiandiApplication;
import com.ralritor.R;
import com.ralritor.adapters.MyDiandiListAdapter;
import com.ralritor.base.BaseActivity;
import com.ralritor.entitys.MemberRecordEntity;
import com.ralritor.userdata.OnDataLoadListener;
import com.ralritor.utils.SimpleImageLoader;
import com.ralritor.utils.Tools;
import com.ralritor.views.PullDownListView;
import com.ralritor.views.SeriesInfoEnterDialog;

import java.util.List;

/*
 *描述：我的店滴
 */
public class MyDiandiActivity extends BaseActivity implements PullDownListView.OnRefreshListioner, View.OnClickListener,
		AdapterView.OnItemLongClickListener {

	/**
	 * Pull-down container whose refresh and load-more callbacks drive getData; getData also stops
	 * its spinners.
	 */
	private PullDownListView refresh;
	private ExpandableListView list;
	private MyDiandiListAdapter adapter;
	private View newSeriesView, addCommodity, saleAnalysisBtn;
	private SeriesInfoEnterDialog dialog;
	private TextView settingBtn, name;
	/**
	 * Zero-based index of the last page that returned non-null data; load-more asks for page + 1.
	 */
	private int page;

	private SimpleImageLoader imageLoader;
	private ImageView head;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_diandi_activity);
		setTitle("我的店滴");
		setBack();
		settingBtn = createTitleText("设置");
		addRightView(settingBtn);
		settingBtn.setOnClickListener(this);
		refresh = (PullDownListView) findViewById(R.id.refresh);
		refresh.setRefreshListioner(this);
		list = (ExpandableListView) findViewById(R.id.list);
		View header = View.inflate(this, R.layout.mydiandi_list_header, null);
		// The header is added as non-selectable, but it still counts in list positions.
		list.addHeaderView(header, null, false);
		adapter = new MyDiandiListAdapter(this);
		list.setAdapter(adapter);
		createFooterView();
		list.addFooterView(newSeriesView, null, false);
		list.setOnItemLongClickListener(this);
		newSeriesView.setOnClickListener(this);
		addCommodity = findViewById(R.id.addCommodity);
		addCommodity.setOnClickListener(this);
		saleAnalysisBtn = findViewById(R.id.saleAnalysisBtn);
		saleAnalysisBtn.setOnClickListener(this);
		head = (ImageView) header.findViewById(R.id.head);
		name = (TextView) header.findViewById(R.id.name);
		imageLoader = new SimpleImageLoader();
		refresh.scrollToUpdate(true);
	}

	/**
	 * Builds the "new category" footer from the group-row layout, hiding its expand mark and
	 * adding 10dp of top and bottom padding so it reads as a plain button row.
	 */
	private void createFooterView() {
		newSeriesView = getLayoutInflater().inflate(R.layout.mydiandi_list_group_item, null);
		newSeriesView.findViewById(R.id.expandMark).setVisibility(View.GONE);
		TextView name = (TextView) newSeriesView.findViewById(R.id.name);
		int padding = Tools.dip2px(this, 10);
		newSeriesView.setPadding(newSeriesView.getPaddingLeft(), padding, newSeriesView.getPaddingRight(), padding);
		name.setText("+ 新建类别");
	}

	/**
	 * Both pull-down spinners are stopped on every callback, so neither stays visible when data is
	 * null. Page 0 clears the adapter before adding rows, and later pages add to what is shown. A
	 * null result on load-more leaves page unchanged, so the next load-more asks for the same page
	 * again.
	 */
	private void getData(final int page) {
		DiandiApplication.getDataHelper().getProductHelper()
				.getDiandiCommodityList2(page, new OnDataLoadListener<List<MemberRecordEntity>>() {
					@Override
					public void onDataCallback(List<MemberRecordEntity> data) {
						refresh.onRefreshComplete();
						refresh.onLoadMoreComplete();
						if (page == 0) {
							adapter.clear();
						}
						if (data != null) {
							// remember the last loaded page for the next load-more
							MyDiandiActivity.this.page = page;
							adapter.setData(data);
							// Load-more stays enabled only while a page returns at least 20 rows,
							// so a page of 19 ends paging.
							refresh.setMore(data.size() >= 20);
						}
					}
				});
	}

	@Override
	public void onRefresh() {
		this.getData(0);
	}

	@Override
	public void onLoadMore() {
		this.getData(page + 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On RESULT_OK, either request code reloads from page 0; 100 is the code used when the
		// commodity editor is opened.
		if (requestCode == 100) {
			if (resultCode == Activity.RESULT_OK) {
				getData(0);
			}
		} else if (requestCode == 1001) {
			if (resultCode == Activity.RESULT_OK) {
				getData(0);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == settingBtn) {
			Intent intent = new Intent(this, SetShopInfoActivity.class);
			startActivity(intent);
		} else if (v == addCommodity) {
			Intent intent = new Intent(this, EditCommodityActivity.class);
			startActivityForResult(intent, 100);
		} else if (v == saleAnalysisBtn) {
			Intent intent = new Intent(this, SaleInComeAnalysisActivity.class);
			startActivity(intent);
		} else if (v == newSeriesView) {
			// Adding a category calls the series helper with the dialog text and then reloads page
			// 0, so the new group appears at once.
			dialog = new SeriesInfoEnterDialog(this);
			dialog.setTitle("新建类别");
			dialog.setButton1("取消", null);
			dialog.setButton2("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String name = dialog.getName();
					DiandiApplication.getDataHelper().getSeriesHelper().addSeries(name);
					Toast.makeText(getApplicationContext(), "添加成功！", Toast.LENGTH_SHORT).show();
					getData(0);
				}
			});
			dialog.show();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Expanded groups put their products between the groups, so the group comes from the
		// list's expandable position.
		final MemberRecordEntity entity = (MemberRecordEntity) adapter.getGroup(ExpandableListView
				.getPackedPositionGroup(list.getExpandableListPosition(position)));
		// Each long click builds a new dialog in the shared dialog field, which the button
		// handlers read back through getName.
		dialog = new SeriesInfoEnterDialog(this);
		dialog.setTitle("编辑类别");
		dialog.setName(entity.title);
		dialog.setButton1("删除类别", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// orderTag's string form is parsed as the integer category id, so a non-numeric
				// tag makes parseInt throw NumberFormatException. Deleting removes the category
				// first and then the products that carry its id.
				DiandiApplication.getDataHelper().getSeriesHelper()
						.deleteSeries(Integer.parseInt(entity.orderTag.toString()));
				DiandiApplication.getDataHelper().getProductHelper()
						.deteleCommodityBySid(Integer.parseInt(entity.orderTag.toString()));
				Toast.makeText(getApplicationContext(), "删除成功！", Toast.LENGTH_SHORT).show();
				getData(0);
			}
		});
		dialog.setButton2("确认修改", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = dialog.getName();
				DiandiApplication.getDataHelper().getSeriesHelper()
						.updateSeries(Integer.parseInt(entity.orderTag.toString()), name);
				Toast.makeText(getApplicationContext(), "修改成功！", Toast.LENGTH_SHORT).show();
				getData(0);
			}
		});
		dialog.show();
		// Returning true consumes the long click, so it does not also go on to other click
		// handling.
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (DiandiApplication.user.shop != null) {
			name.setText(DiandiApplication.user.shop.name);
			if (!TextUtils.isEmpty(DiandiApplication.user.shop.logo)) {
				imageLoader.loadImage(DiandiApplication.user.shop.logo, head);
			} 
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the loader's resources when the activity ends.
		imageLoader.clear();
	}

}
