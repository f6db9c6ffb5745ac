/*
 * Runs a once-a-day sync of the user's local database with the server, and lists and restores
 * server backup points on demand. saveTodaySetting stores today's yyyy-MM-dd string under a
 * shared-preferences key and reports whether the day changed. backupDataIfNeed and syncDataIfNeed
 * both depend on that result, and because each call overwrites the key, whichever of them runs
 * first on a given day uses up the flag. syncDataIfNeed fetches a download URL, downloads into a
 * temp file, merges it through UserDataHelper and then uploads the merged database with
 * backupUserData. All network work goes through the HttpRequestSession singleton and finishes in
 * callbacks.
 */
package com.ralritor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralritor.http.HttpRequestSession;
import com.ralritor.http.base.HttpRequestEntity;
import com.ralritor.http.base.HttpResponseEntity;
import com.ralritor.http.base.HttpUrls;
import com.ralritor.http.entity.SyncUserDataResponse;
import com.ralritor.http.entity.UserDataReturnsResponse;
import com.ralritor.userdata.UserDataHelper;

import java.io.File;
import java.util.Date;

/**
 * 同步用户数据：
 * 每天第一次调用时，从服务器下载备份数据库并和本地合并，或把本地数据库上传到服务器进行备份
 *
 */
public class UserDataSyncUtil {

	/**
	 * 保存当天日期，若和上次保存的日期不同，返回true
	 * @param context 上下文
	 * @return Boolean
	 */
	public static boolean saveTodaySetting(Context context){
		String currTime = Tools.formatToYMD(new Date());
		SharedPreferences shared = context.getSharedPreferences("diandi_data", Context.MODE_PRIVATE);
		String lastTime = shared.getString("syncTimeKey", null);

		// The date is written on every call, before the comparison, so a second call on the same
		// day returns false even if the first call's work failed.
		SharedPreferences.Editor edit = shared.edit();
		edit.putString("syncTimeKey", currTime);
		edit.commit();
		
		// A missing or empty stored value, as on first run, also counts as a new day.
		return TextUtils.isEmpty(lastTime) || !lastTime.equals(currTime);
	}
	
	
	/**
	 * 上传用户数据库备份，每天只有第一次才调用本方法
	 * @param context 上下文
	 * @param userid 用户id
	 */
	public static void backupDataIfNeed(Context context, int userid){
		if(saveTodaySetting(context)){
			// No callback is passed, so the upload's outcome is not observed.
			UserDataSyncUtil.backupUserData(userid, null);
		}
	}
	
	
	/**
	 * 从服务器下载用户最新的备份数据库，和本地数据合并，只有每天第一次才调用改方法
	 * @param context 上下文
	 * @param userid 用户id
	 * @param helper 数据库帮助类
	 */
	public static void syncDataIfNeed(final Context context, final int userid, final UserDataHelper helper){
		if(saveTodaySetting(context)){
			HttpRequestEntity request = new HttpRequestEntity("get_user_dataurl", SyncUserDataResponse.class);
			request.addParam("userid", userid);
			
			HttpRequestSession.getInstance().requestSession(request, new HttpRequestSession.OnRequestCallback() {
				
				@Override
				public void onSuccess(HttpResponseEntity resp) {
					SyncUserDataResponse sync = (SyncUserDataResponse) resp;
					String url = sync.data;
					final File dbFile = UserDataHelper.getUserTempDBFile(userid);
					// Any leftover temp file is removed before downloading into it.
					FileUtils.deleteFileSafely(dbFile);
					
					HttpRequestSession.getInstance().download(HttpUrls.getDownloadUrl(url), dbFile.getAbsolutePath(), new HttpRequestSession.OnDownloadCallback() {
						
						@Override
						public void onProgress(long currentSize, long totalSize) {
							
						}
						
						@Override
						public void onFinish(String file, int code) {
							// Only code 0 triggers the merge; other codes, like a failed URL
							// request, are dropped silently while the day's flag stays set.
							if(code == 0){
								helper.syncUserData(context, userid);
								dbFile.delete();
								
								// After merging, the combined local database is uploaded as the
								// new backup.
								UserDataSyncUtil.backupUserData(userid, null);
							}
						}
					});
				}
				
				@Override
				public void onFailue(int statusCode, HttpResponseEntity entity) {
					
				}
			});
		}
	}
	
	
	/**
	 * 把用户的数据库备份上传到服务器
	 * @param userid 用户id
	 * @param callback 回调
	 */
	public static boolean backupUserData(int userid, final HttpRequestSession.OnRequestCallback callback){
		File dbFile = UserDataHelper.getUserDBFile(userid);
		if(dbFile.exists()){
			HttpRequestEntity request = new HttpRequestEntity("upload_user_data", SyncUserDataResponse.class);
			request.addParam("userid", userid);
			request.addFile("file", dbFile);
			HttpRequestSession.getInstance().requestSession(request, callback);
			// true means the upload request was issued, not that it succeeded; callback may be
			// null here.
			return true;
		}else {
			if (callback != null) {
				// -2 signals that the local database file doesn't exist; no request is sent.
				callback.onFailue(-2, null);
			}
			return false;
		}
	}
	
	
	/**
	 * 获取店铺可以下载的返回点
	 * @param userid 用户id
	 * @param callback 回调
	 */
	public static void getReturnPoints(int userid, final HttpRequestSession.OnRequestCallback callback){
		HttpRequestEntity request = new HttpRequestEntity("get_user_returns", UserDataReturnsResponse.class);
		request.addParam("userid", userid);
		
		// Forwards both outcomes unchanged and checks for null, so a null callback is allowed.
		HttpRequestSession.getInstance().requestSession(request, new HttpRequestSession.OnRequestCallback() {
			
			@Override
			public void onSuccess(HttpResponseEntity resp) {
				if (callback != null) {
					callback.onSuccess(resp);
				}
			}
			
			@Override
			public void onFailue(int statusCode, HttpResponseEntity entity) {
				if (callback != null) {
					callback.onFailue(statusCode, entity);
				}
			}
		});
	}
	
	
	/**
	 * 备份点下载，然后替换本地数据库
	 * @param userid 用户id
	 * @param url 备份点url
	 * @param callback 回调
	 */
	public static void returnUserData(final int userid, String url, final HttpRequestSession.OnRequestCallback callback){
		// The download goes to a file beside the local database, which it replaces only once
		// complete. Success reports a null response, and any nonzero code is reported as -1.
		final File dbFile = UserDataHelper.getUserDBFile(userid);
		// Written under a ".download" name so a partial file never sits at the database path.
		final File downFile = new File(dbFile.getPath() + ".download");
		
		HttpRequestSession.getInstance().download(HttpUrls.getDownloadUrl(url), downFile.getAbsolutePath(), new HttpRequestSession.OnDownloadCallback() {
			
			@Override
			public void onProgress(long currentSize, long totalSize) {
				
			}
			
			@Override
			public void onFinish(String file, int code) {
				// The rename is attempted only for code 0; if it fails, the downloaded file is
				// deleted just as for a failed download.
				if(code == 0 && downFile.renameTo(dbFile)){
					if (callback != null) {
						callback.onSuccess(null);
					}
				}else {
					FileUtils.deleteFileSafely(downFile);
					if (callback != null) {
						callback.onFailue(-1, null);
					}
				}
			}
		});
	}
}
