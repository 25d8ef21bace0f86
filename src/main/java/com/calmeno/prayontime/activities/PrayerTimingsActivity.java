/*
 * Shows one day's six rows of times, the Gregorian and Hijri dates and the saved city, and
 * highlights one row each minute. onCreate binds the views, onResume reapplies the language, fills
 * the screen through setValues and subscribes to location updates, and onPause stops the timer and
 * the subscription again. A new fix is reverse-geocoded on a background thread, first through the
 * web geocoding service and then through the platform Geocoder, saved through AppManager and
 * followed by setValues on the UI thread. The arrow buttons move the shared Calendar now one day
 * at a time and reload the rows with refreshData, while a static Timer posts UPDATE_VIEWS to
 * notify once a minute.
 */
package com.calmeno.prayontime.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnoto.prayontime.qibla.direction.R;
import com.calmeno.prayontime.activities.settings.SettingsActivity;
import com.calmeno.prayontime.custom.views.CustomAnalogClock;
import com.calmeno.prayontime.managers.AppManager;
import com.calmeno.prayontime.models.PrayerTime;
import com.calmeno.prayontime.models.UserLocation;
import com.calmeno.prayontime.qibla.QiblaDirectionCalculator;
import com.calmeno.prayontime.utils.AppConstants;
import com.calmeno.prayontime.utils.AppUtils;
import com.calmeno.prayontime.utils.CallBack;
import com.calmeno.prayontime.utils.PrayTime;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.joda.time.DateTime;
import org.joda.time.chrono.IslamicChronology;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression covers SimpleDateFormat being built with the device's default locale in
 * several methods below.
 */
@SuppressLint("SimpleDateFormat")
public class PrayerTimingsActivity extends Activity implements OnClickListener, CallBack, LocationListener{

	/**
	 * Filled by PrayTime; index 0 to 5 map to the fajar, sunrise, dhuhar, asr, maghrib and isha
	 * rows, and entries past index 5 are not shown.
	 */
	private ArrayList<PrayerTime> prayerTimesList;

	/**
	 * Each prayer has a pair: the Selected layout shown while it is highlighted and the plain
	 * layout shown otherwise; for positions 0 to 5, highlightPrayer leaves one layout of each pair
	 * visible.
	 */
	private RelativeLayout fajarSelectedLayout, sunriseSelectedLayout, dhuharSelectedLayout, asrSelectedLayout,
	maghribSelectedLayout, ishaSelectedLayout, fajarLayout, sunriseLayout, dhuharLayout, asrLayout, maghribLayout,
	ishaLayout;

	private TextView fajarSelectedTextView, sunriseSelectedTextView, dhuharSelectedTextView, asrSelectedTextView,
	magribSelectedTextView, ishaSelectedTextView, fajarTextView, sunriseTextView, dhuharTextView, asrTextView,
	magribTextView, ishaTextView;

	private TextView fajarSelectedTimeTextView, sunriseSelectedTimeTextView, dhuharSelectedTimeTextView,
	asrSelectedTimeTextView, magribSelectedTimeTextView, ishaSelectedTimeTextView;

	private TextView locationTextView, dateTextView, dateHijriTextView;

	/**
	 * Entries are parsed as integer day counts added to the Hijri date, chosen by the index that
	 * AppManager.getHijriCalendarSettings returns.
	 */
	private String[] arrHijriDateDiff;
	String[] islamicMonths;

	private ImageView daylightSavingImage;
	/**
	 * Disabled while the shown day is today and enabled once the next arrow moves forward;
	 * onPreviousArrowClicked reads this state to decide whether to restart the live highlight.
	 */
	private View previousArrowImage;

	private LocationManager locationManager;
	/**
	 * Chosen once in onCreate and reused by every requestLocationUpdates call in onResume.
	 */
	private String provider;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prayer_timings);
		appManager = new AppManager(this);
		arrHijriDateDiff = getResources().getStringArray(R.array.hijri_calendar_array);
		CustomAnalogClock customAnalogClock = (CustomAnalogClock)findViewById(R.id.customAnalogClock);
		// The dial is sized to 100dp converted to pixels for this screen's density, and invalidate
		// forces a redraw with the new size.
		customAnalogClock.mDialWidth=AppUtils.dipToPixels(this, 100);
		customAnalogClock.mDialHeight=AppUtils.dipToPixels(this, 100);
		customAnalogClock.invalidate();


		// Get the location manager
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Define the criteria how to select the location provider -> use
		// default
		Criteria criteria = new Criteria();
		// Passing false lets getBestProvider return a provider even if it is currently disabled.
		provider = locationManager.getBestProvider(criteria, false);

		daylightSavingImage = (ImageView) findViewById(R.id.iv_sun);
		// The image starts from the stored flag; onDayLightSavingButtonClicked flips both, so they
		// stay paired from here on.
		daylightSavingImage.setSelected(appManager.isDaylightSaving());


		fajarSelectedLayout = (RelativeLayout) findViewById(R.id.rl_fajar_selected);
		sunriseSelectedLayout = (RelativeLayout) findViewById(R.id.rl_sunrise_selected);
		dhuharSelectedLayout = (RelativeLayout) findViewById(R.id.rl_dhuhar_selected);
		asrSelectedLayout = (RelativeLayout) findViewById(R.id.rl_asr_selected);
		maghribSelectedLayout = (RelativeLayout) findViewById(R.id.rl_magrib_selected);
		ishaSelectedLayout = (RelativeLayout) findViewById(R.id.rl_isha_selected);

		fajarLayout = (RelativeLayout) findViewById(R.id.rl_fajar);
		sunriseLayout = (RelativeLayout) findViewById(R.id.rl_sunrise);
		dhuharLayout = (RelativeLayout) findViewById(R.id.rl_dhuhar);
		asrLayout = (RelativeLayout) findViewById(R.id.rl_asr);
		maghribLayout = (RelativeLayout) findViewById(R.id.rl_magrib);
		ishaLayout = (RelativeLayout) findViewById(R.id.rl_isha);

		fajarSelectedTextView = (TextView) findViewById(R.id.tv_fajar_selected);
		sunriseSelectedTextView = (TextView) findViewById(R.id.tv_sunrise_selected);
		dhuharSelectedTextView = (TextView) findViewById(R.id.tv_dhuhar_selected);
		asrSelectedTextView = (TextView) findViewById(R.id.tv_asr_selected);
		magribSelectedTextView = (TextView) findViewById(R.id.tv_magrib_selected);
		ishaSelectedTextView = (TextView) findViewById(R.id.tv_isha_selected);

		fajarTextView = (TextView) findViewById(R.id.tv_fajar);
		sunriseTextView = (TextView) findViewById(R.id.tv_sunrise);
		dhuharTextView = (TextView) findViewById(R.id.tv_dhuhar);
		asrTextView = (TextView) findViewById(R.id.tv_asr);
		magribTextView = (TextView) findViewById(R.id.tv_magrib);
		ishaTextView = (TextView) findViewById(R.id.tv_isha);

		fajarSelectedTimeTextView = (TextView) findViewById(R.id.tv_fajar_selected_time);
		sunriseSelectedTimeTextView = (TextView) findViewById(R.id.tv_sunrise_selected_time);
		dhuharSelectedTimeTextView = (TextView) findViewById(R.id.tv_dhuhar_selected_time);
		asrSelectedTimeTextView = (TextView) findViewById(R.id.tv_asr_selected_time);
		magribSelectedTimeTextView = (TextView) findViewById(R.id.tv_magrib_selected_time);
		ishaSelectedTimeTextView = (TextView) findViewById(R.id.tv_isha_selected_time);

		previousArrowImage = findViewById(R.id.iv_arrow_left);
		// The screen opens on today, so there is no earlier day to go back to yet.
		previousArrowImage.setEnabled(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The locale is updated before initMain so the string arrays read there come back in the
		// chosen language.
		int selectedLanguageIndex = appManager.getSelectedLanguage();
		// Update Locale
		AppUtils.updateLocale(this, selectedLanguageIndex);
		initMain();

		String[] items = getResources().getStringArray(R.array.time_between_updates_array);
		String selectedValue = items[appManager.getTimeBetweenUpdates()];
		// The unit text is stripped before parsing, so an entry such as "30 min" gives 30 and "2h"
		// gives 2.
		int selectedTime = Integer.parseInt(selectedValue.replace("min", "").replace("h", "").trim());
		long minTime = AppConstants.GPS_MIN_UPDATE_TIME;
		// requestLocationUpdates takes this distance in metres, so a fix is also held back until
		// the device has moved 1 km.
		float minDistance = 1000.0F;

		// Update the location every (when min time and min distance is reached)
		if(selectedValue.contains("min")){
			// For 30 minutes this gives 30*60*1000 = 1,800,000 ms; the branch below turns 2 hours
			// into 7,200,000 ms.
			minTime = selectedTime*60*1000;
		}else{
			minTime = selectedTime*60*60*1000;
		}
		if(locationManager != null){
			locationManager.requestLocationUpdates(provider, minTime, minDistance, this);
			// A cached fix is applied at once, so the screen need not wait for the first update,
			// which may take up to minTime.
			Location location = getLastKnownLocation();
			if(location!=null){
				onLocationChanged(location);
			}
		}else{
			// Without a location service the screen is filled again from the location already
			// saved.
			setValues();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Undoes what onResume starts, so neither the timer nor location callbacks touch views
		// while the activity is paused.
		stopTimer();
		if (locationManager != null){
			locationManager.removeUpdates(this);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Returns true for every key code; for back the exit dialog is shown, and the activity then
	 * finishes only through that dialog's buttons.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			showExitDialog();
			break;
		}

		return true;
	}

	private void initMain() {
		// Reloaded on each call so a language change made in settings shows in the Hijri month
		// name.
		islamicMonths = getResources().getStringArray(R.array.islamic_months);
		setValues();
	}

	private void setValues() {
		UserLocation userLocation = appManager.getSelectedLocation();
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());

		// Always computed for the current date, whatever day the arrows were showing before.
		prayerTimesList = new PrayTime(this).getPrayerTimes(cal, appManager);
		// Each row shows the name and the time on two lines.
		for (int index = 0; index < prayerTimesList.size(); index++) {
			switch (index) {
			case 0:
				fajarTextView.setText(prayerTimesList.get(index).getPrayerName() + "\n"
						+ prayerTimesList.get(index).getPrayerTime());
				break;

			case 1:
				sunriseTextView.setText(prayerTimesList.get(index).getPrayerName() + "\n"
						+ prayerTimesList.get(index).getPrayerTime());
				break;

			case 2:
				dhuharTextView.setText(prayerTimesList.get(index).getPrayerName() + "\n"
						+ prayerTimesList.get(index).getPrayerTime());
				break;

			case 3:
				asrTextView.setText(prayerTimesList.get(index).getPrayerName() + "\n"
						+ prayerTimesList.get(index).getPrayerTime());
				break;

			case 4:
				magribTextView.setText(prayerTimesList.get(index).getPrayerName() + "\n"
						+ prayerTimesList.get(index).getPrayerTime());
				break;

			case 5:
				ishaTextView.setText(prayerTimesList.get(index).getPrayerName() + "\n"
						+ prayerTimesList.get(index).getPrayerTime());
				break;
			default:
				break;
			}
		}

		locationTextView = (TextView) findViewById(R.id.locationTextView);
		dateTextView = (TextView) findViewById(R.id.dateTextView);
		dateHijriTextView = (TextView) findViewById(R.id.dateHijriTextView);

		locationTextView.setText(userLocation.getCityName() + ", " + userLocation.getCountryName());

		// Resetting now returns the arrow navigation to today, so a location update or SHOW_DATA
		// also jumps back to today.
		now = Calendar.getInstance(); // Gets the current date and time
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE dd MMMM, yyyy");
		String strDate = sdf.format(now.getTime());

		DateTime date = new DateTime(IslamicChronology.getInstance());
		// The offset is applied after converting today to the Islamic calendar, so +1 turns the
		// 10th of a month into the 11th, or into the 1st of the next month at its end.
		date = date.plusDays(Integer.parseInt(arrHijriDateDiff[appManager.getHijriCalendarSettings()]));

		dateTextView.setText(strDate);
		// getMonthOfYear is 1-based, hence the -1 to index the month-name array.
		dateHijriTextView.setText(date.getDayOfMonth() + " " + islamicMonths[date.getMonthOfYear() - 1] + " "
				+ date.getYear());
		// Starting the timer here means every refresh of today's data also resumes the per-minute
		// highlight.
		startTimer();
	}

	private void startTimer() {
		// At 10:15:42 this gives 18, so the first tick fires 18,000 ms later at 10:16:00; at
		// exactly :00 it waits a full 60 seconds.
		int second = 60 - Calendar.getInstance().get(Calendar.SECOND);
		// A timer that is still running is stopped first, so only one ever ticks.
		stopTimer();
		updateTimer = new Timer();
		updateTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Runs on the timer's background thread, so the view work is handed to notify,
				// which moves it onto the UI thread.
				PrayerTimingsActivity.this.notify("", "UPDATE_VIEWS");
			}
		}, second * 1000, 1 * 60 * 1000); // Update every minute, starting at the next full minute
	}

	private void stopTimer() {
		if (updateTimer != null) {
			// A cancelled Timer cannot be rescheduled, so the reference is cleared and startTimer
			// always builds a new one.
			updateTimer.purge();
			updateTimer.cancel();
			updateTimer = null;
		}
	}

	private void updateViews(){
		highlightCurrentPrayer();
	}

	AppManager appManager;
	/**
	 * Static, so the timer is shared by every instance of the activity rather than held per
	 * instance.
	 */
	private static Timer updateTimer;

	@Override
	public void onClick(View v) {

	}

	@Override
	public void notify(Object object, String action) {
		// View updates must run on the UI thread, and timer ticks arrive from another thread.
		if (action.equals("UPDATE_VIEWS")) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateViews();
				}
			});
		} else if (action.equals("SHOW_DATA")) {
			// Another component can request a full reload of today's data through this action.
			initMain();
		}
	}

	private void highlightCurrentPrayer() {
		DateTime dt = new DateTime();
		// Seconds and milliseconds are dropped so isEqual matches a highlight time at the same
		// minute.
		DateTime tdt = new DateTime(dt.getYear(), dt.getMonthOfYear(), dt.getDayOfMonth(), dt.getHourOfDay(),
				dt.getMinuteOfHour());

		try {
			// Highlights the first entry whose time is still ahead. With times 05:00, 06:30,
			// 12:30, 15:45, 18:20 and 19:50, at 13:00 indices 0 to 2 are already past and index 3
			// (15:45) is chosen; at 20:10 the loop reaches the last index and, since the hour is
			// not 0, highlights index 5.
			for (int i = 0; i < prayerTimesList.size(); i++) {
				PrayerTime currentPrayer = prayerTimesList.get(i);
				PrayerTime nextPrayer = null;
				if (i == prayerTimesList.size() - 1) {
					nextPrayer = prayerTimesList.get(0);
				}else{
					nextPrayer = prayerTimesList.get(i + 1);
				}

				DateTime curPrayerTime = currentPrayer.getPrayerHighlightTime();
				DateTime nexPrayerTime = nextPrayer.getPrayerHighlightTime();

				// An exact minute match highlights the prayer that starts now.
				if(tdt.isEqual(curPrayerTime)){
					highlightPrayer(i);
					return;
				}else if(tdt.isEqual(nexPrayerTime)){
					highlightPrayer(i+1);
					return;
				}else if (tdt.isBefore(curPrayerTime) && !tdt.isAfter(curPrayerTime)) {
					highlightPrayer(i);
					return;
				} else if (i == prayerTimesList.size() - 1) {
					// Past the last prayer: just after midnight the first prayer is highlighted
					if (tdt.isAfter(curPrayerTime) && tdt.getHourOfDay() == 0) {
						highlightPrayer(0);
						return;
					} else {
						highlightPrayer(i);
					}
				}
			}
		} catch (Exception e) {
			// Any failure, such as a list that has not been loaded, leaves the previous highlight
			// unchanged.
			e.printStackTrace();
		}
	}

	private void highlightPrayer(int position) {
		// A position above the list size is wrapped to the first entry; values that still fall
		// outside 0 to 5 reach the default case and change nothing.
		if (position>prayerTimesList.size()) {
			position = 0;
		}

		// Each case shows one Selected layout with its name and time, hides that prayer's plain
		// row, and hides every other Selected layout.
		switch (position) {
		case 0:
			fajarSelectedLayout.setVisibility(View.VISIBLE);
			sunriseSelectedLayout.setVisibility(View.GONE);
			dhuharSelectedLayout.setVisibility(View.GONE);
			asrSelectedLayout.setVisibility(View.GONE);
			maghribSelectedLayout.setVisibility(View.GONE);
			ishaSelectedLayout.setVisibility(View.GONE);

			fajarLayout.setVisibility(View.GONE);
			sunriseLayout.setVisibility(View.VISIBLE);
			dhuharLayout.setVisibility(View.VISIBLE);
			asrLayout.setVisibility(View.VISIBLE);
			maghribLayout.setVisibility(View.VISIBLE);
			ishaLayout.setVisibility(View.VISIBLE);

			fajarSelectedTextView.setText(prayerTimesList.get(position).getPrayerName());
			fajarSelectedTimeTextView.setText(prayerTimesList.get(position).getPrayerTime());
			break;

		case 1:
			fajarSelectedLayout.setVisibility(View.GONE);
			sunriseSelectedLayout.setVisibility(View.VISIBLE);
			dhuharSelectedLayout.setVisibility(View.GONE);
			asrSelectedLayout.setVisibility(View.GONE);
			maghribSelectedLayout.setVisibility(View.GONE);
			ishaSelectedLayout.setVisibility(View.GONE);

			fajarLayout.setVisibility(View.VISIBLE);
			sunriseLayout.setVisibility(View.GONE);
			dhuharLayout.setVisibility(View.VISIBLE);
			asrLayout.setVisibility(View.VISIBLE);
			maghribLayout.setVisibility(View.VISIBLE);
			ishaLayout.setVisibility(View.VISIBLE);

			sunriseSelectedTextView.setText(prayerTimesList.get(position).getPrayerName());
			sunriseSelectedTimeTextView.setText(prayerTimesList.get(position).getPrayerTime());
			break;

		case 2:
			fajarSelectedLayout.setVisibility(View.GONE);
			sunriseSelectedLayout.setVisibility(View.GONE);
			dhuharSelectedLayout.setVisibility(View.VISIBLE);
			asrSelectedLayout.setVisibility(View.GONE);
			maghribSelectedLayout.setVisibility(View.GONE);
			ishaSelectedLayout.setVisibility(View.GONE);

			fajarLayout.setVisibility(View.VISIBLE);
			sunriseLayout.setVisibility(View.VISIBLE);
			dhuharLayout.setVisibility(View.GONE);
			asrLayout.setVisibility(View.VISIBLE);
			maghribLayout.setVisibility(View.VISIBLE);
			ishaLayout.setVisibility(View.VISIBLE);

			dhuharSelectedTextView.setText(prayerTimesList.get(position).getPrayerName());
			dhuharSelectedTimeTextView.setText(prayerTimesList.get(position).getPrayerTime());
			break;

		case 3:
			fajarSelectedLayout.setVisibility(View.GONE);
			sunriseSelectedLayout.setVisibility(View.GONE);
			dhuharSelectedLayout.setVisibility(View.GONE);
			asrSelectedLayout.setVisibility(View.VISIBLE);
			maghribSelectedLayout.setVisibility(View.GONE);
			ishaSelectedLayout.setVisibility(View.GONE);

			fajarLayout.setVisibility(View.VISIBLE);
			sunriseLayout.setVisibility(View.VISIBLE);
			dhuharLayout.setVisibility(View.VISIBLE);
			asrLayout.setVisibility(View.GONE);
			maghribLayout.setVisibility(View.VISIBLE);
			ishaLayout.setVisibility(View.VISIBLE);

			asrSelectedTextView.setText(prayerTimesList.get(position).getPrayerName());
			asrSelectedTimeTextView.setText(prayerTimesList.get(position).getPrayerTime());
			break;

		case 4:
			fajarSelectedLayout.setVisibility(View.GONE);
			sunriseSelectedLayout.setVisibility(View.GONE);
			dhuharSelectedLayout.setVisibility(View.GONE);
			asrSelectedLayout.setVisibility(View.GONE);
			maghribSelectedLayout.setVisibility(View.VISIBLE);
			ishaSelectedLayout.setVisibility(View.GONE);

			fajarLayout.setVisibility(View.VISIBLE);
			sunriseLayout.setVisibility(View.VISIBLE);
			dhuharLayout.setVisibility(View.VISIBLE);
			asrLayout.setVisibility(View.VISIBLE);
			maghribLayout.setVisibility(View.GONE);
			ishaLayout.setVisibility(View.VISIBLE);

			magribSelectedTextView.setText(prayerTimesList.get(position).getPrayerName());
			magribSelectedTimeTextView.setText(prayerTimesList.get(position).getPrayerTime());
			break;

		case 5:
			fajarSelectedLayout.setVisibility(View.GONE);
			sunriseSelectedLayout.setVisibility(View.GONE);
			dhuharSelectedLayout.setVisibility(View.GONE);
			asrSelectedLayout.setVisibility(View.GONE);
			maghribSelectedLayout.setVisibility(View.GONE);
			ishaSelectedLayout.setVisibility(View.VISIBLE);

			fajarLayout.setVisibility(View.VISIBLE);
			sunriseLayout.setVisibility(View.VISIBLE);
			dhuharLayout.setVisibility(View.VISIBLE);
			asrLayout.setVisibility(View.VISIBLE);
			maghribLayout.setVisibility(View.VISIBLE);
			ishaLayout.setVisibility(View.GONE);

			ishaSelectedTextView.setText(prayerTimesList.get(position).getPrayerName());
			ishaSelectedTimeTextView.setText(prayerTimesList.get(position).getPrayerTime());
			break;

		default:
			break;
		}
	}

	public void onHomeButtonClicked(View v){

	}

	public void onSettingsClicked(View view){
		AppUtils.vibratePhone(this, 5);
		startActivity(new Intent(PrayerTimingsActivity.this, SettingsActivity.class));
	}

	public void onFacebookMenuClicked(View v){
		AppUtils.startFacebookApp(getApplicationContext());
	}

	public void onRateUsMenuClicked(View v){
		final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
		try {
			// The market: link opens the store app; if no activity can handle it,
			// ActivityNotFoundException falls back to the web listing.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
		} catch (ActivityNotFoundException anfe) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
		}
	}

	public void onSettingsMenuClicked(View view){
		Intent intent = new Intent(this,SettingsActivity.class);
		// If SettingsActivity is already in the task, the activities above it are cleared instead
		// of a second copy being stacked.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * The day being shown, shared by the arrow handlers and refreshData; setValues must run first
	 * to set it.
	 */
	private Calendar now;

	public void onNextArrowClicked(View view){
		AppUtils.vibratePhone(this, 5);
		previousArrowImage.setEnabled(true);

		// Calendar.add rolls over month and year ends, so 31 January becomes 1 February.
		now.add(Calendar.DAY_OF_MONTH, 1);

		SimpleDateFormat sdf = new SimpleDateFormat("EEEE dd MMMM, yyyy");
		String strDate = sdf.format(now.getTime());

		// The Hijri date is built from the shown day's instant rather than from the current time.
		DateTime date = new DateTime(now.getTime() ,IslamicChronology
				.getInstance());  // Load Hijrah calendar
		// The same Hijri day offset setting as setValues applies.
		date = date.plusDays(Integer.parseInt(arrHijriDateDiff[appManager.getHijriCalendarSettings()]));

		dateTextView.setText(strDate);
		dateHijriTextView.setText(date.getDayOfMonth() + " " + islamicMonths[date.getMonthOfYear() - 1] + " " + date.getYear());
		refreshData();

		// The per-minute highlight is stopped because it compares against the current clock, not
		// the shown future day.
		stopTimer();
	}

	public void onPreviousArrowClicked(View view){
		AppUtils.vibratePhone(this, 5);

		// Only the day-of-month field is compared with the current date.
		if(Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH)){
			// When the arrow is already disabled the screen is on today with the timer running, so
			// nothing is done.
			if(previousArrowImage.isEnabled()){
				previousArrowImage.setEnabled(false);
				updateViews();
				startTimer();
			}
		}else{

			// Steps back one day; the Gregorian and Hijri labels below are rebuilt the same way as
			// in onNextArrowClicked.
			now.add(Calendar.DAY_OF_MONTH, -1);
			SimpleDateFormat sdf = new SimpleDateFormat("EEEE dd MMMM, yyyy");
			String strDate = sdf.format(now.getTime());

			DateTime date = new DateTime(now.getTime(),IslamicChronology.getInstance());  // Load Hijri calendar
			date = date.plusDays(Integer.parseInt(arrHijriDateDiff[appManager.getHijriCalendarSettings()]));

			dateTextView.setText(strDate);
			dateHijriTextView.setText(date.getDayOfMonth() + " " + islamicMonths[date.getMonthOfYear() - 1] + " " + date.getYear());

			if(Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH)){
				previousArrowImage.setEnabled(false);
				// The rows and the highlight still hold the next day's times until reloaded.
				refreshData();
				updateViews();
				startTimer();
			}else{
				// For a day other than today the rows are reloaded and the highlight stays frozen.
				refreshData();
				stopTimer();
			}
		}
	}

	public void onDayLightSavingButtonClicked(View v){
		AppUtils.vibratePhone(this, 5);
		// The image and the stored flag are each inverted, which keeps them matching since
		// onCreate set the image from the flag.
		daylightSavingImage.setSelected(!daylightSavingImage.isSelected());
		if (appManager == null) {
			appManager = new AppManager(this);
		}
		boolean isDaylightSaving = appManager.isDaylightSaving();

		appManager.setDaylightSaving(!isDaylightSaving);

		// Recomputes the times for the shown day with the new setting and restarts the per-minute
		// highlight.
		refreshData();
		startTimer();
	}

	public void onLocationLayoutClicked(View view){
	}

	private void refreshData() {
		// Same row filling as setValues, but for the day in now and without touching the date
		// labels, location text or timer.
		prayerTimesList = new PrayTime(this).getPrayerTimes(now, appManager);

		for (int index = 0; index < prayerTimesList.size(); index++) {
			switch (index) {
			case 0:
				fajarTextView.setText(prayerTimesList.get(index).getPrayerName() + "\n"
						+ prayerTimesList.get(index).getPrayerTime());
				break;

			case 1:
				sunriseTextView.setText(prayerTimesList.get(index).getPrayerName() + "\n"
						+ prayerTimesList.get(index).getPrayerTime());
				break;

			case 2:
				dhuharTextView.setText(prayerTimesList.get(index).getPrayerName() + "\n"
						+ prayerTimesList.get(index).getPrayerTime());
				break;

			case 3:
				asrTextView.setText(prayerTimesList.get(index).getPrayerName() + "\n"
						+ prayerTimesList.get(index).getPrayerTime());
				break;

			case 4:
				magribTextView.setText(prayerTimesList.get(index).getPrayerName() + "\n"
						+ prayerTimesList.get(index).getPrayerTime());
				break;

			case 5:
				ishaTextView.setText(prayerTimesList.get(index).getPrayerName() + "\n"
						+ prayerTimesList.get(index).getPrayerTime());
				break;
			default:
				break;
			}
		}
	}

	public void showExitDialog(){
		final Dialog dialog = new Dialog(PrayerTimingsActivity.this,R.style.customDialogStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_exit);
		// Back or a tap outside dismisses the dialog without finishing the activity.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		Button rateUs = ((Button) dialog.findViewById(R.id.rate_us_button));
		rateUs.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// The activity is finished before the store listing is opened, so returning from
				// the store does not reopen this screen.
				PrayerTimingsActivity.this.finish();
				AppUtils.showAppInGooglePlay(getApplicationContext(), getApplication().getPackageName());
			}
		});

		Button okButton = (Button) dialog.findViewById(R.id.okButton);
		okButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				PrayerTimingsActivity.this.finish();
			}
		});

		Button noButton = (Button) dialog.findViewById(R.id.noButton);
		noButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public void onLocationChanged(Location location) {
		// A null fix, possible from getLastKnownLocation, is ignored.
		if (location != null) {
			updateWithNewLocation(location);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	private void updateWithNewLocation(final Location location) {

		// Both geocoding paths do network or blocking work, so they run off the UI thread;
		// onPostExecute then returns to it.
		new AsyncTask<Void, Void, Void>(){
			@Override
			protected Void doInBackground(Void... params) {
				try {

					// getLocationInfo returns an empty JSON object on network or parse failure,
					// and getAddrByWeb then yields an empty list, which leads into the Geocoder
					// fallback.
					List<Address> addressList = getAddrByWeb(getLocationInfo(location));

					if(addressList==null || addressList.isEmpty())
					{
						Geocoder geo = new Geocoder(getApplicationContext(), Locale.getDefault());
						// Asks for at most one address; an IOException here is caught by the outer
						// handler and nothing is saved.
						addressList = geo.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
					}

					// Only the first address is used; if both lookups found nothing, the saved
					// location stays as it was.
					if (!addressList.isEmpty() && addressList.size() > 0) {
						UserLocation userLocation = new UserLocation();
						userLocation.setCityName(addressList.get(0).getLocality());
						userLocation.setCountryName(addressList.get(0).getCountryName());
						userLocation.setLatitude(location.getLatitude());
						userLocation.setLongitude(location.getLongitude());
						userLocation.setAltitude(location.getAltitude());
						userLocation.setGPSLocation();

						Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
						Date currentLocalTime = cal.getTime();
						// "Z" formats the offset of the device's default zone, not the zone of the
						// reported coordinates. The GMT calendar only supplies the current
						// instant. For example, "+0530" parses to 530 and gives 5 + 30/60 = 5.5.
						DateFormat date = new SimpleDateFormat("Z");
						String localTime = date.format(currentLocalTime);

						// If parsing fails the offset stays 0, so times are computed as for UTC.
						double timeZone = 0;
						try {
							double rawOffset = Double.parseDouble(localTime);
							// Java's remainder keeps the sign of the dividend, so "-0330" parses
							// to -330, giving (int)(-3.3) = -3 plus -30/60, which is -3.5.
							timeZone = (int) (rawOffset / 100) + (rawOffset % 100) / 60.0;
						} catch (Exception e) {
							e.printStackTrace();
						}

						userLocation.setTimeZone(timeZone);
						// The Qibla angle is computed from the coordinates just stored, so it
						// travels with the saved location.
						userLocation.setQiblaAngle(QiblaDirectionCalculator.getQiblaDirectionFromNorth(userLocation.getLatitude(),userLocation.getLongitude()));
						// Saved from the background thread; onPostExecute reads it back through
						// setValues.
						appManager.setSelectedLocation(userLocation);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Runs on the UI thread whether or not a new location was saved, so the screen
				// always refreshes after a fix.
				setValues();
			}
		}.execute();
	}

	public static JSONObject getLocationInfo(Location location) {
		HttpPost httppost;
		// The coordinates go into the latlng query parameter, and the language parameter uses the
		// device's default language for the returned names.
		StringBuilder url = new StringBuilder("https://maps.googleapis.com/maps/api/geocode/json?sensor=true&latlng=");
		url.append(location.getLatitude()).append(',').append(location.getLongitude());
		url.append("&sensor=false");
		url.append("&language=").append(Locale.getDefault().getLanguage());
		httppost = new HttpPost(url.toString());

		HttpClient client = new DefaultHttpClient();
		HttpResponse response;
		StringBuilder stringBuilder = new StringBuilder();

		try {
			// Network and protocol errors are swallowed, leaving the builder empty or holding a
			// partial body.
			response = client.execute(httppost);
			HttpEntity entity = response.getEntity();
			InputStream stream = entity.getContent();
			int b;
			// Each byte becomes one char with the same value, which matches ISO-8859-1 decoding;
			// getAddrByWeb relies on this to rebuild UTF-8 names.
			while ((b = stream.read()) != -1) {
				stringBuilder.append((char) b);
			}
			stream.close();
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		client.getConnectionManager().shutdown();
		JSONObject jsonObject = new JSONObject();
		try {
			// An empty or broken body throws JSONException here, and the empty object created
			// above is returned instead.
			jsonObject = new JSONObject(stringBuilder.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	private static List<Address> getAddrByWeb(JSONObject jsonObject){
		List<Address> res = new ArrayList<Address>();
		try {
			// A missing results key throws and ends in an empty list, which the caller treats as
			// "try the Geocoder".
			JSONArray array = (JSONArray) jsonObject.get("results");

			for (int i = 0; i < array.length(); i++) {
				String name = "";

				// Errors are caught per result, so one malformed entry is skipped while the others
				// are still returned in their original order.
				try{
					JSONObject locationObject = array.getJSONObject(i);
					double lon = array.getJSONObject(i).getJSONObject("geometry").getJSONObject("location").getDouble("lng");
					double lat = array.getJSONObject(i).getJSONObject("geometry").getJSONObject("location").getDouble("lat");
					name = array.getJSONObject(i).getString("formatted_address");

					Address addr = new Address(Locale.getDefault());
					addr.setLatitude(lat);
					addr.setLongitude(lon);

					// A component whose types include locality sets the city and one whose types
					// include country sets the country; if none match, those fields stay unset.
					for(int j=0; j<locationObject.getJSONArray("address_components").length(); j++)
					{
						JSONObject component = locationObject.getJSONArray("address_components").getJSONObject(j);
						for(int k=0; k<component.getJSONArray("types").length(); k++)
						{
							if(component.getJSONArray("types").get(k).equals("locality"))
							{
								// Encoding back to ISO-8859-1 recovers the original response
								// bytes, and decoding them as UTF-8 restores characters that took
								// more than one byte.
								String cityName = new String(component.getString("long_name").getBytes("ISO-8859-1"), "UTF-8");
								addr.setLocality(cityName);
							}
							else if(component.getJSONArray("types").get(k).equals("country"))
							{
								String countryName = new String(component.getString("long_name").getBytes("ISO-8859-1"), "UTF-8");
								addr.setCountryName(countryName);
							}
						}
					}
					addr.setAddressLine(0, name==null?"":name);
					res.add(addr);
				}catch(JSONException e)
				{
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	private Location getLastKnownLocation() {
		Location location = null;
		LocationManager mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

		if (mLocationManager != null) {
			// Providers are tried in the order GPS, network, passive, and the first one with a
			// cached fix wins; the result is null if none has one.
			location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

			if (location == null) {
				location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

				if (location == null) {
					location = mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
				}
			}
		}

		return location;
	}
}
