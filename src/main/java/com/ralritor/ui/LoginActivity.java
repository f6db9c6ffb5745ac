/*
 * Logs a user in with account and password through a "login" HTTP request and, on success, sets up
 * the user's data before opening HomeActivity. Credentials come either from the two fields or from
 * RegistActivity's result, which triggers the same login straight away. A progress dialog is shown
 * for each attempt and dismissed in both callbacks.
 */
package com.ralritor.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ralritor.DiandiApplication;
import com.ralritor.R;
import com.ralritor.base.BaseActivity;
import com.ralritor.http.HttpRequestSession;
import com.ralritor.http.base.HttpRequestEntity;
import com.ralritor.http.base.HttpResponseEntity;
import com.ralritor.http.entity.UserResponse;
import com.ralritor.utils.UserInfoUtil;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private View regist;
	private View login;

	private EditText account;
	private EditText password;
	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		setTitle("登   录");
		regist = findViewById(R.id.regist);
		regist.setOnClickListener(this);
		login = findViewById(R.id.login);
		login.setOnClickListener(this);
		account = (EditText) findViewById(R.id.account);
		password = (EditText) findViewById(R.id.password);
	}

	private void toHome() {
		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
		// Finishing keeps the login screen off the back stack once the user is in.
		finish();
	}

	private void login(String account, String password) {
		// A new dialog is made for each attempt; both callbacks dismiss this field, so it must be
		// set before the request is sent.
		progress = new ProgressDialog(this);
		progress.setMessage("正在登录，请稍候...");
		progress.show();
		HttpRequestEntity request = new HttpRequestEntity("login",
				UserResponse.class);
		request.addParam("account", account);
		request.addParam("password", password);
		HttpRequestSession.getInstance().requestSession(request,
				new HttpRequestSession.OnRequestCallback() {
					@Override
					public void onSuccess(HttpResponseEntity resp) {
						progress.dismiss();
						Toast.makeText(LoginActivity.this.getApplicationContext(),
										"登录成功", Toast.LENGTH_SHORT).show();
						UserResponse ursp = (UserResponse) resp;
						// Order matters here: the user is saved and the data helper created for
						// ursp.data.id before the home screen opens, because HomeActivity calls
						// getDataHelper() in onResume.
						DiandiApplication.saveUser(ursp.data);
						getDiandiApplication().createDataHelper(ursp.data.id);
						UserInfoUtil.loadShopInfo();
						toHome();
					}

					@Override
					public void onFailue(int statusCode, HttpResponseEntity entity) {
						progress.dismiss();
						// The failure text appends the response's msg after the fixed prefix.
						Toast.makeText(LoginActivity.this.getApplicationContext(),
								"登录失败:" + entity.msg, Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public void onClick(View v) {
		if (v == regist) {
			Intent intent = new Intent(this, RegistActivity.class);
			startActivityForResult(intent, 1);
		} else if (v == login) {
			login(account.getText().toString(), password.getText().toString());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the registration screen; its returned account and password are used to
		// log in without retyping them.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			String account = data.getStringExtra("account");
			String password = data.getStringExtra("password");
			login(account, password);
		}
	}
}
