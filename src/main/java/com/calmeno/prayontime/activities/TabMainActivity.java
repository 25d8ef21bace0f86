/*
 * Hosts four tabs, each running a child activity started by intent, with indicator views inflated
 * from one shared layout. onCreate builds the tabs once and keeps their specs. On every resume,
 * the stored language is applied to the locale, and reloadTab(0) clears the tab widget and
 * re-inflates only the indicators from the kept specs, so their labels pick up the current
 * language. A static field exposes the most recently created instance.
 */
package com.calmeno.prayontime.activities;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.galnoto.prayontime.qibla.direction.R;
import com.calmeno.prayontime.managers.AppManager;
import com.calmeno.prayontime.utils.AppUtils;

import java.util.ArrayList;

public class TabMainActivity extends TabActivity{


	/**
	 * Assigned at the end of onCreate and never cleared, so it holds the last instance created.
	 */
	public static TabMainActivity _instance; 
	/**
	 * Reaching a size of 4 is how setTabs tells a refresh apart from the first build.
	 */
	private ArrayList<TabSpec> mListOfTabs;


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_tab_main);
		mListOfTabs = new ArrayList<TabSpec>();
		setTabs();

		_instance = this;
		
		
        
	}

	

	@Override
	protected void onResume() {
		super.onResume();
		
		// The Facebook app-events logger is activated here and deactivated in onPause, so it
		// tracks when the app is in the foreground.
		AppEventsLogger.activateApp(this);

		int selectedLanguageIndex = new AppManager(this).getSelectedLanguage();
        AppUtils.updateLocale(this, selectedLanguageIndex);
		// Runs on every resume, which also returns the user to the first tab each time.
		reloadTab(0);
	}
	
	

	@Override
	protected void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		

	}

	/**
	 * Sets the tabs.
	 */
	private void setTabs() {
		
		// Refresh path: the specs are reused and only new indicators are made. Titles and icons
		// are looked up by position, so getTabTitle and getImageResoure must follow the same order
		// as the addTab calls below.
		if (mListOfTabs.size() == 4){
			for (int i = 0; i < mListOfTabs.size(); i++){

				
				TabSpec spec = mListOfTabs.get(i);
		        View tabIndicator = LayoutInflater.from(this).inflate(
		                R.layout.tab_indicator,
		                getTabWidget(),
		                false);
		        ImageView icon = (ImageView) tabIndicator
		                .findViewById(R.id.icon);
		        
		        icon.setImageResource(getImageResoure(i));
		        
		        TextView titleTextView = (TextView) tabIndicator
		                .findViewById(R.id.titleTextView);
		        titleTextView.setText(getTabTitle(i));
		        spec.setIndicator(tabIndicator);
		        // The host still holds the spec, so only the new indicator goes to the widget.
		        getTabWidget().addView(tabIndicator);
				
			}
			return;
		}

		// First-build path: the order of these calls fixes the tab positions 0 to 3.
		addTab(getString(R.string.tab_timings), R.drawable.tab_home_selector,  PrayerTimingsActivity.class);
		addTab(getString(R.string.tab_mosques), R.drawable.tab_masjid_selector,  NearestMasjidActivity.class);
		addTab(getString(R.string.tab_reminders), R.drawable.tab_reminders_selector,  AdhanRemindersActivity.class);
		addTab(getString(R.string.tab_qibla), R.drawable.tab_qibla_selector,  QiblaDirectionActivity.class);
	}


	private void addTab(String titleLabel, int drawableId,  Class<?> c) {
		final TabHost tabHost = getTabHost();
		Intent intent = new Intent(this, c);
		
		TabSpec spec = tabHost.newTabSpec(titleLabel);
        View tabIndicator = LayoutInflater.from(this).inflate(
                R.layout.tab_indicator,
                getTabWidget(), // tab widget is the parent
                false); // no inflate params
        ImageView icon = (ImageView) tabIndicator
                .findViewById(R.id.icon);
        icon.setImageResource(drawableId);
        TextView titleTextView = (TextView) tabIndicator
                .findViewById(R.id.titleTextView);
        titleTextView.setText(titleLabel);
        spec.setIndicator(tabIndicator);
        spec.setContent(intent);
        mListOfTabs.add(spec);
        // Adding to the host also places this indicator in the tab widget.
        tabHost.addTab(spec);
	}
	


	public void reloadTab(final int selectedTab){

		// Posting to the UI thread lets this be called from any thread.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Clearing the widget first matters, because the refresh adds four new indicators
				// and would otherwise leave eight.
				getTabHost().getTabWidget().removeAllViews();
				setTabs();
				// The host switches the content; the widget highlights the new indicators.
				getTabHost().setCurrentTab(selectedTab);
				getTabHost().getTabWidget().setCurrentTab(selectedTab);
			}
		});
		
		
	}

	public String getTabTitle(int index){
		String tabTitle = "";
		// Any position outside 0 to 3 yields an empty title.
		switch (index){
		case 0:
			tabTitle = getString(R.string.tab_timings);
			break;
		case 1:
			tabTitle = getString(R.string.tab_mosques);
			break;
		case 2:
			tabTitle = getString(R.string.tab_reminders);
			break;
		case 3:
			tabTitle = getString(R.string.tab_qibla);
			break;
		
		}
		
		return tabTitle;
	}
	
	public int getImageResoure(int index){
		
		// Any position outside 0 to 3 falls back to the timings icon.
		int iconImage = R.drawable.tab_home_selector;
		switch (index){
		case 0:
			iconImage = R.drawable.tab_home_selector;
			break;
		case 1:
			iconImage = R.drawable.tab_masjid_selector;
			break;
		case 2:
			iconImage = R.drawable.tab_reminders_selector;
			break;
		case 3:
			iconImage = R.drawable.tab_qibla_selector;
			break;
		
		}
		return iconImage;
		
	}

	
}
