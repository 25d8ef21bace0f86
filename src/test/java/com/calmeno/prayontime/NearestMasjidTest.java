/*
 * Runs NearestMasjidActivity against a local HttpServer from PlacesStubServer, which answers from
 * places/makkah.txt and is reached through the places.url system property. rows reads the list's
 * adapter after idling the main looper. dragTo imitates a finished drag, and that is what makes
 * the screen search again.
 */
package com.calmeno.prayontime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calmeno.prayontime.activities.NearestMasjidActivity;
import com.galnoto.prayontime.qibla.direction.R;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import places.PlacesStubServer;

/** Nearest mosques, against the Places stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class NearestMasjidTest {

	private HttpServer server;

	@Before
	public void startPlaces() throws Exception {
		// Port 0 lets the system choose a free port, which is read back from the server's address
		// to build the URL.
		server = PlacesStubServer.start(0, Path.of("src/test/resources/places/makkah.txt"));
		System.setProperty("places.url", "http://127.0.0.1:" + server.getAddress().getPort() + PlacesStubServer.PATH);
		// GetPlaces runs its search right away, so each search is finished when execute returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopPlaces() {
		server.stop(0);
		// Clears the property so no later test picks up the address of this stopped server.
		System.clearProperty("places.url");
	}

	private static List<String> rows(ListView list) {
		shadowOf(Looper.getMainLooper()).idle();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// With no view to reuse, getView builds a fresh row for each position, and each row
			// becomes "title distance".
			android.view.View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.masjidTitleTexView)).getText() + " "
					+ ((TextView) row.findViewById(R.id.distanceTexView)).getText());
		}
		return rows;
	}

	private static void dragTo(SeekBar seekBar, int km) {
		seekBar.setProgress(km);
		// setProgress alone never calls onStopTrackingTouch, and the search starts from that
		// callback, so the test calls it by hand.
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
	}

	@Test
	public void listsMosquesInsideTheRadiusNearestFirstAndFollowsTheSeekBar() {
		TestData.storeCity("Saudi Arabia", "Makkah");
		NearestMasjidActivity activity = Robolectric.buildActivity(NearestMasjidActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.masjidListView);
		SeekBar seekBar = activity.findViewById(R.id.radiusSeekBar);
		assertEquals(5, seekBar.getProgress());
		// The default radius of 5 covers all three results, nearest first; a distance under a
		// kilometre is shown in metres.
		assertEquals(List.of("Near Mosque 410.0 m", "Mid Mosque 1.5 km", "Far Mosque 3.4 km"), rows(list));

		dragTo(seekBar, 2);
		assertEquals(2, TestData.appManager().getCurrentRadius());
		// At radius 2 the 3.4 km mosque drops out, and the new radius is stored.
		assertEquals(List.of("Near Mosque 410.0 m", "Mid Mosque 1.5 km"), rows(list));

		// A search that finds none empties the list.
		TestData.storeCity("Turkey", "Ankara");
		dragTo(seekBar, 5);
		assertEquals(List.of(), rows(list));
		TestData.storeCity("Saudi Arabia", "Makkah");
		dragTo(seekBar, 2);
		assertEquals(List.of("Near Mosque 410.0 m", "Mid Mosque 1.5 km"), rows(list));

		// A failed search keeps the list as it was.
		server.stop(0);
		dragTo(seekBar, 5);
		assertEquals(List.of("Near Mosque 410.0 m", "Mid Mosque 1.5 km"), rows(list));
	}

	@Test
	public void aSearchStillRunningWhenTheScreenIsDestroyedIsDropped() {
		List<Runnable> running = new ArrayList<>();
		// Queues the search instead of running it, so it is still pending when the screen is
		// destroyed.
		ShadowPausedAsyncTask.overrideExecutor(running::add);
		TestData.storeCity("Saudi Arabia", "Makkah");
		ActivityController<NearestMasjidActivity> controller = Robolectric.buildActivity(NearestMasjidActivity.class)
				.setup();
		ListView list = controller.get().findViewById(R.id.masjidListView);
		controller.pause().stop().destroy();
		// Destroying the screen closes its progress dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// The queued search runs only after destroy, and the list stays empty.
		running.forEach(Runnable::run);
		assertEquals(List.of(), rows(list));
	}
}
