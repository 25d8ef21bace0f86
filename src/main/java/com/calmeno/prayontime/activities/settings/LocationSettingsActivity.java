/*
 * Shows two location settings rows: one opens the travel-mode screen and the other picks the
 * mosque search radius from a single-choice dialog. The radius is stored in AppManager as an index
 * into the mosque_search_radius_array resource, and a choice is saved the moment it is tapped.
 * Both rows carry fixed description text, so nothing is rebuilt after a change.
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

public class LocationSettingsActivity extends Activity implements
		AdapterView.OnItemClickListener {

	private SeparatedListAdapter adapter;
	private AppManager appManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		appManager = new AppManager(this);
		ArrayList<SectionModel> locationSetting = new ArrayList<SectionModel>();
		locationSetting.add(AppUtils.createItem(
				this.getString(R.string.title_travel_mode_settings), this.getString(R.string.desc_travel_mode_settings),
				false, false,false));
		locationSetting
		.add(AppUtils.createItem(this.getString(R.string.title_mosque_search_raduis_settings), this.getString(R.string.desc_mosque_search_raduis_settings),
				false, true,false));
		adapter = new SeparatedListAdapter(this);
		adapter.addSection(this.getString(R.string.title_activity_location_settings),
				new SectionListAdapter(this, R.layout.list_complex,
						locationSetting));
		ListView list = (ListView) this.findViewById(R.id.settingsListView);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}

	/**
	 * The stored index preselects the entry at that position of the array. The dialog cannot be
	 * closed by back or an outside tap, only by a choice or Cancel, and Cancel keeps the previous
	 * value.
	 */
	public void mosqueRadiusSearch() {
		final String[] items = getResources().getStringArray(R.array.mosque_search_radius_array);
		int selectedvalue = appManager.getMosqueRadiusSettings();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.title_mosque_search_raduis_settings));
		builder.setCancelable(false);
		builder.setSingleChoiceItems(items, selectedvalue,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int item) {
						// Saves the tapped index rather than its text, so reordering the resource
						// array changes what stored values mean.
						appManager.setMosqueRadiusSettings(item);
						dialog.dismiss();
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Case 1 is the first row added and case 2 the second; any other position, such as 0, is
		// ignored.
		switch (position) {
		case 1:
			startActivity(new Intent(LocationSettingsActivity.this,
					TravelModeSettingsActivity.class));
			break;

		case 2:
			mosqueRadiusSearch();
			break;
		}
	}
}
