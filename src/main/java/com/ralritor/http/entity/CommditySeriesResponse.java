/*
 * Server reply whose data is a list of commodity series.
 */
package com.ralritor.http.entity;

import com.ralritor.entitys.CommditySeriesEntity;
import com.ralritor.http.base.HttpResponseEntity;

import java.util.List;

public class CommditySeriesResponse extends HttpResponseEntity {
	public List<CommditySeriesEntity> data;
}
