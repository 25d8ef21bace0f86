/*
 * Screen that finds the user's location at startup and hands over to TabMainActivity. When no
 * language is stored it first shows a language dialog; otherwise it asks MyLocation for a fix
 * through a reused callback. Each location is reverse-geocoded in the background, first with the
 * Google geocode JSON service and then with the platform Geocoder. It becomes a UserLocation with
 * a time zone and qibla angle, is saved through AppManager, and this activity is replaced by the
 * tab screen. When no location can be had, manual country and city dialogs take over and report
 * back through notify. onPause tears down the dialogs, the retry timer and the location updates,
 * and isActivityPause blocks callbacks until the next resume.
 */
package com.galnoto.prayontime.qibla.direction;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.calmeno.prayontime.activities.TabMainActivity;
import com.calmeno.prayontime.custom.views.CustomProgressDialog;
import com.calmeno.prayontime.managers.AppManager;
import com.calmeno.prayontime.models.UserLocation;
import com.calmeno.prayontime.qibla.QiblaDirectionCalculator;
import com.calmeno.prayontime.services.MyLocation;
import com.calmeno.prayontime.utils.AppUtils;
import com.calmeno.prayontime.utils.CallBack;

import java.io.InputStreamReader;
import java.io.Reader;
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
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivityOld extends Activity implements CallBack {

	/**
	 * Created once in onCreate; read for the selected language, the saved location and the
	 * dialog-run flags, and written with each resolved location.
	 */
	private AppManager appManager;

	/**
	 * The location-off dialog from showInfoDialog, kept so onPause can cancel it.
	 */
	private AlertDialog alert;

	/**
	 * Created on demand in requestLocationUpdates and dropped in onPause after removeUpdates, so
	 * every resume starts a new request.
	 */
	private MyLocation myLocation;

	/**
	 * Built once per activity instance and passed to every new MyLocation.
	 */
	private MyLocation.LocationResult locationResult;

	/**
	 * Set in onPause and cleared in onResume; notify ignores every tag while it is set, so a
	 * callback arriving in the background cannot restart the lookup or open the next screen.
	 */
	private boolean isActivityPause;

	/**
	 * Result of the last getLocation call; false sends the user to the Settings or
	 * manual-selection dialog instead of starting the timer.
	 */
	private boolean isLocationEnabled;

	/**
	 * Only assigned when the language dialog is shown, so onPause has something to cancel.
	 */
	private Dialog dialog;

	/**
	 * Periodic retry timer; cancelled in onPause.
	 */
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		// Must be created before onResume, which reads it right away.
		appManager = new AppManager(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		isActivityPause = false;
		// A stored value of -1 means no language has been chosen. The lookup then waits, and the
		// dialog gets this activity as its CallBack.
		if (appManager.getSelectedLanguage() == -1) {
			dialog = AppUtils.showLanguageSelectionDialog(this, this);
		} else {
			requestLocationUpdates();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		isActivityPause = true;
		if (dialog != null) {
			dialog.cancel();
			dialog = null;
		}
		// onResume shows it again while location is still off.
		if (alert != null) {
			alert.cancel();
			alert = null;
		}
		// requestLocationUpdates starts a new fallback timer on the next resume.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		// removeUpdates stops deliveries to gotLocation while paused; clearing the field makes the
		// next request build a new MyLocation.
		if (myLocation != null) {
			myLocation.removeUpdates();
			myLocation = null;
		}
	}

	/**
	 * Shows the progress dialog and asks MyLocation for a fix using the shared callback. Called
	 * from onResume and from notify with RELOAD_DATA. If getLocation reports false, the progress
	 * dialog is hidden and the Settings dialog appears; otherwise a timer polls cached fixes as
	 * well.
	 */
	private void requestLocationUpdates() {
		CustomProgressDialog.getInstance().showDialog(this, "",
				"Getting Location...");

		// Kept across calls, so repeated resumes reuse the same callback object.
		if (locationResult == null) {
			locationResult = new MyLocation.LocationResult() {
				@Override
				public void gotLocation(Location location) {
					if (location != null) {
						updateWithNewLocation(location);
					} else {
						// No live fix was delivered, so try the cached fixes before asking the
						// user.
						location = getLastKnownLocation();
						if (location != null) {
							updateWithNewLocation(location);
						} else {

							// The country dialog comes first until it has run, then the city
							// dialog; when both flags are set, no dialog opens here.
							if (!appManager.isCountryDialogRun()) {
								AppUtils.showCountryDialog(MainActivityOld.this,
										appManager, MainActivityOld.this, false);
							} else {
								if (!appManager.isCityDialogRun()) {
									AppUtils.showCityDilog(MainActivityOld.this, MainActivityOld.this, false, false);
								}
							}
						}
					}
				}
			};
		}

		if (myLocation == null)
			myLocation = new MyLocation();

		// The result only tells whether a request could start; the fix itself arrives later
		// through gotLocation.
		isLocationEnabled = myLocation
				.getLocation(MainActivityOld.this, locationResult);

		if (!isLocationEnabled) {
			CustomProgressDialog.getInstance().hideDialog();

			showInfoDialog(
					"It seems that GPS is turned off on your phone. Please turn on by clicking Settings button or select location manually.",
					true);
		} else if (isLocationEnabled) {
			// Fall back to the last known location while no GPS location has been stored
			timer = new Timer();
			TimerTask timerTask = new TimerTask() {
				public void run() {
					// TimerTask runs on the timer's own thread; runOnUiThread moves the check, the
					// progress dialog and the AsyncTask start onto the UI thread.
					runOnUiThread(new Runnable() {
						public void run() {

							// Ticks only act while nothing is saved or the saved location has no
							// GPS location.
							if (appManager.getSelectedLocation() == null
									|| appManager.getSelectedLocation()
											.getGPSLocation() == null) {
								Location location = getLastKnownLocation();
								if (location != null) {
									updateWithNewLocation(location);
								}
							}
						}
					});
				}
			};
			// First tick after 15 seconds, then one every 10 seconds, until onPause cancels the
			// timer.
			timer.schedule(timerTask, 15000, 10000);
		}
	}

	/**
	 * Returns the first cached fix found, trying the GPS, then network, then passive provider, or
	 * null when none has one. It also shows the progress dialog as a side effect.
	 */
	private Location getLastKnownLocation() {
		CustomProgressDialog.getInstance().showDialog(this, "",
				"Getting Location...");

		Location location = null;
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		if (locationManager != null) {
			location = locationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);

			if (location == null) {
				location = locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

				if (location == null) {
					location = locationManager
							.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
				}
			}
		}

		return location;
	}

	/**
	 * doInBackground resolves an address, builds and saves the UserLocation, and returns true only
	 * after saving. onPostExecute runs on the UI thread: it hides the progress dialog and, on
	 * true, swaps this activity for the tab screen. On false it only logs.
	 */
	private void updateWithNewLocation(final Location location) {

		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// A failed web call gives an empty JSONObject, which getAddrByWeb turns into
					// an empty list, so the Geocoder is asked for at most one address instead.
					List<Address> addresses = getAddrByWeb(getLocationInfo(location));
					if (addresses == null || addresses.isEmpty()) {
						Geocoder geocoder = new Geocoder(
								getApplicationContext(), Locale.getDefault());

						addresses = geocoder.getFromLocation(
								location.getLatitude(),
								location.getLongitude(), 1);
					}

					if (!addresses.isEmpty()) {
						if (addresses.size() > 0) {
							// Only the first address is used: its locality becomes the city and
							// its country name the country.
							UserLocation userLocation = new UserLocation();
							userLocation.setCityName(addresses.get(0)
									.getLocality());
							userLocation.setCountryName(addresses.get(0)
									.getCountryName());
							userLocation.setLatitude(location.getLatitude());
							userLocation.setLongitude(location.getLongitude());
							userLocation.setAltitude(location.getAltitude());
							userLocation.setGPSLocation();

							// The offset comes from the formatter's default zone, not from this
							// GMT calendar; getTime() is the same instant either way. "Z" yields
							// hhmm, hours and minutes. For example, "-0800" gives -8.0 and
							// "+0530" gives 5.5.
							Calendar cal = Calendar.getInstance(
									TimeZone.getTimeZone("GMT"),
									Locale.getDefault());
							Date currentLocalTime = cal.getTime();
							DateFormat date = new SimpleDateFormat("Z");
							double rawOffset = Double.parseDouble(date
									.format(currentLocalTime));
							// Both parts keep the offset's sign, because the int cast truncates
							// toward zero and % keeps the sign of the dividend. For example, -0330
							// gives -3 + (-30 / 60.0) = -3.5.
							double timeZone = (int) (rawOffset / 100) + (rawOffset % 100) / 60.0;
							userLocation.setTimeZone(timeZone);

							// Uses the coordinates just copied from the fix, not the geocoded
							// address coordinates.
							userLocation
									.setQiblaAngle(QiblaDirectionCalculator
											.getQiblaDirectionFromNorth(
													userLocation.getLatitude(),
													userLocation.getLongitude()));

							// Saved before returning true, so it is stored by the time
							// onPostExecute opens TabMainActivity.
							appManager.setSelectedLocation(userLocation);

							return true;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					AppUtils.printLog(
							"",
							TextUtils.isEmpty(e.getMessage()) ? "Exception"
									: e.getMessage());
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				CustomProgressDialog.getInstance().hideDialog();

				if (result) {
					Intent intent = new Intent(MainActivityOld.this,
							TabMainActivity.class);
					// Finishing first removes this screen from the back stack, so Back from the
					// tab screen does not return here.
					finish();
					startActivity(intent);
				} else {
					AppUtils.printLog("", "No location found.");
				}
			}
		}.execute();
	}

	/**
	 * Builds the non-cancelable location-off dialog and stores it in alert. The Settings button is
	 * added only when isShowGPSButton is true; the manual button always opens the next unrun
	 * selection dialog.
	 */
	private void showInfoDialog(String message, final boolean isShowGPSButton) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("");
		// Back and outside taps cannot dismiss it, so the user must pick a button.
		builder.setCancelable(false);
		builder.setMessage(message);
		if (isShowGPSButton) {
			builder.setPositiveButton("Settings",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent callGPSSettingIntent = new Intent(
									android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							// Returning from the settings screen resumes this activity, which
							// starts the lookup again.
							startActivity(callGPSSettingIntent);
						}
					});
		}

		builder.setNegativeButton("Select Manual",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (!appManager.isCountryDialogRun()) {
							AppUtils.showCountryDialog(MainActivityOld.this,
									appManager, MainActivityOld.this, false);
						} else {
							if (!appManager.isCityDialogRun()) {
								AppUtils.showCityDilog(MainActivityOld.this,
										MainActivityOld.this, false, false);
							}
						}
					}
				});
		alert = builder.create();
		alert.show();
	}

	/**
	 * Called by the dialogs that received this activity as their CallBack. Tags are compared
	 * ignoring case, and unknown tags do nothing. RELOAD_DATA restarts the lookup; SHOW_DATA opens
	 * the tab screen only when the saved location has both a country and a city.
	 */
	@Override
	public void notify(Object object, String tag) {
		if (!isActivityPause) {
			if (tag.equalsIgnoreCase("RELOAD_DATA")) {
				requestLocationUpdates();
			} else if (tag.equalsIgnoreCase("SHOW_DATA")) {
				// The local instance shadows the field and reads the saved location afresh.
				AppManager appManager = new AppManager(this);
				UserLocation locaiton = appManager.getSelectedLocation();
				if (locaiton != null
						&& !TextUtils.isEmpty(locaiton.getCountryName())
						&& !TextUtils.isEmpty(locaiton.getCityName())) {
					Intent intent = new Intent(this, TabMainActivity.class);
					finish();
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * Static helper that reverse-geocodes one fix through the web service, sending the device
	 * language so names come back localized. Any failure is logged and an empty JSONObject is
	 * returned.
	 */
	public static JSONObject getLocationInfo(Location lastLocation) {
		JSONObject jsonObject = new JSONObject();
		HttpClient client = new DefaultHttpClient();
		try {
			double lat = lastLocation.getLatitude(), lng = lastLocation
					.getLongitude();
			String language = Locale.getDefault().getLanguage();

			StringBuilder stringBuilder = new StringBuilder();

			// For example, latitude 21.5, longitude 39.2 and language "en" give latlng=21.5,39.2
			// and language=en.
			String geoUri = "https://maps.googleapis.com/maps/api/geocode/json?sensor=true&latlng="
					+ lat + "," + lng + "&sensor=false&language=" + language;

			HttpPost httppost = new HttpPost(geoUri);
			HttpResponse response = client.execute(httppost);
			HttpEntity entity = response.getEntity();
			// The service answers in UTF-8, so names outside ASCII are decoded whole.
			Reader stream = new InputStreamReader(entity.getContent(), "UTF-8");
			int b;
			// Reads the body one char at a time until read returns -1 at end of stream.
			while ((b = stream.read()) != -1) {
				stringBuilder.append((char) b);
			}
			stream.close();

			jsonObject = new JSONObject(stringBuilder.toString());

		} catch (Exception e) {
			e.printStackTrace();
			AppUtils.printLog("",
					TextUtils.isEmpty(e.getMessage()) ? "Exception" : e
							.getMessage());
		}
		// Placed after the catch, so the connection manager is shut down on both success and
		// failure.
		client.getConnectionManager().shutdown();
		return jsonObject;
	}

	private static List<Address> getAddrByWeb(JSONObject jsonObject) {
		List<Address> retList = new ArrayList<Address>();
		try {
			// Throws JSONException when "results" is absent, as with the empty object from a
			// failed request, which yields an empty list.
			JSONArray results = (JSONArray) jsonObject.get("results");

			for (int i = 0; i < results.length(); i++) {
				JSONObject jsonResult = results.getJSONObject(i);

				double lon = jsonResult.getJSONObject("geometry")
						.getJSONObject("location").getDouble("lng");

				double lat = results.getJSONObject(i).getJSONObject("geometry")
						.getJSONObject("location").getDouble("lat");

				String fAddr = results.getJSONObject(i).getString(
						"formatted_address");

				Address addr = new Address(Locale.getDefault());

				addr.setLatitude(lat);
				addr.setLongitude(lon);

				for (int j = 0; j < jsonResult.getJSONArray(
						"address_components").length(); j++) {

					JSONObject jsonLocation = jsonResult.getJSONArray(
							"address_components").getJSONObject(j);
					for (int k = 0; k < jsonLocation.getJSONArray("types")
							.length(); k++) {
						// One component can list several types. Matching components later in the
						// array overwrite earlier ones, so the last locality or country in a
						// result wins.
						if (jsonLocation.getJSONArray("types").get(k)
								.equals("locality")) {
							addr.setLocality(jsonLocation.getString("long_name"));
						} else if (jsonLocation.getJSONArray("types").get(k)
								.equals("country")) {
							addr.setCountryName(jsonLocation
									.getString("long_name"));
						}
					}
				}

				if (fAddr == null) {
					fAddr = "";
				}
				addr.setAddressLine(0, fAddr);
				retList.add(addr);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			AppUtils.printLog("",
					TextUtils.isEmpty(e.getMessage()) ? "Exception" : e
							.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			AppUtils.printLog("",
					TextUtils.isEmpty(e.getMessage()) ? "Exception" : e
							.getMessage());
		}
		return retList;
	}
}
