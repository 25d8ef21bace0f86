/*
 * Shows a six-row checklist of prayers and lets the user flip, per prayer, whether its adhan still
 * sounds in silent mode, or its reminder when the launching intent sets the reminder extra. The
 * extra is read once in onCreate. It then drives the title, the row labels, the adapter and which
 * AppManager flag a tap toggles. Each tap writes the flipped value straight to AppManager and asks
 * the adapter to redraw, so the checkboxes follow stored state rather than any copy held here.
 */
package com.calmeno.prayontime.activities.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnoto.prayontime.qibla.direction.R;
import com.calmeno.prayontime.adapters.PrayerCheckBoxListAdapter;
import com.calmeno.prayontime.managers.AppManager;

public class ActivateAdhanSilentModeSettingsActivity extends Activity implements
		AdapterView.OnItemClickListener {

	private PrayerCheckBoxListAdapter adapter;
	private AppManager appManager;
	ListView listView;
	String[] arrPrayers;
	private boolean isReminder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		// Defaults to adhan mode when the extra is absent.
		isReminder = this.getIntent().getBooleanExtra("extra_silent_mode_settings", false);
		TextView titleTextView = (TextView) this.findViewById(R.id.titleTextView);
		if (isReminder) {
			titleTextView.setText(getString(R.string.title_activity_activate_reminder_silent_mode_settings));
		}
		else {
			titleTextView.setText(getString(R.string.title_activity_activate_adhan_silent_mode_settings));
		}			
		titleTextView.setVisibility(View.VISIBLE);
		appManager = new AppManager(this);
		listView = (ListView) this.findViewById(R.id.settingsListView);
		// Keeps row children from taking focus so taps reach onItemClick.
		listView.setItemsCanFocus(false);
		if (!isReminder) {
			arrPrayers = new String[] { getString(R.string.fajar_adhan),
					getString(R.string.dhuhar_adhan),
					getString(R.string.jummah_adhan),
					getString(R.string.asr_adhan),
					getString(R.string.maghrib_adhan),
					getString(R.string.isha_adhan) };
		}
		else {
			arrPrayers = new String[] { getString(R.string.fajar_reminder),
					getString(R.string.dhuhar_reminder),
					getString(R.string.jummah_reminder),
					getString(R.string.asr_reminder),
					getString(R.string.maghrib_reminder),
					getString(R.string.isha_reminder)};
		}
		adapter = new PrayerCheckBoxListAdapter(this, arrPrayers, appManager,isReminder);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (!isReminder) {
			// This list has no header row, so position is used directly as the prayer index: 0 is
			// the first label and 2 is the Jummah row.
			appManager.setAdhanDuringSilent(position, !appManager.getAdhanDuringSilent(position));
		}
		else {
			appManager.setReminderDuringSilent(position, !appManager.getReminderDuringSilent(position));
		}
		adapter.notifyDataSetChanged();
	}
}
