/*
 * Changes the logged-in user's password. A tap on the title OK button checks that the new password
 * has at least 6 characters and that the repeated entry matches. Only then does modifyPassword
 * send the account with the old and new password and show a dialog until the reply. Success shows
 * a toast and closes the screen; failure shows the status code and message and keeps the form
 * open.
 */
package com.ralritor.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralritor.DiandiApplication;
import com.ralritor.R;
import com.ralritor.base.BaseActivity;
import com.ralritor.http.HttpRequestSession;
import com.ralritor.http.base.HttpRequestEntity;
import com.ralritor.http.base.HttpResponseEntity;

public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener{
	private ImageView titleOk;
	private EditText password;
	private EditText newpassword;
	private EditText repeatpassword;
	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_password_activity);
		setTitle("修改密码");
		setBack();
		
		titleOk = createTitleImageView(R.drawable.title_ok_btn);
		addRightView(titleOk);
		titleOk.setOnClickListener(this);
		
		password = (EditText) findViewById(R.id.password);
		newpassword = (EditText) findViewById(R.id.newpassword);
		repeatpassword = (EditText) findViewById(R.id.repeatpassword);
	}
	
	private void modifyPassword(){
		// A new dialog is made for each request, and both callbacks dismiss it.
		progress = new ProgressDialog(this);
		progress.setMessage("正在进行请求，请稍候...");
		progress.show();
		// The reply is parsed as the base response type, because only success or failure is used.
		HttpRequestEntity request = new HttpRequestEntity("modify_password", HttpResponseEntity.class);
		request.addParam("account", DiandiApplication.user.account);
		request.addParam("oldpassword",password.getText().toString());
		request.addParam("newpassword", newpassword.getText().toString());
		HttpRequestSession.getInstance().requestSession(request, new HttpRequestSession.OnRequestCallback() {
			@Override
			public void onSuccess(HttpResponseEntity resp) {
				progress.dismiss();
				Toast.makeText(getApplicationContext(), "修改密码成功", Toast.LENGTH_SHORT).show();
				finish();
			}
			
			@Override
			public void onFailue(int statusCode, HttpResponseEntity entity) {
				progress.dismiss();
				Toast.makeText(getApplicationContext(), "修改密码失败:"+statusCode+entity.msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if(v==titleOk){
			// Length counts characters, so "abc12" (5) is refused. The old password is not checked
			// here and is sent as typed.
			if(newpassword.getText().length()<6){
				Toast.makeText(this, "密码长度不能小于6位", Toast.LENGTH_SHORT).show();
				newpassword.requestFocus();
			}else if(!repeatpassword.getText().toString().equals(newpassword.getText().toString())){
				Toast.makeText(this, "确认密码跟密码输入一致", Toast.LENGTH_SHORT).show();
				repeatpassword.requestFocus();
			}else{
				modifyPassword();
			}
		}
	}
}
