/*
 * Application subclass whose onCreate only calls the superclass and adds nothing.
 */
package com.galnoto.prayontime.qibla.direction;

import android.app.Application;

public class MyApp extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
}
