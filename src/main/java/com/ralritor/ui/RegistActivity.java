/*
 * Registers a new account. onClick checks the form fields in order and stops at the first one that
 * fails. Only a form that passes every check reaches startRegist, which sends a "regist" request
 * through the shared HTTP session. On success the account and password are returned to the caller
 * as the activity result.
 */
package com.ralritor.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ralritor.R;
import com.ralritor.base.BaseActivity;
import com.ralritor.http.HttpRequestSession;
import com.ralritor.http.base.HttpRequestEntity;
import com.ralritor.http.base.HttpResponseEntity;
import com.ralritor.utils.Tools;

/*
 *描述： 注册账号
 */
public class RegistActivity extends BaseActivity implements View.OnClickListener {
	private View regist;
	private ProgressDialog progress;
	private EditText account, password, repassword, email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_activity);
		setTitle("注册新账号");
		setBack();
		regist = findViewById(R.id.regist);
		regist.setOnClickListener(this);
		account = (EditText) findViewById(R.id.account);
		password = (EditText) findViewById(R.id.password);
		repassword = (EditText) findViewById(R.id.repassword);
		email = (EditText) findViewById(R.id.email);
	}

	/**
	 * A new progress dialog is made for each attempt and dismissed in both callbacks. The account
	 * is trimmed, but the password and email are sent exactly as typed.
	 */
	private void startRegist() {
		progress = new ProgressDialog(this);
		progress.setMessage("正在进行注册，请稍候...");
		progress.show();
		final String accountText = account.getText().toString().trim();
		final String passwordText = password.getText().toString();
		final String emailText = email.getText().toString();
		HttpRequestEntity request = new HttpRequestEntity("regist",
				HttpResponseEntity.class);
		request.addParam("account", accountText);
		request.addParam("password", passwordText);
		request.addParam("email", emailText);
		HttpRequestSession.getInstance().requestSession(request,
				new HttpRequestSession.OnRequestCallback() {
					@Override
					public void onSuccess(HttpResponseEntity resp) {
						progress.dismiss();
						Toast.makeText(getApplicationContext(), "注册成功",
								Toast.LENGTH_SHORT).show();
						// The result intent carries the account and password back to the activity
						// that started this one.
						Intent intent = new Intent();
						intent.putExtra("account", accountText);
						intent.putExtra("password", passwordText);
						setResult(Activity.RESULT_OK, intent);
						finish();
					}

					@Override
					public void onFailue(int statusCode,
							HttpResponseEntity entity) {
						progress.dismiss();
						// The status code and message are joined with no separator: status 400
						// with msg "x" gives "注册失败:400x".
						Toast.makeText(getApplicationContext(),
								"注册失败:"+statusCode + entity.msg,
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	@Override
	public void onClick(View v) {
		if (v == regist) {
			// Checks run in this order: non-blank account, a password of at least 6 characters
			// (spaces count), a matching confirmation, then the email format. The first check that
			// fails shows a toast and moves focus to its field.
			if (account.getText().toString().trim().length() == 0) {
				Toast.makeText(this, "账号不能为空", Toast.LENGTH_SHORT).show();
				account.requestFocus();
			} else if (password.getText().length() < 6) {
				Toast.makeText(this, "密码长度不能小于6位", Toast.LENGTH_SHORT).show();
				password.requestFocus();
			} else if (!repassword.getText().toString()
					.equals(password.getText().toString())) {
				Toast.makeText(this, "确认密码跟密码输入一致", Toast.LENGTH_SHORT)
						.show();
				repassword.requestFocus();
			} else if (!Tools.isEmail(email.getText().toString())) {
				Toast.makeText(this, "邮箱输入格式错误", Toast.LENGTH_SHORT).show();
				email.requestFocus();
			} else {
				startRegist();
			}
		}
	}

}
