/*
 * Static helpers for formatting and parsing dates, picking a date, checking email text, formatting
 * numbers, converting dp and sp to pixels, and mapping 0-based months to quarters. Three
 * SimpleDateFormat instances get fixed patterns once in the static initialiser, and every
 * formatting and parsing method reuses them, so all callers share the same objects. getToday and
 * getDateInfo combine these formats with the WEEK_DAYS table to fill a DateInfoEntity with epoch
 * millis, a yyyy-MM-dd string and a weekday label. The remaining helpers keep no state.
 */
package com.ralritor.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.DatePicker;
import android.widget.TextView;

import com.ralritor.R;
import com.ralritor.entitys.DateInfoEntity;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 工具类
 * 
 */
public class Tools {
	/** 年-月-日 时:分:秒 显示格式 */
	private static final String YDM_TIME = "yyyy-MM-dd HH:mm:ss";
	/** 年-月-日 显示格式 */
	private static final String YMD = "yyyy-MM-dd";
	/** 年-月 显示格式 */
	private static final String YM = "yyyy年MM月";
	/** 星期 */
	private static final String[] WEEK_DAYS = { "天", "一", "二", "三", "四", "五",
			"六" };
	
	/**
	 * Created lazily by getDateFormat with the default locale pattern; no fixed pattern is applied
	 * to it.
	 */
	private static SimpleDateFormat dateFormat;

	/**
	 * Field initialisers run before the static block below in textual order, so this instance
	 * already exists when the block applies its pattern.
	 */
	private static SimpleDateFormat ymdDateFormat = (SimpleDateFormat) SimpleDateFormat
			.getInstance();
	private static SimpleDateFormat ymdTimeDateFormat;
	private static SimpleDateFormat ymDateFormat;
	static {
		ymdDateFormat.applyPattern(YMD);
		ymdTimeDateFormat = (SimpleDateFormat) SimpleDateFormat.getInstance();
		ymdTimeDateFormat.applyPattern(YDM_TIME);
		ymDateFormat = (SimpleDateFormat) SimpleDateFormat.getInstance();
		ymDateFormat.applyPattern(YM);
	}

	/**
	 * 根据数字获取星期几
	 * 
	 * @param dayofWeek
	 *            数字
	 * @return 星期几
	 */
	public static String getWeek(int dayofWeek) {
		// dayofWeek is an index into WEEK_DAYS, 0 for Sunday through 6 for Saturday;
		// Calendar.DAY_OF_WEEK values (1 to 7) must be reduced by one first, as getToday does.
		return "星期" + WEEK_DAYS[dayofWeek];
	}
	

	public static SimpleDateFormat getDateFormat(){
		if (dateFormat == null) {
			dateFormat =  (SimpleDateFormat) SimpleDateFormat.getInstance();
		}
		return dateFormat;
	}

	public static DateInfoEntity getToday() {
		Calendar calendar = Calendar.getInstance();
		DateInfoEntity entity = new DateInfoEntity();
		entity.time = calendar.getTimeInMillis();
		entity.todayStr = ymdDateFormat.format(calendar.getTime());
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one indexes WEEK_DAYS: a Wednesday
		// gives 4 - 1 = 3, which is "星期三".
		entity.week = "星期" + WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
		return entity;
	}

	public static DateInfoEntity getDateInfo(String date, int time) {
		Calendar calendar = Calendar.getInstance();
		try {
			// time == 0 selects the date-only pattern; any other value expects yyyy-MM-dd HH:mm:ss
			// input.
			if (time == 0) {
				calendar.setTime(ymdDateFormat.parse(date));
			} else {
				calendar.setTime(ymdTimeDateFormat.parse(date));
			}
		} catch (ParseException e) {
			// On a parse failure the calendar keeps the current time, so the returned entity then
			// describes now.
			e.printStackTrace();
		}
		DateInfoEntity entity = new DateInfoEntity();
		entity.time = calendar.getTimeInMillis();
		// todayStr is always date-only, even when a time was parsed.
		entity.todayStr = ymdDateFormat.format(calendar.getTime());
		entity.week = "星期" + WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
		return entity;
	}

	public static String formatToYMD(Date date) {
		return ymdDateFormat.format(date);
	}

	public static String formatToYMDTime(Date date) {
		return ymdTimeDateFormat.format(date);
	}
	
	public static String formatCalToYMD(Calendar cal) {
		return ymdDateFormat.format(cal.getTime());
	}

	public static String formatYMTime(Date date) {
		return ymDateFormat.format(date);
	}
	
	public static Date parseYMDTime(String date) throws ParseException{
		// Null or empty input yields the current time instead of throwing; other text that doesn't
		// match the pattern throws ParseException.
		if (!TextUtils.isEmpty(date)) {
			return ymdTimeDateFormat.parse(date);
		}else {
			return new Date();
		}
	}

	public static Date parseYMD(String date) throws ParseException {
		return ymdDateFormat.parse(date);
	}
	
	/**
	 * 日期选择器
	 * 
	 * @param activity
	 */
	public static void showDatePicker(Activity activity, final TextView label,
			final Calendar calendar) {
		// The dialog opens on the date currently held by calendar.
		final DatePickerDialog dateDialog = new DatePickerDialog(activity,
				R.style.dateDialog, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// The caller's calendar is changed in place, so the caller sees the chosen
						// date; monthOfYear is 0-based like Calendar.MONTH and needs no
						// adjustment.
						calendar.set(Calendar.YEAR, year);
						calendar.set(Calendar.MONTH, monthOfYear);
						calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						label.setText(formatToYMD(calendar.getTime()));
						// Text and tag both hold the same yyyy-MM-dd string.
						label.setTag(formatToYMD(calendar.getTime()));
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		dateDialog.show();
	}
	
	
	/**
	 * 验证邮箱地址是否正确
	 * @param email 邮箱地址
	 * @return
	 */
	public static boolean isEmail(String email) {
		// Accepts a local part of letters, digits, underscore, hyphen and dot, then either dotted
		// domain labels or a bracketed run of three numeric groups, ending in 2 to 4 letters or 1
		// to 3 digits with an optional closing bracket; the pattern is compiled on every call.
		String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern pattern = Pattern.compile(str);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}
	
	/** 
	 * @description 提取小数点后两位
	 * */
	public static String getShortFloat(float value){
		// Always two decimals: 3.5f gives "3.50".
		DecimalFormat df = new DecimalFormat("0.00");
		return df.format(value);
	}
	
	/**
	 * 获取货币价格
	 * @param value
	 * @return
	 */
	public static String getMoneyFloat(float value){
		// Groups thousands and shows at most two decimals, dropping trailing zeros: 1234.5f gives
		// "1,234.5" and 12f gives "12".
		DecimalFormat df = new DecimalFormat("###,###.##");
		return df.format(value);
	}
	
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds positive results to the nearest pixel: 11dp at
		// density 1.5 is 16.5 + 0.5 = 17.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
	 */
	public static int sp2px(Context context, float spValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		// Same rounding as dip2px, but scaledDensity also follows the user's font size setting.
		return (int) (spValue * fontScale + 0.5f);
	}
	
	/*
	 * 获取月份所在季度的首月或末月
	 */
	public static int getQuarterInMonth(int month,boolean isStart){
		// month is 0-based: 0 to 2 is the first quarter, 3 to 5 the second, and so on.
		int[] arrayS = {0,3,6,9};
		int[] arrayE = {2,5,8,11};
		
		// Defaults to the end months; isStart switches to the start months.
		int[] array = arrayE;

		if(isStart){
			array = arrayS;
		}
		
		if(month >= 0 && month <= 2){
			return array[0];
		}else if(month >= 3 && month <= 5){
			return array[1];
		}else if(month >= 6 && month <= 8){
			return array[2];
		}
			
		// Months 9 to 11, and any value outside 0 to 11, reach the fourth quarter: month 10 gives
		// 9 when isStart is true and 11 otherwise.
		return array[3];
	}
	
	
	/**
	 * Row 0 holds the first months and row 1 the last months (1-based) of the quarters up to the
	 * current one (0-based). Month 5 gives {{1,4},{3,6}}, and month 9 or higher gives
	 * {{1,4,7,10},{3,6,9,12}}.
	 */
	public static int[][] getQuartersFromCurrent(int currentMonth){
		// 当前跟随的季节
		int[][] array;
		// Any value below 0 or above 8 reaches the else branch and gets all four quarters.
		if(currentMonth >= 0 && currentMonth <= 2){
			array = new int[][]{{1},{3}};
		}else if(currentMonth >= 3 && currentMonth <= 5){
			array = new int[][]{{1,4},{3,6}};
		}else if(currentMonth >= 6 && currentMonth <= 8){
			array = new int[][]{{1,4,7},{3,6,9}};
		}else{
			array = new int[][]{{1,4,7,10},{3,6,9,12}};
		}
		
		return array;
	}
}
