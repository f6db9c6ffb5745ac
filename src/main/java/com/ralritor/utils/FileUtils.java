/*
 * Resolves files inside a fixed folder on external storage, creating the folder when it is
 * missing.
 */
package com.ralritor.utils;

import android.os.Environment;

import java.io.File;

public class FileUtils {
	private final static String PACKAGE_NAME="diandi_shop";
	
	public static File getCacheDir(){
		File dir = new File(Environment.getExternalStorageDirectory(),PACKAGE_NAME);
		if(!dir.exists()){
			deleteFileSafely(dir);
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * Renames the file to a timestamp-named sibling and deletes that, so a failed rename leaves
	 * nothing at the new path and yields false.
	 */
	public static boolean deleteFileSafely(File file) {
		boolean result =false;
		if (file != null) {
			String tmpPath = file.getParent() + File.separator + System.currentTimeMillis();
			File to = new File(tmpPath);
			file.renameTo(to);
			result=to.delete();
		}
		return result;
	}
	
	public static File getCacheFile(String key){
		return new File(getCacheDir(), key);
	}
	
}
