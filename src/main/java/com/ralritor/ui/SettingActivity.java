/*
 * Shows the signed-in user's settings screen and sends each tapped row to its action. Name,
 * account and avatar come from DiandiApplication.user, which onCreate reads without a null check,
 * so a user must be set before this screen opens. Backup is confirm, then upload. Restore runs in
 * steps: fetch restore points, show them in a picker, download the chosen one, then rebuild the
 * data helper. Every network step shares one ProgressDialog field: showProgress opens it before a
 * request and each callback closes it. Logout clears the cached and in-memory user before leaving
 * the screen.
 */
package com.ralritor.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralritor.DiandiApplication;
import com.ralritor.R;
import com.ralritor.base.BaseActivity;
import com.ralritor.http.HttpRequestSession;
import com.ralritor.http.base.HttpResponseEntity;
import com.ralritor.http.base.HttpUrls;
import com.ralritor.http.entity.UserDataReturnsResponse;
import com.ralritor.utils.CacheUtil;
import com.ralritor.utils.SimpleImageLoader;
import com.ralritor.utils.UserDataSyncUtil;
import com.ralritor.utils.VersionUtil;

public class SettingActivity extends BaseActivity implements View.OnClickListener
{

	private TextView name, account;
	private ImageView head;
	/**
	 * These views are bound in onCreate, and onClick tells them apart by comparing object
	 * references.
	 */
	private View logout, modifyPassword, versioncheck, userItem;
	private View backupdata, returndata;
	private SimpleImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_layout);
		setTitle("用户设置");
		setBack();

		name = (TextView) findViewById(R.id.name);
		// Name and account are filled in only when non-empty; otherwise the layout's default text
		// stays.
		if(!TextUtils.isEmpty(DiandiApplication.user.name)) name.setText(DiandiApplication.user.name);
		account = (TextView) findViewById(R.id.accout);
		if(!TextUtils.isEmpty(DiandiApplication.user.account))
			account.setText("登录账号：" + DiandiApplication.user.account);
		head = (ImageView) findViewById(R.id.head);
		imageLoader = new SimpleImageLoader();
		// The avatar is requested only when a URL is present, so an empty head leaves the
		// ImageView as the layout set it.
		if(!TextUtils.isEmpty(DiandiApplication.user.head))
			imageLoader.loadImage(DiandiApplication.user.head, head);
		logout = findViewById(R.id.logout);
		logout.setOnClickListener(this);
		modifyPassword = findViewById(R.id.modifyPassword);
		modifyPassword.setOnClickListener(this);
		versioncheck = findViewById(R.id.versioncheck);
		versioncheck.setOnClickListener(this);
		userItem = findViewById(R.id.userItem);
		userItem.setOnClickListener(this);
		backupdata = findViewById(R.id.backupdata);
		backupdata.setOnClickListener(this);
		returndata = findViewById(R.id.returndata);
		returndata.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		if(v == logout)
		{
			logoutAsk();
		}
		else if(v == modifyPassword)
		{
			Intent intent = new Intent(this, ModifyPasswordActivity.class);
			startActivity(intent);
		}
		else if(v == versioncheck)
		{
			// If a version check is already running, showOnTask is called on it instead of
			// starting a second check.
			if(VersionUtil.getInstance().isRunning())
			{
				VersionUtil.getInstance().showOnTask();
			}
			else
			{
				VersionUtil.getInstance().checkUpdate(SettingActivity.this, false);
			}

		}
		else if(v == userItem)
		{
			Intent intent = new Intent(this, SetUserInfoActivity.class);
			startActivity(intent);
		}
		else if(v == backupdata)
		{
			askBackup();
		}
		else if(v == returndata)
		{
			getReturnPoints();
		}
	}

	private void askBackup()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认备份数据到云端吗？云端数据将被替换。");
		builder.setNegativeButton("否", null);
		builder.setPositiveButton("是", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The progress dialog opens before the upload starts, and backupcallback closes it
				// on both success and failure.
				showProgress();
				UserDataSyncUtil.backupUserData(DiandiApplication.user.id, backupcallback);
			}
		});
		builder.show();
	}

	private void askReturn(final String[] keys)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择还原点进行还原，该操作无法撤销");
		// The "cancel" label is on the positive button with no listener, so it only dismisses the
		// picker.
		builder.setPositiveButton("取消", null);
		builder.setItems(keys, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				showProgress();
				// which indexes into the same keys array shown as the items, so the tapped restore
				// point's key builds the download URL.
				String url = HttpUrls.getUserDataUrl(DiandiApplication.user.id, keys[which]);
				UserDataSyncUtil.returnUserData(DiandiApplication.user.id, url, returncallback);
			}
		});
		builder.show();
	}

	private void getReturnPoints()
	{
		// First step of the restore flow; getReturnsCallback receives the list and opens
		// askReturn.
		showProgress();
		UserDataSyncUtil.getReturnPoints(DiandiApplication.user.id, getReturnsCallback);
	}

	/**
	 * Only one progress dialog is tracked at a time, and it is shared by every request started
	 * from this screen.
	 */
	private ProgressDialog progress;

	private void closeProgress()
	{
		if(progress != null)
		{
			if(progress.isShowing()) progress.dismiss();
		}
	}

	private void showProgress()
	{
		// The earlier dialog is dismissed before the field is overwritten, so a replaced dialog is
		// not left on screen with no reference to close it.
		closeProgress();
		progress = new ProgressDialog(this);
		progress.setMessage("正在处理中，请稍候...");
		progress.show();
	}

	private HttpRequestSession.OnRequestCallback backupcallback = new HttpRequestSession.OnRequestCallback()
	{

		@Override
		public void onSuccess(HttpResponseEntity resp)
		{
			closeProgress();
			Toast.makeText(getApplicationContext(), "备份成功", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFailue(int statusCode, HttpResponseEntity entity)
		{
			closeProgress();
			// The progress dialog always closes, but no failure toast is shown when statusCode is
			// -2.
			if(statusCode != -2) Toast.makeText(getApplicationContext(), "备份失败", Toast.LENGTH_SHORT).show();
		}
	};

	private HttpRequestSession.OnRequestCallback returncallback = new HttpRequestSession.OnRequestCallback()
	{

		@Override
		public void onSuccess(HttpResponseEntity resp)
		{
			closeProgress();
			// After a restore succeeds, the application's data helper is created again for the
			// current user id.
			getDiandiApplication().createDataHelper(DiandiApplication.user.id);
			Toast.makeText(getApplicationContext(), "还原成功", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFailue(int statusCode, HttpResponseEntity entity)
		{
			closeProgress();
			Toast.makeText(getApplicationContext(), "还原失败", Toast.LENGTH_SHORT).show();
		}
	};

	private HttpRequestSession.OnRequestCallback getReturnsCallback = new HttpRequestSession.OnRequestCallback()
	{

		@Override
		public void onSuccess(HttpResponseEntity resp)
		{
			closeProgress();
			// The generic response is cast to UserDataReturnsResponse, and its data array becomes
			// the picker's items.
			UserDataReturnsResponse datas = (UserDataReturnsResponse) resp;
			askReturn(datas.data);
		}

		@Override
		public void onFailue(int statusCode, HttpResponseEntity entity)
		{
			// A failure here only closes the dialog, and nothing is shown to the user.
			closeProgress();
		}
	};

	private void logoutAsk()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
		builder.setTitle("系统提示");
		builder.setMessage("是否退出登录");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The cache is cleared and the static user is set to null before HomeActivity
				// starts with the extra type=logout. finish then removes this screen from the back
				// stack.
				CacheUtil.getInstance().deleteUser();
				DiandiApplication.user = null;
				Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
				intent.putExtra("type", "logout");
				startActivity(intent);
				finish();
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}

}
