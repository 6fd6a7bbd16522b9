/* Stand-in for the Baidu map SDK (com.baidu.mapapi), which can't be had: forwards fixes from Android's own
   LocationManager to the app's LocationListener while the manager is started. */
package com.baidu.mapapi;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class MKLocationManager {
	private final LocationManager system;
	private final Map<LocationListener, android.location.LocationListener> forwarders = new HashMap<>();
	private boolean running;

	MKLocationManager(LocationManager system) {
		this.system = system;
	}

	void setRunning(boolean running) {
		this.running = running;
	}

	public void requestLocationUpdates(final LocationListener listener) {
		if (listener == null || forwarders.containsKey(listener)) {
			return;
		}
		android.location.LocationListener forwarder = new android.location.LocationListener() {
			public void onLocationChanged(Location location) {
				if (running) {
					listener.onLocationChanged(location);
				}
			}
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}
			public void onProviderEnabled(String provider) {
			}
			public void onProviderDisabled(String provider) {
			}
		};
		forwarders.put(listener, forwarder);
		for (String provider : system.getProviders(true)) {
			try {
				system.requestLocationUpdates(provider, 0, 0, forwarder, Looper.getMainLooper());
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
	}

	public void removeUpdates(LocationListener listener) {
		android.location.LocationListener forwarder = forwarders.remove(listener);
		if (forwarder != null) {
			system.removeUpdates(forwarder);
		}
	}
}
