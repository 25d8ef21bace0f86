/*
 * Builds a one-section list of six settings rows and routes taps by list position. Four rows open
 * settings screens and two open dialogs in AppUtils, passing this activity as the CallBack. Those
 * dialogs call notify, which rebuilds tab 0 of the running TabMainActivity. The order of rows
 * added in onCreate must match the case numbers in onItemClick, because SeparatedListAdapter
 * counts its header as position 0.
 */
package com.calmeno.prayontime.activities.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galnoto.prayontime.qibla.direction.R;
import com.calmeno.prayontime.activities.TabMainActivity;
import com.calmeno.prayontime.adapters.SectionListAdapter;
import com.calmeno.prayontime.adapters.SeparatedListAdapter;
import com.calmeno.prayontime.managers.AppManager;
import com.calmeno.prayontime.models.SectionModel;
import com.calmeno.prayontime.utils.AppUtils;
import com.calmeno.prayontime.utils.CallBack;

import java.util.ArrayList;

/**
 * Top settings screen. The header is position 0; rows 1 to 4 open the settings screens, 5 the
 * language dialog and 6 the manual location dialogs.
 */
public class SettingsActivity extends Activity implements AdapterView.OnItemClickListener, CallBack {

	/**
	 * Passed to the country dialog, so that it reads and writes the same stored country.
	 */
	private AppManager appManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		appManager = new AppManager(this);

		// Order is significant: the nth row added becomes list position n + 1.
		ArrayList<SectionModel> settings = new ArrayList<SectionModel>();
		settings.add(AppUtils.createItem(getString(R.string.title_activity_prayer_times_settings), "", false, false, false));
		settings.add(AppUtils.createItem(getString(R.string.title_activity_location_settings), "", false, false, false));
		settings.add(AppUtils.createItem(getString(R.string.title_activity_reminders_settings), "", false, false, false));
		settings.add(AppUtils.createItem(getString(R.string.title_activity_social_networks_settings), "", false, false, false));
		// The last two rows set showDialog, so they show the dialog arrow because they open
		// dialogs rather than screens.
		settings.add(AppUtils.createItem(getString(R.string.title_language), getString(R.string.desc_language), false, true, false));
		settings.add(AppUtils.createItem(getString(R.string.title_manual_location), getString(R.string.desc_manual_location), false, true, false));

		SeparatedListAdapter adapter = new SeparatedListAdapter(this);
		adapter.addSection(getString(R.string.title_activity_settings),
				new SectionListAdapter(this, R.layout.list_complex, settings));
		ListView list = (ListView) findViewById(R.id.settingsListView);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the header, which the adapter disables; any unmatched position does
		// nothing.
		switch (position) {
		case 1:
			startActivity(new Intent(this, PrayerTimesSettingsActivity.class));
			break;
		case 2:
			startActivity(new Intent(this, LocationSettingsActivity.class));
			break;
		case 3:
			startActivity(new Intent(this, RemindersSettingsActivity.class));
			break;
		case 4:
			startActivity(new Intent(this, SocialNetworksSettingsActivity.class));
			break;
		case 5:
			AppUtils.showLanguageSelectionDialog(this, this);
			break;
		case 6:
			// true selects the settings path, where both the country list and the city list get a
			// Cancel button and restore the earlier country.
			AppUtils.showCountryDialog(this, appManager, this, true);
			break;
		}
	}

	/**
	 * A new language (RELOAD_DATA) or location (SHOW_DATA) rebuilds the tabs behind this screen.
	 */
	@Override
	public void notify(Object object, String callFor) {
		// _instance is null when the tab activity is not alive, and then there is nothing to
		// rebuild. callFor is not examined, so both RELOAD_DATA and SHOW_DATA reload.
		if (TabMainActivity._instance != null)
			TabMainActivity._instance.reloadTab(0);
	}
}
