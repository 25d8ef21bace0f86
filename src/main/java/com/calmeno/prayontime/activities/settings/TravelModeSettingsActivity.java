/*
 * Shows travel mode as two sections: a header section with a single title row from a plain
 * SimpleAdapter, and a settings section with an on/off switch and a row for the interval between
 * updates. A tap on the switch toggles the stored flag and rebuilds the settings rows. It then
 * starts or stops TravelModeService to match the new value. The interval row opens a single-choice
 * dialog that stores the chosen index.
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
import android.widget.SimpleAdapter;

import com.galnoto.prayontime.qibla.direction.R;
import com.calmeno.prayontime.adapters.SectionListAdapter;
import com.calmeno.prayontime.adapters.SeparatedListAdapter;
import com.calmeno.prayontime.gps.services.TravelModeService;
import com.calmeno.prayontime.managers.AppManager;
import com.calmeno.prayontime.models.SectionModel;
import com.calmeno.prayontime.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TravelModeSettingsActivity extends Activity implements
		AdapterView.OnItemClickListener {
	private SeparatedListAdapter adapter;
	private AppManager appManager;
	/**
	 * Rows of the settings section; the switch row holds a snapshot of the flag and is rebuilt
	 * after each toggle.
	 */
	private ArrayList<SectionModel> travelModeSetting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		appManager = new AppManager(this);

		List<Map<String, ?>> travelMode = new LinkedList<Map<String, ?>>();
		// Lone row of the first section, with an empty caption and no click action.
		travelMode.add(createItem(getString(R.string.title_travel_mode), ""));


		travelModeSetting = new ArrayList<SectionModel>();
		travelModeSetting
				.add(AppUtils
						.createItem(
								getString(R.string.title_activate_travel_mode_setting),
								getString(R.string.desc_activate_travel_mode_setting),
								true, false, appManager.isActivateTravelModeSettings()));
		travelModeSetting
				.add(AppUtils
						.createItem(
								getString(R.string.title_time_between_updates_settings),
								getString(R.string.desc_time_between_updates_settings),
								false, true, false));


		adapter = new SeparatedListAdapter(this);
		// SimpleAdapter binds the map keys "title" and "caption" to the two text views, so these
		// keys must match the ones createItem writes.
		adapter.addSection(getString(R.string.header_travel_mode),
				new SimpleAdapter(this, travelMode,
						R.layout.list_complex, new String[] { "title", "caption" },
						new int[] { R.id.list_complex_title,
								R.id.list_complex_caption }));
		adapter.addSection(getString(R.string.header_travel_mode_settings),
				new SectionListAdapter(this, R.layout.list_complex,
						travelModeSetting));

		// Listener for clicks on items
		ListView list = (ListView) findViewById(R.id.settingsListView);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}

	/**
	 * Quick way to create a simple item for a ListView.
	 * 
	 * @param title
	 *            Details for the title
	 * @param caption
	 *            Caption for the item
	 * 
	 * @return Item instance
	 */
	public Map<String, ?> createItem(String title, String caption) {
		Map<String, String> item = new HashMap<String, String>();
		item.put("title", title);
		item.put("caption", caption);

		return item;
	}

	
    
	
	/**
	 * The stored value indexes time_between_updates_array and is preselected. Picking an item
	 * saves it and closes the dialog, and Cancel saves nothing. Back or an outside tap does not
	 * close it.
	 */
	public void timeBetweenUpdates(){
		
		// Choice Dialog
		final CharSequence[] items = getResources().getStringArray(R.array.time_between_updates_array) ;
		int selectedvalue = appManager.getTimeBetweenUpdates() ;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.title_time_between_updates_settings));
		builder.setCancelable(false);

		builder.setSingleChoiceItems(items,selectedvalue,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int item) {
						
						appManager.setTimeBetweenUpdates(item);
						
						
						dialog.dismiss();

					}
				});

		builder.setNegativeButton(getString(R.string.cancel_string), new DialogInterface.OnClickListener() {
			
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
		// Cases 3 and 4 are the two settings rows; the positions before them, including the first
		// section's single row, have no action.
		switch (position) {

		case 3:
			appManager.setActivateTravelModeSettings(!appManager.isActivateTravelModeSettings());
			// Rebuilds both rows in onCreate order so the switch shows the flag's new value,
			// keeping the same list instance inside SectionListAdapter.
			travelModeSetting.clear();
			travelModeSetting
			.add(AppUtils
					.createItem(
							getString(R.string.title_activate_travel_mode_setting),
							getString(R.string.desc_activate_travel_mode_setting),
							true, false, appManager.isActivateTravelModeSettings()));
			travelModeSetting
			.add(AppUtils
					.createItem(
							getString(R.string.title_time_between_updates_settings),
							getString(R.string.desc_time_between_updates_settings),
							false, true, false));
		    adapter.notifyDataSetChanged();
		    // The service follows the flag just written: it is started when travel mode is now on
		    // and stopped when it is off.
		    if (appManager.isActivateTravelModeSettings())
		        startService(new Intent(getBaseContext(), TravelModeService.class));
		   else
			   stopService(new Intent(getBaseContext(), TravelModeService.class));
			
			break;
			
		case 4:
			timeBetweenUpdates();
			break;

		}
	}

	

}
