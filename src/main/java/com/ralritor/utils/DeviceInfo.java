/*
 * Builds a semicolon-separated string of the board name, device model and SDK level, in that
 * order.
 */
package com.ralritor.utils;

import android.os.Build;

public class DeviceInfo {
	
	public static String getDeviceInfo(){
		StringBuffer sb=new StringBuffer();
		
		String board = Build.BOARD;
		int sdk= Build.VERSION.SDK_INT;
		String model= Build.MODEL;		
				
		sb.append(board);
		sb.append(";");
		sb.append(model);
		sb.append(";");
		sb.append(sdk);
		return sb.toString();
	}
	
	
}
