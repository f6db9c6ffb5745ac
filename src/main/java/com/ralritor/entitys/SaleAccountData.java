/*
 * One sale record: income, the member's id and name, time string, commodity name, own id and a
 * numeric type.
 */
package com.ralritor.entitys;

import com.ralritor.base.BaseEntity;

/**
 * 销售记录
 */
public class SaleAccountData extends BaseEntity {
    public float income;
    public String memberName;
    public int memberId;
    public String timeString;
    public String commodityName;
    public int id;
    public int type;
}
