/*
 * Caches commodity, commodity series and member lists as JSON strings through the CacheUtil
 * instance, one fixed key per list type. Saves do nothing and reads return null when CacheUtil has
 * not been created; reads also return null when the key was never written.
 */
package com.ralritor.utils;

import com.ralritor.entitys.CommditySeriesEntity;
import com.ralritor.entitys.CommodityEntity;
import com.ralritor.entitys.UserMemberDetail;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class DiandiLocalDataUtil {

	
	/**
	 * Serialises with the shared Gson from GsonUtil; a later save under the same key replaces the
	 * earlier list.
	 */
	public static void saveCommodityList(List<CommodityEntity> list){
		String data=GsonUtil.getInstance().getGson().toJson(list);
		
		CacheUtil util=CacheUtil.getInstance();
		if(util!=null){
			util.saveData("commodity_cache", data);
		}
	}
	
	public static List<CommodityEntity> readCommodityCache(){
		CacheUtil util=CacheUtil.getInstance();
		if(util!=null){
			String data=util.readString("commodity_cache");
			if(data!=null){
				// The TypeToken carries the full generic list type, which a plain class literal
				// cannot, so Gson builds CommodityEntity elements rather than generic maps.
				Type type = new TypeToken<List<CommodityEntity>>() {
				}.getType();
				return GsonUtil.getInstance().getGson().fromJson(data, type);
			}
		}
		return null;
	}
	
	public static void saveCommoditySeriesList(List<CommditySeriesEntity> list){
		String data=GsonUtil.getInstance().getGson().toJson(list);
		
		CacheUtil util=CacheUtil.getInstance();
		if(util!=null){
			util.saveData("commodity_series_cache", data);
		}
	}
	
	public static List<CommditySeriesEntity> readCommoditySeriesCache(){
		CacheUtil util=CacheUtil.getInstance();
		if(util!=null){
			String data=util.readString("commodity_series_cache");
			if(data!=null){
				Type type = new TypeToken<List<CommditySeriesEntity>>() {
				}.getType();
				return GsonUtil.getInstance().getGson().fromJson(data, type);
			}
		}
		return null;
	}
	
	public static void saveMemberList(List<UserMemberDetail> list){
		String data=GsonUtil.getInstance().getGson().toJson(list);
		
		CacheUtil util=CacheUtil.getInstance();
		if(util!=null){
			util.saveData("member_cache", data);
		}
	}
	
	public static List<UserMemberDetail> readMemberCache(){
		CacheUtil util=CacheUtil.getInstance();
		if(util!=null){
			String data=util.readString("member_cache");
			if(data!=null){
				Type type = new TypeToken<List<UserMemberDetail>>() {
				}.getType();
				return GsonUtil.getInstance().getGson().fromJson(data, type);
			}
		}
		return null;
	}
}
