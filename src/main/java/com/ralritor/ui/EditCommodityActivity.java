/*
 * Adds a new commodity or edits the one passed in the "commodity" extra, then saves it through the
 * product helper and finishes with RESULT_OK. The mode comes from that extra in onCreate, which
 * sets action, the title and whether delete shows, and setPreData fills the fields for an edit.
 * The series is picked by starting CommoditySeriesListActivity with request code 1 and reading its
 * "series" extra back in onActivityResult. Saving through the title button first validates the
 * fields in turn and only then branches to addCommodity or updateCommodity by action.
 */
package com.ralritor.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralritor.DiandiApplication;
import com.ralritor.R;
import com.ralritor.base.BaseActivity;
import com.ralritor.entitys.CommditySeriesEntity;
import com.ralritor.entitys.CommodityEntity;

public class EditCommodityActivity extends BaseActivity implements
		View.OnClickListener {

	private CommodityEntity commodity;
	private View delete;
	private ImageView titleOk;
	private EditText name;
	private TextView seriesView;
	private EditText salePrice;
	private EditText cost;
	private View getSeries;
	private CommditySeriesEntity series;
	// 0为添加，1为编辑
	private int action;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_product_activity);
		setBack();

		commodity = (CommodityEntity) getIntent().getSerializableExtra(
				"commodity");

		delete = findViewById(R.id.delete);
		delete.setOnClickListener(this);
		// No extra means add mode, so action keeps its default of 0 and the delete button stays
		// hidden.
		if (commodity == null) {
			setTitle("添加商品");
			delete.setVisibility(View.GONE);
		} else {
			action = 1;
			setTitle("编辑商品");
			delete.setVisibility(View.VISIBLE);
		}

		titleOk = createTitleImageView(R.drawable.title_ok_btn);
		addRightView(titleOk);
		titleOk.setOnClickListener(this);

		name = (EditText) findViewById(R.id.name);
		seriesView = (TextView) findViewById(R.id.seriesView);
		seriesView.setOnClickListener(this);
		salePrice = (EditText) findViewById(R.id.salePrice);
		cost = (EditText) findViewById(R.id.cost);
		getSeries = findViewById(R.id.getSeries);
		getSeries.setOnClickListener(this);

		setPreData();
	}

	private void setPreData() {
		if (commodity != null) {
			// Seeding series from the stored commodity lets an edit that keeps its series pass the
			// series check on save.
			series = commodity.serieses;
			name.setText(commodity.name);
			seriesView.setText(series.name);
			salePrice.setText(commodity.price + "");
			cost.setText(commodity.cost + "");
		}
	}

	private void showDeleteAsk() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("系统提示");
		builder.setMessage("确认删除商品" + commodity.name + "吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DiandiApplication.getDataHelper().getProductHelper()
						.deleteCommodityById(commodity.id);
				// The same RESULT_OK is returned after a delete as after an add or an edit.
				setResult(RESULT_OK);
				EditCommodityActivity.this.finish();
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	@Override
	public void onClick(View v) {
		if (v == getSeries || v == seriesView) {
			Intent intent = new Intent(this, CommoditySeriesListActivity.class);
			startActivityForResult(intent, 1);
		} else if (v == delete) {
			// The null guard limits the confirm dialog, which reads the commodity's name and id,
			// to edit mode.
			if (commodity != null) {
				showDeleteAsk();
			}
		} else if (v == titleOk) {

			// Checks run in this order, and the first empty field stops the save with its own
			// message. A price that is only a decimal point counts as empty.
			if (name.getText().toString().trim().length() == 0) {
				Toast.makeText(this, "请输入商品名称", Toast.LENGTH_SHORT).show();
				name.requestFocus();
				return;
			}

			if (series == null) {
				Toast.makeText(this, "请选择商品类别", Toast.LENGTH_SHORT).show();
				return;
			}

			if (salePrice.getText().toString().trim().replace(".", "").length() == 0) {
				Toast.makeText(this, "请输入商品售价", Toast.LENGTH_SHORT).show();
				salePrice.requestFocus();
				return;
			}

			if (cost.getText().toString().trim().replace(".", "").length() == 0) {
				Toast.makeText(this, "请输入商品成本价", Toast.LENGTH_SHORT).show();
				cost.requestFocus();
				return;
			}

			float salePriceValue = Float.parseFloat(salePrice.getText()
					.toString());
			float costValue = Float.parseFloat(cost.getText().toString());
			// Equal prices are refused too: a cost of 5 with a sale price of 5 stops here.
			if (costValue >= salePriceValue) {
				Toast.makeText(this, "商品售价至少要大于商品成本价",
						Toast.LENGTH_SHORT).show();
				return;
			}

			if (action == 0) {
				addCommodity();
			} else if (action == 1) {
				updateCommodity();
			}
		}
	}

	// 商品添加
	private void addCommodity() {
		int ret = DiandiApplication.getDataHelper().getProductHelper()
				.addCommodity(series.id, name.getText().toString().trim(),
						Float.parseFloat(salePrice.getText().toString()),
						// 第四个参数：成本价
						Float.parseFloat(cost.getText().toString()));
		// addCommodity returns 0 on success; any other result is shown as a duplicate name, and
		// focus goes back to the name field.
		if (ret == 0) {
			Toast.makeText(getApplicationContext(), "添加成功", Toast.LENGTH_SHORT)
					.show();
			setResult(RESULT_OK);
			finish();
		} else {
			Toast.makeText(getApplicationContext(), "商品名已经存在，请重新输入",
					Toast.LENGTH_SHORT).show();
			name.requestFocus();
		}

	}

	// 编辑，修改数据库中的该商品
	private void updateCommodity() {
		// The passed-in object is overwritten with the form values and handed to updateCommodity;
		// unlike adding, no result code is checked before reporting success.
		commodity.name = name.getText().toString().trim();
		commodity.price = Float.parseFloat(salePrice.getText().toString());
		commodity.cost = Float.parseFloat(cost.getText().toString());
		commodity.serieses = series;
		DiandiApplication.getDataHelper().getProductHelper()
				.updateCommodity(commodity);
		Toast.makeText(getApplicationContext(), "编辑成功", Toast.LENGTH_SHORT)
				.show();
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the series picker started in onClick; a cancelled pick leaves the
		// previous series and label in place.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			series = (CommditySeriesEntity) data
					.getSerializableExtra("series");
			seriesView.setText(series.name);
		}
	}
}
