/*
 * Runs the app's start as a test and prints what it reaches. It builds the splash screen and
 * prints its texts, advances the main looper three seconds so the splash starts its next screen,
 * then builds that screen from the recorded intent and prints it too. On the tab screen it selects
 * the tab given by start.tab and builds that tab's activity from its spec's intent, because the
 * tab host does not start it. A dialog still showing at the end is printed as well. printTexts
 * walks the view tree depth-first.
 */
package com.calmeno.prayontime;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.calmeno.prayontime.activities.TabMainActivity;
import com.galnoto.prayontime.qibla.direction.SplashActivityOld;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The app's start under Robolectric (the README's start command): launches SplashActivityOld, lets
 * the splash run, and prints the screen it reached with its visible texts. -Dstart.city=Country#City
 * stores one of the app's cities first; the tab screen then also shows its tab -Dstart.tab (0-3,
 * default 0, the Timings tab).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		// Background work (geocoding, the mosque search) finishes before the screen is printed.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Without "#" no city is stored. "Egypt#Cairo" stores Cairo through TestData.storeCity,
		// which throws for a city not in that country's list.
		String city = System.getProperty("start.city", "");
		if (city.contains("#"))
			TestData.storeCity(city.split("#")[0], city.split("#")[1]);

		Activity splash = Robolectric.buildActivity(SplashActivityOld.class).setup().get();
		print(splash);
		// Three seconds of main-looper time, the same span StartTest idles; the splash's started
		// activity is recorded, not run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity screen = launch(next);
		print(screen);
		if (screen instanceof TabMainActivity) {
			// Robolectric's TabHost keeps the tabs' specs; the current tab's screen is started here.
			TabHost tabHost = ((TabMainActivity) screen).getTabHost();
			// Integer.getInteger returns 0 when start.tab is unset or not a number.
			tabHost.setCurrentTab(Integer.getInteger("start.tab", 0));
			// The titles of all four tabs are printed, whichever tab is current.
			for (int i = 0; i < 4; i++)
				System.out.println("  tab: " + ((TabMainActivity) screen).getTabTitle(i));
			Intent tab = shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent();
			print(launch(tab));
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("  dialog:");
			printTexts(dialog.getWindow().getDecorView(), "    ");
		}
	}

	private static Activity launch(Intent intent) {
		// Loads the activity class named in the intent's component and builds it with the intent
		// so its extras reach it. Idling then lets posted work finish before printing. An unknown
		// class name becomes an IllegalStateException.
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void print(Activity activity) {
		System.out.println("screen: " + activity.getClass().getSimpleName());
		printTexts(activity.getWindow().getDecorView(), "  ");
	}

	private static void printTexts(View view, String indent) {
		// An invisible view hides its whole subtree, so nothing under it is printed.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(indent + ((TextView) view).getText().toString().replace("\n", " | "));
		// Every adapter row of a ListView is inflated with getView and printed with one more "- "
		// of indent. The list's own children are then not walked, so no row is printed twice.
		if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
			ListView list = (ListView) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				printTexts(list.getAdapter().getView(i, null, list), indent + "- ");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i), indent);
		}
	}
}
