/*
 * Shows one member's details above a two-page pager of their sales records and sales analysis, and
 * opens the screens that edit the member or add a sale for them. onCreate reads the member from
 * the "member" extra and wires the views and the pager. onResume fills the header through
 * setMemberInfo, so the header is refilled each time the screen comes back. The radio tabs and the
 * pager keep each other in step through checkedByRadio. Results from the edit screen (request 1)
 * replace the member or close this screen, and results from the add-sale screen (request 2)
 * refresh both pages.
 */
package com.ralritor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralritor.DiandiApplication;
import com.ralritor.R;
import com.ralritor.base.BaseActivity;
import com.ralritor.entitys.UserMemberDetail;
import com.ralritor.utils.Tools;

import java.text.ParseException;
import java.util.Date;

public class MemberDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener,View.OnClickListener{
	private TextView name;
	private ImageView vipMark;
	private TextView totalSales;
	private TextView mobile;
	private TextView remark;
	private TextView birthday;
	private TextView createtime;
	private TextView spendTimes;
	
	private RadioGroup tabbar;
	private RadioButton saleRecord;
	private RadioButton saleAnalysis;
	
	private ViewPager pager;
	
	private TextView editBtn;
	
	private View toAddSale;
	
	private MemberDetailRecordFragment recordfragment;
	private MemberDetailAnalysisFragment analysisfragment;

	
	private UserMemberDetail member;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_detail_activity);
		setTitle("会员详情");
		setBack();
		member = (UserMemberDetail) getIntent().getSerializableExtra("member");
		// Only a member whose id is not -1 gets the edit button; with id -1 editBtn stays null and
		// the editBtn branch of onClick never matches.
		if(member.id!=-1){
			editBtn = (TextView) View.inflate(this, R.layout.title_layout_label, null);
			// 10dp is converted to pixels for the screen density, so the label's side padding
			// looks the same on every screen.
			int padding = Tools.dip2px(this, 10);
			editBtn.setPadding(padding, 0, padding, 0);
			editBtn.setText("编辑");
			addRightView(editBtn);
			editBtn.setOnClickListener(this);
		}
		name = (TextView) findViewById(R.id.name);
		vipMark = (ImageView) findViewById(R.id.vipMark);
		totalSales = (TextView) findViewById(R.id.totalSales);
		mobile = (TextView) findViewById(R.id.mobile);
		birthday = (TextView) findViewById(R.id.birthday);
		createtime = (TextView) findViewById(R.id.createtime);
		spendTimes = (TextView) findViewById(R.id.spendTimes);
		remark = (TextView) findViewById(R.id.remark);
		
		tabbar = (RadioGroup) findViewById(R.id.tabbar);
		saleRecord = (RadioButton) findViewById(R.id.saleRecord);
		saleAnalysis = (RadioButton) findViewById(R.id.saleAnalysis);
		saleRecord.setOnClickListener(this);
		saleAnalysis.setOnClickListener(this);
		pager = (ViewPager) findViewById(R.id.pager);
		// getItem reads member.id, so member must already be set when the pager first asks for a
		// page.
		MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);
		toAddSale = findViewById(R.id.toAddSale);
		toAddSale.setOnClickListener(this);
	}
	
	/**
	 * Does nothing while member is null. Birthday and remark are hidden when they are empty. The
	 * sale totals come back as a float pair, amount then count. For example, {128.5, 3.0} shows
	 * the amount formatted by getMoneyFloat and "3次", with the count cast to int.
	 */
	private void setMemberInfo(){
		if(member!=null){
			name.setText(member.name);
			if(member.type==1){
				vipMark.setImageResource(R.drawable.vip_mark);
			}else{
				vipMark.setImageResource(R.drawable.not_vip_mark);
			}
			
			mobile.setText(member.mobile);
			if(!TextUtils.isEmpty(member.birthday)){
				birthday.setVisibility(View.VISIBLE);
				birthday.setText("生日："+member.birthday);
			}else{
				birthday.setVisibility(View.GONE);
			}
			
			try {
				Date create;
				// A member with no createtime shows today's date as the opening date. On a
				// ParseException the label keeps its earlier text.
				if(member.createtime!=null){
					create = Tools.parseYMDTime(member.createtime);
				}else{
					create = new Date();
				}
				createtime.setText("开卡："+Tools.formatToYMD(create));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			if(member.remark!=null && member.remark.length()>0){
				remark.setVisibility(View.VISIBLE);
				remark.setText("备注："+member.remark);
			}else{
				remark.setVisibility(View.GONE);
			}
			float[] spends = DiandiApplication.getDataHelper().getSaleDataHelper().getMemberSaleData(member.id);
			totalSales.setText("消费额：￥"+Tools.getMoneyFloat(spends[0]));
			spendTimes.setText("消费次数："+((int)spends[1])+"次");
		}
	}
	/**
	 * Set by a tab tap just before setCurrentItem, so the onPageSelected that follows does not
	 * check the group again. Trace: on page 0 a tap on saleAnalysis sets it to true,
	 * setCurrentItem(1) fires onPageSelected(1), and that call only resets it to false.
	 */
	private boolean checkedByRadio;
	@Override
	public void onPageScrollStateChanged(int state) {
	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}
	@Override
	public void onPageSelected(int position) {
		// A swipe leaves the flag false, so the radio button for the new page is checked here.
		if(!checkedByRadio){
			if(position==0){
				tabbar.check(R.id.saleRecord);
			}else if(position==1){
				tabbar.check(R.id.saleAnalysis);
			}
		}else{
			checkedByRadio = false;
		}
	}

	@Override
	public void onClick(View v) {
		// The edit screen uses request code 1 and the add-sale screen uses 2, and onActivityResult
		// tells them apart by these codes; both screens get the current member.
		if(v==editBtn){
			Intent intent = new Intent(this,ModifyMemberActivity.class);
			intent.putExtra("member", member);
			startActivityForResult(intent,1);
		}else if(v==toAddSale){
			Intent intent = new Intent(this,AddSaleActivity.class);
			intent.putExtra("member", member);
			startActivityForResult(intent,2);
		}else if(v==saleRecord){
			// A tap on the tab already shown moves no page, so no onPageSelected clears the flag.
			checkedByRadio = pager.getCurrentItem()!=0;
			pager.setCurrentItem(0);
		}else if(v==saleAnalysis){
			checkedByRadio = pager.getCurrentItem()!=1;
			pager.setCurrentItem(1);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled edit changes nothing. RESULT_OK with a member refills the header. RESULT_OK
		// without data, which is what ModifyMemberActivity returns after a delete, closes this
		// screen and passes RESULT_OK up.
		if(requestCode==1){
			if(resultCode==RESULT_OK){
				if(data!=null){
					member = (UserMemberDetail) data.getSerializableExtra("member");
					if(member!=null){
						setMemberInfo();
					}
				}else{
					setResult(RESULT_OK);
					finish();
				}
			}
		}else if(requestCode==2){
			if(resultCode==RESULT_OK){
				// A new sale changes both pages, and the caller is told through RESULT_OK. The
				// fragment fields are set by instantiateItem, also for the pages restored after the
				// activity was recreated.
				setResult(RESULT_OK);
				recordfragment.refresh();
				analysisfragment.refresh();
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		setMemberInfo();
	}
	
	/**
	 * Fixed at two pages: position 0 is the record page and 1 is the analysis page, and the
	 * activity's fields hold both so they can be refreshed.
	 */
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter{

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 2;
		}

		/**
		 * A recreated activity gets its pages back from the fragment manager without getItem, so
		 * the fields are taken from what the pager shows.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object fragment = super.instantiateItem(container, position);
			if(position==0){
				// getCount is 2, so any position other than 0 is 1, the analysis page.
				recordfragment = (MemberDetailRecordFragment) fragment;
			}else{
				analysisfragment = (MemberDetailAnalysisFragment) fragment;
			}
			return fragment;
		}

		@Override
		public Fragment getItem(int position) {
			// The fragment manager calls this only for a page it does not already hold. Reusing
			// the fields builds each page at most once per activity instance, and a position
			// outside 0 to 1 returns null.
			Fragment fragment = null;
			switch(position){
			case 0:
				if(recordfragment==null){
					recordfragment = MemberDetailRecordFragment.newInstance(member.id);
				}
				fragment = recordfragment;
				break;
			case 1:
				if(analysisfragment == null){
					analysisfragment = MemberDetailAnalysisFragment.newInstance(member.id);
				}
				fragment = analysisfragment;
				break;
			}
			return fragment;
		}
	}
	
}
