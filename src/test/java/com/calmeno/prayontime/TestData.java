/*
 * Helpers shared by the tests. appManager gives an AppManager on a throwaway activity, and
 * storeCity picks a named city from the app's per-country list and stores it with its Qibla angle.
 * timer and isCancelled reach a screen's Timer field by reflection and tell whether that timer was
 * cancelled.
 */
package com.calmeno.prayontime;

import android.app.Activity;

import com.calmeno.prayontime.managers.AppManager;
import com.calmeno.prayontime.models.UserLocation;
import com.calmeno.prayontime.qibla.QiblaDirectionCalculator;

import java.util.Timer;
import java.util.TimerTask;

import org.robolectric.Robolectric;

/** Stores a city of the app's own data the way the manual location dialogs do. */
public class TestData {

	public static AppManager appManager() {
		// Each call builds a new activity. The managers share stored settings, so a value stored
		// through one reads back through another.
		return new AppManager(Robolectric.buildActivity(Activity.class).setup().get());
	}

	public static UserLocation storeCity(String country, String city) {
		AppManager appManager = appManager();
		// Language index 0 is set before the list is read; it is the first item of the language
		// dialog, "English" in SettingsScreensTest.
		appManager.setLanguage(0);
		// The country name plus ".txt" names the list, and the first city whose name matches
		// exactly is stored.
		for (UserLocation location : appManager.getCitiesList(country + ".txt")) {
			if (location.getCityName().equals(city)) {
				// The Qibla angle is computed from the city's coordinates before storing, so
				// screens that read the stored location get it along with the city.
				location.setQiblaAngle(QiblaDirectionCalculator.getQiblaDirectionFromNorth(location.getLatitude(),
						location.getLongitude()));
				appManager.setSelectedLocation(location);
				return location;
			}
		}
		// An unknown city throws with "Country#City", the same form StartApp's start.city uses.
		throw new IllegalArgumentException(country + "#" + city);
	}

	/** The timer a screen holds in its field of that name (static where the screen is a class). */
	public static Timer timer(Object screen, String name) throws Exception {
		// A Class argument means a static field, read with a null receiver; any other object has
		// its instance field read.
		java.lang.reflect.Field field = (screen instanceof Class ? (Class<?>) screen : screen.getClass())
				.getDeclaredField(name);
		field.setAccessible(true);
		return (Timer) field.get(screen instanceof Class ? null : screen);
	}

	/** A cancelled timer refuses new tasks. */
	public static boolean isCancelled(Timer timer) {
		try {
			// schedule throws IllegalStateException once cancel has been called. The no-op task is
			// set sixty seconds ahead, and on a live timer it simply stays scheduled.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
				}
			}, 60000);
			return false;
		} catch (IllegalStateException cancelled) {
			return true;
		}
	}
}
