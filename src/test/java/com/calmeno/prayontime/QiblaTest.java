/*
 * Checks the Qibla screen against a stored London location, and checks QiblaDirectionCalculator's
 * bearing for two coordinate pairs. The screen test overrides the AsyncTask executor and idles the
 * main looper before it reads the angle text, the needle rotation and the location line.
 */
package com.calmeno.prayontime;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.calmeno.prayontime.activities.QiblaDirectionActivity;
import com.calmeno.prayontime.qibla.QiblaDirectionCalculator;
import com.galnoto.prayontime.qibla.direction.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The Qibla tab and the Qibla bearing it rests on. */
@RunWith(RobolectricTestRunner.class)
public class QiblaTest {

	@Test
	public void qiblaTabShowsTheStoredCitysAngle() {
		TestData.storeCity("United Kingdom", "London");
		// The AsyncTask's background step runs at once; its result is posted to the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		QiblaDirectionActivity qibla = Robolectric.buildActivity(QiblaDirectionActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		// The stored angle of about 118.99 is shown rounded to one decimal as "119.0". The needle
		// view is rotated by the same number of degrees.
		assertEquals("119.0° from North", ((TextView) qibla.findViewById(R.id.qiblaAngleTextView)).getText().toString());
		assertEquals(119.0, qibla.findViewById(R.id.needleImageView).getRotation(), 0.1);
		assertEquals("London, United Kingdom", ((TextView) qibla.findViewById(R.id.locationTextView)).getText().toString());
	}

	@Test
	public void bearingsOfKnownCities() {
		// The arguments are latitude then longitude, with west negative. London's coordinates give
		// about 119 degrees from north, and Cairo's about 136.
		assertEquals(118.99, QiblaDirectionCalculator.getQiblaDirectionFromNorth(51.5074, -0.1278), 0.1);
		assertEquals(136.14, QiblaDirectionCalculator.getQiblaDirectionFromNorth(30.0444, 31.2357), 0.1);
	}
}
