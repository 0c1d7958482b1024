/*
 * Reports whether the active connection is something other than a mobile one, read from the system
 * connectivity service.
 */
package com.solrinia.t2333.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solrinia.t2333.application.MyApplication;

public class NetWorkUtil {
	
	public static boolean isWifi() {
		ConnectivityManager connectMgr = (ConnectivityManager) MyApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectMgr.getActiveNetworkInfo();//获取当前活跃的网络连接信息
		// No active network also yields true, so only a mobile connection returns false.
		if (null == info || ConnectivityManager.TYPE_MOBILE != info.getType()) {
			return true;
		}
		return false;
	}

}
