/*
 * Plays one sound per start and ends the service when the sound completes. Each start first
 * releases any earlier player and wake lock. It then picks the sound, sets the volume from the
 * volume setting and, when the keep-screen-awake setting is on, takes a screen wake lock before
 * starting. stopPlaying releases both the player and the wake lock, whether playback completes or
 * the service is stopped from outside.
 */
package com.calmeno.prayontime.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.os.PowerManager;

import com.galnoto.prayontime.qibla.direction.R;
import com.calmeno.prayontime.managers.AppManager;

/**
 * Plays one sound, then stops itself: the reminder sound in "sound_name" when given, else the
 * Fajr form of the chosen adhan when "is_fajar_time", else the chosen adhan. Stopping the
 * service stops the sound.
 */
public class AdhanPlayerService extends Service {

	private MediaPlayer player;
	private PowerManager.WakeLock wakeLock;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A new start replaces any sound still playing and releases its wake lock first.
		stopPlaying();
		AppManager appManager = new AppManager(this, true);
		int[] adhan = appManager.getAdhanSoundSettings();
		// adhan[1] is the chosen adhan's sound resource. adhan[0] selects the Fajr form below: 1
		// picks Madina's.
		int sound = adhan[1];
		// A reminder sound takes priority over the Fajr flag; 0 means no reminder sound was given.
		if (intent != null && intent.getIntExtra("sound_name", 0) != 0) {
			sound = intent.getIntExtra("sound_name", 0);
		} else if (intent != null && intent.getBooleanExtra("is_fajar_time", false)) {
			// Only Madina has a Fajr form of its own; the other adhans use Makkah's.
			sound = adhan[0] == 1 ? R.raw.madina_fajr : R.raw.makkah_fajr;
		}

		// The raw resource is addressed by id. create returns null when the sound cannot be
		// prepared.
		player = MediaPlayer.create(this, Uri.parse("android.resource://" + getPackageName() + "/" + sound));
		if (player == null) {
			// Nothing has been acquired yet, so stopping here leaves nothing held.
			stopSelf();
			return START_NOT_STICKY;
		}
		// With 5 volume levels, stored index 2 gives 3 / 5 = 0.6 and the last index gives 1.0.
		float volume = (appManager.getVolumeLevelSettings() + 1f)
				/ getResources().getStringArray(R.array.volume_level_array).length;
		player.setVolume(volume, volume);
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Ends the service, and onDestroy then releases the player and the wake lock.
				stopSelf();
			}
		});
		if (appManager.isKeepScreenAwakeDuringAthanSettings()) {
			// This lock turns the screen on and keeps it bright; stopPlaying releases it.
			wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(
					PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "prayontime:adhan");
			wakeLock.acquire();
		}
		player.start();
		// Not restarted after being killed, so a sound is never replayed by the system.
		return START_NOT_STICKY;
	}

	private void stopPlaying() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopPlaying();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
