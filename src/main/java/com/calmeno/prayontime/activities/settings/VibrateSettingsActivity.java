/*
 * Shows the vibration settings: a row naming the chosen vibration type and a switch for vibrating
 * during the adhan. The type dialog plays each pattern as it is tapped and saves the last tapped
 * one only when the OK button is pressed. Cancelling stops the vibration and keeps the old type.
 * selectedPosition carries the pending choice between the item listener and the OK button.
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

public class VibrateSettingsActivity extends Activity implements
AdapterView.OnItemClickListener {

private SeparatedListAdapter adapter;
private AppManager appManager;
private ArrayList<SectionModel> vibrationTypeSettings;
/**
 * Pending vibration-type index, reset from the stored value each time the dialog opens.
 */
private int selectedPosition;


@Override
protected void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);
setContentView(R.layout.activity_settings);


appManager = new AppManager(this);

vibrationTypeSettings = new ArrayList<SectionModel>();
// The caption is the name of the stored type, as given by VibrationTypeSetting.
vibrationTypeSettings.add(AppUtils.createItem(getString(R.string.title_vibration_type_settings),VibrationTypeSetting(),false,true,false));
vibrationTypeSettings.add(AppUtils.createItem(getString(R.string.title_vibrate_during_adhan_settings),"",true,false,appManager.isActivateVibrationDuringAthanSettings()));	

adapter = new SeparatedListAdapter(this);
adapter.addSection(getString(R.string.title_activity_vibrate_settings),new SectionListAdapter(this, R.layout.list_complex, vibrationTypeSettings));

// Listener for clicks on items
ListView list = (ListView) findViewById(R.id.settingsListView);
list.setAdapter(adapter);
list.setOnItemClickListener(this);
}

protected void reloadAdapter() {
	// Removing the list from itself empties it. The rows are then rebuilt so the caption and the
	// switch reflect the stored values.
	vibrationTypeSettings.removeAll(vibrationTypeSettings);
	vibrationTypeSettings.add(AppUtils.createItem(getString(R.string.title_vibration_type_settings),VibrationTypeSetting(),false,true,false));
	vibrationTypeSettings.add(AppUtils.createItem(getString(R.string.title_vibrate_during_adhan_settings),"",true,false,appManager.isActivateVibrationDuringAthanSettings()));

	adapter.notifyDataSetChanged();
	
}

public void vibrationTypeDialog(){
	
	// -1 means not set, which setSingleChoiceItems shows with no item checked. Pressing OK without
	// tapping an item saves this value back unchanged.
	selectedPosition = appManager.getVibrationTypeSettings();
	
	
	// Choice Dialog
	final CharSequence[] items = getResources().getStringArray(R.array.vibration_type_array) ;
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	builder.setTitle(getString(R.string.title_vibration_type_settings));
	builder.setCancelable(true);


	builder.setSingleChoiceItems(items,selectedPosition,
			new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int item) {
					
					selectedPosition = item;
					// Each tap previews the pattern but saves nothing and keeps the dialog open.
					AppUtils.vibratePhoneWithPattern(VibrateSettingsActivity.this, selectedPosition);
					

				}
			});

	// This button sits in the negative slot but is labelled OK, and it is where the choice is
	// saved; stopVibration ends any preview first.
	builder.setNegativeButton(getString(R.string.ok_string), new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int id) {
			AppUtils.stopVibration(VibrateSettingsActivity.this);
			appManager.setVibrationTypeSettings(selectedPosition);
			reloadAdapter();
			dialog.dismiss();
			
		}
	});
	// Back or an outside tap cancels: the preview stops and the stored type is not changed.
	builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
		
		@Override
		public void onCancel(DialogInterface dialog) {
			AppUtils.stopVibration(VibrateSettingsActivity.this);
			
		}
	});
	

	AlertDialog alert = builder.create();
	alert.show();
	
}


public String VibrationTypeSetting(){
	String vibrationTypeName ;
	int vibrationType = appManager.getVibrationTypeSettings();
	// -1 gives the not-adjusted text; any other value indexes vibration_type_array, so 2 gives its
	// third entry.
	if (vibrationType == -1)
		vibrationTypeName = getString(R.string.not_adjusted_string);
	else
	{
		final CharSequence[] items = getResources().getStringArray(R.array.vibration_type_array) ;
		vibrationTypeName = (String) items[vibrationType];
		
	}
	return vibrationTypeName;
}

@Override
public void onItemClick(AdapterView<?> parent, View view, int position,
		long id) {
	
	// Case 1 opens the type dialog, and case 2 flips the adhan flag and rebuilds the rows; other
	// positions fall to default and do nothing.
	switch (position) {
	case 1:
		vibrationTypeDialog();
		break;
	case 2:
		appManager.setActivateVibrationDuringAthanSettings(!appManager.isActivateVibrationDuringAthanSettings());
		reloadAdapter();
		break;

	default:
		break;
	}
}

}
