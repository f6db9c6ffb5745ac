/*
 * A user's profile with the shop attached; every field carries Gson's Expose annotation, so a Gson
 * set to honour it serializes them all.
 */
package com.ralritor.entitys;

import com.ralritor.base.BaseEntity;
import com.google.gson.annotations.Expose;

public class User extends BaseEntity {
    @Expose
    public int id;
    @Expose
    public String account;
    @Expose
    public String name;
    @Expose
    public int gender;
    @Expose
    public String mobile;
    @Expose
    public String introduce;
    @Expose
    public Shop shop;
    @Expose
    public String head;

    /**
     * Copies name, gender, mobile, introduce and head only; id, account and shop keep their
     * values, and user must not be null.
     */
    public void copyUser(User user) {
        this.name = user.name;
        this.gender = user.gender;
        this.mobile = user.mobile;
        this.introduce = user.introduce;
        this.head = user.head;
    }

    public void setShop(Shop shop) {
        this.shop = shop;
    }
}
