// Stand-in written for this project for the Umeng analytics library: the real jar is served but
// fails bytecode verification under Robolectric ("Expecting a stackmap frame"). Nothing is reported.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
