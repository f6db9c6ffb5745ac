/*
 * Server reply whose data is a single string.
 */
package com.ralritor.http.entity;

import com.ralritor.http.base.HttpResponseEntity;

public class SyncUserDataResponse extends HttpResponseEntity {
	public String data;
}
