/*
 * Stores one row per sold product line in sale_product_data and turns those rows into grouped
 * views: per-member daily records, per-member series totals, daily accounts over a date range,
 * top-ten rankings by units and by revenue, and per-product monthly counts. Methods that take an
 * OnDataLoadListener run their SQL through excute in TableHelperMode on an AsyncTask and hand the
 * list to the listener in onPostExecute. The remaining methods run on the calling thread. Most
 * queries inner-join product on product_id, so rows without a matching product drop out of them.
 * Deleting a row first reports its revenue and cost to the sale data helper, then removes it.
 */
package com.ralritor.userdata;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralritor.DiandiApplication;
import com.ralritor.entitys.CursorCallback;
import com.ralritor.entitys.DateInfoEntity;
import com.ralritor.entitys.MemberRecordEntity;
import com.ralritor.entitys.SaleAccountData;
import com.ralritor.entitys.SaleRankEntity;
import com.ralritor.utils.Tools;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SaleProductTableHelper extends TableHelperMode {
	private String tb_name = "sale_product_data";

	/**
	 * The %s is filled with tb_name by getCreateSql. sale_time falls back to the current timestamp
	 * only when an insert leaves the column out. sale_price and sale_cost are per unit, since
	 * every query multiplies them by sale_count. member_id -1 marks a walk-in customer in
	 * getSaleAccountsInTime.
	 */
	private String create_sql = "create table if not exists %s (id integer primary key autoincrement,"
			+ "sale_time datetime default current_timestamp,"
			+ "member_id integer,"
			+ "sale_price float,"
			+ "sale_count int,"
			+ "sale_cost float,"
			+ "sale_id integer,"
			+ "product_id integer)";

	public String getCreateSql() {
		return String.format(create_sql, tb_name);
	}

	@Override
	public String getTBName() {
		return tb_name;
	}

	/**
	 * Inserts one product line belonging to the sale sale_id, and the insert result is discarded.
	 * sale_time is always put, so the column default never applies here. Range queries in this
	 * class compare sale_time as text against Tools.formatToYMDTime strings, so rows match those
	 * filters only when the stored string uses the same format.
	 */
	public void addSaleCommodityData(int sale_id, int product_id,
			float sale_price, int sale_count, String sale_time, int member_id,
			float sale_cost) {
		ContentValues value = new ContentValues();
		value.put("sale_id", sale_id);
		value.put("product_id", product_id);
		value.put("sale_price", sale_price);
		value.put("sale_count", sale_count);
		value.put("sale_time", sale_time);
		value.put("member_id", member_id);
		value.put("sale_cost", sale_cost);
		this.getDB().insert(tb_name, null, value);
	}

	/**
	 * Builds day groups for one member, newest first. Each group's children are "name x count"
	 * lines, and its subtitle is the day's running total. For example, rows of 2 x 5.0 and 1 x 3.5
	 * on one day give children priced 10 and 3.5 under a subtitle built from 13.5.
	 */
	public void getMemberSaleRecords(int memberId,
			OnDataLoadListener<List<MemberRecordEntity>> callback) {
		excute(new OnLoadCallbck<List<MemberRecordEntity>>() {

			@Override
			public List<MemberRecordEntity> doInBackgroup(Object... params) {
				// The member id is read back from params[0], the value passed to excute below,
				// rather than from the outer argument.
				int memberId = Integer.parseInt(params[0].toString());
				List<MemberRecordEntity> ret = new ArrayList<MemberRecordEntity>();
				String lastDate = null;
				float dayTotal = 0;
				MemberRecordEntity lastRecord = null;

				String sql = "select sale_product_data.sale_price,sale_product_data.sale_count,sale_product_data.sale_time,product.name from sale_product_data INNER JOIN product on "
						+ "sale_product_data.product_id=product.id and sale_product_data.member_id="
						+ memberId + " order by sale_product_data.sale_time desc";
				Cursor cursor = getDB().rawQuery(sql, null);

				if (cursor != null) {
					while (cursor.moveToNext()) {
						float item_price = cursor.getFloat(0);
						int item_num = cursor.getInt(1);
						String time = cursor.getString(2);
						String product_name = cursor.getString(3);
						DateInfoEntity info = Tools
								.getDateInfo(time, 1);
						String dayKey = info.todayStr + "-" + info.week;
						// Because rows are ordered by sale_time descending, all rows of one day
						// are adjacent, so a change of day key is enough to start a new group
						// without creating duplicates.
						if (lastDate == null || !lastDate.equals(dayKey)) {
							lastRecord = MemberRecordEntity.create(dayKey,
									"");
							lastRecord.initChildren();
							ret.add(lastRecord);
							lastDate = dayKey;
							dayTotal = 0;
						}
						dayTotal += item_num * item_price;
						// The subtitle is rewritten after every row, so once the last row of the
						// day has been read it holds that day's full total.
						lastRecord.subTitle = "￥"
								+ Tools.getShortFloat(dayTotal);
						String header = product_name + "x" + item_num;
						String content = "￥"
								+ Tools.getShortFloat(item_num * item_price);
						MemberRecordEntity entity = MemberRecordEntity.create(
								header, content);
						lastRecord.children.add(entity);
					}
					cursor.close();
				}
				return ret;
			}

			@Override
			public void onPostExecute(List<MemberRecordEntity> reuslt) {
				if (callback != null) {
					callback.onDataCallback(reuslt);
				}
			}
		}, memberId);
	}

	/**
	 * Sums each product's units for one member, groups the products by series, then sorts the
	 * groups by total units, largest first. For example, series A with products of 3 and 2 units
	 * gets orderTag 5, and series B with one product of 7 gets orderTag 7, so B comes first.
	 */
	public void getMemberSaleAnalysis(int memberId,
			OnDataLoadListener<List<MemberRecordEntity>> callback) {
		excute(new OnLoadCallbck<List<MemberRecordEntity>>() {

			@Override
			public List<MemberRecordEntity> doInBackgroup(Object... params) {
				int memberId = Integer.parseInt(params[0].toString());
				List<MemberRecordEntity> ret = new ArrayList<MemberRecordEntity>();
				String lastSeries = null;
				int seriesTotal = 0;
				MemberRecordEntity lastRecord = null;
				String member_selection = " and sale_product_data.member_id="
						+ memberId;
				String sql = "select sum(sale_product_data.sale_count),product.name,series.name from sale_product_data INNER JOIN product on "
						+ "sale_product_data.product_id=product.id INNER JOIN series on product.sid=series.id"
						+ member_selection
						+ " group by product.id order by series.id desc,sale_product_data.sale_count desc";
				Cursor cursor = getDB().rawQuery(sql, null);

				if (cursor != null) {
					while (cursor.moveToNext()) {
						int item_num = cursor.getInt(0);
						String proName = cursor.getString(1);
						String seriesName = cursor.getString(2);
						// Ordering by series.id keeps each series' products contiguous, so a
						// change of series name starts a new group.
						if (lastSeries == null || !lastSeries.equals(seriesName)) {
							lastRecord = MemberRecordEntity.create("NO.%d"
									+ seriesName, "");
							lastRecord.initChildren();
							ret.add(lastRecord);
							lastSeries = seriesName;
							seriesTotal = 0;
						}
						seriesTotal += item_num;
						lastRecord.subTitle = "消费量 " + seriesTotal;
						// orderTag holds the running total, so after the series' last product it
						// equals the series total that the comparator below sorts on.
						lastRecord.orderTag = seriesTotal;
						String content = item_num + "";
						MemberRecordEntity entity = MemberRecordEntity.create(
								proName, content);
						lastRecord.children.add(entity);
					}
					cursor.close();
					// orderTag is turned back into an int through toString, and rorder - lorder
					// puts the larger totals first.
					Comparator<MemberRecordEntity> comp = new Comparator<MemberRecordEntity>() {
						@Override
						public int compare(MemberRecordEntity lhs,
								MemberRecordEntity rhs) {
							int lorder = Integer
									.parseInt(lhs.orderTag.toString());
							int rorder = Integer
									.parseInt(rhs.orderTag.toString());
							return rorder - lorder;
						}
					};
					Collections.sort(ret, comp);
				}
				return ret;
			}

			@Override
			public void onPostExecute(List<MemberRecordEntity> reuslt) {
				if (callback != null) {
					callback.onDataCallback(reuslt);
				}
			}
		}, memberId);
	}

	/**
	 * Before deleting, the row's revenue (count x price) and cost (count x cost) are passed to
	 * adjustDataWhenDeleteItem for its sale_id. For example, 2 units at price 5 and cost 3 pass 10
	 * and 6. If no row has this id, nothing is adjusted and the delete removes nothing.
	 */
	public void deleteSaleProductDataById(int id) {

		// 删除前需要减去该销售单中本单的贡献
		String[] params = { "sale_price", "sale_count", "sale_cost", "sale_id" };
		String selection = "id=?";
		String[] selectionArgs = { id + "" };

		Cursor cursor = getDB().query(tb_name, params, selection,
				selectionArgs, null, null, null, null);
		if (cursor != null && cursor.moveToNext()) {
			int index = 0;
			float sale_price = cursor.getFloat(index++);
			int sale_count = cursor.getInt(index++);
			float sale_cost = cursor.getFloat(index++);
			int saleid = cursor.getInt(index++);
			DiandiApplication
					.getDataHelper()
					.getSaleDataHelper()
					.adjustDataWhenDeleteItem(saleid, sale_count * sale_price,
							sale_count * sale_cost);
		}
		if (cursor != null) cursor.close();
		// The delete has to follow the read above, because the adjustment needs the row's values.
		String sql = "delete from sale_product_data where id=" + id;
		getDB().execSQL(sql);

	}

	/**
	 * Returns one flat list, newest first. A header item (type 1, timeString set to the day) comes
	 * before that day's detail items, and the header's income is the sum of its details. Both
	 * bounds are inclusive and are compared as formatToYMDTime strings.
	 */
	public void getSaleAccountsInTime(final Calendar from, final Calendar to,
			OnDataLoadListener<List<SaleAccountData>> callback) {

		excute(new OnLoadCallbck<List<SaleAccountData>>() {

			@Override
			public List<SaleAccountData> doInBackgroup(Object... params) {
				Calendar from = (Calendar) params[0];
				Calendar to = (Calendar) params[1];
				List<SaleAccountData> rets = new ArrayList<SaleAccountData>();
				String sql = "select sale_product_data.*,product.name from sale_product_data inner JOIN product on (sale_product_data.product_id=product.id)"
						+ " and sale_product_data.sale_time >=? and sale_product_data.sale_time<=? "
						+ " group by sale_product_data.id order by "
						+ "sale_product_data.sale_time desc";

				String tag = null;
				SaleAccountData itemData = null;
				Cursor cursor = getDB().rawQuery(
						sql,
						new String[] { Tools.formatToYMDTime(from.getTime()),
								Tools.formatToYMDTime(to.getTime()) });

				if (cursor != null) {
					while (cursor.moveToNext()) {
						// Only sale_product_data.* supplies an id column, so the lookup by name is
						// unambiguous. product.name is the one column selected after it.
						int id = cursor
								.getInt(cursor.getColumnIndex("id"));
						float price = cursor.getFloat(cursor
								.getColumnIndex("sale_price"));
						int count = cursor.getInt(cursor
								.getColumnIndex("sale_count"));

						float income = price * count;

						String timeStr = cursor.getString(cursor
								.getColumnIndex("sale_time"));

						String member_name = "";
						
						// product.name is the last selected column, so it is read by position:
						// getColumnCount() - 1.
						String commodityName = cursor.getString(cursor.getColumnCount()-1);
						
						//member id & -1==散客
						int memberId= cursor.getInt(cursor.getColumnIndex("member_id"));
						// A member id of -1 is shown as a walk-in customer without a lookup. Any
						// other id triggers a name lookup through the member helper, once per row.
						if (memberId == -1){
							//散客
							member_name = "散户";
						} else {
							member_name = DiandiApplication.getDataHelper().getMemberHelper().getMemberName(memberId);
						}
						
						String currenTag = "";
						// If the time cannot be parsed, currenTag stays "", and such rows are
						// grouped under a header with an empty day string.
						try {
							currenTag = Tools.formatToYMD(Tools
									.parseYMDTime(timeStr));
						} catch (ParseException e) {
							e.printStackTrace();
						}
						// With rows in descending time order, a change of day string is the signal
						// to start a new header item.
						if (tag == null || !tag.equals(currenTag)) {
							//to title
							itemData = new SaleAccountData();
							itemData.type = 1;
							itemData.timeString = currenTag;
							rets.add(itemData);
							tag = currenTag;
						}
						
						// 累加到当天的标题行
						if(itemData!=null)
							itemData.income += income;
						
						SaleAccountData sadata = new SaleAccountData();
						sadata.timeString = timeStr;
						sadata.income = income;
						sadata.commodityName = commodityName;
						sadata.memberName = member_name;
						sadata.id = id;
						sadata.memberId = memberId;
						rets.add(sadata);

					}
					cursor.close();
				}
				return rets;
			}

			@Override
			public void onPostExecute(List<SaleAccountData> result) {

				if (callback != null)
					callback.onDataCallback(result);
			}

		}, from, to);

	}

	//添加本月售卖物品的次数
	public void getCommoditySaleTimesInCurrentMonth(
			List<MemberRecordEntity> results) {
		// Runs on the calling thread and fills each child's orderTag with its units sold since the
		// first of the current month at 00:00:00. It builds one UNION ALL query with one sum
		// subselect per child, visiting children in the same nested order used when reading. For
		// example, groups with 2 and 1 children produce aliases a0, a1 and a2, and three result
		// rows that map back by position.
		if (results == null || results.size() <= 0)
			return;

		Calendar cal = Calendar.getInstance();
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 1, 0, 0, 0);
		String timeStr = Tools.formatToYMDTime(cal.getTime());
		String sql_item = "select sum(sale_count) as a%d from " + tb_name
				+ " where product_id=%d and sale_time >= '%s'";
		StringBuffer sql = new StringBuffer();
		int index = 0;
		for (int i = 0; i < results.size(); i++) {
			if (results.get(i).children != null)
				for (int j = 0; j < results.get(i).children.size(); j++) {
					if (index > 0) {
						sql.append(" union all ");
					}
					sql.append(String.format(sql_item, index++, results.get(i).children.get(j).id, timeStr));
				}
		}

		Cursor cursor = getDB().rawQuery(sql.toString(), null);

		if (cursor != null) {

			for (int i = 0; i < results.size(); i++) {
				if (results.get(i).children != null)
					for (int j = 0; j < results.get(i).children.size(); j++) {
						// An aggregate without group by yields exactly one row per subselect, so
						// each moveToNext consumes the row for the current child.
						if (cursor.moveToNext()) {
							results.get(i).children.get(j).orderTag = cursor
									.getInt(0);
						}
					}
			}

			cursor.close();

		}

	}

	/**
	 * Returns the top ten products by total units sold since startTime, or over all rows when
	 * startTime is null or empty. Each entry's value is the unit sum.
	 */
	public void getNumberRankInTime(final String startTime,
			OnDataLoadListener<List<SaleRankEntity>> callback) {
		excute(new OnLoadCallbck<List<SaleRankEntity>>() {

			@Override
			public List<SaleRankEntity> doInBackgroup(Object... params) {
				String time = null;
				if (params != null && params.length > 0
						&& params[0] != null)
					time = params[0].toString();

				List<SaleRankEntity> rets = new ArrayList<SaleRankEntity>();
				String timeFilter = "";
				String[] selectionArgs = null;
				if (time != null && time.length() > 0) {
					// For this inner join, a condition appended to the ON clause filters the same
					// rows a WHERE would. selectionArgs stays null when there is no filter.
					timeFilter = " and sale_product_data.sale_time>=?";
					selectionArgs = new String[] { time };
				}
				String sql = "select  sum(sale_product_data.sale_count) as t1,product.name from sale_product_data join product on"
						+ " sale_product_data.product_id=product.id "
						+ timeFilter
						+ " group by sale_product_data.product_id order by t1 desc limit 0,10";
				Cursor cursor = getDB().rawQuery(sql, selectionArgs);

				if (cursor != null) {
					while (cursor.moveToNext()) {
						SaleRankEntity rankEntity  = SaleRankEntity.createNumberEntity();
						rankEntity.name  = cursor.getString(1);
						rankEntity.value = cursor.getInt(0);
						rets.add(rankEntity);
					}
					cursor.close();
				}
				return rets;
			}

			@Override
			public void onPostExecute(List<SaleRankEntity> result) {
				if (callback != null)
					callback.onDataCallback(result);
			}
		}, startTime);

	}

	/**
	 * Same ranking as getNumberRankInTime, but ordered by revenue (sum of count x price), with the
	 * value read as a float.
	 */
	public void getPriceRankInTime(final String startTime,
			OnDataLoadListener<List<SaleRankEntity>> callback) {
		excute(new OnLoadCallbck<List<SaleRankEntity>>() {

			@Override
			public List<SaleRankEntity> doInBackgroup(Object... params) {
				String time = null;
				if (params != null && params.length > 0
						&& params[0] != null)
					time = params[0].toString();

				List<SaleRankEntity> rets = new ArrayList<SaleRankEntity>();
				String timeFilter = "";
				String[] selectionArgs = null;
				if (time != null && time.length() > 0) {
					timeFilter = " and sale_product_data.sale_time>=?";
					selectionArgs = new String[] { time };
				}
				String sql = "select  sum(sale_product_data.sale_count*sale_product_data.sale_price) as t1,product.name from sale_product_data join product on"
						+ " sale_product_data.product_id=product.id "
						+ timeFilter
						+ " group by sale_product_data.product_id order by t1 desc limit 0,10";
				Cursor cursor = getDB().rawQuery(sql, selectionArgs);

				if (cursor != null) {
					while (cursor.moveToNext()) {
						SaleRankEntity rankEntity  = SaleRankEntity.createPriceEntity();
						rankEntity.name  = cursor.getString(1);
						rankEntity.value = cursor.getFloat(0);
						rets.add(rankEntity);
					}
					cursor.close();
				}
				return rets;
			}

			@Override
			public void onPostExecute(List<SaleRankEntity> result) {
				if (callback != null)
					callback.onDataCallback(result);
			}
		}, startTime);
	}

	
	/**
	 * Runs on the database passed in, not on getDB. It yields one row per product_id with the
	 * columns product_id, total revenue and total units, and invokes the callback once per row
	 * with the cursor positioned there. The cursor is closed after the loop, so the callback must
	 * read its values during the call.
	 */
	public void callbackToIndex(SQLiteDatabase db,CursorCallback callback){
		//先分组得到每个商品的销量和价钱总和,然后遍历之
		String sql = "select product_id,sum(sale_count*sale_price),sum(sale_count) from " + tb_name
				+ " group by product_id";
		
		Cursor cursor = db.rawQuery(	sql, null);

		if (cursor != null) {
			
			while(cursor.moveToNext()){
				if (callback != null)
					callback.onCallback(cursor);
			}
			
			cursor.close();
		}
		
	}
	
	
	//查询某个商品在某时间段内的销售数量；
	public int getProductSaleCountInTimeZone(int id,String startTime, String endTime ){
		// Sums units for one product between startTime and endTime. Both bounds are inclusive and
		// compared as strings, and bound arguments are used rather than concatenation. ret stays 0
		// when the cursor is null or has no row.
		int ret = 0;
		String sql = "select sum(sale_count) from sale_product_data where product_id=?"
				+ " and sale_time>=? and sale_time<=?";
		Cursor cursor = getDB().rawQuery(sql, new String[]{id+"",startTime,endTime});

		if (cursor != null) {
			
			if(cursor.moveToNext()){
				ret = cursor.getInt(0);
			}
			cursor.close();
		}
		
		return ret;
	}
	
	/**
	 *  查询某个商品在当月内的销售数量。
	 */
	public int getProductSaleCountInMonth(int id){
		
		// The end of the range is now. The start is the first day of the current month at
		// 00:00:00, built by resetting the day, hour, minute and second fields of the same
		// Calendar after endTime has been formatted.
		Calendar cal = Calendar.getInstance();
		String endTime = Tools.formatToYMDTime(cal.getTime());
		
		cal.set(Calendar.DATE, 1);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		
		String startTime = Tools.formatToYMDTime(cal.getTime());
		
		return getProductSaleCountInTimeZone(id,startTime, endTime);
		
	}
}
