/*
 * Finds the device's location, turns it into a city and country, and saves it with a timezone
 * offset and qibla angle before opening TabMainActivity. On resume it first asks for a language if
 * none is stored. Otherwise it uses the last known fix, or asks MyLocation for updates and runs a
 * periodic fallback timer. Reverse geocoding runs in a background task: a web geocoding request is
 * parsed into Address objects, and the platform Geocoder is used if that yields nothing. The
 * task's result either opens the tab screen or shows a dialog offering location settings or manual
 * country and city selection. onPause tears down dialogs, the timer and location updates, and sets
 * a flag that makes notify ignore callbacks until the next resume.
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
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements CallBack {

	/**
	 * Created lazily on the first requestLocationUpdates call and reused on later calls, so one
	 * callback object serves every MyLocation instance.
	 */
	private MyLocation.LocationResult locationResult;
	private AlertDialog alert;
	private MyLocation myLocation;
	private AppManager appManager;
	private Dialog dialog;
	private Timer timer;
	private boolean isActivityPause;
	/**
	 * Holds what MyLocation.getLocation returned; false leads to the dialog that offers the
	 * location settings button.
	 */
	private boolean isLocationEnabled;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		appManager = new AppManager(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isActivityPause = false;
		int selectedLanguage = appManager.getSelectedLanguage();
		// A stored language of -1 means none has been chosen, so location work waits and this
		// activity is passed as the dialog's callback.
		if (selectedLanguage == -1) {
			dialog = AppUtils.showLanguageSelectionDialog(this, this);
		} else {
			AppUtils.updateLocale(this, selectedLanguage);
			Location location = getLastKnownLocation();
			if (location != null) {
				updateWithNewLocation(location);
			} else {
				requestLocationUpdates();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Read by notify so that callbacks arriving while paused do not start location work or
		// navigation.
		isActivityPause = true;
		if (dialog != null) {
			dialog.cancel();
			dialog = null;
		}
		if (alert != null) {
			alert.cancel();
			alert = null;
		}
		// requestLocationUpdates starts a new fallback timer on the next resume.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		// Nulling the field makes requestLocationUpdates build a fresh MyLocation on the next
		// request instead of reusing one whose updates were removed.
		if (myLocation != null) {
			myLocation.removeUpdates();
			myLocation = null;
		}

	}

	private void requestLocationUpdates() {

		CustomProgressDialog.getInstance()
				.showDialog(this, "", "Getting Location...");

		if (locationResult == null) {
			locationResult = new MyLocation.LocationResult() {
				@Override
				public void gotLocation(Location location) {
					// A null fix from MyLocation falls back to the last known location, and if
					// there is none, to manual selection.
					if (location != null)
						updateWithNewLocation(location);
					else {
						Location lastLocation = getLastKnownLocation();
						if (lastLocation != null) {
							updateWithNewLocation(lastLocation);
						} else {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// The country dialog is offered first; the city dialog only
									// once the country dialog has already run, and nothing if both
									// have run.
									if (!appManager.isCountryDialogRun())
										AppUtils.showCountryDialog(
												MainActivity.this, appManager,
												MainActivity.this, false);
									else if (!appManager.isCityDialogRun()) {
										AppUtils.showCityDilog(
												MainActivity.this,
												MainActivity.this, false, false);
									}
								}
							});
						}
					}
				}
			};
		}
		if (myLocation == null)
			myLocation = new MyLocation();
		isLocationEnabled = myLocation.getLocation(this, locationResult);
		// When getLocation reports no usable provider, the progress dialog is hidden because no
		// result will arrive to hide it.
		if (!isLocationEnabled) {
			CustomProgressDialog.getInstance().hideDialog();
			showInfoDialog(
					getString(R.string.gps_alert_with_settings), true);
		} else if (isLocationEnabled) {
			// Periodically fall back to the last known location while no GPS fix has been stored
			timer = new Timer();
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The check does nothing once a stored location carries a GPS
							// position, since updateWithNewLocation marks it with setGPSLocation.
							if (appManager.getSelectedLocation() == null
									|| appManager.getSelectedLocation()
											.getGPSLocation() == null) {
								Location lastLocation = getLastKnownLocation();
								if (lastLocation != null) {
									updateWithNewLocation(lastLocation);
								}
							}
						}
					});
				}
			};
			// First check after 15 seconds, then every 10 seconds until onPause cancels the timer.
			timer.schedule(timerTask, 15000, 10000);
		}
	}

	/**
	 * Tries the GPS, network and passive providers in that order and returns the first cached fix,
	 * or null if none has one or the service is unavailable. It also shows the progress dialog,
	 * which onPostExecute or a failed getLocation later hides.
	 */
	private Location getLastKnownLocation() {
		CustomProgressDialog.getInstance().showDialog(this, "",
				getString(R.string.title_getting_locaiton));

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

	private void updateWithNewLocation(final Location location) {

		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... arg0) {
				try {
					JSONObject jsonObject = getLocationInfo(location);

					// If the web request failed, getLocationInfo returns an empty JSONObject,
					// getAddrByWeb finds no "results" and returns an empty list, and the Geocoder
					// is used instead.
					List<Address> addresses = getAddrByWeb(jsonObject);
					if (addresses == null || addresses.isEmpty()) {
						Geocoder geocoder = new Geocoder(
								getApplicationContext(), Locale.getDefault());
						addresses = geocoder.getFromLocation(
								location.getLatitude(),
								location.getLongitude(), 1);
					}
					// Only the first address is used; its locality and country become the stored
					// city and country names.
					if (!addresses.isEmpty()
							&& addresses.size() > 0) {
						UserLocation selectedLocation = new UserLocation();
						selectedLocation.setCityName(addresses.get(0)
								.getLocality());
						selectedLocation.setCountryName(addresses.get(0)
								.getCountryName());
						selectedLocation
								.setLatitude(location.getLatitude());
						selectedLocation.setLongitude(location
								.getLongitude());
						selectedLocation.setAltitude(location.getAltitude());
						selectedLocation.setGPSLocation();
						Calendar cal = Calendar.getInstance(TimeZone
								.getTimeZone("GMT"), Locale.getDefault());
						Date currentLocalTime = cal.getTime();

						// "Z" yields the device offset as hhmm, e.g. +0530
						DateFormat date = new SimpleDateFormat("Z");
						String localTime = date.format(currentLocalTime);
						double rawOffset = Double.parseDouble(localTime);
						// Hours plus fractional minutes: "+0530" parses to 530, giving 5 + 30/60 =
						// 5.5; "-0330" gives -330, so -3 + (-30)/60 = -3.5.
						double timezone = (int) (rawOffset / 100)
								+ (rawOffset % 100) / 60.0;
						selectedLocation.setTimeZone(timezone);
						selectedLocation
								.setQiblaAngle(QiblaDirectionCalculator
										.getQiblaDirectionFromNorth(
												selectedLocation.getLatitude(),
												selectedLocation.getLongitude()));
						appManager.setSelectedLocation(selectedLocation);
						return true;
					}
				} catch (Exception e) {
					e.printStackTrace();
					AppUtils.printLog("",
							TextUtils.isEmpty(e.getMessage()) ? "Exception"
									: e.getMessage());
				}
				// Reached when no address was found or any step threw, which leads onPostExecute
				// to show the manual-selection dialog.
				return false;

			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				CustomProgressDialog.getInstance().hideDialog();
				if (result) {
					Intent intent = new Intent(MainActivity.this,
							TabMainActivity.class);
					// The activity finishes before TabMainActivity starts, so back navigation does
					// not return to this screen.
					finish();
					startActivity(intent);
				} else {
					showInfoDialog(
							getString(R.string.gps_alert_without_settings),
							false);
				}
			}

		};
		task.execute();
	}

	/**
	 * The dialog cannot be dismissed with the back key, so the user must pick settings or manual
	 * selection. The settings button is added only when isSettingsAvailable is true.
	 */
	private void showInfoDialog(String message, boolean isSettingsAvailable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("");
		builder.setCancelable(false);
		builder.setMessage(message);
		if (isSettingsAvailable) {
			builder.setPositiveButton(getString(R.string.action_settings),
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent callGPSSettingIntent = new Intent(
									android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivity(callGPSSettingIntent);
						}
					});
		}
		// Follows the same country-then-city order as the gotLocation fallback.
		builder.setNegativeButton(getString(R.string.action_select_manual),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (!appManager.isCountryDialogRun()) {
							AppUtils.showCountryDialog(MainActivity.this,
									appManager, MainActivity.this, false);
						} else if (!appManager.isCityDialogRun()) {
							AppUtils.showCityDilog(MainActivity.this,
									MainActivity.this, false, false);
						}
					}
				});
		// A dialog shown before, e.g. by an earlier fallback check, is replaced, not stacked.
		if (alert != null)
			alert.cancel();
		alert = builder.create();
		alert.show();
	}

	@Override
	public void notify(Object object, String callFor) {
		// callFor is matched case-insensitively; values other than RELOAD_DATA and SHOW_DATA are
		// ignored.
		if (!isActivityPause) {
			// Reapplies the stored language and then repeats the same location path as onResume.
			if (callFor.equalsIgnoreCase("RELOAD_DATA")) {
				int selectedLanguage = appManager.getSelectedLanguage();
				AppUtils.updateLocale(this, selectedLanguage);
				Location location = getLastKnownLocation();
				if (location != null)
					updateWithNewLocation(location);
				else
					requestLocationUpdates();
			} else if (callFor
					.equalsIgnoreCase("SHOW_DATA")) {
				UserLocation locaiton = new AppManager(this)
						.getSelectedLocation();
				// Navigation happens only when the stored location has both a country and a city
				// name.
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
	 * Builds a reverse-geocoding request from the coordinates and the default locale's language,
	 * then returns the parsed response body. On any failure it returns an empty JSONObject. The
	 * connection manager is shut down after the try block, so it runs whether or not the request
	 * succeeded.
	 */
	public static JSONObject getLocationInfo(Location location) {
		JSONObject jsonObject = new JSONObject();
		final HttpClient httpclient = new DefaultHttpClient();

		try {
			final double lat = location.getLatitude(), lng = location
					.getLongitude();

			final String langCode = Locale.getDefault().getLanguage();

			String geoUri = "https://maps.googleapis.com/maps/api/geocode/json?sensor=true&latlng="
					+ lat + "," + lng + "&sensor=false&language=" + langCode;

			final StringBuilder stringBuilder = new StringBuilder();
			final HttpPost httppost = new HttpPost(geoUri);
			final HttpResponse response = httpclient.execute(httppost);
			final HttpEntity entity = response.getEntity();
			final InputStream is = entity.getContent();
			int i;
			// Each byte read is cast straight to a char and appended, so the body is kept one char
			// per byte.
			while ((i = is.read()) != -1) {
				stringBuilder.append((char) i);
			}
			is.close();

			jsonObject = new JSONObject(stringBuilder.toString());

		} catch (Exception e) {
			e.printStackTrace();
			AppUtils.printLog("",
					TextUtils.isEmpty(e.getMessage()) ? "Exception" : e
							.getMessage());
		}
		httpclient.getConnectionManager().shutdown();

		return jsonObject;
	}

	/**
	 * Converts each entry of the response's "results" array into an Address. An empty list means
	 * there was no usable response. If parsing fails partway, the addresses already added are
	 * still returned.
	 */
	private static List<Address> getAddrByWeb(JSONObject jsonObject) {
		List<Address> res = new ArrayList<Address>();

		try {
			final JSONArray array = (JSONArray) jsonObject.get("results");
			for (int idx = 0; idx < array.length(); idx++) {
				final JSONObject locationObject = array.getJSONObject(idx);
				double lng = locationObject.getJSONObject("geometry")
						.getJSONObject("location").getDouble("lng");
				double lat = array.getJSONObject(idx).getJSONObject("geometry")
						.getJSONObject("location").getDouble("lat");

				String name = array.getJSONObject(idx).getString(
						"formatted_address");

				Address addr = new Address(Locale.getDefault());
				addr.setLatitude(lat);
				addr.setLongitude(lng);
				// Scans every address component; if several are typed "locality" or "country", the
				// last one scanned sets the field.
				for (int jdx = 0; jdx < locationObject.getJSONArray(
						"address_components").length(); jdx++) {
					final JSONObject jsonLocation = locationObject.getJSONArray(
							"address_components").getJSONObject(jdx);
					for (int t = 0; t < jsonLocation.getJSONArray("types").length(); t++) {
						if (jsonLocation.getJSONArray("types").get(t).equals("locality")) {
							// The name's chars are encoded as ISO-8859-1 bytes and then decoded as
							// UTF-8.
							String cityName = new String(jsonLocation.getString("long_name")
									.getBytes("ISO-8859-1"), "UTF-8");
							addr.setLocality(cityName);
						} else if (jsonLocation.getJSONArray("types").get(t).equals("country")) {
							String countryName = new String(jsonLocation.getString("long_name")
									.getBytes("ISO-8859-1"), "UTF-8");

							addr.setCountryName(countryName);
						}
					}
				}

				if (name == null) {
					name = "";
				}
				addr.setAddressLine(0, name);

				res.add(addr);
			}
			return res;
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

		return res;
	}
}
