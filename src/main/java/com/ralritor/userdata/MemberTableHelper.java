/*
 * Stores member records in the SQLite table "member" and reads them back. The list and
 * single-record reads are passed to excute as an OnLoadCallbck: doInBackgroup builds the result
 * and onPostExecute hands it to the OnDataLoadListener. Each record read also gets its spending
 * and visit count from the sale data helper. Add, modify, soft-delete, name-exists and name
 * lookups call getDB() directly. Deletion only sets state to 1; searchMember hides those rows,
 * while lookups by id still return them.
 */
package com.ralritor.userdata;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralritor.DiandiApplication;
import com.ralritor.entitys.UserMemberDetail;
import com.ralritor.utils.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MemberTableHelper extends TableHelperMode
{
	/**
	 * This single table name is used by the schema, every query, and getTBName.
	 */
	private String tb_name = "member";
	/**
	 * In state, 1 marks a deleted member, and 0 or null counts as active. create_time has a column
	 * default, but addMember always sets it itself.
	 */
	private String create_sql = "CREATE TABLE IF NOT EXISTS "
			+ tb_name
			+ " (id  integer primary key autoincrement,name varchar,gender integer,birthday datetime,type integer,state integer,remark varchar,create_time datetime  default current_timestamp,mobile varchar,name_pinyin varchar)";

	public String getCreateSql()
	{
		// The table name is already joined into create_sql, so the statement comes back ready to
		// run.
		return String.format(create_sql, tb_name);
	}

	/**
	 * 获得会员列表数据，包括消费情况
	 * 
	 * @param key
	 *            姓名,手机.或为 "" 加载所有数据
	 * @param page
	 *            分页，每页20条
	 * @param callback
	 *            返回结果
	 */
	public void searchMember(String key, int page, OnDataLoadListener<List<UserMemberDetail>> callback)
	{
		// A null key becomes "" so that params[1].toString() cannot throw. The pattern "%%" then
		// matches every non-null name or mobile.
		if(key == null) key = "";
		excute(new OnLoadCallbck<List<UserMemberDetail>>()
		{

			@Override
			public List<UserMemberDetail> doInBackgroup(Object... params)
			{
				List<UserMemberDetail> data = new ArrayList<UserMemberDetail>();
				UserMemberDetail detail = null;
				// Arguments come back from excute by position: page first, then key, matching the
				// order passed at the end of this call.
				int page = Integer.parseInt(params[0].toString());
				String key = params[1].toString();
				// The "state is null" test is needed because "state <> 1" is not true for a NULL
				// state, and those rows would otherwise be dropped. Name and mobile are both
				// matched as substrings.
				String selection = " (state is null or state <> ?) and (name like ? or mobile like ?)";
				String[] selectionArgs = new String[]{"1", "%" + key + "%", "%" + key + "%"};
				// The limit is "offset,count" with 20 rows per page. For example, page 0 gives
				// "0,20" and page 2 gives "40,20", which are rows 41 to 60 in name_pinyin order.
				String limit = (page * 20) + ",20";
				Cursor cursor = getDB().query(tb_name, null, selection, selectionArgs, null, null, "name_pinyin", limit);
				if(cursor != null)
				{
					while (cursor.moveToNext())
					{
						detail = new UserMemberDetail();
						detail.id = cursor.getInt(cursor.getColumnIndex("id"));
						detail.name = cursor.getString(cursor.getColumnIndex("name"));
						detail.gender = cursor.getInt(cursor.getColumnIndex("gender"));
						detail.birthday = cursor.getString(cursor.getColumnIndex("birthday"));
						detail.type = cursor.getInt(cursor.getColumnIndex("type"));
						detail.state = cursor.getInt(cursor.getColumnIndex("state"));
						detail.remark = cursor.getString(cursor.getColumnIndex("remark"));
						detail.createtime = cursor.getString(cursor.getColumnIndex("create_time"));
						detail.mobile = cursor.getString(cursor.getColumnIndex("mobile"));
						detail.namepinyin = cursor.getString(cursor.getColumnIndex("name_pinyin"));

						// Each row found costs one extra sales query. saleData[0] is the amount
						// spent, and saleData[1] is truncated to an int count.
						float[] saleData = DiandiApplication.getDataHelper().getSaleDataHelper().getMemberSaleData(detail.id);
						detail.spending = saleData[0];
						detail.spendTimes = (int) saleData[1];

						data.add(detail);
					}
					cursor.close();
					return data;
				}
				else
				{
					// When no cursor comes back, the caller still gets an empty list, not null.
					return data;
				}
			}

			@Override
			public void onPostExecute(List<UserMemberDetail> result)
			{
				if(callback != null) callback.onDataCallback(result);
			}
		}, page, key);
	}

	/**
	 * 通过ID获取详细信息
	 * 
	 * @param memberId
	 *            会员id
	 * @param callback
	 *            回调
	 */
	public void getMemberById(int memberId, OnDataLoadListener<UserMemberDetail> callback)
	{
		excute(new OnLoadCallbck<UserMemberDetail>()
		{

			@Override
			public UserMemberDetail doInBackgroup(Object... params)
			{
				int memberId = Integer.parseInt(params[0].toString());
				UserMemberDetail detail = null;
				String selection = "id=?";
				String[] selectionArgs = new String[]{memberId + ""};
				// With a distinct query on the primary key, at most one row is read. When nothing
				// matches, detail stays null and the callback gets null.
				Cursor cursor = getDB().query(true, tb_name, null, selection, selectionArgs, null, null, null, null);
				if(cursor != null)
				{
					if(cursor.moveToNext())
					{
						detail = new UserMemberDetail();
						detail.id = cursor.getInt(cursor.getColumnIndex("id"));
						detail.name = cursor.getString(cursor.getColumnIndex("name"));
						detail.gender = cursor.getInt(cursor.getColumnIndex("gender"));
						detail.birthday = cursor.getString(cursor.getColumnIndex("birthday"));
						detail.type = cursor.getInt(cursor.getColumnIndex("type"));
						detail.state = cursor.getInt(cursor.getColumnIndex("state"));
						detail.remark = cursor.getString(cursor.getColumnIndex("remark"));
						detail.createtime = cursor.getString(cursor.getColumnIndex("create_time"));
						detail.mobile = cursor.getString(cursor.getColumnIndex("mobile"));
						detail.namepinyin = cursor.getString(cursor.getColumnIndex("name_pinyin"));
						float[] saleData = DiandiApplication.getDataHelper().getSaleDataHelper().getMemberSaleData(detail.id);
						detail.spending = saleData[0];
						detail.spendTimes = (int) saleData[1];

					}
					cursor.close();
				}
				return detail;
			}

			@Override
			public void onPostExecute(UserMemberDetail result)
			{
				if(callback != null) callback.onDataCallback(result);
			}
		}, memberId);
	}

	/**
	 * 添加会员数据
	 */
	public int addMember(String name, String mobile, String birthday, int gender, int type, String remark,
			String pinyin)
	{
		// Returns -1 when the name is taken, checked against every row including soft-deleted
		// ones. Otherwise it inserts and returns 0.
		if(isMemberNameExists(name)) return -1;
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("mobile", mobile);
		values.put("birthday", birthday);
		values.put("gender", gender);
		values.put("type", type);
		values.put("remark", remark);
		values.put("name_pinyin", pinyin);
		values.put("create_time", Tools.formatToYMDTime(new Date()));
		// A new member starts active, with state 0, so searchMember lists it.
		values.put("state", 0);
		getDB().insert(tb_name, null, values);
		return 0;
	}

	/**
	 * 判断会员名字是否已经被使用了
	 * 
	 * @param name
	 *            会员名称
	 * @return true 被使用了。
	 */
	public boolean isMemberNameExists(String name)
	{
		boolean result = false;
		// Matches the exact name with no state filter, so a deleted member's name still counts as
		// used.
		String sql = "select count(*) from " + tb_name + " where name=?";
		Cursor cursor = getDB().rawQuery(sql, new String[]{name});
		if(cursor != null)
		{
			if(cursor.moveToNext())
			{
				int count = cursor.getInt(0);
				if(count > 0)
				{
					result = true;
				}
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * 修改会员数据
	 */
	public void modifyMember(int memberId, String name, String mobile, String birthday, int gender, int type,
			String remark, String name_pinyin)
	{
		// Only the editable fields are written; state and create_time keep their stored values.
		// Unlike addMember, there is no duplicate-name check here.
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("mobile", mobile);
		values.put("birthday", birthday);
		values.put("gender", gender);
		values.put("type", type);
		values.put("remark", remark);
		values.put("name_pinyin", name_pinyin);
		String whereClause = "id=?";
		String[] whereArgs = new String[]{memberId + ""};
		getDB().update(tb_name, values, whereClause, whereArgs);
	}

	/**
	 * 删除会员数据（标记为已删除）
	 * 
	 * @param memberId
	 *            会员id
	 */
	public void deteleMemberInRecycle(int memberId)
	{
		ContentValues values = new ContentValues();
		// Setting state to 1 hides the member from searchMember. getMemberById and getMemberName
		// still find the row.
		values.put("state", 1);
		String whereClause = "id=?";
		String[] whereArgs = new String[]{memberId + ""};
		getDB().update(tb_name, values, whereClause, whereArgs);
	}

	/**
	 * 获得会员名字
	 * 
	 * @param memberId
	 *            会员id
	 * @return name(找不到关联数据时返回空)
	 */
	public String getMemberName(int memberId)
	{
		// Stays "" when no row has this id.
		String name = "";
		String[] column = new String[]{"name"};
		String selection = "id=?";
		String[] selectionArgs = new String[]{memberId + ""};
		Cursor cursor = getDB().query(tb_name, column, selection, selectionArgs, null, null, null);
		if(cursor != null)
		{
			if(cursor.moveToNext())
			{
				name = cursor.getString(0);
			}
			cursor.close();
		}
		return name;
	}

	@Override
	public String getTBName()
	{
		return tb_name;
	}
}
