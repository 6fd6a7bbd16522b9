/*
 * Runs once at process start. It relaxes the main-thread policy so that the screens' handlers can
 * call the network on the UI thread. It also records, in a static flag the screens read, whether a
 * connected network existed at that moment.
 */
package com.quavetia.o2osh_user;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StrictMode;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

public class O2osh_userApp extends Application {
	public static boolean isConnectInternet = false;	// 是否连接网络
	public static String mylocation = "null";	// 当前位置
	BMapManager mBMapMan = null;	// 百度地图管理
	String mStrKey = "";	// 百度地图授权Key

	@Override
	public void onCreate() {
		super.onCreate();
		StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);	// 允许主线程访问网络
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		isConnectInternet = info != null && info.isConnected();
	}

	static class MyGeneralListener implements MKGeneralListener {
	}
}
