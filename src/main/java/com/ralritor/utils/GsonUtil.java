/*
 * Holds one lazily created Gson behind a synchronized getInstance, shared by every caller; Gson
 * instances are safe to use from several threads.
 */
package com.ralritor.utils;

import com.google.gson.Gson;

public class GsonUtil {
	private static GsonUtil instance;
	private Gson gson;

	public static synchronized GsonUtil getInstance() {
		if (instance == null) {
			instance = new GsonUtil();
		}
		return instance;
	}

	private GsonUtil() {
		gson = new Gson();
	}

	public Gson getGson() {
		return gson;
	}

	public String toJson(Object obj) {
		return gson.toJson(obj);
	}
}
