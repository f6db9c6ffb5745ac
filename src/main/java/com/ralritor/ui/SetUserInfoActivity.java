/*
 * Lets the logged-in user edit their nickname, gender, mobile, introduction and head picture, with
 * the account shown read-only, and posts the changes to the server. A cached user must exist,
 * since onCreate and the submit path read it without checks. A new head is picked by album (1001)
 * or camera (1002), both leading into a crop (1003) whose file becomes headCachePath. On submit a
 * cropped head is uploaded first and its returned path replaces headPath before the form is
 * posted; a successful post updates and saves the cached user and closes the screen.
 */
package com.ralritor.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralritor.DiandiApplication;
import com.ralritor.R;
import com.ralritor.base.BaseActivity;
import com.ralritor.http.HttpRequestSession;
import com.ralritor.http.base.HttpRequestEntity;
import com.ralritor.http.base.HttpResponseEntity;
import com.ralritor.http.base.HttpUrls;
import com.ralritor.http.entity.UserResponse;
import com.ralritor.utils.CacheUtil;
import com.ralritor.utils.FileUtils;
import com.ralritor.utils.SimpleImageLoader;

import java.io.File;

public class SetUserInfoActivity extends BaseActivity implements View.OnClickListener {
	private ImageView titleOk;
	private TextView account;
	private ImageView head;
	private EditText name;
	private RadioGroup genderLayout;
	private EditText mobile;
	private EditText introduce;
	private SimpleImageLoader imageloader;
	private Uri capture_tmp_uri;
	/**
	 * Set only when a crop succeeds; while non-null, submit uploads this file before posting.
	 */
	private File headCachePath;
	/** The output of the crop in progress; it becomes headCachePath once that crop succeeds. */
	private File cropPath;
	/**
	 * Sent as head. Prefilled with the user's current head in onCreate, so a submit without a new
	 * picture sends the existing path back unchanged.
	 */
	private String headPath = "";
	/**
	 * Created on first use and reused, so the post simply changes the message of the dialog the
	 * upload opened.
	 */
	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_userinfo_activity);
		setTitle("用户信息修改");
		setBack();
		titleOk = createTitleImageView(R.drawable.title_ok_btn);
		addRightView(titleOk);
		titleOk.setOnClickListener(this);

		account = (TextView) findViewById(R.id.account);
		if (!TextUtils.isEmpty(DiandiApplication.user.account)) {
			account.setText(DiandiApplication.user.account);
		}
		head = (ImageView) findViewById(R.id.head);
		head.setOnClickListener(this);
		imageloader = new SimpleImageLoader();
		// Keeping the current path in headPath lets a post that skips the upload preserve the head
		// instead of clearing it.
		if (!TextUtils.isEmpty(DiandiApplication.user.head)) {
			headPath = DiandiApplication.user.head;
			imageloader.loadImage(DiandiApplication.user.head, head);
		}
		name = (EditText) findViewById(R.id.name);
		if (!TextUtils.isEmpty(DiandiApplication.user.name)) {
			name.setText(DiandiApplication.user.name);
		}
		genderLayout = (RadioGroup) findViewById(R.id.gender);
		// Cached gender 0 checks male and 1 checks female; any other value leaves neither checked.
		switch (DiandiApplication.user.gender) {
		case 0: {
			genderLayout.check(R.id.male);
			break;
		}
		case 1: {
			genderLayout.check(R.id.female);
			break;
		}
		}
		mobile = (EditText) findViewById(R.id.mobile);
		if (!TextUtils.isEmpty(DiandiApplication.user.mobile)) {
			mobile.setText(DiandiApplication.user.mobile);
		}
		introduce = (EditText) findViewById(R.id.introduce);
		if (!TextUtils.isEmpty(DiandiApplication.user.introduce)) {
			introduce.setText(DiandiApplication.user.introduce);
		}
	}

	private void updateUserInfoRequest() {
		HttpRequestEntity request = new HttpRequestEntity("userinfo_input", UserResponse.class);
		request.addParam("userid", DiandiApplication.user.id);
		request.addParam("nick", name.getText().toString());
		// Only male maps to 0: female and an unchecked group both send 1, so a user with no gender
		// chosen is submitted as 1.
		request.addParam("gender", genderLayout.getCheckedRadioButtonId() == R.id.male ? 0 : 1);
		request.addParam("mobile", mobile.getText().toString());
		request.addParam("introduce", introduce.getText().toString());
		request.addParam("head", headPath);
		if (progress == null) {
			progress = new ProgressDialog(this);
		}
		progress.setMessage("正在提交资料，请稍候...");
		progress.show();
		HttpRequestSession.getInstance().requestSession(request, new HttpRequestSession.OnRequestCallback() {

			@Override
			public void onSuccess(HttpResponseEntity resp) {
				progress.dismiss();
				Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
				UserResponse ur = (UserResponse) resp;
				// ur.data is passed to copyUser on the cached user object, which is then saved
				// before the screen closes.
				DiandiApplication.user.copyUser(ur.data);
				CacheUtil.getInstance().saveUser();
				finish();
			}

			@Override
			public void onFailue(int statusCode, HttpResponseEntity entity) {
				// Undoes the disable from onClick so the user can retry after the toast shows the
				// server's message.
				titleOk.setEnabled(true);
				progress.dismiss();
				Toast.makeText(getApplicationContext(), entity.msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void uploadPicture() {
		if (progress == null) {
			progress = new ProgressDialog(this);
		}
		progress.setMessage("正在上传头像");
		progress.show();
		HttpRequestSession.getInstance().uploadFile(HttpUrls.getUploadUrl(), headCachePath.getAbsolutePath(), new HttpRequestSession.OnUploadCallback() {

			@Override
			public void onFinish(String ret) {
				// A failed upload is reported, but the form is still posted, with headPath still
				// the previous head.
				if (ret != null) {
					headPath = ret;
				} else {
					Toast.makeText(getApplicationContext(), "上传头像失败", Toast.LENGTH_SHORT).show();
				}
				updateUserInfoRequest();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == titleOk) {
			// Blocks repeat submits until a failed post enables the button again.
			titleOk.setEnabled(false);
			if (headCachePath != null) {
				uploadPicture();
			} else {
				updateUserInfoRequest();
			}
		} else if (v == head) {
			showPickDialog();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		imageloader.clear();
	}

	private void startPhotoZoom(Uri uri) {
		// A fresh time-based name per crop keeps a new crop from overwriting a file already
		// accepted as headCachePath.
		cropPath = FileUtils.getCacheFile("." + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// Asks for a square 1:1 selection scaled to 300 by 300 pixels.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropPath));
		startActivityForResult(intent, 1003);
	}

	private void toCapture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera always writes to this one cache file; the 1002 result is read back through
		// capture_tmp_uri, not the returned intent.
		File f = FileUtils.getCacheFile(".capture_temp.jpg");
		capture_tmp_uri = Uri.fromFile(f);
		intent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, capture_tmp_uri);
		startActivityForResult(intent, 1002);
	}

	private void toAlbum() {
		Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
		getAlbum.setType("image/*");
		startActivityForResult(getAlbum, 1001);
	}

	private void showPickDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String[] items = new String[] { "从相册选", "拍新的头像" };
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the index into items: 0 opens the album, 1 the camera.
				if (which == 0) {
					toAlbum();
				} else if (which == 1) {
					toCapture();
				}
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An OK from 1001 or 1002 starts a crop, and only an OK from 1003 commits a new head;
		// other results change nothing.
		if (requestCode == 1001) {
			if (resultCode == RESULT_OK) {
				startPhotoZoom(data.getData());
			}
		} else if (requestCode == 1002) {
			if (resultCode == RESULT_OK) {
				startPhotoZoom(capture_tmp_uri);
			}
		} else if (requestCode == 1003) {
			if (resultCode == RESULT_OK) {
				headCachePath = cropPath;
				// Shows the cropped picture at once; it is uploaded only when the user submits.
				imageloader.decodeBitmap(headCachePath.getAbsolutePath(), head);
			} else {
				// A cancelled crop drops its own file only. The head shown, an earlier crop or none,
				// is still the one the submit uploads or skips.
				cropPath = null;
			}
		}
	}

}
