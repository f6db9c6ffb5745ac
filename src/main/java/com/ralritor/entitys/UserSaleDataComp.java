/*
 * Holds one day's income total together with the date it belongs to.
 */
package com.ralritor.entitys;

import com.ralritor.utils.Tools;

import java.util.Date;

public class UserSaleDataComp {
	public float totalIncomeOneDay;
	public Date userfulDataTime;
	
	/**
	 * Compares the two dates as formatToYMD strings, so only the calendar day matters: a stored
	 * total of 120.5 for yesterday returns 0.
	 */
	public float getTodayData(){
		float todayData = 0;
		String todayStr = Tools.formatToYMD(new Date());
		String thisDayStr = Tools.formatToYMD(userfulDataTime);
		if(todayStr.equals(thisDayStr)){
			todayData = this.totalIncomeOneDay;
		}
		return todayData;
	}

	/**
	 * Date set to now, total left at 0.
	 */
	public static UserSaleDataComp createToday(){
        UserSaleDataComp today = new UserSaleDataComp();
        today.userfulDataTime = new Date();
        return today;
    }

	public void syncServiceData(){
	}
}
