/*
 * A commodity record with name, cost, price, two counters, id and its series.
 */
package com.ralritor.entitys;

import com.ralritor.base.BaseEntity;

/**
 * 商品data
 */
public class CommodityEntity extends BaseEntity{
    public String name;
    public float cost;
    public float price;
    public int count;
    public int saleTimes;
    public CommditySeriesEntity serieses;
    public int id;
}
