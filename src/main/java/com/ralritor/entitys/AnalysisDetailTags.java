/*
 * String constants for analysis periods: short keys naming each period, plus display titles (in
 * Chinese) for sales totals, sales rankings and profit details of each period.
 */
package com.ralritor.entitys;

public class AnalysisDetailTags {
    /**
     * The five period keys; only TOTAL lacks a sales-total title, but it does have a ranking
     * title.
     */
    public static final String ANALYSIS_TAG_7DAY = "7days";
    public static final String ANALYSIS_TAG_INMONTH = "in_month";
    public static final String ANALYSIS_TAG_INSQUARTER = "in_squarter";
    public static final String ANALYSIS_TAG_INYEAR = "in_year";
    public static final String ANALYSIS_TAG_TOTAL = "in_total";

    public static final String ANALYSIS_TAG_NAME_7DAY = "近七天销售额";
    public static final String ANALYSIS_TAG_NAME_INMONTH = "月度销售额";
    public static final String ANALYSIS_TAG_NAME_INSQUARTER = "季度销售额";
    public static final String ANALYSIS_TAG_NAME_INYEAR = "年度销售额";

    public static final String SALE_RANK_TAG_NAME_7DAY = "近七天销售排行榜";
    public static final String SALE_RANK_TAG_NAME_INMONTH = "本月销售排行榜";
    public static final String SALE_RANK_TAG_NAME_INSQUARTER = "本季销售排行榜";
    public static final String SALE_RANK_TAG_NAME_INYEAR = "今年销售排行榜";
    public static final String SALE_RANK_TAG_NAME_TOTAL = "总销售排行榜";

    /**
     * Profit titles cover only seven days, month and year, so there is no quarter or total profit
     * title.
     */
    public static final String PROFIT_TAG_NAME_7DAY = "近七天收益详情";
    public static final String PROFIT_TAG_NAME_INMONTH = "月度收益详情";
    public static final String PROFIT_TAG_NAME_INYEAR = "年度收益详情";

}
