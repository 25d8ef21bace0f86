/*
 * Tests the travel-mode switch and TravelModeService, using the geocoder shadow from
 * LocationSetupTest. Its answer call chooses the place the service stores for the next simulated
 * fix. Each test runs AsyncTasks at once and sets the default time zone to Asia/Kolkata, restoring
 * the device zone afterwards, so the stored offset for an Indian fix is known.
 */
package com.calmeno.prayontime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;
import com.calmeno.prayontime.activities.settings.TravelModeSettingsActivity;
import com.calmeno.prayontime.gps.services.TravelModeService;
import com.calmeno.prayontime.models.SectionModel;
import com.calmeno.prayontime.models.UserLocation;
import com.galnoto.prayontime.qibla.direction.R;

import java.time.Duration;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Location settings: the travel mode switch and TravelModeService. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationSetupTest.FedGeocoder.class)
public class TravelModeTest {

	/**
	 * Captured when the test instance is created, before setUp changes the default zone, so
	 * tearDown can restore it.
	 */
	private final TimeZone deviceZone = TimeZone.getDefault();

	@Before
	public void setUp() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Asia/Kolkata is UTC+5:30 all year, which gives the 5.5 expected for the stored time
		// zone.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(deviceZone);
	}

	private static ListView rows(TravelModeSettingsActivity screen) {
		return screen.findViewById(R.id.settingsListView);
	}

	private static void clickRow(ListView list, int position) {
		// Passes the adapter's own item id for the row along with its position.
		list.performItemClick(null, position, list.getAdapter().getItemId(position));
	}

	@Test
	public void theSwitchRowStartsAndStopsTheService() {
		TravelModeSettingsActivity screen = Robolectric.buildActivity(TravelModeSettingsActivity.class).setup().get();
		ListView list = rows(screen);

		// Rows: header 0, info 1, header 2, switch 3, time between updates 4.
		clickRow(list, 3);
		// Both the stored flag, read through a fresh AppManager, and the row's SectionModel
		// checkbox must change.
		assertTrue(TestData.appManager().isActivateTravelModeSettings());
		assertTrue(((SectionModel) list.getAdapter().getItem(3)).isCheckboxSelected());
		// Started and stopped services are recorded on the application's shadow.
		assertEquals(TravelModeService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

		clickRow(list, 3);
		assertFalse(TestData.appManager().isActivateTravelModeSettings());
		assertFalse(((SectionModel) list.getAdapter().getItem(3)).isCheckboxSelected());
		assertEquals(TravelModeService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void theRunningServiceStoresEachNewFixAtTheChosenIntervalUntilStopped() {
		TestData.storeCity("Saudi Arabia", "Makkah");
		// Time between updates: "1 h".
		clickRow(rows(Robolectric.buildActivity(TravelModeSettingsActivity.class).setup().get()), 4);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(2, TestData.appManager().getTimeBetweenUpdates());

		ShadowLocationManager locationManager = shadowOf(LocationSetupTest.locationManager());
		// create followed by startCommand with flags 0 and start id 1 runs the service as if it
		// had been started.
		ServiceController<TravelModeService> service = Robolectric.buildService(TravelModeService.class).create()
				.startCommand(0, 1);
		// Index 2 becomes a GPS request interval of 3600000 ms, which is one hour.
		assertEquals(3600000L,
				locationManager.getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());

		LocationSetupTest.FedGeocoder.answer("Mumbai", "India");
		// fix builds a location from a latitude and longitude. Idling lets the geocoding and the
		// store finish before the location is read.
		locationManager.simulateLocation(LocationSetupTest.fix(19.076, 72.8777));
		shadowOf(Looper.getMainLooper()).idle();
		UserLocation stored = TestData.appManager().getSelectedLocation();
		assertEquals("Mumbai", stored.getCityName());
		assertEquals("India", stored.getCountryName());
		assertEquals(19.076, stored.getLatitude(), 1e-9);
		assertEquals(72.8777, stored.getLongitude(), 1e-9);
		assertEquals(5.5, stored.getTimeZone(), 1e-9);
		// A Qibla bearing of about 280.07 degrees is expected from Mumbai's coordinates.
		assertEquals(280.071, stored.getQiblaAngle(), 0.01);

		// After destroy, two hours pass, more than the one-hour interval, and then a new fix
		// arrives. The stored city must stay Mumbai.
		service.destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
		LocationSetupTest.FedGeocoder.answer("New Delhi", "India");
		locationManager.simulateLocation(LocationSetupTest.fix(28.6139, 77.2090));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Mumbai", TestData.appManager().getSelectedLocation().getCityName());
	}
}
