/*
 * A shop's profile: id, name, address, mobile number, main business, remark and logo.
 */
package com.ralritor.entitys;

import com.ralritor.base.BaseEntity;

/**
 * 店铺data
 *
 */
public class Shop extends BaseEntity {
    public int id;
    public String name;
    public String address;
    public String mobile;
    /** 主营业务 */
    public String business;
    /** 备注 */
    public String remark;
    public String logo;
}
