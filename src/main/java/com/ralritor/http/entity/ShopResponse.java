/*
 * Server reply whose data is a single shop.
 */
package com.ralritor.http.entity;

import com.ralritor.entitys.Shop;
import com.ralritor.http.base.HttpResponseEntity;

public class ShopResponse extends HttpResponseEntity {
	public Shop data;
}
