/*
 * Shows the reminder settings as one titled section of seven rows and turns each tap into an
 * action chosen by list position. Rows that open a choice dialog (alert mode, volume) write the
 * chosen index or mode straight to AppManager, four rows launch other settings screens, and the
 * last row flips a stored flag. After that flip the rows are rebuilt so the list shows the new
 * value. reminderSettings is the same list handed to the SectionListAdapter, so it is refilled in
 * place and only the outer adapter is notified.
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

public class RemindersSettingsActivity extends Activity implements
		AdapterView.OnItemClickListener {


	/**
	 * Outer list adapter holding the single section; it is notified whenever reminderSettings
	 * changes.
	 */
	private SeparatedListAdapter adapter;
	private AppManager appManager;
	/**
	 * Rows of the section; the keep-screen-awake row holds the flag value read when the list was
	 * last built, so it goes stale until rebuilt.
	 */
	private ArrayList<SectionModel> reminderSettings;
	
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		
		appManager = new AppManager(this);
		
		reminderSettings = new ArrayList<SectionModel>();
		// Here the two rows with the fourth argument true (alert mode, volume) open choice dialogs
		// on tap. The one row with the third argument true is the flag toggled in onItemClick, and
		// its last argument is the current stored value.
		reminderSettings.add(AppUtils.createItem(getString(R.string.title_prayer_alert_mode_settings),getString(R.string.desc_prayer_alert_mode_settings ),false,true,false));
		reminderSettings.add(AppUtils.createItem(getString(R.string.title_silent_mode_settings),getString(R.string.desc_silent_mode_settings ),false,false,false));
		reminderSettings.add(AppUtils.createItem(getString(R.string.title_activate_adhan_during_silent_mode_settings),getString(R.string.desc_activate_adhan_during_silent_mode_settings),false,false,false));	
		reminderSettings.add(AppUtils.createItem(getString(R.string.title_activate_reminder_during_silent_mode_settings),getString(R.string.desc_activate_reminder_during_silent_mode_settings),false,false,false));
		reminderSettings.add(AppUtils.createItem(getString(R.string.title_vibration_settings),getString(R.string.desc_vibration_settings),false,false,false));
		reminderSettings.add(AppUtils.createItem(getString(R.string.title_volume_level_settings),getString(R.string.desc_volume_level_settings),false,true,false));
		reminderSettings.add(AppUtils.createItem(getString(R.string.title_keep_screen_awake_settings),getString(R.string.desc_keep_screen_awake_settings),true,false,appManager.isKeepScreenAwakeDuringAthanSettings()));
	
		
		adapter = new SeparatedListAdapter(this);
		adapter.addSection(getString(R.string.title_activity_reminders_settings),new SectionListAdapter(this, R.layout.list_complex, reminderSettings));
		    
		// Listener for clicks on items
		ListView list = (ListView) findViewById(R.id.settingsListView);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}


	@Override
	protected void onResume() {
		super.onResume();
		// The rows are not rebuilt here; this only redraws the list from reminderSettings as it
		// stands, for example after returning from a settings screen started below.
		adapter.notifyDataSetChanged();

	}
	
	
	

	
	/**
	 * The stored level is an index into volume_level_array and is preselected; tapping an item
	 * saves it at once and closes the dialog.
	 */
	public void volumeLevelDialog(){
		
		// Choice Dialog
		final CharSequence[] items = getResources().getStringArray(R.array.volume_level_array) ;
		int selectedValue = appManager.getVolumeLevelSettings() ;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.title_volume_level_settings));
		// Not cancelable, so back or an outside tap does not close it; only an item tap or Cancel
		// does, and Cancel saves nothing.
		builder.setCancelable(false);

		builder.setSingleChoiceItems(items,selectedValue,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int item) {
						
						appManager.setVolumeLevelSettings(item);
						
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


	/**
	 * The alert mode is stored as the string "Notification" or "Dialog", not as an index.
	 */
	private void showAlertTypeDialog() {
	
		final CharSequence[] items = {getString(R.string.title_activity_notification),getString(R.string.dialog) } ;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Give the dialog a title
		builder.setTitle(getString(R.string.title_prayer_alert_mode_settings));
		// Unlike the volume dialog, this one may be closed with back or an outside tap, which
		// leaves the mode unchanged.
		builder.setCancelable(true);

		
        // The stored mode is the checked item.
        int checkedItem = appManager.getPrayerAlertModeType().equals("Dialog") ? 1 : 0;
        // Any stored value other than "Dialog" preselects index 0. which 0 is saved as
        // Notification and 1 as Dialog, so reordering items would swap the saved mode.
        builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	
        		dialog.dismiss();
                
                if (which==0)
                	appManager.setPrayerAlertModeType("Notification");
                else
                	appManager.setPrayerAlertModeType("Dialog");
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
	
	/**
	 * Rebuilds every row so the keep-screen-awake row picks up the flag's new value. Rows must be
	 * added in the same order as onCreate because onItemClick relies on positions, and refilling
	 * the same list instance keeps it shared with the section adapter.
	 */
	private void reloadAdapter() {
		reminderSettings.clear();
		reminderSettings.add(AppUtils.createItem(getString(R.string.title_prayer_alert_mode_settings),getString(R.string.desc_prayer_alert_mode_settings ),false,true,false));
		reminderSettings.add(AppUtils.createItem(getString(R.string.title_silent_mode_settings),getString(R.string.desc_silent_mode_settings ),false,false,false));
		reminderSettings.add(AppUtils.createItem(getString(R.string.title_activate_adhan_during_silent_mode_settings),getString(R.string.desc_activate_adhan_during_silent_mode_settings),false,false,false));	
		reminderSettings.add(AppUtils.createItem(getString(R.string.title_activate_reminder_during_silent_mode_settings),getString(R.string.desc_activate_reminder_during_silent_mode_settings),false,false,false));
		reminderSettings.add(AppUtils.createItem(getString(R.string.title_vibration_settings),getString(R.string.desc_vibration_settings),false,false,false));
		reminderSettings.add(AppUtils.createItem(getString(R.string.title_volume_level_settings),getString(R.string.desc_volume_level_settings),false,true,false));
		reminderSettings.add(AppUtils.createItem(getString(R.string.title_keep_screen_awake_settings),getString(R.string.desc_keep_screen_awake_settings),true,false,appManager.isKeepScreenAwakeDuringAthanSettings()));
		
	    adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Cases 1 to 7 match the seven rows in the order they were added; any other position, such
		// as 0, does nothing.
		switch (position) {
		case 1:
			showAlertTypeDialog();
			break;
		case 2:
			Intent silentModeIntent = new Intent(this,SilentModeSettingsActivity.class);
			startActivity(silentModeIntent);
			break;
		case 3:
			Intent adhanDuringSilentIntent = new Intent( this,ActivateAdhanSilentModeSettingsActivity.class);
			// This row and the next open the same screen; the boolean extra false selects the
			// adhan case and true the reminder case.
			adhanDuringSilentIntent.putExtra("extra_silent_mode_settings", false);
			startActivity(adhanDuringSilentIntent);
			break;
		case 4:
			Intent reminderDuringSilentIntent = new Intent( this,ActivateAdhanSilentModeSettingsActivity.class);
			reminderDuringSilentIntent.putExtra("extra_silent_mode_settings", true);
			startActivity(reminderDuringSilentIntent);
			break;
		case 5:
			Intent vibrationIntent = new Intent(this,VibrateSettingsActivity.class);
			startActivity(vibrationIntent);
			break;
		case 6:
			volumeLevelDialog();
			break;
		case 7:
			// Without reloadAdapter after the flip, the row would keep showing the old value.
			appManager.setKeepScreenAwakeDuringAthanSettings(!appManager.isKeepScreenAwakeDuringAthanSettings());
			reloadAdapter();
			break;
		}

	}

	
}
