/*
 * Server reply whose data describes an available app version.
 */
package com.ralritor.http.entity;

import com.ralritor.entitys.Version;
import com.ralritor.http.base.HttpResponseEntity;

/**
 * 版本升级
 */
public class VersionUpdateResponse extends HttpResponseEntity{
	public Version data;

}
