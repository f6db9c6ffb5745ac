/*
 * Holds one request's action, form fields, upload files and the response class that Gson should
 * build; HttpRequestSession reads all of these through the getters.
 */
package com.ralritor.http.base;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一次请求：接口名、表单参数、上传文件和响应的类型
 */
public class HttpRequestEntity {
	private String action;
	private Class<? extends HttpResponseEntity> responseClass;
	/**
	 * LinkedHashMap keeps insertion order, which becomes the field order on the wire; adding a key
	 * again replaces its value.
	 */
	private Map<String, Object> params = new LinkedHashMap<String, Object>();
	/**
	 * A non-empty files map switches the request body to multipart.
	 */
	private Map<String, File> files = new LinkedHashMap<String, File>();

	public HttpRequestEntity(String action, Class<? extends HttpResponseEntity> responseClass) {
		this.action = action;
		this.responseClass = responseClass;
	}

	public void addParam(String key, Object value) {
		params.put(key, value);
	}

	public void addFile(String key, File file) {
		files.put(key, file);
	}

	public String getAction() {
		return action;
	}

	public Class<? extends HttpResponseEntity> getResponseClass() {
		return responseClass;
	}

	public Map<String, Object> getParams() {
		return params;
	}

	public Map<String, File> getFiles() {
		return files;
	}
}
