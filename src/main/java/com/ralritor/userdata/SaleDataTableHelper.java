/*
 * Records sales in the "sale_data" table and adds up income or profit over time windows. Window
 * bounds come from Calendar values turned into text by Tools.formatToYMDTime. The SQL compares
 * them to sale_time as text through getIncomeInzone (income) or getwinGainInzone (income minus
 * cost). In both, a null start drops the range and sums the whole table. Results come back as
 * float arrays or AnalysisDetailData lists. getTodaySaleData is the only method that goes through
 * the excute callback, and adjustDataWhenDeleteItem shrinks or removes a record as items are taken
 * out of a sale.
 */
package com.ralritor.userdata;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ralritor.entitys.AnalysisDetailData;
import com.ralritor.entitys.AppBaseInfo;
import com.ralritor.entitys.UserSaleAccountInfo;
import com.ralritor.utils.Tools;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SaleDataTableHelper extends TableHelperMode{
	
	private String tb_name = "sale_data";
	/**
	 * sale_time has a default, but addRecordData always sets it. sale_platform is always written
	 * as 0.
	 */
	private String create_sql = "create table if not exists %s "
			+ "(id integer primary key autoincrement,"
			+ "sale_time datetime default current_timestamp,"
			+ "sale_member Integer,"
			+ "sale_income float,"
			+ "sale_cost float,"
			+ "sale_remark varchar,"
			+ "sale_platform integer,"
			+ "create_time datetime default current_timestamp)";
	
	public String getCreateSql() {
		
		return String.format(create_sql, tb_name);
	}
	
	@Override
	public String getTBName() {
		return tb_name;
	}
	
	/**添加销售记录
	 * @param time
	 * @param memberId
	 * @param totalIncome
	 * @param totalCost
	 * @param remark
	 * @return 主键
	 */
	public int addRecordData(String time , int memberId,float totalIncome,float totalCost,String remark){
		// The new id is read back as MAX(id). With autoincrement this is the row just inserted, as
		// long as no other insert runs in between.
		ContentValues values = new ContentValues();
		values.put("sale_time", time);
		values.put("sale_member", memberId);
		values.put("sale_income", totalIncome);
		values.put("sale_remark", remark);
		values.put("sale_cost", totalCost);
		values.put("sale_platform", 0);
		getDB().insert(tb_name, null, values);
		
		String checkSql = "SELECT MAX(id) FROM "+tb_name;
		Cursor cursor = getDB().rawQuery(checkSql,null);
		
		cursor.moveToFirst();
		int id = cursor.getInt(0);
		
		cursor.close();
		
		return id;
	}
	
	/**获取今日的销售额
	 * @param callback
	 */
	public void getTodaySaleData(OnDataLoadListener<Float> callback){
		excute(new OnLoadCallbck<Float>() {

			@Override
			public Float doInBackgroup(Object... params) {
				float income = 0f;
				// sale_time is turned into a datetime and compared with local midnight of today,
				// so every sale from today onward counts.
				String checkSql = "SELECT SUM(sale_income) FROM "+tb_name+" WHERE datetime(sale_time) >= datetime('now', 'localtime', 'start of day') ";
				Cursor cursor = getDB().rawQuery(checkSql,null);
				while (cursor.moveToNext()){
					income = cursor.getFloat(0);
				}
				cursor.close();
				return income;
			}

			@Override
			public void onPostExecute(Float result) {
				if(callback != null)
					callback.onDataCallback(result);
			}
		});
	}
	
	/**根据用户id获取销售数据,数组长度为2，其中0为销售总额，1为成交量
	 * @param memberId
	 * @return
	 */
	
	public float[] getMemberSaleData(int memberId){
		// count(distinct id) counts sale records, and it is stored as a float in the array. For
		// example, sales of 10.5 and 4 give {14.5, 2}.
		String sql = "select sum(sale_income),count(distinct id) from "+tb_name+" where sale_member = "+memberId;
		float[] result = new float[2];
		Cursor cur = getDB().rawQuery(sql,null);
		if(cur != null){
			while(cur.moveToNext()){
				result[0] = cur.getFloat(0);
				result[1] = cur.getInt(1);
			}
			cur.close();
		}
		return result;
	}
	
	public UserSaleAccountInfo getInitSaleAccountInfo(){
		UserSaleAccountInfo info = null;
		String sql = "select min(sale_time),max(sale_time) from sale_data";
		Cursor cursor = getDB().rawQuery(sql,null);
		if(cursor != null){
			while(cursor.moveToNext()){
				try {
					info = new UserSaleAccountInfo();
					String minString = cursor.getString(0);
					String maxString = cursor.getString(1);
					
					Calendar cal = Calendar.getInstance();
					cal.setTime(Tools.parseYMDTime(minString));
					int daymin = cal.get(Calendar.DAY_OF_YEAR);
					
					cal.setTime(Tools.parseYMDTime(maxString));
					info.lastSaleTime = cal.getTime();
					int daymax = cal.get(Calendar.DAY_OF_YEAR);
					// Only DAY_OF_YEAR is compared. For example, first sale on day 5 and latest on
					// day 20 differ by 15, so the window starts 10 days before the latest sale. A
					// difference of 10 or less starts it at the first sale.
					if(daymax - daymin > 10){
						cal.add(Calendar.DATE, -10);
						info.firstSaleTime = cal.getTime();
					}else{
						cal.setTime(Tools.parseYMDTime(minString));
						info.firstSaleTime = cal.getTime();
					}
					
					String incomesql = "select sum(sale_income) from sale_data where  sale_time>=? and sale_time<=?";
					// The start bound is formatted as a date only and the end bound as a date and
					// time, and both are compared with sale_time as text.
					Cursor cur = getDB().rawQuery(incomesql, new String[]{Tools.formatToYMD(info.firstSaleTime),Tools.formatToYMDTime(info.lastSaleTime)});
					if(cur != null){
						while(cur.moveToNext()){
							info.totalInComeInTime = cur.getFloat(0);
						}
						cur.close();
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			cursor.close();
		}
		return info;
	}
	
	/**获取销售额时间段的情况 回调结果按 7天 一月一季度 一年 全部时间为一级
	 * @return float[]的长度固定为5
	 */
	public float[] getSaleInAnalysis(){
		
		String date7ago = "";
		String dateMonthago = "";
		String datefirstQuarter = "";
		String datefirstYear = "";
		String today = "";
		float[] incomes = new float[5];
		
		Calendar cal = Calendar.getInstance();
		// The end bound is set to 23:59:59 so that the whole of today falls inside every range.
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),cal.get(Calendar.DATE),23,59,59);
		today = Tools.formatToYMDTime(cal.getTime());
		
		// Going back 7 days and then to midnight means that, if today is the 15th, the range runs
		// from the 8th at 00:00:00 to the 15th at 23:59:59.
		cal.add(Calendar.DATE, -7);
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),cal.get(Calendar.DATE),0,0,0);
		date7ago = Tools.formatToYMDTime(cal.getTime());
		
		try {
			// cal is reset from today's text before the day is set to 1. If parsing fails, cal
			// keeps the value from 7 days back, and the quarter and year steps build on that.
			cal.setTime(Tools.parseYMDTime(today));
			cal.set(Calendar.DATE, 1);
			cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),cal.get(Calendar.DATE),0,0,0);
			dateMonthago = Tools.formatToYMDTime(cal.getTime());
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// The month from getQuarterInMonth replaces cal's month, keeping day 1 at midnight, to
		// give the quarter's start.
		int month = Tools.getQuarterInMonth(cal.get(Calendar.MONTH),true);
		cal.set(Calendar.MONTH, month);
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),cal.get(Calendar.DATE),0,0,0);
		datefirstQuarter = Tools.formatToYMDTime(cal.getTime());
		
		// The year start is taken from cal's current year.
		cal.set(cal.get(Calendar.YEAR), Calendar.JANUARY, 1,0,0,0);
		datefirstYear = Tools.formatToYMDTime(cal.getTime());
		SQLiteDatabase db = getDB();
		// 7 days
		incomes[0] = getIncomeInzone(db,date7ago,today);
		// month
		incomes[1] = getIncomeInzone(db,dateMonthago,today);
		//quarter
		incomes[2] = getIncomeInzone(db, datefirstQuarter, today);
		//year
		incomes[3] = getIncomeInzone(db, datefirstYear, today);
		//all
		incomes[4] = getIncomeInzone(db, null, today);
		
		return incomes;
	}
	
	private float getIncomeInzone(SQLiteDatabase db,String start,String end){
		float income = 0f;
		// Both bounds are inclusive and compared as text. This only orders correctly if sale_time
		// is stored in the same layout that formatToYMDTime produces.
		String sql = "select sum(sale_income) from sale_data where sale_time>=? and sale_time<=?";
		if(start == null)
			sql = "select sum(sale_income) from sale_data";
		
		Cursor cursor = db.rawQuery(sql,start == null?null:new String[]{start,end});
		if(cursor != null){
			while(cursor.moveToNext()){
				income = cursor.getFloat(0);
			}
			cursor.close();
		}
		return income;
	}
	
	private float getwinGainInzone(SQLiteDatabase db,String start,String end){
		float income = 0f;
		String sql = "select sum(sale_income-sale_cost) from sale_data where sale_time>=? and sale_time<=?";
		if(start == null)
			sql = "select sum(sale_income-sale_cost) from sale_data";
		
		Cursor cursor = db.rawQuery(sql,start == null?null:new String[]{start,end});
		if(cursor != null){
			while(cursor.moveToNext()){
				income = cursor.getFloat(0);
			}
			cursor.close();
		}
		return income;
	}
	
	/**
	 * A null format makes each day's label come from Tools.formatCalToYMD.
	 */
	public List<AnalysisDetailData> getAnalysisesIn7days(){
		return getAnalysisesIn7days(null);
	}
	
	/**获取最近7天每天的利润
	 * @param timeFomrat 为null获取yyyy-m-dd格式 否则按照时间格式来解析
	 * @return
	 */
	public List<AnalysisDetailData> getAnalysisesIn7days(String timeFomrat){
		List<AnalysisDetailData> data = new ArrayList<AnalysisDetailData>();
		
		Calendar cal = Calendar.getInstance();
		String start = "";
		String end = "";
		
		// i = 0 is today, and each later pass steps back one day, so the list runs newest first.
		// Each entry holds the profit from 00:00:00 to 23:59:59 of that day.
		for (int i = 0; i < 7; i++) {
			if(i > 0){
				cal.add(Calendar.DATE, -1);
			}
			cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),cal.get(Calendar.DATE),0,0,0);
			start = Tools.formatToYMDTime(cal.getTime());
			
			cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),cal.get(Calendar.DATE),23,59,59);
			end = Tools.formatToYMDTime(cal.getTime());
			float income = getwinGainInzone(getDB(), start, end);
			AnalysisDetailData ana = new AnalysisDetailData();
			if(timeFomrat == null)
				ana.time = Tools.formatCalToYMD(cal);
			else{
				Tools.getDateFormat().applyPattern(timeFomrat);
				ana.time = Tools.getDateFormat().format(cal.getTime());
			}
			ana.income = income;
			
			data.add(ana);
		}
		return data;
	}
	
	public List<AnalysisDetailData> getAnalysisesInTheMonth(String formatstr){
		List<AnalysisDetailData> data = new ArrayList<AnalysisDetailData>();
		
		Calendar cal = Calendar.getInstance();
		
		int currentMonth = cal.get(Calendar.MONTH);
		
		cal.set(Calendar.MONTH, Calendar.JANUARY);
		
		// January is 0, so months equals the current month index. In April (index 3) the loop runs
		// four times, from April back to January.
		int months = currentMonth - cal.get(Calendar.MONTH);
		String start = "";
		String end = "";
		cal = Calendar.getInstance();
		for (int i = 0; i < months + 1; i++) {
			if(i > 0){
				cal.add(Calendar.MONTH, -1);
			}
			cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),1,0,0,0);
			start = Tools.formatToYMDTime(cal.getTime());
			
			// Setting day 1 of the next month and subtracting one day lands on the last day of
			// this month at 23:59:59. For March this is March 31, and December rolls over into
			// January before stepping back.
			cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1,1,23,59,59);
			cal.add(Calendar.DATE, -1);
			end = Tools.formatToYMDTime(cal.getTime());
			float income = getIncomeInzone(getDB(), start, end);
			AnalysisDetailData ana = new AnalysisDetailData();
			if(TextUtils.isEmpty(formatstr))
				ana.time = Tools.formatYMTime(cal.getTime());
			else{
				Tools.getDateFormat().applyPattern(formatstr);
				ana.time = Tools.getDateFormat().format(cal.getTime());
			}
			ana.income = income;
			data.add(ana);
		}
		return data;
	}
	
	public List<AnalysisDetailData> getAnalysisesInTheSquarter(){
		
		List<AnalysisDetailData> data = new ArrayList<AnalysisDetailData>();
		
		Calendar cal = Calendar.getInstance();
		int currentMonth = cal.get(Calendar.MONTH);
		//由于月份从0开始的 应该+1 所以每次取季度的时候 月份都要减一
		int[][] squarters = Tools.getQuartersFromCurrent(currentMonth);
		String end = "";
		String start = "";
		// squarters holds 1-based start months in [0] and end months in [1], which is why 1 is
		// subtracted before they go to Calendar.
		for (int i = 0; i < squarters[0].length; i++) {
			cal.set(cal.get(Calendar.YEAR), squarters[0][i]-1, 1, 0, 0,0);
			start = Tools.formatToYMDTime(cal.getTime());
			
			// The quarter ends on the real last day of its last month.
			cal.set(cal.get(Calendar.YEAR), squarters[1][i]-1, 1, 23, 59,59);
			cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
			end = Tools.formatToYMDTime(cal.getTime());
			float income = getIncomeInzone(getDB(), start, end);
			AnalysisDetailData ana = new AnalysisDetailData();
			// The quarter number in the label is the loop position plus one, in the order the
			// arrays give.
			ana.time = cal.get(Calendar.YEAR)+"年"+(i+1)+"季度";
			ana.income = income;
			data.add(ana);
		}
		return data;
	}
	
	public List<AnalysisDetailData> getAnalysisesInTheYear(){
		List<AnalysisDetailData> data = new ArrayList<AnalysisDetailData>();
		Calendar cal = Calendar.getInstance();
		
		int currentYear = cal.get(Calendar.YEAR);
		
		// One entry is made per year from AppBaseInfo.MIN_YEAR up to now, newest first. If the
		// current year is MIN_YEAR+2, three entries are returned.
		int years = currentYear - AppBaseInfo.MIN_YEAR;
		String sql = "";
		for (int i = 0; i < years+1; i++) {
			int y = currentYear - i;
			// A year's sales are matched by the text prefix "y-" on sale_time.
			sql = "select sum(sale_income) from sale_data where sale_time like '"+y+"-%'";
			Cursor cursor = getDB().rawQuery(sql, null);
			if(cursor != null){
				while(cursor.moveToNext()){
					float income = cursor.getFloat(0);
					AnalysisDetailData ana = new AnalysisDetailData();
					ana.time = y+"年";
					ana.income = income;
					
					data.add(ana);
				}
				cursor.close();
			}
		}
		return data;
	}
	
	public float getGainToday(){
		String end = "";
		String start = "";
		Calendar cal = Calendar.getInstance();
		// Profit from today 00:00:00 to 23:59:59.
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),cal.get(Calendar.DATE),0,0,0);
		start = Tools.formatToYMDTime(cal.getTime());
		
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),cal.get(Calendar.DATE),23,59,59);
		end = Tools.formatToYMDTime(cal.getTime());
		return getwinGainInzone(getDB(), start, end);
	}
	
	public float getGainThisMonth(){
		String end = "";
		String start = "";
		Calendar cal = Calendar.getInstance();
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),cal.get(Calendar.DATE),23,59,59);
		end = Tools.formatToYMDTime(cal.getTime());
		
		// The month start is day 1 at midnight, and the end is today at 23:59:59, set before cal
		// is moved.
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),1,0,0,0);
		start = Tools.formatToYMDTime(cal.getTime());
		return getwinGainInzone(getDB(), start, end);
	}
	
	public float getGainThisYear(){
		String end = "";
		String start = "";
		Calendar cal = Calendar.getInstance();
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),cal.get(Calendar.DATE),23,59,59);
		end = Tools.formatToYMDTime(cal.getTime());
		
		cal.set(cal.get(Calendar.YEAR), Calendar.JANUARY,1,0,0,0);
		start = Tools.formatToYMDTime(cal.getTime());
		return getwinGainInzone(getDB(), start, end);
	}
	
	public float getGainAll(){
		// A null start makes getwinGainInzone sum income minus cost over every record, so end is
		// not used.
		return getwinGainInzone(getDB(), null, null);
	}
	
	/**
	 * Subtracts a removed item's income and cost from its sale record. For example, a record of
	 * 30/18 minus 10/6 becomes 20/12. Removing 30/18 brings both to 0, so the record is deleted.
	 * Nothing changes if saleid is not found.
	 */
	public void adjustDataWhenDeleteItem(int saleid,float income,float cost){
		
		String[] columns = new String[]{"sale_income","sale_cost"};
		String selection = "id=?";
		String[] selectionArgs = new String[]{saleid+""};
		Cursor cursor = getDB().query(tb_name, columns, selection, selectionArgs, null, null, null);
		
		if (cursor != null && cursor.moveToNext()){
			float saleIncome = cursor.getFloat(0);
			float saleCost = cursor.getFloat(1);
			
			saleIncome = saleIncome - income;
			saleCost = saleCost - cost;
			String sql;
			if(saleIncome <= 0 && saleCost <= 0)
				sql = "delete from sale_data where id="+saleid;
			else
			sql = "update sale_data set sale_income="+saleIncome+",sale_cost="+saleCost
					+" where id="+saleid;
			getDB().execSQL(sql);
		}
		if (cursor != null) cursor.close();
	}
}
