/*
 * Base for the per-table helpers. It holds the SQLiteDatabase given through setDB, which getDB
 * returns, runs OnLoadCallbck work on an AsyncTask through excute, and copies missing rows from
 * another database in syncTable. Subclasses supply the table name through getTBName, which
 * syncTable relies on.
 */
package com.ralritor.userdata;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 指定的一张表的数据相关方法集合
 * 
 */
public abstract class TableHelperMode {

	private SQLiteDatabase db;

	public abstract String getTBName();

	public void setDB(SQLiteDatabase db) {
		this.db = db;
	}

	public SQLiteDatabase getDB() {
		return db;
	}

	class LoadTask<T> extends AsyncTask<Object, Object, T> {

		private OnLoadCallbck<T> callback;

		public LoadTask(OnLoadCallbck<T> callback) {
			this.callback = callback;
		}

		@Override
		protected T doInBackground(Object... params) {
			// When db is null or closed, the work is skipped and null is returned, and
			// onPostExecute still passes that null on to the callback. Locking on db serializes
			// background callbacks of helpers that share the same database object.
			if (db != null && db.isOpen()) {
				synchronized (db) {
					if (callback != null) {
						return callback.doInBackgroup(params);
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(T result) {
			super.onPostExecute(result);
			if (callback != null) {
				callback.onPostExecute(result);
			}
		}
	}

	protected interface OnLoadCallbck<T> {
		T doInBackgroup(Object... params);

		void onPostExecute(T result);
	}

	protected <T> void excute(OnLoadCallbck<T> callback, Object... params) {
		LoadTask<T> task = new LoadTask<T>(callback);
		task.execute(params);
	}

	/**
	 * 
	 * ***复制新的同步应添加新的字段（名字和类型都要）；
	 * 
	 * 同步数据库表
	 * 
	 * @param source
	 *            : 新的数据库
	 */
	public void syncTable(SQLiteDatabase source) {
		// Copies into the local table every source row whose id is not present locally, keeping
		// the source id. For example, with local ids 1 and 2 and source ids 1, 2 and 3, only row 3
		// is inserted. Nothing happens when either database is unusable.
		if (db == null || !db.isOpen() || source == null) {
			return;
		}

		// 所有存在的数据id
		String[] idParam = { "id" };
		List<Integer> ids = new ArrayList<>();
		Cursor local_cursor = db.query(getTBName(), idParam, null, null,
				null, null, null);
		if (local_cursor != null) {
			while (local_cursor.moveToNext()) {
				ids.add(local_cursor.getInt(0));
			}
			local_cursor.close();
		}

		Cursor source_cursor = source.query(getTBName(), null, null, null, null,
				null, null);

		if (source_cursor != null) {
			while (source_cursor.moveToNext()) {
				// id
				int id = source_cursor.getInt(source_cursor
						.getColumnIndex("id"));
				if(ids.indexOf(id)==-1){
					int count = source_cursor.getColumnCount();
					ContentValues value = new ContentValues();
					for(int i=0;i<count;i++){
						int type  = source_cursor.getType(i);
						String name = source_cursor.getColumnName(i);
						// NULL columns match no case and are left out of the values, so the local
						// column default applies to them.
						switch (type) {
						case Cursor.FIELD_TYPE_FLOAT:
							value.put(name, source_cursor.getDouble(i));
							break;
						case Cursor.FIELD_TYPE_STRING:
							value.put(name, source_cursor.getString(i));
							break;
						case Cursor.FIELD_TYPE_BLOB:
							value.put(name, source_cursor.getBlob(i));
							break;
						case Cursor.FIELD_TYPE_INTEGER:
							value.put(name, source_cursor.getLong(i));
							break;
						}
					}
					db.insert(getTBName(), null, value);
				}
			}
			source_cursor.close();
		}
	}

	public void close() {
		if (db != null)
			db.close();
	}
}
