/*
 * One row of a ranking list: a name, a value of any type, and the prefix shown before it.
 */
package com.ralritor.entitys;

import com.ralritor.base.BaseEntity;

public class SaleRankEntity extends BaseEntity {

    public String name;

    public String valuePrefix;

    public Object value;

    /**
     * For rank positions, prefixed with '#'; name and value stay null until set.
     */
    public static SaleRankEntity createNumberEntity() {
        SaleRankEntity node = new SaleRankEntity();
        node.valuePrefix = "#";
        return node;
    }

    /**
     * For amounts, prefixed with the yuan sign.
     */
    public static SaleRankEntity createPriceEntity() {
        SaleRankEntity node = new SaleRankEntity();
        node.valuePrefix = "￥";
        return node;
    }
}
