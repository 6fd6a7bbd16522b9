/* Stand-in for the Baidu map SDK (com.baidu.mapapi), which can't be had: the members the app calls, nothing more.
   No key is checked; fixes come from Android's own LocationManager. */
package com.baidu.mapapi;

import android.app.Application;
import android.content.Context;

public class BMapManager {
	private final MKLocationManager locationManager;
	private boolean started;

	public BMapManager(Application app) {
		locationManager = new MKLocationManager((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
	}

	public boolean init(String key, MKGeneralListener listener) {
		return true;
	}

	public boolean start() {
		started = true;
		locationManager.setRunning(true);
		return true;
	}

	public boolean stop() {
		started = false;
		locationManager.setRunning(false);
		return true;
	}

	public MKLocationManager getLocationManager() {
		return locationManager;
	}
}
