/*
 * Startup screen that resolves the user's location and replaces itself with TabMainActivity, using
 * GPSTracker instead of an update listener. Once a language is stored, each requestLocationUpdates
 * builds a tracker and takes its current fix, falling back to cached provider fixes and then to
 * manual country and city dialogs. If the tracker cannot get a location, a Settings or
 * manual-selection dialog is shown. Each fix is reverse-geocoded in the background, saved through
 * AppManager with a time zone and qibla angle, and the tab screen opens. notify also accepts a
 * Location under CURRENT_LOCATION, and isActivityPause blocks all callbacks between onPause and
 * onResume.
 */
package com.galnoto.prayontime.qibla.direction;

import android.annotation.SuppressLint;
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
import com.calmeno.prayontime.gps.services.GPSTracker;
import com.calmeno.prayontime.managers.AppManager;
import com.calmeno.prayontime.models.UserLocation;
import com.calmeno.prayontime.qibla.QiblaDirectionCalculator;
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Silences the lint warning for building SimpleDateFormat("Z") without an explicit locale in
 * updateWithNewLocation.
 */
@SuppressLint("SimpleDateFormat")
public class MainActivityOld1 extends Activity implements CallBack {

	/**
	 * Created once in onCreate; holds the selected language, the saved location and the dialog-run
	 * flags.
	 */
	private AppManager appManager;

	/**
	 * The location-off dialog, kept so onPause can cancel it.
	 */
	private AlertDialog alert;

	/**
	 * True between onPause and onResume; notify drops every tag while it is set.
	 */
	private boolean isActivityPause;

	/**
	 * Replaced on every requestLocationUpdates call and stopped in onPause.
	 */
	private GPSTracker gps;

	/**
	 * Only set when the language dialog is shown.
	 */
	private Dialog dialog;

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
		// -1 means no language yet, so the location lookup waits for the language dialog.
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

		// stopUsingGPS ends the tracker's location use while paused; the next resume builds a new
		// one.
		if (gps != null) {
			gps.stopUsingGPS();
			gps = null;
		}
	}

	/**
	 * Called from onResume and from notify with RELOAD_DATA. Each path either starts
	 * updateWithNewLocation, which hides the progress dialog when done, or hides it itself before
	 * showing a dialog.
	 */
	private void requestLocationUpdates() {
		CustomProgressDialog.getInstance().showDialog(this, "",
				"Getting Location...");

		// This activity is passed in as both the context and the CallBack.
		gps = new GPSTracker(this, this);

		if (gps.canGetLocation()) {

			// Read straight from the tracker's field; null when it has no fix yet.
			Location location = gps.location;
			if (location == null) {
				location = getLastKnownLocation();
				if (location != null) {
					updateWithNewLocation(location);
				} else {
					// No lookup will run on this path, so the progress dialog is hidden before the
					// manual dialogs.
					CustomProgressDialog.getInstance().hideDialog();
					// Country first until it has run, then city; with both flags set, nothing is
					// shown.
					if (!appManager.isCountryDialogRun()) {
						AppUtils.showCountryDialog(MainActivityOld1.this,
								appManager, MainActivityOld1.this, false);
					} else {
						if (!appManager.isCityDialogRun()) {
							AppUtils.showCityDilog(MainActivityOld1.this,
									MainActivityOld1.this, false, false);
						}
					}
				}
			} else {
				updateWithNewLocation(location);
			}
		} else {
			CustomProgressDialog.getInstance().hideDialog();
			showInfoDialog(
					"It seems that GPS is turned off on your phone. Please turn on by clicking Settings button or select location manually.",
					true);
		}
	}

	/**
	 * Tries the GPS, then network, then passive provider, and returns the first cached fix or
	 * null.
	 */
	private Location getLastKnownLocation() {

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
	 * Reverse-geocodes and saves the location in the background; true from doInBackground means it
	 * was saved. onPostExecute then replaces this activity with the tab screen, or only logs on
	 * false.
	 */
	private void updateWithNewLocation(final Location location) {

		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// The web lookup runs first; an empty result, including one from a failed
					// request, falls back to the Geocoder with at most one address.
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
							// GMT calendar. "Z" yields hhmm, hours and minutes. For example,
							// "-0800" gives -8.0 and "+0530" gives 5.5.
							Calendar cal = Calendar.getInstance(
									TimeZone.getTimeZone("GMT"),
									Locale.getDefault());
							Date currentLocalTime = cal.getTime();
							DateFormat date = new SimpleDateFormat("Z");
							double rawOffset = Double.parseDouble(date
									.format(currentLocalTime));
							// The int cast and % both keep the offset's sign, so -0330 gives -3 +
							// (-30 / 60.0) = -3.5.
							double timeZone = (int) (rawOffset / 100) + (rawOffset % 100) / 60.0;
							userLocation.setTimeZone(timeZone);

							userLocation
									.setQiblaAngle(QiblaDirectionCalculator
											.getQiblaDirectionFromNorth(
													userLocation.getLatitude(),
													userLocation.getLongitude()));

							// Saved before returning true, so the location is stored when
							// TabMainActivity starts.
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
					Intent intent = new Intent(MainActivityOld1.this,
							TabMainActivity.class);
					// Finishing first keeps this screen off the back stack.
					finish();
					startActivity(intent);
				} else {
					AppUtils.printLog("", "No location found.");
				}
			}
		}.execute();
	}

	/**
	 * Non-cancelable dialog kept in alert. It adds Settings only when isShowGPSButton is true, and
	 * its manual button opens the next unrun selection dialog.
	 */
	private void showInfoDialog(String message, final boolean isShowGPSButton) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("");
		builder.setCancelable(false);
		builder.setMessage(message);
		if (isShowGPSButton) {
			builder.setPositiveButton("Settings",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent callGPSSettingIntent = new Intent(
									android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							// Coming back from settings triggers onResume, which retries the
							// lookup.
							startActivity(callGPSSettingIntent);
						}
					});
		}

		builder.setNegativeButton("Select Manual",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (!appManager.isCountryDialogRun()) {
							AppUtils.showCountryDialog(MainActivityOld1.this,
									appManager, MainActivityOld1.this, false);
						} else {
							if (!appManager.isCityDialogRun()) {
								AppUtils.showCityDilog(MainActivityOld1.this,
										MainActivityOld1.this, false, false);
							}
						}
					}
				});
		alert = builder.create();
		alert.show();
	}

	/**
	 * Tags are matched ignoring case, and unknown tags are ignored. SHOW_DATA proceeds only when
	 * the saved location has both a country and a city. CURRENT_LOCATION expects object to be a
	 * Location and geocodes it directly.
	 */
	@Override
	public void notify(Object object, String tag) {
		if (!isActivityPause) {
			if (tag.equalsIgnoreCase("RELOAD_DATA")) {
				requestLocationUpdates();
			} else if (tag.equalsIgnoreCase("SHOW_DATA")) {
				// The local instance shadows the field and rereads the saved location.
				AppManager appManager = new AppManager(this);
				UserLocation locaiton = appManager.getSelectedLocation();
				if (locaiton != null
						&& !TextUtils.isEmpty(locaiton.getCountryName())
						&& !TextUtils.isEmpty(locaiton.getCityName())) {
					Intent intent = new Intent(this, TabMainActivity.class);
					finish();
					startActivity(intent);
				}
			} else if (tag.equalsIgnoreCase("CURRENT_LOCATION")) {
				updateWithNewLocation((Location) object);
			}
		}
	}

	/**
	 * Reverse-geocodes one fix through the web service in the device language and returns the
	 * parsed reply, or an empty JSONObject after logging any failure.
	 */
	public static JSONObject getLocationInfo(Location lastLocation) {
		JSONObject jsonObject = new JSONObject();
		HttpClient client = new DefaultHttpClient();
		try {
			double lat = lastLocation.getLatitude(), lng = lastLocation
					.getLongitude();
			String language = Locale.getDefault().getLanguage();

			StringBuilder stringBuilder = new StringBuilder();

			// For example, latitude 21.5 and longitude 39.2 become latlng=21.5,39.2.
			String geoUri = "https://maps.googleapis.com/maps/api/geocode/json?sensor=true&latlng="
					+ lat + "," + lng + "&sensor=false&language=" + language;

			HttpPost httppost = new HttpPost(geoUri);
			HttpResponse response = client.execute(httppost);
			HttpEntity entity = response.getEntity();
			// The service answers in UTF-8, so names outside ASCII are decoded whole.
			Reader stream = new InputStreamReader(entity.getContent(), "UTF-8");
			int b;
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
		// Runs after the catch, so the connection manager is shut down on both success and
		// failure.
		client.getConnectionManager().shutdown();
		return jsonObject;
	}

	/**
	 * Builds one Address per JSON result, with coordinates, locality, country and formatted
	 * address. A JSON error ends the loop, and the entries built so far are returned.
	 */
	private static List<Address> getAddrByWeb(JSONObject jsonObject) {
		List<Address> retList = new ArrayList<Address>();
		try {
			// A missing "results" key throws JSONException, so an empty reply gives an empty list.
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
						// A later component with the same type overwrites an earlier one within a
						// result.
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
