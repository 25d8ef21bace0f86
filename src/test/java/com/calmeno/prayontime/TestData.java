package com.calmeno.prayontime;

import android.app.Activity;

import com.calmeno.prayontime.managers.AppManager;
import com.calmeno.prayontime.models.UserLocation;
import com.calmeno.prayontime.qibla.QiblaDirectionCalculator;

import org.robolectric.Robolectric;

/** Stores a city of the app's own data the way the manual location dialogs do. */
public class TestData {

	public static AppManager appManager() {
		return new AppManager(Robolectric.buildActivity(Activity.class).setup().get());
	}

	public static UserLocation storeCity(String country, String city) {
		AppManager appManager = appManager();
		appManager.setLanguage(0);
		for (UserLocation location : appManager.getCitiesList(country + ".txt")) {
			if (location.getCityName().equals(city)) {
				location.setQiblaAngle(QiblaDirectionCalculator.getQiblaDirectionFromNorth(location.getLatitude(),
						location.getLongitude()));
				appManager.setSelectedLocation(location);
				return location;
			}
		}
		throw new IllegalArgumentException(country + "#" + city);
	}
}
