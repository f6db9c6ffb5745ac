/*
 * Lets the user edit the shop's logo, name, mobile, address, business and remark, prefilled from
 * the cached user's shop, and posts them to the server. A new logo is picked through chained
 * activity results: the album (1001) or the camera (1002) feeds a crop (1003), and the crop's
 * output file becomes headCachePath and is previewed. On submit, a cropped logo is uploaded first
 * and the returned path fills headPath before the form is posted; without one the form is posted
 * at once. A successful post replaces the cached shop, saves the user and closes the screen; a
 * failure enables submit again.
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
import android.widget.Toast;

import com.ralritor.DiandiApplication;
import com.ralritor.R;
import com.ralritor.base.BaseActivity;
import com.ralritor.entitys.Shop;
import com.ralritor.http.HttpRequestSession;
import com.ralritor.http.base.HttpRequestEntity;
import com.ralritor.http.base.HttpResponseEntity;
import com.ralritor.http.base.HttpUrls;
import com.ralritor.http.entity.ShopResponse;
import com.ralritor.utils.CacheUtil;
import com.ralritor.utils.FileUtils;
import com.ralritor.utils.SimpleImageLoader;

import java.io.File;

public class SetShopInfoActivity extends BaseActivity implements View.OnClickListener {
	private ImageView titleOk;
	private ImageView head;
	private EditText name;
	private EditText mobile;
	private EditText address;
	private EditText business;
	private EditText remark;
	private SimpleImageLoader imageLoader;
	private Uri capture_tmp_uri;
	/**
	 * Set only when a crop succeeds; while it is non-null, submit uploads this file before posting
	 * the form.
	 */
	private File headCachePath;
	/** The output of the crop in progress; it becomes headCachePath once that crop succeeds. */
	private File cropPath;
	/**
	 * Server path sent as shoplogo. It stays empty unless an upload on this screen returns a path,
	 * so a submit without a new logo sends an empty string.
	 */
	private String headPath = "";
	/**
	 * Created on first use and shared by the upload and the post, so after an upload the same
	 * dialog just switches message when the post starts.
	 */
	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_shopinfo_activity);
		setTitle("店铺设置");
		setBack();
		titleOk = createTitleImageView(R.drawable.title_ok_btn);
		addRightView(titleOk);
		titleOk.setOnClickListener(this);
		head = (ImageView) findViewById(R.id.head);
		name = (EditText) findViewById(R.id.name);
		mobile = (EditText) findViewById(R.id.mobile);
		address = (EditText) findViewById(R.id.address);
		business = (EditText) findViewById(R.id.business);
		remark = (EditText) findViewById(R.id.remark);
		head.setOnClickListener(this);

		imageLoader = new SimpleImageLoader();
		initData();
	}

	private void initData() {
		// Nothing is prefilled without a cached user and shop, and each field keeps its layout
		// default when its cached value is empty.
		if (DiandiApplication.user != null && DiandiApplication.user.shop != null) {
			Shop shop = DiandiApplication.user.shop;
			if (!TextUtils.isEmpty(shop.logo)) {
				imageLoader.loadImage(shop.logo, head);
			}
			if (!TextUtils.isEmpty(shop.name)) {
				name.setText(shop.name);
			}
			if (!TextUtils.isEmpty(shop.mobile)) {
				mobile.setText(shop.mobile);
			}
			if (!TextUtils.isEmpty(shop.address)) {
				address.setText(shop.address);
			}
			if (!TextUtils.isEmpty(shop.business)) {
				business.setText(shop.business);
			}
			if (!TextUtils.isEmpty(shop.remark)) {
				remark.setText(shop.remark);
			}
		}
	}

	private void updateShopInfoRequest() {
		HttpRequestEntity request = new HttpRequestEntity("shopinfo_input", ShopResponse.class);
		// Stays 0 when the user has no cached shop, and the request then carries 0.
		int shopid = 0;
		if (DiandiApplication.user != null && DiandiApplication.user.shop != null) {
			shopid = DiandiApplication.user.shop.id;
		}
		request.addParam("shopid", shopid);
		// user is dereferenced without a check here; onClick only reaches this with a non-null
		// user.
		request.addParam("userid", DiandiApplication.user.id);
		request.addParam("shopname", name.getText().toString());
		request.addParam("shopmobile", mobile.getText().toString());
		request.addParam("shopaddress", address.getText().toString());
		request.addParam("shopbusiness", business.getText().toString());
		request.addParam("remark", remark.getText().toString());
		request.addParam("shoplogo", headPath);
		if (progress == null) {
			progress = new ProgressDialog(this);
		}
		progress.setMessage("正在提交资料，请稍候...");
		progress.show();
		HttpRequestSession.getInstance().requestSession(request, new HttpRequestSession.OnRequestCallback() {

			@Override
			public void onSuccess(HttpResponseEntity resp) {
				// The returned shop replaces the cached one, and the whole user is saved through
				// CacheUtil before the screen closes.
				progress.dismiss();
				Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
				ShopResponse sr = (ShopResponse) resp;
				DiandiApplication.user.setShop(sr.data);
				CacheUtil.getInstance().saveUser();
				finish();
			}

			@Override
			public void onFailue(int statusCode, HttpResponseEntity entity) {
				// Undoes the disable from onClick so the user can retry; the toast shows the
				// message carried in the failure entity.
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
		HttpRequestSession.getInstance().uploadFile(HttpUrls.getUploadUrl(), headCachePath.getAbsolutePath(),
				new HttpRequestSession.OnUploadCallback() {

					@Override
					public void onFinish(String ret) {
						// A null result means the upload failed: the toast reports it, but the
						// form is still posted with headPath left as it was.
						if (ret != null) {
							headPath = ret;
						} else {
							Toast.makeText(getApplicationContext(), "上传头像失败", Toast.LENGTH_SHORT).show();
						}
						updateShopInfoRequest();
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Without a logged-in user there is no account to save the shop to, so submit does nothing.
		if (v == titleOk && DiandiApplication.user != null) {
			// Disabled to stop a second submit while requests run; only a failed post enables it
			// again, since success closes the screen.
			titleOk.setEnabled(false);
			if (headCachePath != null) {
				uploadPicture();
			} else {
				updateShopInfoRequest();
			}
		} else if (v == head) {
			showPickDialog();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		imageLoader.clear();
	}

	private void startPhotoZoom(Uri uri) {
		// Each crop gets a new file named from the current time, so a later crop never writes over
		// a file already accepted as headCachePath.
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
		// The cropper writes here, and onActivityResult takes the file through cropPath when
		// request 1003 returns OK.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropPath));
		startActivityForResult(intent, 1003);
	}

	private void toCapture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera always writes to this one cache file; its Uri is kept in a field because the
		// 1002 result is read from capture_tmp_uri, not from the returned intent.
		File f = FileUtils.getCacheFile(".capture_temp.jpg");
		capture_tmp_uri = Uri.fromFile(f);
		intent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, capture_tmp_uri);
		startActivityForResult(intent, 1002);
	}

	private void toAlbum() {
		Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
		getAlbum.setType("image/*");
		// The picked image comes back under 1001 as the Uri in the result intent.
		startActivityForResult(getAlbum, 1001);
	}

	private void showPickDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String[] items = new String[] { "从相册选", "拍新的头像" };
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the item's index in items: 0 opens the album, 1 the camera; the cancel
				// button only closes the dialog.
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
		// Picks chain into a crop: an OK from 1001 or 1002 starts one, and only an OK from 1003
		// sets the logo; any other result leaves the state as it was.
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
				// Previews the cropped file in place of the loaded logo; it is not uploaded until
				// submit.
				imageLoader.decodeBitmap(headCachePath.getAbsolutePath(), head);
			} else {
				// A cancelled crop drops its own file only. The logo shown, an earlier crop or none,
				// is still the one the next submit uploads or skips.
				cropPath = null;
			}
		}
	}

}
