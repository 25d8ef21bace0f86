/*
 * Shows the silent-mode settings: a switch for silent mode itself, a switch for vibrating while
 * silent, and a row opening a single-choice dialog for notification on switching. Taps are
 * dispatched by list position. The two dependent rows react only while silent mode is on, so
 * turning it off keeps their stored values but stops them from changing. After a flag flips, the
 * same row list held by the section adapter is refilled and the outer adapter is notified.
 */
package com.calmeno.prayontime.activities.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

public class SilentModeSettingsActivity extends Activity implements
		AdapterView.OnItemClickListener {

	private SeparatedListAdapter adapter;
	private AppManager appManager;
	/**
	 * Rows built with the current flag values; they are snapshots and must be rebuilt after any
	 * flag flips.
	 */
	private ArrayList<SectionModel> silentModeSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		appManager = new AppManager(this);

		silentModeSettings = new ArrayList<SectionModel>();
		silentModeSettings
				.add(AppUtils
						.createItem(
								getString(R.string.title_activate_silent_mode_settings),
								getString(R.string.desc_activate_silent_mode_settings),
								true, false, appManager.isActivateSilentModeSettings()));
		silentModeSettings
				.add(AppUtils
						.createItem(
								getString(R.string.title_vibrate_mode_settings),
								getString(R.string.desc_vibrate_mode_settings),
								true, false, appManager.isActivateVibrationDuringSilentModeSettings()));
		// The fourth argument true marks the dialog row; it shows no flag, so its last argument is
		// a constant false.
		silentModeSettings
				.add(AppUtils
						.createItem(
								getString(R.string.title_notification_switching_settings),
								getString(R.string.desc_notification_switching_settings),
								false, true, false));
	



		adapter = new SeparatedListAdapter(this);
		adapter.addSection(getString(R.string.title_activity_silent_mode_settings),
				new SectionListAdapter(this, R.layout.list_complex,
						silentModeSettings));

		// Listener for clicks on items
		ListView list = (ListView) findViewById(R.id.settingsListView);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Case 1 is the silent-mode switch, 2 the vibration switch and 3 the dialog row; other
		// positions do nothing.
		switch (position) {
		case 1:
			appManager.setActivateSilentModeSettings(!appManager.isActivateSilentModeSettings());
			reloadAdapter();
			break;
		case 2:
			// A tap while silent mode is off is ignored, so the vibration flag can only change
			// while silent mode is active.
			if (appManager.isActivateSilentModeSettings()) {
				appManager.setActivateVibrationDuringSilentModeSettings(!appManager.isActivateVibrationDuringSilentModeSettings());
				reloadAdapter();
			}
			break;
		case 3:
			if (appManager.isActivateSilentModeSettings()) {
				showNotificationOnSwitchingDialog();
			}
			break;
		}

	}

	/**
	 * Rebuilds the same three rows in the same order as onCreate. Clearing and refilling keeps the
	 * list instance shared with SectionListAdapter, so notifying is enough to redraw.
	 */
	private void reloadAdapter() {
		silentModeSettings.clear();
		silentModeSettings
				.add(AppUtils
						.createItem(
								getString(R.string.title_activate_silent_mode_settings),
								getString(R.string.desc_activate_silent_mode_settings),
								true, false, appManager.isActivateSilentModeSettings()));
		silentModeSettings
				.add(AppUtils
						.createItem(
								getString(R.string.title_vibrate_mode_settings),
								getString(R.string.desc_vibrate_mode_settings),
								true, false, appManager.isActivateVibrationDuringSilentModeSettings()));
		silentModeSettings
				.add(AppUtils
						.createItem(
								getString(R.string.title_notification_switching_settings),
								getString(R.string.desc_notification_switching_settings),
								false, true, false));
	
		
		

		adapter.notifyDataSetChanged();

	}
	
	/**
	 * The stored value indexes notification_on_switching_array and is preselected. Choosing an
	 * item saves it immediately and closes the dialog, while Cancel saves nothing. Back or an
	 * outside tap cannot dismiss it.
	 */
	public void showNotificationOnSwitchingDialog(){
		
		// Choice Dialog
		final CharSequence[] items = getResources().getStringArray(R.array.notification_on_switching_array) ;
		int selectedvalue = appManager.getNotificationOnSwitchingSettings() ;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.title_notification_switching_settings));
		builder.setCancelable(false);

		builder.setSingleChoiceItems(items,selectedvalue,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int item) {
						
						appManager.setNotificationOnSwitchingSettings(item);
						
						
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
}
