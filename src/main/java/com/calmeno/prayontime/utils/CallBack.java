/*
 * Declares the one-method listener that dialogs and services use to hand a result and its kind
 * back to the screen that started them.
 */
package com.calmeno.prayontime.utils;

/**
 * Lets a dialog or a service report back to the screen that started it. callFor names what
 * happened, e.g. "RELOAD_DATA", "SHOW_DATA" or "CURRENT_LOCATION".
 */
public interface CallBack {

	void notify(Object object, String callFor);
}
