/*
 * A commodity series record: a numeric id plus its display name.
 */
package com.ralritor.entitys;

import com.ralritor.base.BaseEntity;

/**
 * 商品系列
 */
public class CommditySeriesEntity extends BaseEntity {
    public int id;
    public String name;
}
