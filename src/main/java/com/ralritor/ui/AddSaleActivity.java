/*
 * Records one sale, made of an optional member, a sale time and a list of commodities whose price
 * and count can be edited, saved as one sale record plus one row per commodity. The member either
 * arrives in the launching intent and is locked, or is chosen through SearchMemberActivity.
 * Commodities come from CommodityListActivity, which receives the current list and returns a
 * selection that replaces every row. Each row gets a CommodityWatcher that writes edited price and
 * count back into its CommodityEntity and recomputes the total, and on confirm the entities are
 * gathered from the rows' watchers and written by addSaleRecord.
 */
package com.ralritor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralritor.DiandiApplication;
import com.ralritor.R;
import com.ralritor.base.BaseActivity;
import com.ralritor.entitys.CommodityEntity;
import com.ralritor.entitys.UserMemberDetail;
import com.ralritor.utils.DateTimePickDialogUtil;
import com.ralritor.utils.Tools;

import java.util.ArrayList;
import java.util.Date;

public class AddSaleActivity extends BaseActivity implements View.OnClickListener {
	private static final int REQUEST_CODE_SELECTMEMBER=1001;
	private static final int REQUEST_CODE_ADDPRODUCT=1002;
	/**
	 * The selection last returned by CommodityListActivity; rows edit these same entity objects,
	 * and the field is null until the first selection.
	 */
	private ArrayList<CommodityEntity> commodityEntitys;
	private ImageView titleOk;
	private TextView memberView;
	private TextView saleTime;
	private View getMembers;
	private TextView totalIncome;
	/**
	 * Null when no member is chosen, in which case the sale is saved with member id -1.
	 */
	private UserMemberDetail member;
	private View addProduct;
	private EditText remark;
	private DateTimePickDialogUtil dateTimePicKDialog;
	/**
	 * Sale time in epoch milliseconds, starting at now; the picker callback updates it together
	 * with the label.
	 */
	private long saleTimeMillons;
	/**
	 * Holds one inflated row per commodity; each row's tag is its CommodityWatcher, which the
	 * confirm handler reads back.
	 */
	private LinearLayout commoditys;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_sale_activity);
		setTitle("记录销售");
		setBack();
		member = (UserMemberDetail) this.getIntent().getSerializableExtra("member");
		titleOk = createTitleImageView(R.drawable.title_ok_btn);
		addRightView(titleOk);
		titleOk.setOnClickListener(this);
		memberView = (TextView) findViewById(R.id.memberView);
		memberView.setOnClickListener(this);
		saleTime = (TextView) findViewById(R.id.saleTime);
		saleTime.setOnClickListener(this);
		getMembers = findViewById(R.id.getMembers);
		getMembers.setOnClickListener(this);
		// A member passed in by the caller fixes the sale to that member, so both selection
		// controls are disabled.
		if(member!=null){
			memberView.setText(member.name);
			memberView.setEnabled(false);
			getMembers.setEnabled(false);
		}else{
			memberView.setEnabled(true);
			getMembers.setEnabled(true);
		}
		saleTimeMillons = System.currentTimeMillis();
		dateTimePicKDialog = new DateTimePickDialogUtil(this);
		saleTime.setText(dateTimePicKDialog.getCurrentDateTime(saleTimeMillons));
		addProduct = findViewById(R.id.addProduct);
		addProduct.setOnClickListener(this);
		remark = (EditText) findViewById(R.id.remark);
		totalIncome = (TextView) findViewById(R.id.totalIncome);
		commoditys = (LinearLayout) findViewById(R.id.commoditys);
	}
	/**
	 * Builds one row for an entity: the cancel button carries the entity as its tag, and the row
	 * carries its watcher so the confirm handler can recover the edited entity.
	 */
	private void addCommodity(CommodityEntity entity){
		if(entity!=null){
			View commodityView = View.inflate(this, R.layout.add_sale_commodity_item, null);
			TextView commodityName = (TextView) commodityView.findViewById(R.id.commodityName);
			View cancel = commodityView.findViewById(R.id.cancel);
			cancel.setTag(entity);
			cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CommodityEntity entity = (CommodityEntity) v.getTag();
					// Removes the entity by reference from the shared list and recomputes from
					// what is left; for example rows 2 × 3.0 and 1 × 5.0 leave a total of 5 after
					// the first is cancelled.
					commodityEntitys.remove(entity);
					// The cancel button's parent is the row's root, so removing it drops the whole
					// row and, with it, its watcher from the confirm scan.
					commoditys.removeView((RelativeLayout)v.getParent());
					float totalIn=0;
					if (commodityEntitys != null && commodityEntitys.size() > 0) {
						for (int i = 0; i < commodityEntitys.size(); i++) {
							float price = commodityEntitys
									.get(i).price;
							totalIn += commodityEntitys
									.get(i).count
									* price;
						}
					}
					totalIncome.setText("￥" + Tools.getMoneyFloat(totalIn));
				}
			});
			EditText salePrice = (EditText) commodityView.findViewById(R.id.salePrice);
			EditText saleCount = (EditText) commodityView.findViewById(R.id.saleCount);
			// Count is filled before the watcher is attached, so only the price setText below
			// fires the watcher, which then parses both fields and refreshes the total.
			saleCount.setText(entity.count+"");
			 CommodityWatcher wather = new CommodityWatcher(salePrice, saleCount, entity);
			 commodityView.setTag(wather);
			salePrice.setText(entity.price+"");
			commodityName.setText("商品名称："+entity.name);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.topMargin=10;
			commoditys.addView(commodityView, params);
		}
		
	}
	@Override
	public void onClick(View v) {
		if (v==getMembers||v==memberView) {
			//选择会员
			Intent intent = new Intent(this, SearchMemberActivity.class);
			intent.putExtra("handleFlag", SearchMemberActivity.FLAG_MEMBER_SELECTOR);
			startActivityForResult(intent, REQUEST_CODE_SELECTMEMBER);
		}else if(v==saleTime){
			// The picker starts from the current sale time, and the callback keeps the label and
			// the millisecond value in step.
			dateTimePicKDialog.dateTimePicKDialog(saleTimeMillons,false,new DateTimePickDialogUtil.DateSelectListener() {
				
				@Override
				public void onDateSelect(String dateString, long dateTime) {
					saleTime.setText(dateString);
					saleTimeMillons = dateTime;
				}
			});
		}else if(v==addProduct){
			//添加商品
			Intent intent = new Intent(this,CommodityListActivity.class);
			// Passing the current list lets the commodity screen mark those items as already
			// selected.
			if(commodityEntitys!=null)
				intent.putExtra("commoditys", commodityEntitys);
			startActivityForResult(intent, REQUEST_CODE_ADDPRODUCT);
		}else if(v==titleOk){
			//提交
			ArrayList<CommodityEntity> commoditys = new ArrayList<CommodityEntity>();
			// Entities are collected from row tags rather than from commodityEntitys, so only rows
			// still on screen are saved, carrying their edited prices and counts.
			for(int i=0;i<this.commoditys.getChildCount();i++){
				View view = this.commoditys.getChildAt(i);
				CommodityWatcher wather = (CommodityWatcher) view.getTag();
				if(wather!=null)
					commoditys.add(wather.getCommodity());
			}
			if(commoditys.size()>0){
				int memberId = -1;
				if(member!=null)
					memberId = member.id;
				addSaleRecord(commoditys, memberId, saleTimeMillons, remark.getText().toString().trim());
				// addSaleRecord returns nothing, so the success message and RESULT_OK follow any
				// nonempty commodity list.
				Toast.makeText(this, "添加记录成功", Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
				finish();
			}else{
				Toast.makeText(this, "请选择商品", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * One watcher instance listens to both fields of a row, so an edit to either writes both
	 * values into its entity and refreshes the total of all rows.
	 */
	class CommodityWatcher  implements TextWatcher{
		private EditText salePrice;
		private EditText saleCount;
		private CommodityEntity commodity;
		public CommodityWatcher(EditText salePrice, EditText saleCount, CommodityEntity commodity) {
			this.salePrice = salePrice;
			this.saleCount = saleCount;
			this.commodity = commodity;
			if(this.salePrice!=null)
				this.salePrice.addTextChangedListener(this);
			if(this.saleCount!=null)
				this.saleCount.addTextChangedListener(this);
		}
		public CommodityEntity getCommodity() {
			return commodity;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
	
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if(salePrice!=null){
				String salePriceValue = salePrice.getText().toString().trim();
				// An empty field, or a lone decimal point, counts as 0. For example, price "12.5"
				// with an empty count adds 12.5 × 0 = 0 to the total.
				if(salePriceValue.replace(".", "").length()==0)
					salePriceValue="0";
				commodity.price = Float.parseFloat(salePriceValue);
			}
			if(saleCount!=null){
				String saleCountValue = saleCount.getText().toString().trim();
				// An empty count field counts as zero items.
				if(saleCountValue.length()==0)
					saleCountValue="0";
				commodity.count=Integer.parseInt(saleCountValue);
			}
			// The total is summed over every entity in commodityEntitys, not just this row; for
			// example 2 × 3.5 plus 1 × 4.0 shows 11.0.
			float totalIn = 0;
			if (commodityEntitys != null && commodityEntitys.size() > 0) {
				for (int i = 0; i < commodityEntitys.size(); i++) {
					float price = commodityEntitys
							.get(i).price;
					totalIn += commodityEntitys
							.get(i).count
							* price;
				}
			}
			totalIncome.setText("￥" + Tools.getMoneyFloat(totalIn));
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
		
	}
	/**
	 * Sums income as price × count and cost as cost × count over all entities; for example price
	 * 10, cost 6 and count 3 give income 30 and cost 18. The header record is written with a label
	 * built by Tools.formatToYMDTime, and its returned id links every commodity row.
	 */
	private void addSaleRecord(ArrayList<CommodityEntity> commoditys,int memberId,long saleTime,String remark){
		if(commoditys!=null){
			float totalIncome=0;
			float totalCost=0;
			int i;
			for(i=0;i<commoditys.size();i++){
				CommodityEntity commodity = commoditys.get(i);
				totalIncome+=commodity.price*commodity.count;
				totalCost+=commodity.cost*commodity.count;
			}
			String saleTimeLabel = Tools.formatToYMDTime(new Date(saleTime));
			// The header has to be written first because its returned id is the key passed to
			// every commodity row below.
			int id = DiandiApplication.getDataHelper().getSaleDataHelper().addRecordData(saleTimeLabel, memberId, totalIncome, totalCost, remark);
			for(i=0;i<commoditys.size();i++){
				CommodityEntity commodity = commoditys.get(i);
				DiandiApplication.getDataHelper().getSaleProductHelper().addSaleCommodityData(id,commodity.id, commodity.price, commodity.count, saleTimeLabel, memberId, commodity.cost);
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==REQUEST_CODE_SELECTMEMBER){
			if(resultCode==RESULT_OK){
				// A chosen member replaces any earlier one; a cancelled selection leaves the
				// member and its label as they were.
				member = (UserMemberDetail) data.getSerializableExtra("member");
				memberView.setText(member.name);
			}
		}else if(requestCode==REQUEST_CODE_ADDPRODUCT){
			if(resultCode==RESULT_OK){
				// The returned list replaces the old one outright, and every row is rebuilt from
				// it.
				commodityEntitys = (ArrayList<CommodityEntity>) data.getSerializableExtra("commoditys");
				commoditys.removeAllViews();
				// An initial total is computed here as rows are added; each addCommodity call also
				// triggers its watcher, which recomputes the same sum.
				float totalIn = 0;

				if (commodityEntitys != null && commodityEntitys.size() > 0) {
					for (int i = 0; i < commodityEntitys.size(); i++) {
						float price = commodityEntitys.get(i).price;
						totalIn += commodityEntitys.get(i).count * price;
						addCommodity(commodityEntitys.get(i));
					}
				}

				totalIncome.setText("￥" + Tools.getMoneyFloat(totalIn));
			}
		}
	}


}
