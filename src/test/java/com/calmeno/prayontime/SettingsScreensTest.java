/*
 * Drives the settings screens by tapping rows of their settingsListView and answering the
 * AlertDialogs those taps open, then reads the results back through one AppManager. The open, tap,
 * opens, pick and press helpers wrap the Robolectric calls. pick and press always act on the
 * latest AlertDialog, so the tap that opens a dialog must come first. Row numbers are adapter
 * positions, header rows included, so moving a row in any screen's list shifts these numbers.
 */
package com.calmeno.prayontime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.ListView;

import com.calmeno.prayontime.activities.TabMainActivity;
import com.calmeno.prayontime.activities.settings.ActivateAdhanSilentModeSettingsActivity;
import com.calmeno.prayontime.activities.settings.LocationSettingsActivity;
import com.calmeno.prayontime.activities.settings.PrayerTimesSettingsActivity;
import com.calmeno.prayontime.activities.settings.RemindersSettingsActivity;
import com.calmeno.prayontime.activities.settings.SettingsActivity;
import com.calmeno.prayontime.activities.settings.SilentModeSettingsActivity;
import com.calmeno.prayontime.activities.settings.SocialNetworksSettingsActivity;
import com.calmeno.prayontime.activities.settings.TravelModeSettingsActivity;
import com.calmeno.prayontime.activities.settings.VibrateSettingsActivity;
import com.calmeno.prayontime.gps.services.TravelModeService;
import com.calmeno.prayontime.managers.AppManager;
import com.calmeno.prayontime.models.SectionModel;
import com.galnoto.prayontime.qibla.direction.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVibrator;

/** Settings (row positions) and the reminder settings screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

	/**
	 * One manager per test instance. The screens store their settings where a fresh AppManager
	 * reads them, so its getters show the effect of each tap.
	 */
	private final AppManager app = TestData.appManager();

	static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.settingsListView);
	}

	static void tap(Activity screen, int position) {
		// The position doubles as the row id and the view is null; the list's click listener gets
		// only these.
		list(screen).performItemClick(null, position, position);
	}

	/** Taps the row and tells whether a new dialog is showing. */
	static boolean opens(Activity screen, int position) {
		// Comparing with the dialog that was latest before the tap tells a newly opened dialog
		// apart from one left over from an earlier step.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		tap(screen, position);
		AlertDialog after = ShadowAlertDialog.getLatestAlertDialog();
		// A tap that opens nothing leaves after equal to before, so this returns false. If no
		// dialog existed at all, both are null and the first test fails before isShowing is
		// reached.
		return after != before && after.isShowing();
	}

	static void pick(int item) {
		// Clicks a list item of the latest dialog by index; this is how a choice is made in these
		// list dialogs.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** Clicks a button of the latest dialog; its click arrives through the main looper. */
	static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Without idling, the button's handler would not yet have run when the next assertion
		// reads the setting.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void settingsRowsOpenTheirScreensAndAManualCityReloadsTheTabs() {
		// The tab screen is built first so that choosing a city later can rebuild its tabs, which
		// the last assertion checks.
		TabMainActivity tabs = Robolectric.buildActivity(TabMainActivity.class).setup().get();
		SettingsActivity settings = open(SettingsActivity.class);
		Class<?>[] screens = { PrayerTimesSettingsActivity.class, LocationSettingsActivity.class,
				RemindersSettingsActivity.class, SocialNetworksSettingsActivity.class };
		int[] titles = { R.string.title_activity_prayer_times_settings, R.string.title_activity_location_settings,
				R.string.title_activity_reminders_settings, R.string.title_activity_social_networks_settings };
		// Rows 1 to 4 map to titles[row - 1] and screens[row - 1]. The title is checked before the
		// tap, so a reordered list fails on the title and not only on the started screen.
		for (int row = 1; row <= 4; row++) {
			assertEquals(settings.getString(titles[row - 1]), ((SectionModel) list(settings).getItemAtPosition(row)).getTitle());
			tap(settings, row);
			assertEquals(screens[row - 1].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		}
		// Row 5 opens a list dialog whose first item is "English".
		assertTrue(opens(settings, 5));
		assertEquals("English", ShadowAlertDialog.getLatestAlertDialog().getListView().getItemAtPosition(0));

		// The Timings tab's indicator view as it is now. reloadTab must replace it for the final
		// assertNotSame to pass.
		View indicator = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag(tabs.getTabTitle(0))).getIndicatorAsView();
		// Cancel in the city list, then in the country list, keeps the stored country.
		TestData.storeCity("United Kingdom", "Manchester");
		// Row 6 opens the country list, and picking a country leads on to the city list.
		assertTrue(opens(settings, 6));
		pick(0); // Egypt
		press(AlertDialog.BUTTON_NEGATIVE);
		press(AlertDialog.BUTTON_NEGATIVE);
		// The country is read back through app, so any store of Egypt made by the country pick
		// alone would show here.
		assertEquals("United Kingdom", app.getSelectedLocation().getCountryName());
		// So does Back on the city list.
		assertTrue(opens(settings, 6));
		pick(0); // Egypt
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		// Back is delivered through the main looper, so the looper is idled before the location is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("United Kingdom", app.getSelectedLocation().getCountryName());
		assertTrue(opens(settings, 6));
		pick(0); // Egypt
		// Without a cancel, item 0 of each list stores the city at once, and no button press is
		// needed. The stored Qibla angle is about 136.14, the value QiblaTest expects for Cairo's
		// coordinates.
		pick(0); // Cairo
		assertEquals("Cairo", app.getSelectedLocation().getCityName());
		assertEquals(136.14, app.getSelectedLocation().getQiblaAngle(), 0.1);
		// Both dialog flags are set only after a complete pick.
		assertTrue(app.isCountryDialogRun() && app.isCityDialogRun());
		// reloadTab rebuilt the tab indicators.
		assertNotSame(indicator,
				shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag(tabs.getTabTitle(0))).getIndicatorAsView());
	}

	@Test
	public void travelModeSwitchSitsBelowTwoHeaders() {
		TravelModeSettingsActivity travel = open(TravelModeSettingsActivity.class);
		// Position 3 is the switch. Row 1 is tapped first to show that tapping it changes nothing.
		assertEquals(travel.getString(R.string.title_activate_travel_mode_setting),
				((SectionModel) list(travel).getItemAtPosition(3)).getTitle());
		tap(travel, 1);
		assertFalse(app.isActivateTravelModeSettings());
		tap(travel, 3);
		// Switching on starts TravelModeService, and switching off stops it; the activity's shadow
		// records both.
		assertTrue(app.isActivateTravelModeSettings());
		assertEquals(TravelModeService.class.getName(), shadowOf(travel).getNextStartedService().getComponent().getClassName());
		tap(travel, 3);
		assertFalse(app.isActivateTravelModeSettings());
		assertEquals(TravelModeService.class.getName(), shadowOf(travel).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void reminderSettingsRows() {
		RemindersSettingsActivity reminders = open(RemindersSettingsActivity.class);
		// Row 1 chooses the alert mode: item 1 stores "Dialog" and item 0 stores "Notification".
		assertTrue(opens(reminders, 1));
		pick(1);
		assertEquals("Dialog", app.getPrayerAlertModeType());
		assertTrue(opens(reminders, 1));
		pick(0);
		assertEquals("Notification", app.getPrayerAlertModeType());
		// Row 6 picks the volume level, which is stored as the item index, here 2.
		assertTrue(opens(reminders, 6));
		pick(2);
		assertEquals(2, app.getVolumeLevelSettings());
		// Row 7 toggles keeping the screen awake without opening a dialog.
		tap(reminders, 7);
		assertTrue(app.isKeepScreenAwakeDuringAthanSettings());

		// Rows 2 to 5 open screens[row - 2]. Rows 3 and 4 both open the during-silent screen and
		// are told apart only by the extra.
		Class<?>[] screens = { SilentModeSettingsActivity.class, ActivateAdhanSilentModeSettingsActivity.class,
				ActivateAdhanSilentModeSettingsActivity.class, VibrateSettingsActivity.class };
		for (int row = 2; row <= 5; row++) {
			tap(reminders, row);
			Intent next = shadowOf(reminders).getNextStartedActivity();
			assertEquals(screens[row - 2].getName(), next.getComponent().getClassName());
			// The default given to getBooleanExtra is the opposite of the expected value, so a
			// missing extra fails the check. Row 3 must carry false and row 4 must carry true.
			if (row == 3 || row == 4)
				assertEquals(row == 4, next.getBooleanExtra("extra_silent_mode_settings", row == 3));
		}
	}

	@Test
	public void silentModeRowsActOnlyWhileOn() {
		SilentModeSettingsActivity silent = open(SilentModeSettingsActivity.class);
		// With silent mode off, the vibration row stays off and row 3 opens no dialog.
		tap(silent, 2);
		assertFalse(app.isActivateVibrationDuringSilentModeSettings());
		assertFalse(opens(silent, 3));

		// Turning silent mode on also turns vibration on, so the next tap on row 2 turns vibration
		// off.
		tap(silent, 1);
		assertTrue(app.isActivateSilentModeSettings() && app.isActivateVibrationDuringSilentModeSettings());
		tap(silent, 2);
		assertFalse(app.isActivateVibrationDuringSilentModeSettings());
		assertTrue(opens(silent, 3));
		// The notification choice is stored as the item index.
		pick(1);
		assertEquals(1, app.getNotificationOnSwitchingSettings());
	}

	private static ListView duringSilentList(boolean reminders) {
		// The extra picks which flags the screen edits: false edits the Adhan flags and true edits
		// the reminder flags.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivateAdhanSilentModeSettingsActivity.class)
				.putExtra("extra_silent_mode_settings", reminders);
		return list(Robolectric.buildActivity(ActivateAdhanSilentModeSettingsActivity.class, intent).setup().get());
	}

	@Test
	public void duringSilentFlagsFollowTheScreensExtra() {
		// Tapping row 2 on the Adhan list sets only the Adhan flag for index 2 and leaves the
		// reminder flag unset.
		duringSilentList(false).performItemClick(null, 2, 2);
		assertTrue(app.getAdhanDuringSilent(2));
		assertFalse(app.getReminderDuringSilent(2));

		ListView reminders = duringSilentList(true);
		// Two taps toggle the reminder flag on and then off again, while the Adhan flag set
		// earlier stays on.
		reminders.performItemClick(null, 2, 2);
		assertTrue(app.getReminderDuringSilent(2));
		reminders.performItemClick(null, 2, 2);
		assertFalse(app.getReminderDuringSilent(2));
		assertTrue(app.getAdhanDuringSilent(2));
	}

	@Test
	public void vibrationPatternIsPreviewedAndStoredOnOk() {
		VibrateSettingsActivity vibrate = open(VibrateSettingsActivity.class);
		assertTrue(opens(vibrate, 1));
		// Picking an item plays its pattern as a preview, { 0, 300, 200, 300 } for item 2, but
		// stores nothing yet.
		pick(2);
		ShadowVibrator vibrator = shadowOf((Vibrator) vibrate.getSystemService(Context.VIBRATOR_SERVICE));
		assertArrayEquals(new long[] { 0, 300, 200, 300 }, vibrator.getPattern());
		assertEquals(0, app.getVibrationTypeSettings());
		press(AlertDialog.BUTTON_NEGATIVE); // labelled OK
		// The stored type changes only on the button press, from 0 to 2, and the preview vibration
		// is cancelled.
		assertEquals(2, app.getVibrationTypeSettings());
		assertTrue(vibrator.isCancelled());

		// Row 2 toggles vibration during the Athan.
		tap(vibrate, 2);
		assertTrue(app.isActivateVibrationDuringAthanSettings());
	}
}
