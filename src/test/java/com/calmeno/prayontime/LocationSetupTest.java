/*
 * Exercises how the entry screens obtain and store a location: a last-known GPS fix is
 * reverse-geocoded through FedGeocoder, and the city, country, coordinates, time zone and Qibla
 * angle land in AppManager before TabMainActivity opens. Without a fix or an address the screens
 * fall back to dialogs that send the user to the location settings or let them pick a country and
 * city by hand. setUp pins the default zone to Asia/Kolkata for both java.util and Joda, which is
 * why every stored zone is 5.5, and runs AsyncTask work inline, so its results arrive on the next
 * looper idle.
 */
package com.calmeno.prayontime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.calmeno.prayontime.activities.PrayerTimingsActivity;
import com.calmeno.prayontime.activities.TabMainActivity;
import com.calmeno.prayontime.managers.AppManager;
import com.calmeno.prayontime.models.UserLocation;
import com.galnoto.prayontime.qibla.direction.MainActivity;
import com.galnoto.prayontime.qibla.direction.MainActivityOld;
import com.galnoto.prayontime.qibla.direction.MainActivityOld1;
import com.galnoto.prayontime.qibla.direction.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;

import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** First-run setup, manual location, the earlier entry screens (MainActivityOld, MainActivityOld1) and a new fix on the timings tab. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationSetupTest.FedGeocoder.class)
public class LocationSetupTest {

	/** The platform Geocoder's answer. Robolectric's ShadowGeocoder keeps it per instance, and the app makes its own. */
	@Implements(Geocoder.class)
	public static class FedGeocoder {
		/**
		 * Static, so every Geocoder the app creates gets the same answer. setUp resets it to an
		 * empty list, which is the no-address case.
		 */
		public static List<Address> addresses = new ArrayList<>();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return addresses;
		}

		public static void answer(String city, String country) {
			Address address = new Address(Locale.ENGLISH);
			address.setLocality(city);
			address.setCountryName(country);
			// Replaces the list rather than adding to it, so one answer never mixes with an
			// earlier one.
			addresses = new ArrayList<>(List.of(address));
		}
	}

	/**
	 * Captured per test instance before setUp changes the default, so tearDown can put the device
	 * zone back.
	 */
	private final TimeZone deviceZone = TimeZone.getDefault();

	@Before
	public void setUp() {
		// The background lookups run inline; their results still come back through the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		DateTimeZone.setDefault(DateTimeZone.forTimeZone(TimeZone.getDefault()));
		// Without this reset, an answer from a previous test would leak into a test that expects
		// no address.
		FedGeocoder.addresses = new ArrayList<>();
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(deviceZone);
		// Joda keeps its own default zone, which the screens' dates use.
		DateTimeZone.setDefault(DateTimeZone.forTimeZone(deviceZone));
	}

	static Location fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		// Both clocks are stamped from the present, so the fix reads as current on either
		// timebase.
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return location;
	}

	static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(int button) {
		dialog().getButton(button).performClick();
		// A click posts its effects to the main looper; idling runs them before the caller reads
		// the next dialog.
		idle();
	}

	private static void assertOpened(Class<?> screen, android.app.Activity from) {
		// Pops the next activity started from that screen, so each call checks exactly one start.
		assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	private static void locationOff() {
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// Both the GPS and the network provider are switched off, so no provider can supply a fix.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
	}

	@Test
	public void firstRunAsksTheLanguageThenStoresTheGeocodedFixAndOpensTheTabs() {
		FedGeocoder.answer("New Delhi", "India");
		shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(28.6139, 77.2090));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertEquals("English", shadowOf(dialog()).getItems()[0]);
		// Picking English stores language 0 and lets the lookup go on with the prepared New Delhi
		// fix.
		shadowOf(dialog()).clickOnItem(0);
		idle();

		AppManager appManager = TestData.appManager();
		assertEquals(0, appManager.getSelectedLanguage());
		UserLocation stored = appManager.getSelectedLocation();
		assertEquals("New Delhi", stored.getCityName());
		assertEquals("India", stored.getCountryName());
		assertEquals(28.6139, stored.getLatitude(), 1e-9);
		assertEquals(77.2090, stored.getLongitude(), 1e-9);
		// The zone is the device default set in setUp, not one derived from the coordinates.
		assertEquals(5.5, stored.getTimeZone(), 1e-9);
		assertEquals(266.597, stored.getQiblaAngle(), 0.01);
		assertTrue(main.isFinishing());
		assertOpened(TabMainActivity.class, main);
	}

	@Test
	public void aFixWithoutAnAddressOffersOnlyManualSelection() {
		TestData.appManager().setLanguage(0);
		shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(28.6139, 77.2090));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();

		assertEquals(main.getString(R.string.gps_alert_without_settings), shadowOf(dialog()).getMessage());
		// With no address the dialog hides its positive button, so only manual selection is left,
		// and no city name is stored.
		assertEquals(View.GONE, dialog().getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		assertEquals("", TestData.appManager().getSelectedLocation().getCityName());

		// Another failed lookup replaces the dialog instead of stacking a second one.
		AlertDialog first = dialog();
		// notify with RELOAD_DATA makes the screen run the lookup again, and it fails the same
		// way.
		main.notify(null, "RELOAD_DATA");
		idle();
		assertTrue(dialog() != first && dialog().isShowing() && !first.isShowing());
	}

	@Test
	public void theFallbackTimerRunsOnlyWhileTheEntryScreenIsShown() throws Exception {
		TestData.appManager().setLanguage(0);
		for (Class<? extends Activity> screen : List.of(MainActivity.class, MainActivityOld.class)) {
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
			// The timer is read again after resume because a cancelled Timer cannot restart, so a
			// running one there must be a new instance.
			Timer timer = TestData.timer(controller.get(), "timer");
			controller.pause();
			assertTrue(screen.getSimpleName(), TestData.isCancelled(timer));
			controller.resume();
			assertFalse(TestData.isCancelled(TestData.timer(controller.get(), "timer")));
			// The final pause cancels the timer, so it can't fire after the loop.
			controller.pause();
		}
	}

	@Test
	public void locationOffOffersSettingsOrAManuallyPickedCountryAndCity() {
		TestData.appManager().setLanguage(0);
		locationOff();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();

		assertEquals(main.getString(R.string.gps_alert_with_settings), shadowOf(dialog()).getMessage());
		click(DialogInterface.BUTTON_POSITIVE);
		// The positive button opens the system's location source settings.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

		// Back from the settings with location still off: the same dialog, now Select manually.
		controller.pause().resume();
		click(DialogInterface.BUTTON_NEGATIVE);
		// The countries are listed alphabetically. Index 0 is Egypt, and in its city list
		// Alexandria is at index 1.
		assertArrayEquals(new String[] { "Egypt", "Indonesia", "Saudi Arabia", "Turkey", "United Kingdom" },
				shadowOf(dialog()).getItems());
		shadowOf(dialog()).clickOnItem(0);
		assertEquals("Alexandria", shadowOf(dialog()).getItems()[1]);
		shadowOf(dialog()).clickOnItem(1);

		AppManager appManager = TestData.appManager();
		UserLocation stored = appManager.getSelectedLocation();
		assertEquals("Egypt", stored.getCountryName());
		assertEquals("Alexandria", stored.getCityName());
		assertEquals(31.2001, stored.getLatitude(), 1e-9);
		assertEquals(29.9187, stored.getLongitude(), 1e-9);
		assertEquals(2.0, stored.getTimeZone(), 1e-9);
		assertEquals(135.437, stored.getQiblaAngle(), 0.01);
		// Both dialog-run flags end up set; the next test presets the country flag to skip the
		// country list.
		assertTrue(appManager.isCountryDialogRun());
		assertTrue(appManager.isCityDialogRun());
		assertOpened(TabMainActivity.class, main);
	}

	@Test
	public void aCountryWithoutCitiesGoesBackToTheCountryList() {
		AppManager appManager = TestData.appManager();
		appManager.setLanguage(0);
		// Marks the country list as already run, with a stored country that has no cities.
		appManager.setCountryDialogRun(true);
		appManager.setSelectedCountry("Atlantis");
		locationOff();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		// The country list already ran, so Select manually goes to the city list of the stored country.
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(main.getString(R.string.title_select_country), shadowOf(dialog()).getTitle());
		// Item 3 of the country list is Turkey, and its city list starts with Istanbul.
		shadowOf(dialog()).clickOnItem(3);
		assertEquals(main.getString(R.string.title_select_city), shadowOf(dialog()).getTitle());
		assertEquals("Istanbul", shadowOf(dialog()).getItems()[0]);
	}

	@Test
	public void mainActivityOld1StoresTheTrackersFixAndOpensTheTabs() {
		TestData.appManager().setLanguage(0);
		FedGeocoder.answer("Ankara", "Turkey");
		shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(39.9334, 32.8597));
		MainActivityOld1 old = Robolectric.buildActivity(MainActivityOld1.class).setup().get();
		idle();

		UserLocation stored = TestData.appManager().getSelectedLocation();
		assertEquals("Ankara", stored.getCityName());
		assertEquals("Turkey", stored.getCountryName());
		assertEquals(39.9334, stored.getLatitude(), 1e-9);
		// Ankara is stored with 5.5 as well, so this screen also takes the device default zone
		// rather than one for the place.
		assertEquals(5.5, stored.getTimeZone(), 1e-9);
		assertOpened(TabMainActivity.class, old);
	}

	@Test
	public void theTimingsScreenStoresANewFixWithItsZoneAndShowsIt() {
		TestData.storeCity("Saudi Arabia", "Makkah");
		FedGeocoder.answer("New Delhi", "India");
		// Makkah is stored first, so the assertions show that the new fix overwrote an existing
		// location.
		shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(28.6139, 77.2090));
		PrayerTimingsActivity timings = Robolectric.buildActivity(PrayerTimingsActivity.class).setup().get();
		idle();

		UserLocation stored = TestData.appManager().getSelectedLocation();
		assertEquals("New Delhi", stored.getCityName());
		assertEquals(5.5, stored.getTimeZone(), 1e-9);
		// The label joins the city and the country with a comma.
		assertEquals("New Delhi, India", ((TextView) timings.findViewById(R.id.locationTextView)).getText().toString());
	}
}
