/*
 * Requests one location fix with a time limit. getLocation registers a listener on each enabled
 * provider and posts the timeout. Whichever fires first, the first fix or the timeout, calls
 * removeUpdates, which cancels the other, so gotLocation runs exactly once. An outside call to
 * removeUpdates cancels both, and then no result is delivered.
 */
package com.calmeno.prayontime.services;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Asks the GPS and network providers for one fix. The result comes once, on the main thread:
 * the first fix, or null when none came within TIMEOUT.
 */
public class MyLocation {

	/**
	 * Milliseconds, that is 20 seconds.
	 */
	private static final long TIMEOUT = 20000;

	/**
	 * On the main looper, so the timeout runs on the main thread, and removeCallbacks cancels it
	 * from there.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationManager locationManager;
	private LocationResult locationResult;

	private final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			removeUpdates();
			locationResult.gotLocation(null);
		}
	};

	private final LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			removeUpdates();
			locationResult.gotLocation(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	/**
	 * Returns false, and asks for nothing, when neither provider is enabled.
	 */
	public boolean getLocation(Context context, LocationResult result) {
		// A later call replaces the receiver of any earlier, unfinished request.
		locationResult = result;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (!gpsEnabled && !networkEnabled)
			return false;
		// Minimum time and distance 0: the first fix from either provider wins.
		if (gpsEnabled)
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener);
		if (networkEnabled)
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listener);
		// The time limit starts only after the requests are made.
		handler.postDelayed(timeout, TIMEOUT);
		return true;
	}

	public void removeUpdates() {
		handler.removeCallbacks(timeout);
		// locationManager is null before the first getLocation, so removeUpdates can be called
		// before that.
		if (locationManager != null)
			locationManager.removeUpdates(listener);
	}

	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}
}
