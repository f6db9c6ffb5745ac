/*
 * Stores products in the "product" table and reads them back joined with the "series" table.
 * Inserts are refused when the name is already taken, and updates and deletes match on id, or on
 * sid for a whole series. List reads go through excute. Its doInBackgroup builds the list from the
 * values passed after the callback, which arrive in params in the same order, and onPostExecute
 * passes the result to the OnDataLoadListener if one was given. getCommodityById and the write
 * methods call getDB directly and return when done. Paged reads take 20 rows per page, starting at
 * offset page*20.
 */
package com.ralritor.userdata;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralritor.DiandiApplication;
import com.ralritor.entitys.CommditySeriesEntity;
import com.ralritor.entitys.CommodityEntity;
import com.ralritor.entitys.MemberRecordEntity;

import java.util.ArrayList;
import java.util.List;

public class ProductTableHelper extends TableHelperMode{
	
	private String tb_name = "product";
	/**
	 * getCreateSql fills %s with tb_name. create_time is filled by SQLite's default, and the stock
	 * column is what CommodityEntity.count is read from.
	 */
	private String create_sql = "create table if not exists %s "
			+ "(id integer primary key autoincrement,"
			+ "sid integer,"
			+ "name varchar,"
			+ "price float,"
			+ "cost float,"
			+ "create_time datetime default current_timestamp,"
			+ "stock integer)";

	public String getCreateSql() {
		
		return String.format(create_sql, tb_name);
	}
	
	/**
	 * Returns -1 without inserting when the name is already taken, otherwise 0. A new product
	 * always starts with stock 0.
	 */
	public int addCommodity(int sid,String name,float price,float cost){
		int result = 0;
		// The duplicate check matches the exact name across all series, so the same name under a
		// different sid is also refused.
		if(isCommodityNameExists(name)){
			result = -1;
		}else{
			ContentValues values = new ContentValues();
			values.put("sid", sid);
			values.put("name", name);
			values.put("price", price);
			values.put("cost", cost);
			values.put("stock", 0);
			// The insert's own return value is dropped, so 0 is returned even if the insert does
			// not take place.
			getDB().insert(tb_name, null, values);
		}
		return result;
	}
	
	/**
	 * Only sid, name, price and cost are written, so stock keeps its value. enty.serieses must be
	 * non-null. No name check runs here, so renaming to a taken name is allowed.
	 */
	public void updateCommodity(CommodityEntity enty){
		
		ContentValues values = new ContentValues();
		values.put("sid", enty.serieses.id);
		values.put("name", enty.name);
		values.put("price", enty.price);
		values.put("cost", enty.cost);
		String whereClause = "id=?";
		String[] whereArgs = {enty.id+""};
		getDB().update(tb_name, values, whereClause, whereArgs);
	}
	
	public boolean isCommodityNameExists(String name){
		boolean isexist = false;
		String sql = "select count(*) from "+tb_name+" where name=?";
		Cursor cursor = getDB().rawQuery(sql,new String[]{name});
		if(cursor != null){
			// count(*) always yields one row, so this loop reads a single count.
			while(cursor.moveToNext()){
				int count = cursor.getInt(0);
				if(count > 0)
					isexist = true;
			}
			cursor.close();
		}
		return isexist;
	}
	
	public void getCommodityList(int page,String key,OnDataLoadListener<List<CommodityEntity>> callback){
		
		// A null key becomes "" so that params[1].toString() works, and the pattern "%%" then
		// matches every non-null name.
		key = (key == null?"":key);
		excute(new OnLoadCallbck<List<CommodityEntity>>() {

			@Override
			public List<CommodityEntity> doInBackgroup(Object... params) {
				List<CommodityEntity> data = new ArrayList<CommodityEntity>();
				int page = Integer.parseInt(params[0].toString());
				String key = params[1].toString();
				// This is an inner join, so products whose sid has no series row are left out. The
				// key matches either the product name or the series name. For example, page 2
				// gives "limit 40,20".
				String sql = "SELECT product.id,product.name,product.price,product.cost,product.stock,series.id,series.name FROM product join series on product.sid = series.id "
						+ "  and (product.name like ? or series.name like ?) "
						+ " order by series.id limit "+page*20+",20";
				
				Cursor cursor = getDB().rawQuery(sql, new String[]{"%"+key+"%", "%"+key+"%"});
				if(cursor != null){
					while(cursor.moveToNext()){
						CommodityEntity entity = new CommodityEntity();
						entity.id = cursor.getInt(0);
						entity.name = cursor.getString(1);
						entity.price = cursor.getFloat(2);
						entity.cost = cursor.getFloat(3);
						entity.count = cursor.getInt(4);
						
						CommditySeriesEntity series = new CommditySeriesEntity();
						series.id = cursor.getInt(5);
						series.name = cursor.getString(6);
						
						entity.serieses = series;
						data.add(entity);
					}
					cursor.close();
				}
				return data;
			}

			@Override
			public void onPostExecute(List<CommodityEntity> result) {
				if(callback != null)
					callback.onDataCallback(result);
			}
		}, page,key);
		
	}
	
	/**
	 * Removes every product of the series, for use when the series itself is removed.
	 */
	public void deteleCommodityBySid(int sid){
		String whereClause = "sid=?";
		String[] whereArgs = {sid+""};
		getDB().delete(tb_name, whereClause, whereArgs);
	}
	
	public void deleteCommodityById(int id){
		String whereClause = "id=?";
		String[] whereArgs = {id+""};
		getDB().delete(tb_name, whereClause, whereArgs);
	}
	
	/**
	 * Pages over series, not products. Each of up to 20 series becomes a group whose orderTag is
	 * the series id. Its children are all products of that series, with the price text as subTitle
	 * and getProductSaleCountInMonth as orderTag. One child query runs per series.
	 */
	public void getDiandiCommodityList2(int page,final OnDataLoadListener<List<MemberRecordEntity>> callback){
		excute(new OnLoadCallbck<List<MemberRecordEntity>>() {

			@Override
			public List<MemberRecordEntity> doInBackgroup(Object... params) {
				List<MemberRecordEntity> data = new ArrayList<MemberRecordEntity>();
				int page = Integer.parseInt(params[0].toString());
				String sql = "SELECT id,name FROM series order by id limit "+page*20+",20";
				String child_sql = "select id,name,price from product where sid=? order by id";
				Cursor cursor = getDB().rawQuery(sql, null);
				if(cursor != null){
					while(cursor.moveToNext()){
						int sid = cursor.getInt(0);
						MemberRecordEntity entity = new MemberRecordEntity();
						entity.initChildren();
						entity.title = cursor.getString(1);
						entity.orderTag = sid;
						data.add(entity);
						
						Cursor cursor2 = getDB().rawQuery(child_sql, new String[]{sid+""});
						if(cursor2 != null && cursor2.getCount() > 0){
							while(cursor2.moveToNext()){
								MemberRecordEntity childen = new MemberRecordEntity();
								childen.id = cursor2.getInt(0);
								childen.title = cursor2.getString(1);
								childen.subTitle = cursor2.getFloat(2)+"";
								childen.orderTag = DiandiApplication.getDataHelper().getSaleProductHelper().getProductSaleCountInMonth(childen.id);
								entity.children.add(childen);
							}
							cursor2.close();
						}else{
							if(cursor2 != null) cursor2.close();
							MemberRecordEntity childen = new MemberRecordEntity();
							childen.id = 0;
							childen.title = "空";
							childen.orderTag = 0+"";
							entity.children.add(childen);
						}
					}
					cursor.close();
				}
				return data;
			}

			@Override
			public void onPostExecute(List<MemberRecordEntity> result) {
				if(callback != null)
					callback.onDataCallback(result);
			}
		}, page);
		
	}
	
	/**
	 * Pages over joined product rows, so a series can be split across two pages. Ordering by
	 * series.id keeps each series' rows together, so they can be grouped in one pass.
	 */
	public void getDiandiCommodityList(int page,final OnDataLoadListener<List<MemberRecordEntity>> callback){
		excute(new OnLoadCallbck<List<MemberRecordEntity>>() {

			@Override
			public List<MemberRecordEntity> doInBackgroup(Object... params) {
				List<MemberRecordEntity> data = new ArrayList<MemberRecordEntity>();
				MemberRecordEntity lastGroup = null;
				int page = Integer.parseInt(params[0].toString());
				String sql = "SELECT product.id,product.name,product.price,product.cost,product.stock,series.id,series.name FROM product join series on product.sid = series.id "
						+ " order by series.id limit "+page*20+",20";
				Cursor cursor = getDB().rawQuery(sql, null);
				if(cursor != null){
					while(cursor.moveToNext()){
						int sid = cursor.getInt(5);
						
						// sid is boxed before the equals check, and a new group starts each time
						// the series id changes. For example, rows with series ids 1, 1, 2 give
						// two groups, holding two products and one product.
						if(lastGroup == null || lastGroup.orderTag == null || !lastGroup.orderTag.equals(sid)){
							lastGroup = new MemberRecordEntity();
							lastGroup.initChildren();
							lastGroup.title = cursor.getString(6);
							lastGroup.orderTag = sid;
							data.add(lastGroup);
						}
						
						MemberRecordEntity commodity = new MemberRecordEntity();
						commodity.id = cursor.getInt(0);
						commodity.title = cursor.getString(1);
						commodity.subTitle = cursor.getFloat(2)+"";
						commodity.orderTag = "0";//orderTag代表销量
						
						lastGroup.children.add(commodity);
					}
					cursor.close();
					
				} 
				// The whole grouped list is handed to the sale-product helper once, after the
				// cursor is closed and before it goes to the callback.
				DiandiApplication.getDataHelper().getSaleProductHelper().getCommoditySaleTimesInCurrentMonth(data);
				return data;
			}

			@Override
			public void onPostExecute(List<MemberRecordEntity> result) {
				if(callback != null)
					callback.onDataCallback(result);
			}
		}, page);
		
	}
	
	/**
	 * Returns null when no joined row matches id. If several rows match, the last one read is
	 * returned.
	 */
	public CommodityEntity getCommodityById(int id){
		String sql = "SELECT product.id,product.name,product.price,product.cost,product.stock,series.id,series.name FROM product join series on product.sid = series.id "
				+ " and product.id="+id;
		Cursor cursor = getDB().rawQuery(sql, null);
		CommodityEntity entity = null;
		if(cursor != null){
			while(cursor.moveToNext()){
				entity = new CommodityEntity();
				entity.id = cursor.getInt(0);
				entity.name = cursor.getString(1);
				entity.price = cursor.getFloat(2);
				entity.cost = cursor.getFloat(3);
				entity.count = cursor.getInt(4);
				
				CommditySeriesEntity series = new CommditySeriesEntity();
				series.id = cursor.getInt(5);
				series.name = cursor.getString(6);
				
				entity.serieses = series;
			}
			cursor.close();
		}
		return entity;
	}

	@Override
	public String getTBName() {
		
		return tb_name;
	}
}
