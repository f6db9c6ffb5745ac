/*
 * Home dashboard that hides the title bar, starts an update check and a looping animation, and
 * sends each of six tiles to its own screen. Today's date, weekday and sales total are refreshed
 * in onResume; the total arrives through a callback from the sale data helper and is formatted
 * into today_data_string. A new intent carrying type "logout" sends the user to LoginActivity and
 * closes this screen.
 */
package com.ralritor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.ralritor.DiandiApplication;
import com.ralritor.R;
import com.ralritor.base.BaseActivity;
import com.ralritor.entitys.DateInfoEntity;
import com.ralritor.userdata.OnDataLoadListener;
import com.ralritor.utils.Tools;
import com.ralritor.utils.VersionUtil;

public class HomeActivity extends BaseActivity implements View.OnClickListener {

	private View addMember;
	private View addSale;
	private View membermanager;
	private View salesRecord;
	private View mydiandi;
	private View setting;
	private TextView todayInfo;
	private TextView todayData;
	private DateInfoEntity todayObj;
	/**
	 * Format for the sales line; %s is filled in by the callback in onResume.
	 */
	private final String today_data_string = "今日销售额：    ￥%s";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_activity);
		goneTitleLayout();
		checkVersion();
		View babyRed = findViewById(R.id.babyRed);
		Animation anim = AnimationUtils
				.loadAnimation(this, R.anim.face_red_anim);
		// INFINITE keeps the animation repeating for as long as the view shows it.
		anim.setRepeatCount(Animation.INFINITE);
		babyRed.startAnimation(anim);
		addMember = findViewById(R.id.addMember);
		addMember.setOnClickListener(this);
		addSale = findViewById(R.id.addSale);
		addSale.setOnClickListener(this);
		membermanager = findViewById(R.id.membermanager);
		membermanager.setOnClickListener(this);
		salesRecord = findViewById(R.id.salesRecord);
		salesRecord.setOnClickListener(this);
		mydiandi = findViewById(R.id.mydiandi);
		mydiandi.setOnClickListener(this);
		setting = findViewById(R.id.setting);
		setting.setOnClickListener(this);
		todayInfo = (TextView) findViewById(R.id.todayInfo);
		todayData = (TextView) findViewById(R.id.todayData);
	}

	private void checkVersion() {
		// Skipped while a check is already running, so recreating this screen does not start a
		// second one.
		if (!VersionUtil.getInstance().isRunning())
			VersionUtil.getInstance().checkUpdate(this, true);
	}

	@Override
	public void onClick(View v) {
		if (v == addMember) {
			Intent intent = new Intent(this, AddMemberActivity.class);
			startActivity(intent);
		} else if (v == addSale) {
			Intent intent = new Intent(this, AddSaleActivity.class);
			startActivity(intent);
		} else if (v == membermanager) {
			Intent intent = new Intent(this, SearchMemberActivity.class);
			// handleFlag tells the shared member search screen to work as member management.
			intent.putExtra("handleFlag", SearchMemberActivity.FLAG_MEMBER_MANAGER);
			startActivity(intent);
		} else if (v == salesRecord) {
			Intent intent = new Intent(this, SaleAccountActivity.class);
			startActivity(intent);
		} else if (v == mydiandi) {
			Intent intent = new Intent(this, MyDiandiActivity.class);
			startActivity(intent);
		} else if (v == setting) {
			Intent intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to this screen, so a sale just recorded shows up in the total and
		// the date follows the clock past midnight. A NullPointerException thrown directly in this
		// block is only logged.
		try {
			todayObj = Tools.getToday();
			todayInfo.setText(todayObj.todayStr + "     " + todayObj.week);
			DiandiApplication.getDataHelper().getSaleDataHelper()
					.getTodaySaleData(new OnDataLoadListener<Float>() {
						@Override
						public void onDataCallback(Float data) {
							String value = "0";
							// A null total prints as "0"; otherwise Tools.getShortFloat shortens
							// the value before it is formatted.
							if (data != null) {
								value = Tools.getShortFloat(data);
							}
							todayData.setText(String.format(today_data_string,
									value));
						}
					});
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only a non-empty type equal to "logout" acts; any other intent is ignored.
		if (intent != null) {
			String type = intent.getStringExtra("type");
			if (!(TextUtils.isEmpty(type))) {
				if (type.equals("logout")) {
					Intent i = new Intent(this, LoginActivity.class);
					startActivity(i);
					// Finishing removes the dashboard, so back from the login screen cannot return
					// to it.
					finish();
					Toast.makeText(this, "退出登录成功", Toast.LENGTH_SHORT).show();

				}
			}
		}
	}

}
