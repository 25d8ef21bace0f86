/*
 * Presents the prayer-calculation settings as one list section and routes each row tap to a
 * toggle, a single-choice dialog or the offset screen. Calculation method and juristic method are
 * stored in AppManager as indexes into resource string arrays. Those arrays are loaded once in
 * onCreate and supply each row's summary text. While the default-settings switch is on, the method
 * and juristic rows ignore taps. Every change is written to AppManager at once and followed by
 * reloadAdapter, which rebuilds the whole section so the checkboxes and summaries match stored
 * values.
 */
package com.calmeno.prayontime.activities.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galnoto.prayontime.qibla.direction.R;
import com.calmeno.prayontime.adapters.SectionListAdapter;
import com.calmeno.prayontime.adapters.SeparatedListAdapter;
import com.calmeno.prayontime.managers.AppManager;
import com.calmeno.prayontime.models.SectionModel;
import com.calmeno.prayontime.utils.AppUtils;

import java.util.ArrayList;

public class PrayerTimesSettingsActivity extends Activity implements
		AdapterView.OnItemClickListener {

	private SeparatedListAdapter adapter;
	private AppManager appManager;
	/**
	 * Filled in onCreate from the same resources the dialogs show, so a stored index picks the row
	 * summary; stored indexes must lie within these arrays.
	 */
	String[] arrJuristics;
	String[] arrCalcMethods;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		appManager = new AppManager(this);
		arrJuristics = getResources().getStringArray(R.array.juristics_array);
		arrCalcMethods = getResources().getStringArray(R.array.calc_methods_array);
		ArrayList<SectionModel> prayerSettings = new ArrayList<SectionModel>();
		// Checkbox row with an empty description; its checked state mirrors whether default
		// settings are in use.
		prayerSettings.add(AppUtils.createItem(
				this.getString(R.string.title_default_settings),
				"", true, false,
				appManager.isDefaultPrayerTimesSettings()));

		prayerSettings.add(AppUtils.createItem(
				this.getString(R.string.title_select_calc_method),
				arrCalcMethods[appManager.getCalcMethod()], false, true, false));

		prayerSettings.add(AppUtils.createItem(
				this.getString(R.string.title_select_juristic),
				arrJuristics[appManager.getJuristic()], false, true, false));
		
		prayerSettings.add(AppUtils.createItem(
				this.getString(R.string.title_adjust_prayer_times),
				this.getString(R.string.desc_adjust_prayer_times), false,
				false, false));

		prayerSettings.add(AppUtils.createItem(
				this.getString(R.string.title_hijri_calendar),
				this.getString(R.string.desc_hijri_calendar), false, true,
				false));

		prayerSettings
				.add(AppUtils.createItem(this
						.getString(R.string.title_daylight_savings), this
						.getString(R.string.desc_daylight_savings), true, false,
						appManager.isDaylightSaving()));

		adapter = new SeparatedListAdapter(this);
		adapter.addSection(
				this.getString(R.string.title_activity_prayer_times_settings),
				new SectionListAdapter(this, R.layout.list_complex,
						prayerSettings));

		ListView list = (ListView) this.findViewById(R.id.settingsListView);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}

	public void hijriCalendarDialog() {
		final String[] items = getResources().getStringArray(
				R.array.hijri_calendar_array);
		int selectedvalue = appManager.getHijriCalendarSettings();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.title_hijri_calendar));
		// This dialog can be closed by back or an outside tap, which leaves the setting unchanged.
		builder.setCancelable(true);
		builder.setSingleChoiceItems(items, selectedvalue,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int item) {
						// Saves the tapped index; the hijri row's description is fixed text, so
						// the reload here redraws the same summary.
						appManager.setHijriCalendarSettings(item);
						dialog.dismiss();
						reloadAdapter();
					}
				});
		builder.setNegativeButton(getString(R.string.cancel_string),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();

	}

	public void juristicMethodDialog() {
		final String[] items = getResources().getStringArray(
				R.array.juristics_array);
		int selectedvalue = appManager.getJuristic();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.title_select_juristic));
		builder.setCancelable(true);
		builder.setSingleChoiceItems(items, selectedvalue,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int item) {
						// Stores the chosen index, which becomes the index into arrJuristics for
						// the row summary after the reload.
						appManager.setJuristic(item);
						dialog.dismiss();
						reloadAdapter();
					}
				});
		// The button labelled with ok_string only closes the dialog; the value is saved only when
		// an item is tapped.
		builder.setNegativeButton(getString(R.string.ok_string),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();

	}

	public void prayerTimeCalculationDialog() {
		final String[] items = getResources().getStringArray(
				R.array.calc_methods_array);
		int selectedvalue = appManager.getCalcMethod();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.title_select_calc_method));
		builder.setCancelable(true);
		builder.setSingleChoiceItems(items, selectedvalue,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int item) {
						// Example: tapping the third entry stores 2, and the reloaded row then
						// shows arrCalcMethods[2].
						appManager.setCalcMethod(item);
						dialog.dismiss();
						reloadAdapter();
					}
				});
		builder.setNegativeButton(getString(R.string.ok_string),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Case numbers are one ahead of the order in which rows were added: case 1 is the default
		// switch and case 6 the daylight saving switch.
		switch (position) {

		case 1:
			appManager
					.setDefaultPrayerTimesSettings(!appManager.isDefaultPrayerTimesSettings());
			reloadAdapter();

			break;

		case 2:
			// The method and juristic rows stay locked while default settings are on, and the tap
			// is ignored without feedback.
			if (!appManager.isDefaultPrayerTimesSettings())
				prayerTimeCalculationDialog();
			break;
			
		case 3:
			if (!appManager.isDefaultPrayerTimesSettings())
				juristicMethodDialog();
			break;

		// Opens the offset screen with no extras; that screen reads its values from AppManager.
		case 4:
			startActivity(new Intent(PrayerTimesSettingsActivity.this,
					AdjustPrayerTimesActivity.class));
			break;

		case 5:
			hijriCalendarDialog();
			break;

		case 6:
			// Flips the daylight saving flag and reloads so the checkbox shows the new state.
			appManager.setDaylightSaving(!appManager.isDaylightSaving());
			reloadAdapter();
			break;

		}
	}

	private void reloadAdapter() {
		// Drops every header and section rather than refreshing the old rows. It then adds one new
		// section built from current AppManager values in the same order as onCreate, so positions
		// in onItemClick keep matching.
		adapter.headers.clear();
		adapter.sections.clear();
		ArrayList<SectionModel> prayerSettings = new ArrayList<SectionModel>();
		prayerSettings.add(AppUtils.createItem(
				this.getString(R.string.title_default_settings),
				"", true, false,
				appManager.isDefaultPrayerTimesSettings()));

		prayerSettings.add(AppUtils.createItem(
				this.getString(R.string.title_select_calc_method),
				arrCalcMethods[appManager.getCalcMethod()], false, true, false));

		prayerSettings.add(AppUtils.createItem(
				this.getString(R.string.title_select_juristic),
				arrJuristics[appManager.getJuristic()], false, true, false));


		prayerSettings.add(AppUtils.createItem(
				this.getString(R.string.title_adjust_prayer_times),
				this.getString(R.string.desc_adjust_prayer_times), false,
				false, false));

		prayerSettings.add(AppUtils.createItem(
				this.getString(R.string.title_hijri_calendar),
				this.getString(R.string.desc_hijri_calendar), false, true,
				false));

		prayerSettings
				.add(AppUtils.createItem(this
						.getString(R.string.title_daylight_savings), this
						.getString(R.string.desc_daylight_savings), true, false,
						appManager.isDaylightSaving()));

		adapter.addSection(
				this.getString(R.string.title_activity_prayer_times_settings),
				new SectionListAdapter(this, R.layout.list_complex,
						prayerSettings));
		adapter.notifyDataSetChanged();
	}
}
