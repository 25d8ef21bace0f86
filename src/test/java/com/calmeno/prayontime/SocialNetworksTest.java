/*
 * Tests the sharing screen while no network is signed in. The share text is read from the screen's
 * private shareContent field by reflection, and the share dialog's first two items must each
 * report that the network is not connected. Joda's clock is fixed so the current prayer is known,
 * and the After method puts Joda back on the system clock for later tests. A second test stores
 * Twitter tokens in the default SharedPreferences and checks that logging out leaves them empty.
 */
package com.calmeno.prayontime;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.calmeno.prayontime.activities.settings.SocialNetworksSettingsActivity;
import com.calmeno.prayontime.models.PrayerTime;
import com.calmeno.prayontime.utils.PrayTime;
import com.calmeno.prayontime.utils.TwitterConstants;
import com.galnoto.prayontime.qibla.direction.R;

import java.lang.reflect.Field;
import java.util.Calendar;

import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Social networks: share text, signature, not-connected errors, Twitter logout. */
@RunWith(RobolectricTestRunner.class)
public class SocialNetworksTest {

	@After
	public void systemClock() {
		DateTimeUtils.setCurrentMillisSystem();
	}

	private static AlertDialog latestDialog() {
		// Idling first lets any dialog posted to the main looper show before the latest one is
		// taken.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** shareContent is only handed to the networks, and none is signed in here. */
	private static String shareText(SocialNetworksSettingsActivity activity) throws Exception {
		// getDeclaredField throws NoSuchFieldException if the field is renamed, which fails the
		// test.
		Field field = SocialNetworksSettingsActivity.class.getDeclaredField("shareContent");
		field.setAccessible(true);
		return (String) field.get(activity);
	}

	@Test
	public void sharesTheCurrentPrayerWithTheSignatureAndReportsNotConnected() throws Exception {
		TestData.storeCity("Saudi Arabia", "Makkah");
		// 14:00 is after Dhuhr and before Asr in Makkah all year.
		DateTimeUtils.setCurrentMillisFixed(LocalDate.now().toDateTime(new LocalTime(14, 0)).getMillis());
		SocialNetworksSettingsActivity activity = Robolectric.buildActivity(SocialNetworksSettingsActivity.class).setup().get();
		// Index 3 of getPrayerTimes is Asr, in the same order as the timings rows: Fajr, sunrise,
		// Dhuhr, Asr.
		PrayerTime asr = new PrayTime(activity).getPrayerTimes(Calendar.getInstance(), TestData.appManager()).get(3);
		// The share text starts with "Asr : " and the time, followed by a newline and then the
		// signature.
		String line = "Asr : " + asr.getPrayerTime() + "\n";

		activity.onSharePrayerTimeClicked(null);
		assertEquals(line + "Time for Asr in Makkah – shared from Pray On Time", shareText(activity));
		String notConnected = activity.getString(R.string.sharing_dialog_error_title);
		// Networks 0 and 1 are the share dialog's first two items. The first pass uses the dialog
		// opened above, and later passes reopen it.
		for (int network = 0; network < 2; network++) {
			if (network > 0)
				activity.onSharePrayerTimeClicked(null);
			shadowOf(latestDialog()).clickOnItem(network);
			assertEquals(notConnected, shadowOf(latestDialog()).getTitle().toString());
		}

		// OK on the unchanged dialog keeps the default signature.
		activity.onSignatureRegisterationClicked(null);
		// The following latestDialog call is made only to idle the looper, so the save handler has
		// run before the next share.
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		latestDialog();
		activity.onSharePrayerTimeClicked(null);
		assertEquals(line + "Time for Asr in Makkah – shared from Pray On Time", shareText(activity));

		activity.onSignatureRegisterationClicked(null);
		AlertDialog signature = latestDialog();
		((EditText) shadowOf(signature).getView()).setText("Pray with us");
		signature.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		latestDialog();
		activity.onSharePrayerTimeClicked(null);
		assertEquals(line + "Pray with us", shareText(activity));
	}

	@Test
	public void twitterLogoutClearsTheStoredTokens() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// commit writes synchronously, so the tokens are stored before the screen is created.
		prefs.edit().putString(TwitterConstants.OAUTH_TOKEN, "token").putString(TwitterConstants.OAUTH_TOKEN_SECRET, "secret")
				.commit();
		// The stored tokens make onCreate ask Twitter for the user, which fails at once offline.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		SocialNetworksSettingsActivity activity = Robolectric.buildActivity(SocialNetworksSettingsActivity.class).setup().get();

		// Logout asks for confirmation. The positive button confirms it, and idling lets the
		// clearing run.
		activity.onTwitterLogoutClicked(null);
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After logout the tokens hold empty strings rather than being removed, so the null
		// default is never returned.
		assertEquals("", prefs.getString(TwitterConstants.OAUTH_TOKEN, null));
		assertEquals("", prefs.getString(TwitterConstants.OAUTH_TOKEN_SECRET, null));
		
	}
}
