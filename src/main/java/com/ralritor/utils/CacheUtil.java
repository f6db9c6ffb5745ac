/*
 * Wraps a private SharedPreferences file as a process-wide instance that exists only after create
 * is called; until then getInstance returns null. It stores the application's current user as JSON
 * and other strings by key, writing each change with commit.
 */
package com.ralritor.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralritor.DiandiApplication;
import com.ralritor.entitys.User;

public class CacheUtil {

	private SharedPreferences preference;
	private static CacheUtil instance;
	public static CacheUtil getInstance() {
		return instance;
	}
	
	public static void create(Context context) {
		instance=new CacheUtil(context);
	}
	
	public CacheUtil(Context context){
		preference=context.getSharedPreferences("diandi", Context.MODE_PRIVATE);
	}
	
	public void saveUser(){
		if(DiandiApplication.user!=null){
			SharedPreferences.Editor editor=preference.edit();
			editor.putString("user", GsonUtil.getInstance().toJson(DiandiApplication.user));
			editor.commit();
		}
	}
	/**
	 * Leaves DiandiApplication.user unchanged when no user was saved.
	 */
	public void loadUser(){
		String json=preference.getString("user", null);
		if(json!=null){
			DiandiApplication.user=GsonUtil.getInstance().getGson().fromJson(json, User.class);
		}
	}
	
	public void deleteUser(){
		SharedPreferences.Editor editor=preference.edit();
		editor.remove("user");
		editor.commit();
	}
	
	public void saveData(String key,String data){
		SharedPreferences.Editor editor=preference.edit();
		editor.putString(key, data);
		editor.commit();
	}
	
	/**
	 * Returns null for a key that was never written.
	 */
	public String readString(String key){
		return preference.getString(key, null);
	}
	
}
