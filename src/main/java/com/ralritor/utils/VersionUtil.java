/*
 * Checks the server for a newer app build, offers it in a dialog, downloads the package and hands
 * it to the system installer. A lazily created singleton holds a progress dialog and a running
 * flag that all steps share. checkUpdate sets running, and each ending path clears it: no update,
 * request failure, the user declining or cancelling, or the download finishing. The progress field
 * holds the checking dialog first and the download dialog later, and showOnTask re-shows whichever
 * is current. Before installing, the downloaded file must carry the installed app's package name
 * and signatures.
 */
package com.ralritor.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.ralritor.entitys.Version;
import com.ralritor.http.HttpRequestSession;
import com.ralritor.http.base.HttpRequestEntity;
import com.ralritor.http.base.HttpResponseEntity;
import com.ralritor.http.entity.VersionUpdateResponse;

import java.util.Arrays;
import java.util.UUID;

/**
 * 版本管理接口
 *
 */
public class VersionUtil {
	
	/**
	 * Created on the first call to getInstance and kept in this static field afterwards.
	 */
	private static VersionUtil instance;
	
	private ProgressDialog progress;
	
	/**
	 * True from checkUpdate until the flow ends; read through isRunning.
	 */
	private boolean running;
	
	public static VersionUtil getInstance(){
		if (instance == null) {
			instance = new VersionUtil();
		}
		return instance;
	}
	
	/**
	 * 在运行中，显示提醒页
	 */
	public void showOnTask(){
		// progress is null in background checks and after each dialog is dismissed, so this does
		// nothing then.
		if (progress != null) {
			progress.show();
		}
	}
	
	/**
	 * 检验是否需要更新
	 * 
	 * @param context 上下文
	 * @param runinbackground 是否在后台检测
	 */
	public void checkUpdate(final Context context, final boolean runinbackground){
		running = true;
		
		PackageManager pm = context.getPackageManager();
		PackageInfo pi = null;
		try {
			pi = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// A foreground check shows a spinner; a background check clears progress so the later
		// callbacks skip dismissing.
		if (!runinbackground) {
			progress = new ProgressDialog(context);
			progress.setMessage("正在检查中...");
			progress.show();
		}else {
			progress = null;
		}
		HttpRequestEntity requestEntity = new HttpRequestEntity("app_version", VersionUpdateResponse.class);
		// The reply's data field decides the outcome: non-null is treated as an available update,
		// null as none.
		requestEntity.addParam("platform", 1);
		requestEntity.addParam("versioncode", pi.versionCode);
		HttpRequestSession.getInstance().requestSession(requestEntity, new HttpRequestSession.OnRequestCallback() {
			
			@Override
			public void onSuccess(HttpResponseEntity resp) {
				if (progress != null) {
					progress.dismiss();
					progress = null;
				}
				VersionUpdateResponse versionResp = (VersionUpdateResponse) resp;
				// running stays true while the update dialog is open; its buttons, its cancel
				// listener or the download end clear it.
				if (versionResp.data != null) {
					showUpdateDialog(context, versionResp.data);
				}else {
					running = false;
					if (!runinbackground) {
						// Only foreground checks show the server message when no update is
						// offered.
						Toast.makeText(context, resp.msg, Toast.LENGTH_SHORT).show();
					}
				}
			}
			
			@Override
			public void onFailue(int statusCode, HttpResponseEntity entity) {
				running = false;
				if (progress != null) {
					progress.dismiss();
					progress = null;
				}
				// The failure message is shown in both foreground and background modes.
				Toast.makeText(context, entity.msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	
	/**
	 * 显示更新对话框，可以选择立即更新还是下次
	 * @param context 上下文
	 * @param version 升级信息
	 */
	private void showUpdateDialog(final Context context, final Version version){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(version.version_title);
		builder.setMessage(version.version_msg);
		// Confirming leaves running set until the download finishes.
		builder.setPositiveButton("确定升级", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// update apk
				startDownloadApk(context, version.link);
			}
		});
		builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// next time
				running = false;
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				running = false;
			}
		});
		
		builder.show();
	}
	
	
	/**
	 * 从服务器下载安装包
	 * @param context 上下文
	 * @param url 安装包url
	 */
	private void startDownloadApk(final Context context, String url){
		// Replaces any earlier dialog reference with a horizontal bar running from 0 to 100.
		progress = new ProgressDialog(context);
		progress.setMax(100);
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.show();
		
		// A random UUID file name keeps each download separate in the cache directory.
		String destFile = FileUtils.getCacheFile(UUID.randomUUID().toString() + ".apk").getAbsolutePath();
		HttpRequestSession.getInstance().download(url, destFile, new HttpRequestSession.OnDownloadCallback() {
			
			@Override
			public void onProgress(long currentSize, long totalSize) {
				// Float division gives a percentage: 512 of 2048 bytes is 0.25 * 100 = 25.
				int p = (int) ((float)currentSize/totalSize *100);
				progress.setProgress(p);
			}
			
			@Override
			public void onFinish(String file, int code) {
				progress.dismiss();
				progress = null;
				running = false;
				
				// Installation is offered only for a completed download whose package name and
				// signatures match; any other result shows "下载失败".
				if(code == 0 && isSignedAsInstalled(context, file)){
					// context must be an Activity here, and the installer is not started once that
					// Activity is finishing.
					Activity ac = (Activity) context;
					if (!ac.isFinishing()) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.parse("file://" + file), "application/vnd.android.package-archive");
						context.startActivity(intent);
					}
				}else {
					Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 安装包的包名和签名需与当前已安装的应用一致
	 * @param context 上下文
	 * @param file 安装包路径
	 */
	private static boolean isSignedAsInstalled(Context context, String file){
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file, PackageManager.GET_SIGNATURES);
		// Fails at once for a file the package manager can't parse, one without signatures, or one
		// with another package name.
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the signatures element by element in order, so the same
			// signatures in a different order would not match.
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public boolean isRunning(){
		return running;
	}
}
