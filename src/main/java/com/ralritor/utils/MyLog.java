/*
 * Writes debug-level log lines under three tags, keeping request, response and general messages
 * apart so each stream can be filtered on its own.
 */
package com.ralritor.utils;

import android.util.Log;

public class MyLog {
	public static final String TAG="diandi";
	public static final String TAG_REQUEST="diandi_request";
	public static final String TAG_RESPONSE="diandi_response";
	
	public static void requestLog(String text){
		Log.d(TAG_REQUEST, text);
	}
	
	public static void responseLog(String text){
		Log.d(TAG_RESPONSE, text);
	}
	
	public static void debugLog(String text){
		Log.d(TAG, text);
	}
}
