/*
 * Shows the adhan-reminder screen: one row for each of six prayer times, each with a
 * ReminderImageView holding a selected reminder position and a label. onCreate fills the adhan
 * name table and the shared reminder sound name table, creates the AppManager, sizes the clock and
 * binds the views. onResume applies the stored language and then loads each row's position and
 * label, so initMain must run first. A row's click handler advances that view's position and saves
 * it under the same key ("0" to "5") that updateViews reads back, and two more handlers open the
 * adhan and reminder dialogs through AppUtils.
 */
package com.calmeno.prayontime.activities;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galnoto.prayontime.qibla.direction.R;
import com.calmeno.prayontime.custom.views.CustomAnalogClock;
import com.calmeno.prayontime.custom.views.ReminderImageView;
import com.calmeno.prayontime.managers.AppManager;
import com.calmeno.prayontime.utils.AppConstants;
import com.calmeno.prayontime.utils.AppUtils;

public class AdhanRemindersActivity extends Activity
{
	/**
	 * Each reminder view keeps its own selected position; the six views are paired with the keys
	 * "0" (Fajr) to "5" (Isha) in updateViews and in the click handlers.
	 */
	private ReminderImageView imageViewReminderAsar;
	private ReminderImageView imageViewReminderMaghrib;
	private ReminderImageView imageViewReminderIsha;
	private ReminderImageView imageViewReminderFajar;
	private ReminderImageView imageViewReminderSunrise;
	private ReminderImageView imageViewReminderDhuhar;

	private TextView fajrTextView;
	private TextView sunriseTextView;
	private TextView dhuhrTextView;
	private TextView asrTextView;
	private TextView maghribTextView;
	private TextView ishaTextView;
	AppManager appManager;
	/**
	 * Index-aligned with arrAdhanSounds: name i labels sound i, so both need four entries in the
	 * same order.
	 */
	private String[] arrAdhansNames;
	private Dialog dialog;
	
	private int[] arrAdhanSounds = {R.raw.adhan_makkah, R.raw.adhan_madina, R.raw.adhan_alaqsa,R.raw.adhan_egypt};
	/**
	 * These two arrays are index-aligned with each other, pairing each Fajr sound with its title
	 * resource.
	 */
	private int[] arrFajrAdhans = {R.raw.makkah_fajr, R.raw.madina_fajr};
	private int[] arrFajrAdhansNames = {R.string.makkah_fajr_title, R.string.madina_fajr_title};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adhan_reminders);
		// The order here has to match arrAdhanSounds: makkah, madina, alaqsa, egypt.
		arrAdhansNames= new String[4];
		arrAdhansNames[0] = getString(R.string.adhan_makkah_title);
		arrAdhansNames[1] = getString(R.string.adhan_madina_title);
		arrAdhansNames[2] = getString(R.string.adhan_alaqsa_title);
		arrAdhansNames[3] = getString(R.string.adhan_egypt_title);
		
		// This static table is rebuilt each time the screen is created, so it carries titles in
		// the language active at that moment; it has 11 slots, indices 0 to 10.
		AppConstants.arrReminderSoundNames = new String[11];
		AppConstants.arrReminderSoundNames[0] = getString(R.string.hayya_ala_salah_title);
		AppConstants.arrReminderSoundNames[1] = getString(R.string.haram_iqama_title);
		AppConstants.arrReminderSoundNames[2] = getString(R.string.makkah_hayya_ala_salah_title);
		AppConstants.arrReminderSoundNames[3] = getString(R.string.madina_hayya_alasalah_title);
		AppConstants.arrReminderSoundNames[4] = getString(R.string.default_shahada_title);
		AppConstants.arrReminderSoundNames[5] = getString(R.string.makkah_shahada_title);
		AppConstants.arrReminderSoundNames[6] = getString(R.string.madina_shahada_title);
		AppConstants.arrReminderSoundNames[7] = getString(R.string.bird_tone1_title);
		AppConstants.arrReminderSoundNames[8] = getString(R.string.bird_tone2_title);
		AppConstants.arrReminderSoundNames[9] = getString(R.string.bird_tone3_title);
		AppConstants.arrReminderSoundNames[10] = getString(R.string.reminder_tone4_title);
		// This has to exist before onResume, which reads the language and the reminder positions
		// from it.
		appManager = new AppManager(AdhanRemindersActivity.this);
	
		CustomAnalogClock customAnalogClock = (CustomAnalogClock) findViewById(R.id.customAnalogClock);
		 // The dial is set to 50 dp converted to pixels, and invalidate redraws the clock at the
		 // new size.
		 customAnalogClock.mDialWidth = AppUtils.dipToPixels(this,50);
		 customAnalogClock.mDialHeight = AppUtils.dipToPixels(this,50);
		 customAnalogClock.invalidate();
		
		initMain();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The locale is applied before updateViews, so the getString calls there return text in
		// the chosen language after a return from a language change.
		int selectedLanguageIndex = appManager.getSelectedLanguage();
		AppUtils.updateLocale(this, selectedLanguageIndex);
		updateViews();
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void initMain() {
		//ImageView
		imageViewReminderFajar = (ReminderImageView)findViewById(R.id.iv_reminder_fajar);
		imageViewReminderSunrise = (ReminderImageView)findViewById(R.id.iv_reminder_sunrise);
		imageViewReminderDhuhar = (ReminderImageView)findViewById(R.id.iv_reminder_dhuhar);
		imageViewReminderAsar = (ReminderImageView)findViewById(R.id.iv_reminder_asar);
		imageViewReminderMaghrib = (ReminderImageView)findViewById(R.id.iv_reminder_maghrib);
		imageViewReminderIsha = (ReminderImageView)findViewById(R.id.iv_reminder_isha);
		
		//TextViews
		fajrTextView = (TextView)findViewById(R.id.tv_prayer_name_fajar);
		sunriseTextView = (TextView)findViewById(R.id.tv_prayer_name_sunrise);
		dhuhrTextView = (TextView)findViewById(R.id.tv_prayer_name_dhuhr);
		asrTextView = (TextView)findViewById(R.id.tv_prayer_name_asar);
		maghribTextView = (TextView)findViewById(R.id.tv_prayer_name_maghrib);
		ishaTextView = (TextView)findViewById(R.id.tv_prayer_name_isha);
	}
	
	private void updateViews() {
	
		//Set the flag for each reminder view.
		imageViewReminderFajar.setSelectedReminderPostion(appManager.getReminderPosition("0"));
		imageViewReminderSunrise.setSelectedReminderPostion(appManager.getReminderPosition("1"));
		imageViewReminderDhuhar.setSelectedReminderPostion(appManager.getReminderPosition("2"));
		imageViewReminderAsar.setSelectedReminderPostion(appManager.getReminderPosition("3"));
		imageViewReminderMaghrib.setSelectedReminderPostion(appManager.getReminderPosition("4"));
		imageViewReminderIsha.setSelectedReminderPostion(appManager.getReminderPosition("5"));
		
		//Set the text for each textview according.
		fajrTextView.setText(getString(R.string.fajar));
		sunriseTextView.setText(getString(R.string.shrooq));
		dhuhrTextView.setText(getString(R.string.zuhur));
		asrTextView.setText(getString(R.string.asar));
		maghribTextView.setText(getString(R.string.maghrib));
		ishaTextView.setText(getString(R.string.isha));
		
	}

	/**
	 * The position is advanced first and then read back, so the value saved is the new one, stored
	 * under key "0".
	 */
	public void onFajarClicked(View v)
	{
		imageViewReminderFajar.updateSelectedReminderPostion();
	    //save the changes.
	  	appManager.saveAdhanReminderSetting("0", "fajar",true,imageViewReminderFajar.getSelectedReminderPostion());
	}
	
	public void onSunriseClicked(View v)
	{
		// Sunrise advances through its own update method instead of the one the other five rows
		// share, and saves under key "1".
		imageViewReminderSunrise.updateSelectedReminderPostionForSunrise();
		//save the changes.
		appManager.saveAdhanReminderSetting("1", "shrooq",true,imageViewReminderSunrise.getSelectedReminderPostion());
	}
	
	public void onDhuharClicked(View v)
	{
		imageViewReminderDhuhar.updateSelectedReminderPostion();
		//save the changes.
		appManager.saveAdhanReminderSetting("2", "zuhur",true,imageViewReminderDhuhar.getSelectedReminderPostion());
	}
	
	public void onAsrClicked(View v)
	{
		imageViewReminderAsar.updateSelectedReminderPostion();
		//save the changes.
		appManager.saveAdhanReminderSetting("3", "asar",true,imageViewReminderAsar.getSelectedReminderPostion());
	}
	
	public void onMaghribClicked(View v)
	{
		imageViewReminderMaghrib.updateSelectedReminderPostion();
		//save the changes.
		appManager.saveAdhanReminderSetting("4", "maghrib",true,imageViewReminderMaghrib.getSelectedReminderPostion());
	}
	
	public void onIshaClicked(View v)
	{
		imageViewReminderIsha.updateSelectedReminderPostion();
		//save the changes.
		appManager.saveAdhanReminderSetting("5", "isha",true,imageViewReminderIsha.getSelectedReminderPostion());
	}	
	
	public void onAdhanClickHere(View v)
	{
		// The adhan names and sounds go in as parallel arrays, and the returned dialog is kept in
		// the field.
		dialog = AppUtils.showChangeAdhanDialog(this,	arrAdhansNames, arrAdhanSounds);
	}
	
	public void onReminderClickHere(View v){
		dialog = AppUtils.showRemindersDialog(AdhanRemindersActivity.this);
	}
}//end class
