/*
 * Sales summary holding the first and last sale dates and the income total for a time range, with
 * dates parsed by Tools.parseYMDTime.
 */
package com.ralritor.entitys;

import com.ralritor.utils.Tools;

import java.text.ParseException;
import java.util.Date;

/**
 * 销售统计信息
 *
 */
public class UserSaleAccountInfo {

    /** 最早的销售记录 */
    public Date firstSaleTime;

    /** 最后销售 */
    public Date lastSaleTime;

    /** 指定时间范围内总收入 */
    public float totalInComeInTime;

    /**
     * Leaves both dates null and the total at zero.
     */
    public UserSaleAccountInfo(){}

    public UserSaleAccountInfo(String firstSaleTimeStr, String lastSaleTimeStr, float totalIncome) {
        // If either string fails to parse, the trace is printed and the total stays 0; a first
        // date parsed before a failure on the second is kept.
        try {
            firstSaleTime = Tools.parseYMDTime(firstSaleTimeStr);
            lastSaleTime = Tools.parseYMDTime(lastSaleTimeStr);
            totalInComeInTime = totalIncome;
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
