/*
 * Server reply whose data is an array of strings.
 */
package com.ralritor.http.entity;

import com.ralritor.http.base.HttpResponseEntity;

public class UserDataReturnsResponse  extends HttpResponseEntity{
	public String [] data;
}
