/*
 * Runs the adhan playback service under Robolectric. A media-info provider records every data
 * source handed to a shadow MediaPlayer, which lets each test check which raw resource the service
 * chose. The tests then read the private player through reflection to check its state and volume.
 */
package com.calmeno.prayontime;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;

import com.calmeno.prayontime.managers.AppManager;
import com.calmeno.prayontime.services.AdhanPlayerService;
import com.galnoto.prayontime.qibla.direction.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

/** Adhan playback. */
@RunWith(RobolectricTestRunner.class)
public class AdhanPlayerServiceTest {

	/**
	 * Data sources in the order the player received them. The last entry is the sound most
	 * recently chosen.
	 */
	private final List<DataSource> asked = new ArrayList<>();
	private AppManager appManager;

	@Before
	public void setUp() {
		// ShadowMediaPlayer needs info for every data source it is given. Returning a 60 s
		// duration with no preparation delay lets any resource play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			asked.add(source);
			return new MediaInfo(60000, 0);
		});
		appManager = TestData.appManager();
	}

	private ServiceController<AdhanPlayerService> play(Intent extras) {
		// Start flags 0, start id 1.
		return Robolectric.buildService(AdhanPlayerService.class, extras).create().startCommand(0, 1);
	}

	private void assertPlayed(int sound) {
		assertEquals(DataSource.toDataSource("android.resource://" + RuntimeEnvironment.getApplication().getPackageName()
				+ "/" + sound), asked.get(asked.size() - 1));
	}

	private static MediaPlayer player(AdhanPlayerService service) throws Exception {
		// Reads the private field player, so renaming that field breaks these tests.
		Field field = AdhanPlayerService.class.getDeclaredField("player");
		field.setAccessible(true);
		return (MediaPlayer) field.get(service);
	}

	@Test
	public void playsTheChosenAdhanAtTheVolumeSettingUntilDestroyed() throws Exception {
		appManager.setAdhanName(2, R.raw.adhan_alaqsa);
		// Volume level 1 is expected to set both channels to 0.5.
		appManager.setVolumeLevelSettings(1);
		ServiceController<AdhanPlayerService> controller = play(new Intent());
		assertPlayed(R.raw.adhan_alaqsa);
		ShadowMediaPlayer player = shadowOf(player(controller.get()));
		assertEquals(State.STARTED, player.getState());
		assertEquals(0.5f, player.getLeftVolume(), 0.001f);
		assertEquals(0.5f, player.getRightVolume(), 0.001f);

		// Destroying the service must release the player, which moves it to END.
		controller.destroy();
		assertEquals(State.END, player.getState());
	}

	@Test
	public void fajrFormAndReminderSound() {
		appManager.setAdhanName(1, R.raw.adhan_madina);
		// With the Fajr flag, adhan index 1 switches to its own Fajr recording.
		play(new Intent().putExtra("is_fajar_time", true));
		assertPlayed(R.raw.madina_fajr);

		appManager.setAdhanName(3, R.raw.adhan_egypt);
		play(new Intent().putExtra("is_fajar_time", true));
		// Index 3 also falls back to the Makkah Fajr recording.
		assertPlayed(R.raw.makkah_fajr);

		// A sound_name extra overrides the chosen adhan.
		play(new Intent().putExtra("is_fajar_time", true).putExtra("sound_name", R.raw.bird_tone2));
		assertPlayed(R.raw.bird_tone2);
	}
}
