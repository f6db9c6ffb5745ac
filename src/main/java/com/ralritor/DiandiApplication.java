/*
 * Keeps app-wide static state: the context, the screen size, the current user, today's sale data
 * and a per-user data helper. onCreate fills these in order: it installs the crash handler,
 * creates the cache, loads the cached user, loads user and shop info only when a user is present,
 * then builds and syncs today's sale data. createDataHelper closes any earlier helper before
 * opening a new one, and getDataHelper opens one on first use.
 */
package com.ralritor;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

import com.ralritor.entitys.User;
import com.ralritor.entitys.UserSaleDataComp;
import com.ralritor.userdata.UserDataHelper;
import com.ralritor.utils.CacheUtil;
import com.ralritor.utils.MyUncaughtExceptionHandler;
import com.ralritor.utils.UserInfoUtil;

public class DiandiApplication extends Application {

	public static User user;
	public static UserSaleDataComp saleDataComp;
	public static Context context;
	private static UserDataHelper dataHelper;
	public static int screen_width;
	public static int screen_height;
	@Override
	public void onCreate() {
		super.onCreate();
		// 记录全局Context
		context = this;
		// 屏幕尺寸，SeriesInfoEnterDialog按宽度定大小
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screen_width = dm.widthPixels;
		screen_height = dm.heightPixels;
		Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler());
		// 读取缓存用户信息
		CacheUtil.create(this);
		CacheUtil.getInstance().loadUser();

		if (user != null) {
			UserInfoUtil.loadUserInfo();
			UserInfoUtil.loadShopInfo();
		}
		saleDataComp = UserSaleDataComp.createToday();	
		saleDataComp.syncServiceData();
	}

	/**
	 * 创建对应用户的数据维护对象
	 */
	public void createDataHelper(int id) {
		// 以前的DataHelper要先关闭
		if (dataHelper != null) {
			dataHelper.close();
			dataHelper = null;
		}
		// An id of zero or below leaves no helper, so the next getDataHelper call opens one for
		// user.id instead.
		if (id > 0) {
			dataHelper = UserDataHelper.createUserData(this, id);
		}
	}
	/**
	 * 用户数据维护单例
	 */
	public static UserDataHelper getDataHelper() {
		if (dataHelper == null) {
			// user must be non-null here, because its id selects the helper.
			dataHelper = UserDataHelper.createUserData(context, user.id);
		}
		return dataHelper;
	}
	
	public static void saveUser(User user) {
		DiandiApplication.user = user;
		// The field is set before this call because saveUser takes no argument.
		CacheUtil.getInstance().saveUser();
	}

}
