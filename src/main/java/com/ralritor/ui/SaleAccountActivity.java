/*
 * Lists sales records for a chosen date range and shows their total income. init sets the first
 * range from stored sale info, or else from the last ten days. getData queries the range and
 * refills the list, and runs again after a date pick, a swipe-delete or a successful add.
 * startTime and endTime are shared state: every range is widened to whole days before it is shown
 * or queried.
 */
package com.ralritor.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.ralritor.DiandiApplication;
import com.ralritor.R;
import com.ralritor.adapters.SaleAccountListAdapter;
import com.ralritor.base.BaseActivity;
import com.ralritor.entitys.SaleAccountData;
import com.ralritor.entitys.UserSaleAccountInfo;
import com.ralritor.userdata.OnDataLoadListener;
import com.ralritor.utils.DateZonePickDialogUtil;
import com.ralritor.utils.Tools;

import java.util.Calendar;
import java.util.List;

/*
 *描述：销售流水帐
 */
public class SaleAccountActivity extends BaseActivity implements View.OnClickListener,
		DateZonePickDialogUtil.OnDateZoneSelectedListener {

	private SwipeMenuListView list;
	private SaleAccountListAdapter adapter;
	private TextView totalIncome, timeLabel;
	private View timeLayout, toAddSale;
	private DateZonePickDialogUtil dateZoneUtil;
	/**
	 * Bounds of the queried range, kept at 00:00:00 for the start and 23:59:59 for the end.
	 */
	private Calendar startTime, endTime;
	private ImageView statisticsBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sale_account_activity);
		setTitle("销售流水账");
		setBack();
		statisticsBtn = createTitleImageView(R.drawable.sale_statistics_icon);
		addRightView(statisticsBtn);
		statisticsBtn.setOnClickListener(this);
		timeLayout = findViewById(R.id.timeLayout);
		timeLabel = (TextView) findViewById(R.id.timeLabel);
		timeLayout.setOnClickListener(this);
		toAddSale = findViewById(R.id.toAddSale);
		toAddSale.setOnClickListener(this);
		totalIncome = (TextView) findViewById(R.id.totalIncome);
		list = (SwipeMenuListView) findViewById(R.id.list);
		adapter = new SaleAccountListAdapter(this);
		list.setAdapter(adapter);
		// Each row gets one swipe item, a red delete button 90dp wide. The click listener
		// therefore ignores the item index and uses only the row position.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				deleteItem.setWidth(Tools.dip2px(getApplicationContext(), 90));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		};
		list.setMenuCreator(creator);
		list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				SaleAccountData data = (SaleAccountData) adapter.getItem(position);
				showDeleteDialog(data.id);
			}
		});
		dateZoneUtil = new DateZonePickDialogUtil(this);
		dateZoneUtil.setOnDateZoneSelectedListener(this);
		init();
		getData();
	}

	/**
	 * The default range runs from ten days ago to now. If stored sale info exists, it is replaced
	 * by the first and last sale times, and the stored total income is shown before getData
	 * refreshes it.
	 */
	private void init() {
		UserSaleAccountInfo info = DiandiApplication.getDataHelper().getSaleDataHelper()
				.getInitSaleAccountInfo();
		endTime = Calendar.getInstance();
		startTime = Calendar.getInstance();
		startTime.add(Calendar.DATE, -10);
		if (info != null) {
			endTime.setTime(info.lastSaleTime);
			startTime.setTime(info.firstSaleTime);
			totalIncome.setText(Tools.getMoneyFloat(info.totalInComeInTime));
		}
		// Widens the range to whole days: a first sale at 14:30 still starts the range at 00:00:00
		// of that day.
		startTime.set(Calendar.HOUR_OF_DAY, 0);
		startTime.set(Calendar.MINUTE, 0);
		startTime.set(Calendar.SECOND, 0);
		endTime.set(Calendar.HOUR_OF_DAY, 23);
		endTime.set(Calendar.MINUTE, 59);
		endTime.set(Calendar.SECOND, 59);
		timeLabel.setText(Tools.formatCalToYMD(startTime) + "至" + Tools.formatCalToYMD(endTime));
	}

	/**
	 * Asks for confirmation and only then deletes the record by id and reloads the current range.
	 */
	private void showDeleteDialog(final int id) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("提示");
		dialog.setMessage("确认删除这条记录吗？");
		dialog.setNegativeButton("取消", null);
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DiandiApplication.getDataHelper().getSaleProductHelper()
						.deleteSaleProductDataById(id);
				getData();
			}
		});
		dialog.show();
	}

	private void getData() {
		DiandiApplication.getDataHelper().getSaleProductHelper()
				.getSaleAccountsInTime(startTime, endTime, new OnDataLoadListener<List<SaleAccountData>>() {
					@Override
					public void onDataCallback(List<SaleAccountData> data) {
						// The adapter is cleared first, so a null result shows an empty list,
						// while the total keeps its previous text.
						adapter.clear();
						if (data != null) {
							adapter.setData(data);
							// The total is recomputed from the rows in the adapter, so it always
							// matches what is listed.
							totalIncome.setText(Tools.getMoneyFloat(adapter.getTotalIncome()));
						}

					}
				});
	}

	@Override
	public void onClick(View v) {
		if (v == statisticsBtn) {
			Intent intent = new Intent(this, SaleAnalysisActivity.class);
			startActivity(intent);
		} else if (v == timeLayout) {
			dateZoneUtil.show(startTime, endTime);
		} else if (v == toAddSale) {
			Intent intent = new Intent(this, AddSaleActivity.class);
			startActivityForResult(intent, 2);
		}
	}

	@Override
	public void onDateZoneSelected(Calendar start, Calendar end) {
		// The picked Calendar objects are kept and changed in place, then widened to whole days
		// like the range made in init.
		startTime = start;
		endTime = end;
		startTime.set(Calendar.HOUR_OF_DAY, 0);
		startTime.set(Calendar.MINUTE, 0);
		startTime.set(Calendar.SECOND, 0);
		endTime.set(Calendar.HOUR_OF_DAY, 23);
		endTime.set(Calendar.MINUTE, 59);
		endTime.set(Calendar.SECOND, 59);
		timeLabel.setText(Tools.formatCalToYMD(startTime) + "至" + Tools.formatCalToYMD(endTime));
		getData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Request code 2 is the one used when opening AddSaleActivity, so a saved sale reloads the
		// list.
		if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
			this.getData();
		}
	}

}
