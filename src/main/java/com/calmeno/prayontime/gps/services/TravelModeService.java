/*
 * Keeps the selected location in step with the device while it runs. onCreate starts a GPSTracker
 * with this service as its CallBack, and each fix it reports is reverse-geocoded on a background
 * task. The resulting city, country, coordinates, device time zone and Qibla angle are stored as
 * the selected location. onDestroy stops the tracker's updates.
 */
package com.calmeno.prayontime.gps.services;

import android.app.Service;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.IBinder;

import com.calmeno.prayontime.managers.AppManager;
import com.calmeno.prayontime.models.UserLocation;
import com.calmeno.prayontime.qibla.QiblaDirectionCalculator;
import com.calmeno.prayontime.utils.AppUtils;
import com.calmeno.prayontime.utils.CallBack;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Runs while travel mode is on. Each new fix from GPSTracker is stored as the selected location,
 * with its city, country, time zone and Qibla angle, so the timings follow the traveller.
 */
public class TravelModeService extends Service implements CallBack {

	/**
	 * Created in onCreate and stopped in onDestroy; it lives exactly as long as the service.
	 */
	private GPSTracker gpsTracker;

	@Override
	public void onCreate() {
		super.onCreate();
		gpsTracker = new GPSTracker(this, this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY lets the system restart the service after killing it, and onCreate then
		// starts tracking again.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		gpsTracker.stopUsingGPS();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service can only be started, not bound.
		return null;
	}

	@Override
	public void notify(Object object, String callFor) {
		// CURRENT_LOCATION is the only tag GPSTracker sends; any other tag is ignored.
		if ("CURRENT_LOCATION".equals(callFor))
			new StoreLocationTask().execute((Location) object);
	}

	/**
	 * Geocoder lookups can block on the network, so they run off the main thread.
	 */
	private class StoreLocationTask extends AsyncTask<Location, Void, Void> {
		@Override
		protected Void doInBackground(Location... params) {
			Location location = params[0];
			try {
				List<Address> addresses = new Geocoder(getApplicationContext(), Locale.getDefault())
						.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				// When no address is found, nothing is stored and the earlier selected location
				// stays.
				if (addresses != null && !addresses.isEmpty()) {
					UserLocation userLocation = new UserLocation();
					userLocation.setCityName(addresses.get(0).getLocality());
					userLocation.setCountryName(addresses.get(0).getCountryName());
					userLocation.setLatitude(location.getLatitude());
					userLocation.setLongitude(location.getLongitude());
					userLocation.setAltitude(location.getAltitude());
					// Runs after the coordinates are set, because setGPSLocation copies the fields
					// already set. The time zone below is an offset in hours: 19800000 ms divided
					// by 3600000 gives 5.5.
					userLocation.setGPSLocation();
					// The device's own offset, as MainActivity stores it.
					userLocation.setTimeZone(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000.0);
					// The angle is stored with the location, so the screens that read the stored
					// location get it without recomputing.
					userLocation.setQiblaAngle(QiblaDirectionCalculator.getQiblaDirectionFromNorth(
							location.getLatitude(), location.getLongitude()));
					new AppManager(TravelModeService.this, true).setSelectedLocation(userLocation);
				}
			} catch (Exception e) {
				// A geocoder failure is logged and this fix is dropped; the next fix tries again.
				AppUtils.printLog("", "Exception: " + e.getMessage());
			}
			return null;
		}
	}
}
