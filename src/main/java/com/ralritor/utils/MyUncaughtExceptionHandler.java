package com.ralritor.utils;

import android.util.Log;

/**
 * 记录崩溃日志，然后交给原来的默认处理器
 */
public class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	private Thread.UncaughtExceptionHandler defaultHandler;

	public MyUncaughtExceptionHandler() {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// Installed again (a new Application): hand on to the one before the first install
		if (defaultHandler instanceof MyUncaughtExceptionHandler) {
			defaultHandler = ((MyUncaughtExceptionHandler) defaultHandler).defaultHandler;
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		MyLog.debugLog("crash in thread " + thread.getName() + "\n" + Log.getStackTraceString(ex));
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
