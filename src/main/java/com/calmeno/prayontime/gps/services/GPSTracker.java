/*
 * Keeps a location listener registered on every enabled provider until stopUsingGPS is called. The
 * constructor turns the stored update-interval setting into milliseconds, registers the listener
 * and seeds location from the providers' last known fixes. Each later fix replaces location and is
 * passed to the CallBack tagged CURRENT_LOCATION. Callers read location and canGetLocation
 * directly after construction.
 */
package com.calmeno.prayontime.gps.services;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.galnoto.prayontime.qibla.direction.R;
import com.calmeno.prayontime.managers.AppManager;
import com.calmeno.prayontime.utils.CallBack;

/**
 * Follows the GPS and network providers at the "time between updates" setting. location holds
 * the newest fix (at first the last known one, or null); each later fix also goes to the callback
 * as CURRENT_LOCATION.
 */
public class GPSTracker implements LocationListener {

	/**
	 * Metres the device must move before another update is delivered.
	 */
	private static final float MIN_DISTANCE = 1000.0F;

	public Location location;
	private final CallBack callBack;
	private final LocationManager locationManager;
	private boolean canGetLocation;

	public GPSTracker(Context context, CallBack callBack) {
		this.callBack = callBack;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		String[] items = context.getResources().getStringArray(R.array.time_between_updates_array);
		// The stored setting is an index into time_between_updates_array.
		String selectedValue = items[new AppManager(context, true).getTimeBetweenUpdates()];
		// An entry such as "15 min" gives 15 * 60000 = 900000 ms. An entry without "min", such as
		// "2 h", is first read as 2 minutes and then multiplied by 60, giving 7200000 ms.
		long minTime = Integer.parseInt(selectedValue.replace("min", "").replace("h", "").trim()) * 60 * 1000L;
		if (!selectedValue.contains("min"))
			minTime *= 60;

		// Network comes first, so when both providers have a last known fix, the GPS one
		// overwrites it.
		for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
			if (locationManager.isProviderEnabled(provider)) {
				// True when at least one provider is enabled, even if neither has a fix yet.
				canGetLocation = true;
				locationManager.requestLocationUpdates(provider, minTime, MIN_DISTANCE, this);
				Location lastKnown = locationManager.getLastKnownLocation(provider);
				if (lastKnown != null)
					location = lastKnown;
			}
		}
	}

	public boolean canGetLocation() {
		return canGetLocation;
	}

	/**
	 * Until this runs, the listener stays registered and keeps calling the CallBack.
	 */
	public void stopUsingGPS() {
		locationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		this.location = location;
		// Fixes are delivered on the looper of the thread that built the tracker.
		callBack.notify(location, "CURRENT_LOCATION");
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
}
