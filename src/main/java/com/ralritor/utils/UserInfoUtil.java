/*
 * Refreshes the logged-in user's profile and shop details from the server without reporting back
 * to callers. Each method does nothing when DiandiApplication.user is null; otherwise it sends one
 * request keyed by that user's id. On success the response data is applied to the shared user
 * object and CacheUtil saves the user. Failures are ignored, so the cached user stays as it was.
 */
package com.ralritor.utils;

import com.ralritor.DiandiApplication;
import com.ralritor.http.HttpRequestSession;
import com.ralritor.http.base.HttpRequestEntity;
import com.ralritor.http.base.HttpResponseEntity;
import com.ralritor.http.entity.ShopResponse;
import com.ralritor.http.entity.UserResponse;

/**
 * 加载用户信息
 *
 */
public class UserInfoUtil {

	/**
	 * 加载用户信息，调用本接口没有回调
	 */
	public static void loadUserInfo(){
		if (DiandiApplication.user != null) {
			HttpRequestEntity request = new HttpRequestEntity("get_userinfo", UserResponse.class);
			// The profile request sends this id under the key id, while the shop request sends the
			// same value as userid.
			request.addParam("id", DiandiApplication.user.id);
			
			HttpRequestSession.getInstance().requestSession(request, new HttpRequestSession.OnRequestCallback() {
				
				@Override
				public void onSuccess(HttpResponseEntity resp) {
					UserResponse ur = (UserResponse) resp;
					DiandiApplication.user.copyUser(ur.data);
					CacheUtil.getInstance().saveUser();
				}
				
				@Override
				public void onFailue(int statusCode, HttpResponseEntity entity) {
				}
			});
		}
	}
	
	
	/**
	 * 获取商铺信息，调用本接口没有回调
	 */
	public static void loadShopInfo(){
		if (DiandiApplication.user != null) {
			HttpRequestEntity request = new HttpRequestEntity("get_shopinfo", ShopResponse.class);
			request.addParam("userid", DiandiApplication.user.id);
			
			HttpRequestSession.getInstance().requestSession(request, new HttpRequestSession.OnRequestCallback() {
				
				@Override
				public void onSuccess(HttpResponseEntity resp) {
					ShopResponse sr = (ShopResponse) resp;
					DiandiApplication.user.setShop(sr.data);
					CacheUtil.getInstance().saveUser();
				}
				
				@Override
				public void onFailue(int statusCode, HttpResponseEntity entity) {
				}
			});
		}
	}
}
