/*
 * Lists mosques near the saved location within a radius picked on a seek bar, nearest first. The
 * radius in km lives in AppManager, and the bar's maximum comes from the radius-settings entry
 * with "km" stripped. Each onResume and each release of the bar starts a new GetPlaces task. The
 * task shows a progress dialog, queries PlacesService off the UI thread with the radius in meters,
 * sorts the results by distance and replaces the adapter's contents. onDestroy cancels only the
 * latest task.
 */
package com.calmeno.prayontime.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galnoto.prayontime.qibla.direction.R;
import com.calmeno.prayontime.adapters.MasjidListAdapter;
import com.calmeno.prayontime.custom.views.CustomAnalogClock;
import com.calmeno.prayontime.managers.AppManager;
import com.calmeno.prayontime.models.MasjidModel;
import com.calmeno.prayontime.models.UserLocation;
import com.calmeno.prayontime.services.PlacesService;
import com.calmeno.prayontime.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NearestMasjidActivity extends Activity {
	private SeekBar radiusSeekbar;
	private AppManager appManager;
	private TextView mosqueNearCenterTextView;
	private TextView locationTextView;
	private TextView maxRadiusTextView;
	private String[] arrRadius;
	private MasjidListAdapter adapter;
	/**
	 * This is the adapter's backing list, so adapter.clear and adapter.add change it in place.
	 */
	private ArrayList<MasjidModel> arrMasjid;
	private ListView masjidListview;
	/**
	 * Only the most recent task is kept, and that is the one onDestroy cancels.
	 */
	private GetPlaces getPlaces;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearest_masjid);		
		appManager = new AppManager(this);
		CustomAnalogClock customAnalogClock = (CustomAnalogClock) findViewById(R.id.customAnalogClock);
		customAnalogClock.mDialWidth = AppUtils.dipToPixels(this, 65);
		customAnalogClock.mDialHeight = AppUtils.dipToPixels(this, 65);
		customAnalogClock.invalidate();
		arrMasjid = new ArrayList<MasjidModel>();
		masjidListview = (ListView) findViewById(R.id.masjidListView);
		adapter = new MasjidListAdapter(NearestMasjidActivity.this,	R.layout.masjid_list_row, arrMasjid);
		masjidListview.setAdapter(adapter);
		radiusSeekbar = (SeekBar) findViewById(R.id.radiusSeekBar);
		arrRadius = getResources().getStringArray(
				R.array.mosque_search_radius_array);
		// A stored radius of 0 means none has been chosen yet, so the maximum from settings is
		// used; an entry such as "5km" becomes "5" after the replace and trim, and then 5.
		if (appManager.getCurrentRadius() == 0)
			appManager.setCurrentRadius(Integer.parseInt(arrRadius[appManager
					.getMosqueRadiusSettings()].replace("km", "").trim()));
		mosqueNearCenterTextView = (TextView) findViewById(R.id.mosqueNearCenterTextView);
		locationTextView = (TextView) findViewById(R.id.locationTextView);
		locationTextView.setText(appManager.getSelectedLocation().getCityName()
				+ ", "
				+ appManager.getSelectedLocation().getCountryName());
		maxRadiusTextView = (TextView) findViewById(R.id.maxRadiusTextView);
		radiusSeekbar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Progress 0 is moved to 1 so the stored radius never becomes 0, which
						// onCreate would treat as unset and replace with the maximum, and the
						// search reads the same radius from the bar.
						if (seekBar.getProgress() == 0)
							seekBar.setProgress(1);
						// The radius is stored before the search starts, so the next onResume
						// restores the bar to this value.
						appManager.setCurrentRadius(seekBar.getProgress());
						getPlaces = new GetPlaces(NearestMasjidActivity.this,masjidListview);
						getPlaces.execute();
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {

					}
				});

	}

	@Override
	protected void onResume() {
		super.onResume();
		int selectedLanguageIndex = appManager.getSelectedLanguage();
		AppUtils.updateLocale(this, selectedLanguageIndex);
		mosqueNearCenterTextView.setText(R.string.mosque_near_center);
		// The maximum is re-read on every resume so a changed setting takes effect, and setMax
		// runs before setProgress so the stored radius is not clamped against the old maximum.
		String maxRadius = arrRadius[appManager.getMosqueRadiusSettings()]
				.replace("km", "").trim();
		maxRadiusTextView.setText(maxRadius);
		radiusSeekbar.setMax(Integer.parseInt(maxRadius));
		radiusSeekbar.setProgress(appManager.getCurrentRadius());
		// Each resume runs a fresh search with the radius now shown on the bar.
		getPlaces = new GetPlaces(NearestMasjidActivity.this,masjidListview);
		getPlaces.execute();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * The latest search is cancelled with its dialog, so it neither touches the list nor dismisses
	 * the dialog of a destroyed screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (getPlaces != null) {
			getPlaces.cancel(true);
			getPlaces.dialog.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * The dialog is created in onPreExecute and dismissed in onPostExecute, both on the UI thread;
	 * the search runs in between in doInBackground.
	 */
	private class GetPlaces extends AsyncTask<Void, Void, Void> {

		private ProgressDialog dialog;
		private List<MasjidModel> findPlaces;
		private Context context;

		public GetPlaces(Context context, ListView listView) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			dialog = new ProgressDialog(context);
			dialog.setCancelable(true);
			dialog.setMessage("Loading..");
			dialog.isIndeterminate();
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// seek bar progress is in km, the places search takes meters
			double radius = radiusSeekbar.getProgress() * 1000;
			UserLocation userLocation = appManager.getSelectedLocation();

			PlacesService service = new PlacesService(
					"YOUR_PLACES_API_KEY");
			findPlaces = service.findPlaces(userLocation.getLatitude(),
					userLocation.getLongitude(), "mosque", radius);
			// A null result skips the sort and leaves the list unchanged.
			if (findPlaces != null)
				Collections.sort(findPlaces, new MasjidDistanceComparator());

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// With no result, the previous list stays on screen, but the dialog is still
			// dismissed.
			if (findPlaces != null) {
				adapter.clear();
				for (int i = 0; i < findPlaces.size(); i++) {
					adapter.add(findPlaces.get(i));
				}

				adapter.notifyDataSetChanged();
			}
			dialog.dismiss();

		}

	}

	/**
	 * Sorts in ascending distance, nearest first; Double.compare gives a consistent order even for
	 * equal or NaN distances.
	 */
	public class MasjidDistanceComparator implements Comparator<MasjidModel> {

		@Override
		public int compare(MasjidModel lhs, MasjidModel rhs) {
			return Double
					.compare(lhs.getDistance(), rhs.getDistance());
		}
	}
}
