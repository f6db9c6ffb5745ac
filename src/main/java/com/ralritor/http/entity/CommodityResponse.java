/*
 * Server reply whose data is a list of commodities.
 */
package com.ralritor.http.entity;

import com.ralritor.entitys.CommodityEntity;
import com.ralritor.http.base.HttpResponseEntity;

import java.util.List;

public class CommodityResponse extends HttpResponseEntity {
	public List<CommodityEntity> data;
}
