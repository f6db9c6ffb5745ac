/*
 * Base screen with a title bar whose left, center and right LinearLayouts accept views, and a
 * content container that receives each subclass layout. onCreate installs the base layout through
 * the overridden setContentView. That override passes only the base layout to the framework and
 * adds every other layout or view into basecontainer, so subclasses must call setContentView after
 * super.onCreate. Title helpers inflate standard label, button and image views. onResume syncs
 * user data when a user is logged in and starts MobclickAgent page tracking, which onPause ends.
 */
package com.ralritor.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralritor.DiandiApplication;
import com.ralritor.R;
import com.ralritor.utils.UserDataSyncUtil;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends FragmentActivity {
	private LinearLayout leftLayout, rightLayout, centerLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_activity_layout);
		leftLayout = (LinearLayout) findViewById(R.id.leftLayout);
		rightLayout = (LinearLayout) findViewById(R.id.rightLayout);
		centerLayout = (LinearLayout) findViewById(R.id.centerLayout);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Only the base layout replaces the window content; anything else is nested, and repeated
		// calls stack views in the container instead of replacing them.
		if (layoutResID == R.layout.base_activity_layout) {
			super.setContentView(layoutResID);
		} else {
			View contentView = View.inflate(this, layoutResID, null);
			setContentView(contentView);
		}
	}

	@Override
	public void setContentView(View view) {
		// Null params make the container apply its default layout params.
		setContentView(view, null);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		if (params != null) {
			LinearLayout basecontainer = (LinearLayout) findViewById(R.id.basecontainer);
			basecontainer.addView(view, params);
		} else {
			LinearLayout basecontainer = (LinearLayout) findViewById(R.id.basecontainer);
			basecontainer.addView(view);
		}
	}

	public void goneTitleLayout() {
		findViewById(R.id.titleLayout).setVisibility(View.GONE);
	}

	public void showTitleLayout() {
		findViewById(R.id.titleLayout).setVisibility(View.VISIBLE);
	}

	public void addLeftView(View left, LinearLayout.LayoutParams params) {
		if (params != null) {
			leftLayout.addView(left, params);
		} else {
			leftLayout.addView(left);
		}
	}

	public void addLeftView(View left) {
		addLeftView(left, null);
	}

	public void addLeftView(int viewResId) {
		View left = View.inflate(this, viewResId, null);
		addLeftView(left, null);
	}

	public void addRightView(View right, LinearLayout.LayoutParams params) {
		if (params != null) {
			rightLayout.addView(right, params);
		} else {
			rightLayout.addView(right);
		}
	}

	public void addRightView(View right) {
		addRightView(right, null);
	}

	public void addRightView(int viewResId) {
		View right = View.inflate(this, viewResId, null);
		addRightView(right, null);
	}

	public void addCenterView(View center, LinearLayout.LayoutParams params) {
		if (params != null) {
			centerLayout.addView(center, params);
		} else {
			centerLayout.addView(center);
		}
	}

	public void addCenterView(View center) {
		addCenterView(center, null);
	}

	public void addCenterView(int viewResId) {
		View center = View.inflate(this, viewResId, null);
		addCenterView(center, null);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Reuses a label already found by id, so repeated calls update it; if none is found, one
		// is inflated into the center area.
		TextView titleLabel = (TextView) findViewById(R.id.titleLabel);
		if (titleLabel == null) {
			titleLabel = (TextView) View.inflate(this,
					R.layout.title_layout_label, null);
			addCenterView(titleLabel);
		}
		titleLabel.setText(title);
	}

	@Override
	public void setTitle(int titleId) {
		setTitle(getString(titleId));
	}

	public Button createTitleBtn(String label) {
		Button button = (Button) View.inflate(this,
				R.layout.title_layout_button, null);
		// A null label keeps the text from the inflated layout.
		if (label != null)
			button.setText(label);
		return button;
	}

	public TextView createTitleText(String label) {
		TextView text = (TextView) View.inflate(this,
				R.layout.title_layout_label, null);
		if (label != null)
			text.setText(label);
		return text;
	}

	public ImageView createTitleImageView(int drawable) {
		ImageView view = (ImageView) View.inflate(this,
				R.layout.title_layout_img, null);
		view.setImageResource(drawable);
		return view;
	}

	public void setBack() {
		setBack(R.drawable.title_icon_back);
	}

	public void setBack(int resId) {
		// The id check means a second setBack call adds no second back icon.
		if (findViewById(R.id.titleBack) == null) {
			ImageView view = createTitleImageView(resId);
			view.setId(R.id.titleBack);
			addLeftView(view);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Back clicks go through onBackEvent so subclasses can override it instead of
					// just finishing.
					onBackEvent();
				}
			});
		}
	}

	public void onBackEvent() {
		BaseActivity.this.finish();
	}

	public DiandiApplication getDiandiApplication() {
		return (DiandiApplication) super.getApplication();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume of any subclass, but only while a user is set.
		if (DiandiApplication.user != null) {
			UserDataSyncUtil.syncDataIfNeed(getApplicationContext(),
					DiandiApplication.user.id,
					DiandiApplication.getDataHelper());
		}
		MobclickAgent.onPageStart(getClass().getName()); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName()); // 保证 onPageEnd 在onPause 之前调用,因为
														// onPause 中会保存信息
		MobclickAgent.onPause(this);
	}
}
