/*
 * Manages the series table, which names product groups. Listing with a name filter and paging, and
 * lookup by id, run in the background through excute and report to a listener. Adding, the
 * existence check, renaming and deleting run synchronously on getDB. addSeries consults
 * isSeriesExists first, so adding a name that is already present returns -1 instead of inserting.
 */
package com.ralritor.userdata;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralritor.entitys.CommditySeriesEntity;

import java.util.ArrayList;
import java.util.List;

public class SeriesTableHelper extends TableHelperMode {
	private String tb_name = "series";

	private String create_sql = "create table if not exists %s (id integer primary key autoincrement,name varchar,create_time datetime default current_timestamp)";

	public String getCreateSql() {
		return  String.format(create_sql, tb_name);
	}
	
	@Override
	public String getTBName() {
		return tb_name;
	}
	
	/**
	 * A null key becomes "", so the pattern %% matches every name. Pages are zero-based with 20
	 * rows each, ordered by create_time; page 2 gives the limit "40,20", which is rows 41 to 60.
	 * The query is run with distinct set.
	 */
	public void getSeriesList(int page,String key,OnDataLoadListener<List<CommditySeriesEntity>> listener){
		if(key==null)key="";
		excute(new OnLoadCallbck<List<CommditySeriesEntity>>() {

			@Override
			public List<CommditySeriesEntity> doInBackgroup(Object... params) {
				List<CommditySeriesEntity> list = new ArrayList<CommditySeriesEntity>();
				String key = params[1].toString();
				int page  = Integer.parseInt(params[0].toString());
				
				String selection = "name like ?";
				String [] selectionArgs = {"%"+key+"%"};
				
				String limit = (page*20)+",20";
				Cursor cursor  = getDB().query(true,
						tb_name, null, selection, selectionArgs,
						null, null, "create_time", limit);
				
				if (cursor != null) {
					while (cursor.moveToNext()) {
						CommditySeriesEntity series = new CommditySeriesEntity();
						series.id = cursor.getInt(cursor.getColumnIndex("id"));
						series.name = cursor.getString(cursor.getColumnIndex("name"));
						list.add(series);
					}
					cursor.close();
				}
				return list;
			}
			
			@Override
			public void onPostExecute(List<CommditySeriesEntity> result) {
				if(listener!=null)
					listener.onDataCallback(result);
				
			}
		}, page,key);
		
		
	}
	
	
	/**
	 * Returns -1 when the name already exists and 0 after calling insert. The result of the insert
	 * itself does not affect the return value.
	 */
	public int addSeries(String name){
		
		if(isSeriesExists(name)){
			return -1;
		}
		else{
			ContentValues value = new ContentValues();
			value.put("name", name);
			getDB().insert(tb_name, null, value );
			return 0;
		}
		
	}
	
	public boolean isSeriesExists(String name){
		boolean ret = false;
		String sql =  "select count(*) from " + tb_name +" where name=?";
		Cursor cursor = getDB().rawQuery(sql, new String[] {name});

		if (cursor != null) {
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					ret = true;
				}
			}
			cursor.close();
		}
		return ret;
	}
	
	
	public void deleteSeries(int id){
		String whereClause = "id=?";
		String []whereArgs={id+""};
		getDB().delete(tb_name, whereClause, whereArgs);
	}
	
	public void updateSeries(int id,String name){
		ContentValues value  = new ContentValues();
		value.put("name", name);
		String whereClause = "id=?";
		String []whereArgs={id+""};
		getDB().update(tb_name, value , whereClause, whereArgs);
	}
	
	/**
	 * The returned entity always carries the requested id. If no row matches, its name is left
	 * unset by this method.
	 */
	public void getSeriesById(int id,OnDataLoadListener<CommditySeriesEntity> callback){
		excute(new OnLoadCallbck<CommditySeriesEntity>() {

			@Override
			public CommditySeriesEntity doInBackgroup(Object... params) {
				CommditySeriesEntity commd = new CommditySeriesEntity();
				commd.id = Integer.parseInt(params[0].toString());
				String sql = "select name from "+tb_name+" where id="+commd.id;
				Cursor cursor = getDB().rawQuery(sql, null);
				if(cursor!=null){
					if(cursor.moveToFirst())
						commd.name = cursor.getString(0);
					cursor.close();
				}
				return commd;
			}

			@Override
			public void onPostExecute(CommditySeriesEntity result) {
				if(callback!=null)
					callback.onDataCallback(result);
			}
			
		}, id);
	}
	
	
}
