/*
 * Opens one SQLite database per user id in the shared cache directory, seeding the file from a
 * bundled raw database on first use, and hands that single connection to five table helpers.
 * syncUserData opens a temp database file for the same id, lets each helper sync from it, then
 * closes it; close shuts the helpers and then the main connection.
 */
package com.ralritor.userdata;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ralritor.R;
import com.ralritor.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UserDataHelper {

	private String db_name;
	private SQLiteDatabase db;
	private SeriesTableHelper seriesHelper;
	private ProductTableHelper productHelper;
	private MemberTableHelper memberHelper;
	private SaleDataTableHelper saleDataHelper;
	private SaleProductTableHelper saleProductHelper;
	
	/**
	 * initUserDB must set db before setDB runs; if no file exists after the seed copy, db is null
	 * and every helper receives that null.
	 */
	public UserDataHelper(Context context,int id){
		db_name="db_"+id;
		initUserDB(context);
		seriesHelper=new SeriesTableHelper();
		productHelper=new ProductTableHelper();
		memberHelper=new MemberTableHelper();
		saleDataHelper=new SaleDataTableHelper();
		saleProductHelper=new SaleProductTableHelper();
		
		seriesHelper.setDB(db);
		productHelper.setDB(db);
		memberHelper.setDB(db);
		saleDataHelper.setDB(db);
		saleProductHelper.setDB(db);
	}
	
	/**
	 * Matches the name the constructor uses, so id 7 maps to db_7.
	 */
	public static File getUserDBFile(int id){
		String db_name="db_"+id;
		return FileUtils.getCacheFile(db_name);
	}
	
	/**
	 * No underscore before the id: id 7 gives db_temp7.
	 */
	public static File getUserTempDBFile(int id){
		String db_name="db_temp"+id;
		return FileUtils.getCacheFile(db_name);
	}
	
	private void initUserDB(Context context){
		File file=FileUtils.getCacheFile(db_name);
		if(!file.exists()){
			FileUtils.deleteFileSafely(file);
			try {
				InputStream is=context.getResources().openRawResource(R.raw.diandi_model_db);
			    FileOutputStream fos = new FileOutputStream(file);     
				byte[] buf=new byte[8*1024];
				int len=0;
				
				// Copies in 8 KB chunks until read returns -1 at end of stream.
				while((len=is.read(buf))>0){
					fos.write(buf, 0, len);
				}
				
				fos.close();
				is.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// Removes a partly written copy, so initUserFileDB finds no file and returns null
				// instead of opening a truncated database.
				FileUtils.deleteFileSafely(file);
			}
		}
		
		db=initUserFileDB(context,file.getAbsolutePath());
	}
	
	/**
	 * Returns null when the path has no file; otherwise opens the file that is already there.
	 */
	private SQLiteDatabase initUserFileDB(Context context,String path){
		File f=new File(path);
		SQLiteDatabase sqliteDB=null;
		if(!f.exists()){
			FileUtils.deleteFileSafely(f);
		}else{
			sqliteDB=SQLiteDatabase.openOrCreateDatabase(f.getAbsolutePath(), null);
		}		
		
		return sqliteDB;
	}
	
	public void syncUserData(Context context,int id){
		File file=getUserTempDBFile(id);
		// tempDB is null when no temp file exists for this id; each syncTable receives it as is,
		// and only a non-null one is closed.
		SQLiteDatabase tempDB=initUserFileDB(context, file.getAbsolutePath());
		seriesHelper.syncTable(tempDB);
		productHelper.syncTable(tempDB);
		memberHelper.syncTable(tempDB);
		saleDataHelper.syncTable(tempDB);
		saleProductHelper.syncTable(tempDB);
		if(tempDB!=null){
			tempDB.close();
		}
	}
	
	public static UserDataHelper createUserData(Context context,int id){
		return new UserDataHelper(context,id);
	}
	
 
	/**
	 * Runs the create statements on the given database, not on the field db.
	 */
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL(seriesHelper.getCreateSql());
		db.execSQL(productHelper.getCreateSql());
		db.execSQL(memberHelper.getCreateSql());
		db.execSQL(saleDataHelper.getCreateSql());
		db.execSQL(saleProductHelper.getCreateSql());
	}
	
	/**
	 * Closes the helpers before the connection they share.
	 */
	public synchronized void close()
	{
		if(seriesHelper!=null){
			seriesHelper.close();
		}
		if(productHelper!=null){
			productHelper.close();
		}
		if(memberHelper!=null){
			memberHelper.close();
		}
		if(saleDataHelper!=null){
			saleDataHelper.close();
		}
		if(saleProductHelper!=null){
			saleProductHelper.close();
		}
		if(db!=null){
			db.close();
		}
	
	}

	public SaleProductTableHelper getSaleProductHelper() {
		return saleProductHelper;
	}

	public SeriesTableHelper getSeriesHelper() {
		return seriesHelper;
	}

	public ProductTableHelper getProductHelper() {
		return productHelper;
	}

	public MemberTableHelper getMemberHelper() {
		return memberHelper;
	}

	public SaleDataTableHelper getSaleDataHelper() {
		return saleDataHelper;
	}
}
