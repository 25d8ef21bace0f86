/*
 * Tests where the splash leads. startSplash builds the splash, sends Back if asked, advances the
 * main looper three seconds and returns the activity the splash started, or null if it started
 * none. With a stored city the splash leads to the tab screen, whose four tab specs are checked by
 * the activity each one names. A pause and resume must bring that screen back to the first tab.
 */
package com.calmeno.prayontime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import com.calmeno.prayontime.activities.AdhanRemindersActivity;
import com.calmeno.prayontime.activities.NearestMasjidActivity;
import com.calmeno.prayontime.activities.PrayerTimingsActivity;
import com.calmeno.prayontime.activities.QiblaDirectionActivity;
import com.calmeno.prayontime.activities.TabMainActivity;
import com.galnoto.prayontime.qibla.direction.MainActivity;
import com.galnoto.prayontime.qibla.direction.SplashActivityOld;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTabHost;

/** The start and the tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private Intent startSplash(boolean pressBack) {
		ActivityController<SplashActivityOld> splash = Robolectric.buildActivity(SplashActivityOld.class).setup();
		if (pressBack)
			splash.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Three seconds of main-looper time let the splash's delayed start run.
		// getNextStartedActivity returns null when nothing was started.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return shadowOf(splash.get()).getNextStartedActivity();
	}

	@Test
	public void splashOpensMainActivityWhenNothingIsStored() {
		// With no stored city, the splash goes to MainActivity.
		assertEquals(MainActivity.class.getName(), startSplash(false).getComponent().getClassName());
	}

	@Test
	public void splashOpensTabsForAStoredCity() {
		TestData.storeCity("Saudi Arabia", "Makkah");
		Intent next = startSplash(false);
		assertEquals(TabMainActivity.class.getName(), next.getComponent().getClassName());

		// Robolectric's TabHost keeps the specs instead of starting their activities.
		ActivityController<TabMainActivity> controller = Robolectric.buildActivity(TabMainActivity.class, next).setup();
		TabMainActivity tabs = controller.get();
		ShadowTabHost tabHost = shadowOf(tabs.getTabHost());
		assertEquals(PrayerTimingsActivity.class.getName(),
				shadowOf(tabHost.getCurrentTabSpec()).getContentAsIntent().getComponent().getClassName());
		Class<?>[] screens = { PrayerTimingsActivity.class, NearestMasjidActivity.class, AdhanRemindersActivity.class,
				QiblaDirectionActivity.class };
		// Tab i's spec is found by its title tag and must name screens[i]: timings, nearest
		// mosque, reminders, then Qibla.
		for (int i = 0; i < 4; i++)
			assertEquals(screens[i].getName(), shadowOf(tabHost.getSpecByTag(tabs.getTabTitle(i))).getContentAsIntent()
					.getComponent().getClassName());

		// Left on another tab, the screen comes back on Timings, not only its indicator.
		tabs.getTabHost().setCurrentTab(2);
		// getCurrentTab follows the tab host's content, so 0 here means the Timings screen itself
		// is back.
		controller.pause().resume();
		assertEquals(0, tabs.getTabHost().getCurrentTab());
	}

	@Test
	public void backDuringTheSplashCancelsIt() {
		// Back before the delay ends leaves no started activity.
		assertNull(startSplash(true));
	}
}
