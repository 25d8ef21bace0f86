/*
 * Lists prayer-time offsets under an on/off switch and lets the user edit each offset in a
 * seek-bar dialog. Offsets are stored in AppManager under fixed string keys such as "Fajar
 * AdjustTime", shifted by 120 so that a stored 120 means no change. The same keys must appear in
 * onCreate, onItemClick and reloadAdapter. Tapping the switch row flips the stored flag, while
 * tapping a prayer row opens the dialog only when that flag is on. Confirming the dialog saves the
 * bar's progress and rebuilds the row summaries from AppManager.
 */
package com.calmeno.prayontime.activities.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galnoto.prayontime.qibla.direction.R;
import com.calmeno.prayontime.adapters.SectionListAdapter;
import com.calmeno.prayontime.adapters.SeparatedListAdapter;
import com.calmeno.prayontime.managers.AppManager;
import com.calmeno.prayontime.models.SectionModel;
import com.calmeno.prayontime.utils.AppUtils;

import java.util.ArrayList;

public class AdjustPrayerTimesActivity extends Activity implements
		AdapterView.OnItemClickListener {

	private SeparatedListAdapter adapter;
	/**
	 * Backing list of rows; the SectionListAdapter is built on this instance, so reloadAdapter
	 * refills it in place.
	 */
	private ArrayList<SectionModel> adjustmentSettings;
	private AppManager appManager;
	/**
	 * Bar of the dialog most recently opened; the button and confirm listeners read it through
	 * this field.
	 */
	private SeekBar seekBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		 appManager = new AppManager(this);
		
		adjustmentSettings = new ArrayList<SectionModel>();
		// The first row is a checkbox showing whether adjustment is enabled; each row after it
		// shows one prayer's current offset as text.
		adjustmentSettings.add(AppUtils.createItem(getString(R.string.title_activate_prayer_times_adjustment_settings),
				getString(R.string.desc_activate_prayer_times_adjustment_settings),
				true, false, appManager.isActivatePrayerTimesAdjustmentSettings()));
		
		adjustmentSettings.add(AppUtils.createItem(getString(R.string.title_fajar_settings),
				prayerAdjustTime("Fajar AdjustTime"),
				false, true, false));
		
		adjustmentSettings.add(AppUtils.createItem(getString(R.string.title_sunrise_settings),
				prayerAdjustTime("Sun Rise AdjustTime"),
				false, true, false));
		
		adjustmentSettings.add(AppUtils.createItem(getString(R.string.title_dhuhr_settings),
				prayerAdjustTime("Dhuhar AdjustTime"),
				false, true, false));
		
		adjustmentSettings.add(AppUtils.createItem(getString(R.string.title_asr_settings),
				prayerAdjustTime("Asr AdjustTime"),
				false, true, false));
		
		adjustmentSettings.add(AppUtils.createItem(getString(R.string.title_maghrib_settings),
				prayerAdjustTime("Maghrib AdjustTime"),
				false, true, false));
		
		adjustmentSettings.add(AppUtils.createItem(getString(R.string.title_isha_settings),
				prayerAdjustTime("Isha AdjustTime"),
				false, true, false));
		

		adapter = new SeparatedListAdapter(this);
		adapter.addSection(
				this.getString(R.string.title_activity_reminders_settings),
				new SectionListAdapter(this, R.layout.list_complex,
						adjustmentSettings));
		
		ListView list = (ListView) this.findViewById(R.id.settingsListView);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}

	/**
	 * Does nothing while adjustment is disabled, so tapping a prayer row has no effect until the
	 * switch row is on. The key passed in is both the dialog title and the AppManager key, and
	 * nothing is saved unless the positive button is pressed.
	 */
	public void createDialog(final String prayerName) {
		if (appManager.isActivatePrayerTimesAdjustmentSettings()) {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			LayoutInflater inflater = getLayoutInflater();
			View v = inflater.inflate(R.layout.seekbar_dialog_layout, null);
			dialogBuilder
					.setView(v)
					.setTitle(prayerName)
					.setCancelable(false)
					.setPositiveButton(getString(R.string.yes_string),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									
									// Saves the raw progress, still offset by 120, then refreshes
									// the summaries so the tapped row shows its new value.
									appManager.setPrayerTimeAdjust(prayerName, seekBar.getProgress());
									reloadAdapter();
								}
							})
					.setNegativeButton(getString(R.string.cancel_string),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			seekBar = (SeekBar) v.findViewById(R.id.seekBar1);
			final TextView tvMinutes = (TextView) v
					.findViewById(R.id.textView1);
			// The label starts at the stored value minus 120, so a stored 90 shows "-30min".
			tvMinutes.setText(String.valueOf(appManager.getPrayerAdjustTime(prayerName)-120) + "min");
			Button minuesButton = (Button) v.findViewById(R.id.button_minus);
			minuesButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// SeekBar clamps out-of-range progress, so at 0 the minus button leaves the
					// value at -120 minutes.
					seekBar.setProgress(seekBar.getProgress() - 1);
				}
			});

			Button plusButton = (Button) v.findViewById(R.id.button_plus);
			plusButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					seekBar.setProgress(seekBar.getProgress() + 1);
				}
			});
			// Progress is stored offset by 120, so the bar spans -120..+120 minutes
			seekBar.setMax(240);
			// Set before the change listener is attached, so this does not rewrite the label set
			// above.
			seekBar.setProgress(appManager.getPrayerAdjustTime(prayerName));

			
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					// Converts progress back to minutes for display: progress 135 shows "15 min".
					tvMinutes.setText((progress-120) + " min");
				}
			});

			AlertDialog dialog = dialogBuilder.create();
			dialog.show();
		}
	}

	/**
	 * Turns a stored offset into the row summary: 120 gives the not-adjusted text, 150 gives "30
	 * min" and 100 gives "-20 min".
	 */
	public String prayerAdjustTime(String prayerName) {
		int prayerTime = appManager.getPrayerAdjustTime(prayerName);
		return prayerTime == 120 ? getString(R.string.not_adjusted_string) :  (prayerTime-120) + " min";
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Case numbers run one ahead of the order in which rows were added: case 1 is the switch
		// row added first, case 2 the Fajr row, through case 7 for Isha.
		switch (position) {
		// Activate prayer times adjustment
		case 1:
			appManager
					.setActivatePrayerTimesAdjustmentSettings(!appManager.isActivatePrayerTimesAdjustmentSettings());
			reloadAdapter();
			break;

		case 2:
			createDialog("Fajar AdjustTime");
			break;

		case 3:
			createDialog("Sun Rise AdjustTime");
			break;

		case 4:
			createDialog("Dhuhar AdjustTime");
			break;

		case 5:
			createDialog("Asr AdjustTime");
			break;

		case 6:
			createDialog("Maghrib AdjustTime");
			break;

		case 7:
			createDialog("Isha AdjustTime");
			break;

		default:
			break;

		}
	}

	private void reloadAdapter() {
		// Removing the list from itself empties it; rows are then re-added in the same order as in
		// onCreate, so positions in onItemClick still match.
		adjustmentSettings.removeAll(adjustmentSettings);
		adjustmentSettings.add(AppUtils.createItem(getString(R.string.title_activate_prayer_times_adjustment_settings),
				getString(R.string.desc_activate_prayer_times_adjustment_settings),
				true, false, appManager.isActivatePrayerTimesAdjustmentSettings()));
		
		adjustmentSettings.add(AppUtils.createItem(getString(R.string.title_fajar_settings),
				prayerAdjustTime("Fajar AdjustTime"),
				false, true, false));
		
		adjustmentSettings.add(AppUtils.createItem(getString(R.string.title_sunrise_settings),
				prayerAdjustTime("Sun Rise AdjustTime"),
				false, true, false));
		
		adjustmentSettings.add(AppUtils.createItem(getString(R.string.title_dhuhr_settings),
				prayerAdjustTime("Dhuhar AdjustTime"),
				false, true, false));
		
		adjustmentSettings.add(AppUtils.createItem(getString(R.string.title_asr_settings),
				prayerAdjustTime("Asr AdjustTime"),
				false, true, false));
		
		adjustmentSettings.add(AppUtils.createItem(getString(R.string.title_maghrib_settings),
				prayerAdjustTime("Maghrib AdjustTime"),
				false, true, false));
		
		adjustmentSettings.add(AppUtils.createItem(getString(R.string.title_isha_settings),
				prayerAdjustTime("Isha AdjustTime"),
				false, true, false));
		adapter.notifyDataSetChanged();
	}

}
