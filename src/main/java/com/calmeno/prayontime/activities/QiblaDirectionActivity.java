/*
 * Shows the Qibla bearing for the stored location and turns a compass dial and a needle as the
 * device rotates. onResume applies the language, labels the place, starts
 * LocationChangedAsyncTask, whose answer arrives on the main-thread handler, and registers for
 * orientation events; onPause unregisters them. The handler writes qiblaAngle and onSensorChanged
 * writes heading, and each then calls rotate. Because both fields are shared, the views always
 * reflect the latest value of each, whichever arrives first.
 */
package com.calmeno.prayontime.activities;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.galnoto.prayontime.qibla.direction.R;
import com.calmeno.prayontime.managers.AppManager;
import com.calmeno.prayontime.models.UserLocation;
import com.calmeno.prayontime.qibla.LocationChangedAsyncTask;
import com.calmeno.prayontime.utils.AppUtils;

/**
 * Qibla tab: the direction of the Qibla from north for the stored location, and a compass whose
 * needle points to it as the device turns.
 */
public class QiblaDirectionActivity extends Activity implements SensorEventListener {

	private TextView qiblaAngleTextView;
	private View compassImageView;
	private View needleImageView;
	private SensorManager sensorManager;
	/**
	 * Degrees from north. It stays 0 until the handler receives the angle, so until then the
	 * needle points the same way as north on the dial.
	 */
	private double qiblaAngle;
	/**
	 * Azimuth in degrees, taken from values[0] of the orientation sensor.
	 */
	private float heading;

	/**
	 * Receives the angle from LocationChangedAsyncTask: what = 3, key "deviceLocation".
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message message) {
			if (message.what == 3) {
				qiblaAngle = message.getData().getDouble("deviceLocation");
				qiblaAngleTextView.setText(getString(R.string.qibla_angle, qiblaAngle));
				rotate();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qibla_direction);
		qiblaAngleTextView = (TextView) findViewById(R.id.qiblaAngleTextView);
		compassImageView = findViewById(R.id.compassImageView);
		needleImageView = findViewById(R.id.needleImageView);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new AppManager is read on every resume, so a language or location changed in settings
		// shows up when this tab returns.
		AppManager appManager = new AppManager(this);
		AppUtils.updateLocale(this, appManager.getSelectedLanguage());
		UserLocation userLocation = appManager.getSelectedLocation();
		((TextView) findViewById(R.id.locationTextView))
				.setText(userLocation.getCityName() + ", " + userLocation.getCountryName());
		// The result comes back through handler as message 3.
		new LocationChangedAsyncTask(handler).execute(userLocation.getGPSLocation());

		// On a device without this sensor, heading stays 0: the angle text still shows and the
		// dial stays fixed.
		Sensor orientation = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		if (orientation != null)
			sensorManager.registerListener(this, orientation, SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	protected void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		heading = event.values[0];
		rotate();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * The dial turns against the heading so north stays north; the needle points at the Qibla.
	 */
	private void rotate() {
		compassImageView.setRotation(-heading);
		// With heading 90 and qiblaAngle 120, the dial turns to -90 and the needle to 30, which is
		// 120 degrees clockwise from the dial's north.
		needleImageView.setRotation((float) (qiblaAngle - heading));
	}
}
