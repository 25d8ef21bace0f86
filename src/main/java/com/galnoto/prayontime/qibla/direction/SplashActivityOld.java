/*
 * Shows the splash layout, then after a delay routes to the next screen. If a location with both a
 * country and a city is saved, it opens TabMainActivity, otherwise MainActivity. The routing
 * runnable is posted on a Handler in onCreate, and the back key and onDestroy both remove it so no
 * screen opens after the splash is gone.
 */
package com.galnoto.prayontime.qibla.direction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.calmeno.prayontime.activities.TabMainActivity;
import com.calmeno.prayontime.managers.AppManager;
import com.calmeno.prayontime.models.UserLocation;

public class SplashActivityOld extends Activity {
	private Handler mHandler;
	private Runnable mRunnable;
	/**
	 * The delay before routing, in milliseconds (3000 ms, so 3 seconds).
	 */
	private int SPLASH_DISPLAY_TIME = 3000;//In milliseconds

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		mHandler = new Handler();
		mRunnable = new Runnable() {
			@Override
			public void run() {
				//check if location information is available then goto TabMainActivity otherwise goto main activity
				AppManager appManager = new AppManager(SplashActivityOld.this);
				UserLocation locaiton = appManager.getSelectedLocation();
				if (null != locaiton && !TextUtils.isEmpty(locaiton.getCountryName()) && !TextUtils.isEmpty(locaiton.getCityName()))
				{
					Intent tabIntent = new Intent(SplashActivityOld.this, TabMainActivity.class);
					// finish takes the splash off the back stack, so Back on the next screen does
					// not return here.
					finish();
					startActivity(tabIntent);
				}
				else
				{
					Intent mainAcitivityIntent = new Intent(SplashActivityOld.this, MainActivity.class);
					finish();
					startActivity(mainAcitivityIntent);
				}
			}
		};

		mHandler.postDelayed(mRunnable, SPLASH_DISPLAY_TIME);		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ( keyCode == KeyEvent.KEYCODE_BACK ) 
		{
			// The pending routing is dropped before finishing, and returning true consumes the key
			// so the default back handling does not also run.
			mHandler.removeCallbacks(mRunnable);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A recreated splash posts its own runnable, so this one must not open the next screen too.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacks(mRunnable);
	}
}//end class
