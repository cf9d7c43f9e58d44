// Stand-in for the AMap location SDK's LocationManagerProxy, over Android's LocationManager. The
// provider "lbs" means the network and GPS providers together. Fixes reach the listener as
// AMapLocation through onLocationChanged(AMapLocation) on the main thread; provider on/off changes are
// passed on, onStatusChanged never is. Without the location permission a provider counts as off.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {

	private static LocationManagerProxy instance;

	private final Context context;
	private final LocationManager manager;
	private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		this.context = context;
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static synchronized LocationManagerProxy getInstance(Context context) {
		// One proxy per application: a new application gets its own.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new LocationManagerProxy(context.getApplicationContext());
		}
		return instance;
	}

	private static String[] platformProviders(String provider) {
		if ("lbs".equals(provider)) {
			return new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER };
		}
		return new String[] { provider };
	}

	private boolean permitted() {
		int pid = android.os.Process.myPid(), uid = android.os.Process.myUid();
		return context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, pid, uid) == PackageManager.PERMISSION_GRANTED
				|| context.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, pid, uid) == PackageManager.PERMISSION_GRANTED;
	}

	private boolean isOn(String platformProvider) {
		if (!permitted()) {
			return false;
		}
		try {
			return manager != null && manager.isProviderEnabled(platformProvider);
		} catch (SecurityException e) {
			return false;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	public boolean isProviderEnabled(String provider) {
		for (String p : platformProviders(provider)) {
			if (isOn(p)) {
				return true;
			}
		}
		return false;
	}

	public synchronized void requestLocationUpdates(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		removeUpdates(listener);
		LocationListener platform = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location));
			}

			@Override
			public void onProviderEnabled(String p) {
				listener.onProviderEnabled(p);
			}

			@Override
			public void onProviderDisabled(String p) {
				listener.onProviderDisabled(p);
			}

			@Override
			public void onStatusChanged(String p, int status, Bundle extras) {
			}
		};
		boolean registered = false;
		for (String p : platformProviders(provider)) {
			if (!isOn(p)) {
				continue;
			}
			try {
				manager.requestLocationUpdates(p, minTime, minDistance, platform, Looper.getMainLooper());
				registered = true;
			} catch (SecurityException e) {
				// no permission: this provider stays off
			} catch (IllegalArgumentException e) {
				// no such provider on this device
			}
		}
		if (registered) {
			listeners.put(listener, platform);
		}
	}

	/** Safe from any thread. */
	public synchronized void removeUpdates(AMapLocationListener listener) {
		LocationListener platform = listeners.remove(listener);
		if (platform != null) {
			manager.removeUpdates(platform);
		}
	}

	/** Stops every update; a later getInstance makes a new proxy. */
	public void destory() {
		synchronized (LocationManagerProxy.class) {
			synchronized (this) {
				for (LocationListener platform : listeners.values()) {
					manager.removeUpdates(platform);
				}
				listeners.clear();
			}
			if (instance == this) {
				instance = null;
			}
		}
	}
}
