package com.calmeno.prayontime.managers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import com.google.gson.Gson;
import com.galnoto.prayontime.qibla.direction.R;
import com.calmeno.prayontime.models.Reminder;
import com.calmeno.prayontime.models.UserLocation;
import com.calmeno.prayontime.recievers.Alarm;
import com.calmeno.prayontime.utils.AppConstants;
import com.calmeno.prayontime.utils.PrayTime;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
/**
 * This class is used to handle common operation.
 */
public class AppManager {

	Context mContext;
	int screenWidth, screenHeight;


	/**
	 * The context must be an Activity, because the cast below reads the window's display. Screen
	 * width and height are taken once here and are used only by the slide animations.
	 */
	public AppManager(Context mContext) {
		super();
		this.mContext = mContext;

		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		this.screenWidth = metrics.widthPixels;
		this.screenHeight = metrics.heightPixels;
	}

	/**
	 * Builds the manager without touching any window, so a non-Activity context works. screenWidth
	 * and screenHeight stay 0, and the slide animations then move by the view's own height alone.
	 */
	public AppManager(Context mContext, boolean isService) {
		super();
		this.mContext = mContext;
	}

    /**
     * Schedules a daily repeating broadcast to Alarm at the given clock time. prayerTime is
     * expected as "hh:mm a", e.g. "05:30 PM" becomes "17:30".
     */
    public void setAdhanAlert(String prayerTime, int id, int alertType) {

		Calendar calNow = Calendar.getInstance(Locale.US);
		Calendar calSet = (Calendar) calNow.clone();
		try {
			Date date = new SimpleDateFormat("hh:mm a", Locale.US).parse(prayerTime);
			prayerTime = new SimpleDateFormat("HH:mm").format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

        prayerTime = prayerTime.replace("am", "").trim();
        prayerTime = prayerTime.replace("pm", "").trim();

		String[] timeArray = prayerTime.split(":");
		calSet.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeArray[0]));
		calSet.set(Calendar.MINUTE, Integer.parseInt(timeArray[1]));
		calSet.set(Calendar.SECOND, 0);
		calSet.set(Calendar.MILLISECOND, 0);
		// A time equal to or earlier than now moves to tomorrow, so the first trigger is never in
		// the past. For example, at 18:00 a 17:30 prayer first fires at 17:30 the next day.
		if (calSet.compareTo(calNow) <= 0) {
			calSet.add(Calendar.DATE, 1);
		}
		// Alarm reads these extras. The false flag marks this as an adhan, and "reminder_position"
		// carries the alert type (1 mosque, 2 mobile), which NotificationActivity acts on.
		Intent intentAlarm = new Intent(mContext, Alarm.class);
		intentAlarm.putExtra("id", id);
		intentAlarm.putExtra(AppConstants.IS_REMINDER_ALARM, false);
		intentAlarm.putExtra("reminder_position", alertType);

		AlarmManager alarmManager = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);

		// The request code id identifies the PendingIntent, and FLAG_UPDATE_CURRENT replaces its
		// extras. Calling again with the same id therefore replaces the earlier alarm instead of
		// adding a second one. It then repeats every 24 hours from the first trigger.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				calSet.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
				PendingIntent.getBroadcast(mContext, id, intentAlarm,
						PendingIntent.FLAG_UPDATE_CURRENT));

	}

    /**
     * Same scheduling as setAdhanAlert, but for a reminder. prayerTime is a full timestamp such as
     * "yyyy-MM-dd'T'HH:mm:ss.SSSZ". Only its hour and minute, converted to the device time zone,
     * are used, and the date is ignored.
     */
    public void setReminderAlert(String prayerTime, int prayerId, int reminderPosition, int reminderId) {

		Calendar calNow = Calendar.getInstance(Locale.US);
		Calendar calSet = (Calendar) calNow.clone();
		try {
			Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).parse(prayerTime);
			prayerTime = new SimpleDateFormat("HH:mm").format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

        prayerTime = prayerTime.replace("am", "").trim();
        prayerTime = prayerTime.replace("pm", "").trim();

		String[] timeArray = prayerTime.split(":");
		calSet.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeArray[0]));
		calSet.set(Calendar.MINUTE, Integer.parseInt(timeArray[1]));
		calSet.set(Calendar.SECOND, 0);
		calSet.set(Calendar.MILLISECOND, 0);
		if (calSet.compareTo(calNow) <= 0) {
			calSet.add(Calendar.DATE, 1);
		}
		Intent intentAlarm = new Intent(mContext, Alarm.class);
		// The "id" extra is the prayer, while the PendingIntent request code below is reminderId.
		// cancelAlarm(reminderId) therefore stops this reminder without touching the prayer's own
		// adhan alarm, as long as the two ids differ.
		intentAlarm.putExtra("id", prayerId);
		intentAlarm.putExtra(AppConstants.IS_REMINDER_ALARM, true);
		intentAlarm.putExtra("reminder_position", reminderPosition);

		AlarmManager alarmManager = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);

		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				calSet.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
				PendingIntent.getBroadcast(mContext, reminderId, intentAlarm,
						PendingIntent.FLAG_UPDATE_CURRENT));

	}

	/**
	 * Cancels whatever alarm was scheduled with request code id. PendingIntent matching ignores
	 * extras, so this bare Intent to Alarm matches both adhan and reminder alarms that used that
	 * code.
	 */
	public void cancelAlarm(int id) {

		Intent intent = new Intent(mContext, Alarm.class);

		PendingIntent sender = PendingIntent.getBroadcast(mContext, id, intent,
				0);

		AlarmManager alarmManager = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);

		alarmManager.cancel(sender);

        Log.d("", "alarm cancel min with id=" + id);
	}

    /**
     * This function is used to read the file from assets folder and reutrn the string of that file.
     * 
     * @param pathtoFile file name with folder name.
     * @param isUTF whether the file is decoded as UTF-8 instead of windows-1252.
     * @return return a file string.
     */
    private String readTextFile(String pathtoFile , boolean isUTF)
    {
        // Returned as-is when the asset cannot be opened or decoded, so callers get an empty
        // string rather than an exception.
        String fileString = "";
        AssetManager assestManager = mContext.getAssets();
        try
        {
            InputStream is = assestManager.open(AppConstants.DATA_MAIN_FOLDER + pathtoFile);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            if(isUTF)
                fileString = new String(buffer, "UTF-8");
            else
                fileString = new String(buffer, "windows-1252");

        }
        catch (Exception e)
        {
            e.toString();
        }
        return fileString;
    }

    /**
     * This method is used to parse the cities file.
     * 
     * @param pathTofile file name with folder name.
     * @return arraylist of cities.
     */
    public ArrayList<UserLocation> getCitiesList(String pathTofile) {
        // Each line must be country#city#latitude#longitude#altitude#timeZone. Lines with a
        // different field count are skipped. A number that fails to parse ends reading, and the
        // cities read so far are returned.
        ArrayList<UserLocation> citiesList = new ArrayList<UserLocation>();
        AssetManager assestManager = mContext.getAssets();
        try {
            InputStream is = assestManager.open((AppConstants.DATA_MAIN_FOLDER + pathTofile).trim());
            BufferedReader r = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            while ((line = r.readLine()) != null) {
                String[] data = line.split("#");
                if (data.length == 6) {
                    UserLocation city = new UserLocation();
                    city.setCountryName(data[0]);
                    city.setCityName(data[1]);
                    city.setLatitude(Double.parseDouble(data[2]));
                    city.setLongitude(Double.parseDouble(data[3]));
                    city.setAltitude(Double.parseDouble(data[4]));
                    city.setTimeZone(Double.parseDouble(data[5]));
                    // Called only after all coordinate and time zone fields are set, in the same
                    // order as getSelectedLocation.
                    city.setGPSLocation();
                    citiesList.add(city);
                }
            }
            r.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return citiesList;
    }

    /**
     * This method is used to get the list of countries.
     *
     * @return return an array of countries.
     */
    public String[] getCountriesList() {
        String[] countries = readTextFile("CountriesHeadings.txt", true).split("\n");
        return countries;
    }

    /**
     * Save the selected country name.
     */
    public void setSelectedCountry(String countryName) {
        // Shares the "country" key with setSelectedLocation, so whichever ran last wins. This
        // method trims the value, and getSelectedCountry trims again on read.
        SharedPreferences.Editor pref = mContext.getSharedPreferences("PrayOnTime", Context.MODE_PRIVATE).edit();
        pref.putString("country", countryName.trim());
        // commit() writes synchronously, so the read right after sees the new value.
        pref.commit();
		Log.e("", ""+getSelectedCountry());
	}

	//get the selected country name.
	public String getSelectedCountry(){
		SharedPreferences pref = mContext.getSharedPreferences("PrayOnTime", Context.MODE_PRIVATE);
		String selectedCountry = pref.getString("country","");
		return selectedCountry.trim();
	}

	public void setCountryDialogRun(boolean showHide) {
		SharedPreferences.Editor mpref = mContext.getSharedPreferences("PrayOnTime", Context.MODE_PRIVATE).edit();
		mpref.putBoolean("country_dialog_run", showHide);
		mpref.commit();
	}

	public boolean isCountryDialogRun() {
		SharedPreferences mpref = mContext.getSharedPreferences("PrayOnTime", Context.MODE_PRIVATE);
		boolean selectedCountryRun = mpref.getBoolean("country_dialog_run", false);
		return selectedCountryRun;
	}

	/**
	 *  Save the selected location with its latitude/longitude values
	 */
	public void setSelectedLocation(UserLocation userLocation) {
		// Numbers are stored as strings and parsed back with Double.parseDouble in
		// getSelectedLocation. Any key changed here must change there too.
		SharedPreferences.Editor pref = mContext.getSharedPreferences("PrayOnTime", Context.MODE_PRIVATE).edit();

		pref.putString("country", userLocation.getCountryName());
		pref.putString("city", userLocation.getCityName().trim());
		pref.putString("latitude", "" + userLocation.getLatitude());
		pref.putString("longitude", "" + userLocation.getLongitude());
		pref.putString("altitude", "" + userLocation.getAltitude());
		pref.putString("timeZone", "" + userLocation.getTimeZone());
        pref.putString("angle", "" + userLocation.getQiblaAngle());

		pref.commit();
	}

	public UserLocation getSelectedLocation() {
		SharedPreferences pref = mContext.getSharedPreferences("PrayOnTime", Context.MODE_PRIVATE);

		UserLocation userLocation = new UserLocation();
		userLocation.setCountryName(pref.getString("country", ""));
		userLocation.setCityName(pref.getString("city", ""));
		// With nothing saved, every coordinate reads as 0 and the names as empty strings.
		userLocation.setLatitude(Double.parseDouble(pref.getString("latitude", "0")));
		userLocation.setLongitude(Double.parseDouble(pref.getString("longitude", "0")));
		userLocation.setAltitude(Double.parseDouble(pref.getString("altitude", "0")));
        userLocation.setQiblaAngle(Double.parseDouble(pref.getString("angle", "0")));
        userLocation.setTimeZone(Double.parseDouble(pref.getString("timeZone", "0")));
        userLocation.setGPSLocation();

		return userLocation;

	}

	public void setCityDialogRun(boolean showHide) {
		SharedPreferences.Editor mpref = mContext.getSharedPreferences("PrayOnTime", Context.MODE_PRIVATE).edit();
		mpref.putBoolean("city_dialog_run", showHide);
		mpref.commit();
	}

	public boolean isCityDialogRun() {
		SharedPreferences mpref = mContext.getSharedPreferences("PrayOnTime", Context.MODE_PRIVATE);
		boolean selectedCityRun = mpref.getBoolean("city_dialog_run", false);
		return selectedCityRun;
	}

	/**
	 * Toggles the view. A visible view slides from its place to below the screen (screenHeight +
	 * view height) and becomes GONE. A hidden one slides from that point up to screenHeight - view
	 * height and becomes VISIBLE. Visibility changes at once, and the 500 ms animation plays over
	 * it.
	 */
	public void slideToTopBottom(View v) {
		if (v.getVisibility() == View.VISIBLE) {
			TranslateAnimation animate = new TranslateAnimation(0, 0,0,
					screenHeight + v.getHeight());
			animate.setDuration(500);
			v.startAnimation(animate);
			v.setVisibility(View.GONE);
		} else {
			TranslateAnimation animate = new TranslateAnimation(0, 0,
					screenHeight + v.getHeight(), screenHeight - v.getHeight());
			animate.setDuration(500);
			v.startAnimation(animate);
			v.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Same hide half as slideToTopBottom; it does nothing when the view is not visible.
	 */
	public void hidebottomMenu(View v) {
		if (v.getVisibility() == View.VISIBLE) {
			TranslateAnimation animate = new TranslateAnimation(0, 0,0,
					screenHeight + v.getHeight());
			animate.setDuration(500);
			v.startAnimation(animate);
			v.setVisibility(View.GONE);
		}
	}

    /**
     * Store user selected juristic in preferances
     */
    public void setJuristic(int Juristic) {
        SharedPreferences.Editor mpref = mContext.getSharedPreferences("PrayOnTime", Context.MODE_PRIVATE).edit();
        mpref.putInt("Juristic", Juristic);
        mpref.commit();
    }

    /**
     * Get user selected Juristic
     */
    public int getJuristic() {
        SharedPreferences mpref = mContext.getSharedPreferences("PrayOnTime", Context.MODE_PRIVATE);
        // 0 is the juristic that setDefaultPrayerTimesSettings restores.
        return mpref.getInt("Juristic", 0);
    }

    /**
     * Store user selected CalcMethod in preferances
     */
    public void setCalcMethod(int CalcMethod) {
        SharedPreferences.Editor mpref = mContext.getSharedPreferences("PrayOnTime", Context.MODE_PRIVATE).edit();
        mpref.putInt("CalcMethod", CalcMethod);
        mpref.commit();
    }

    /**
     * Get user selected CalcMethod
     */
    public int getCalcMethod() {
        SharedPreferences mpref = mContext.getSharedPreferences("PrayOnTime", Context.MODE_PRIVATE);
        // 4 is both the unsaved default and the value setDefaultPrayerTimesSettings restores; keep
        // the two equal.
        return mpref.getInt("CalcMethod", 4);
    }

    /**
     * Store user selected Language
     */
    public void setLanguage(int index) {
        SharedPreferences.Editor mpref = mContext.getSharedPreferences("PrayOnTime", Context.MODE_PRIVATE).edit();
        mpref.putInt("LANGUAGE_INDEX", index);
        mpref.commit();
    }

    public int getSelectedLanguage() {
        SharedPreferences mpref = mContext.getSharedPreferences("PrayOnTime", Context.MODE_PRIVATE);
        // -1 means no language has been saved yet.
        return mpref.getInt("LANGUAGE_INDEX", -1);
    }

	/**
	 * @param font
	 * set the font size.
	 */
	public void StoreFontSize(int font) {
		// Font size lives in its own "font_pref" file, apart from the "PrayOnTime" settings.
		SharedPreferences.Editor mpref = mContext.getSharedPreferences("font_pref", Context.MODE_PRIVATE).edit();
		mpref.putInt("font", font);
		mpref.commit();

	}

	/**
	 * @return the stored font size.
	 */
	public int getFontSize() {
		SharedPreferences mpref = mContext.getSharedPreferences("font_pref", Context.MODE_PRIVATE);
		return mpref.getInt("font", 16);
	}

	/**
	 * @param prayerId
	 * @param prayerName
	 * @param alert
	 * @param adhanSelectedItem
	 * Save the alam status of the prayer when alarm status change.
	 */
	public void saveAdhanReminderSetting(String prayerId, String prayerName, boolean alert, int adhanSelectedItem) {
		// prayerName and prayerId are used directly as keys in the same file as every fixed key
		// here. A name equal to another key, including one used by setPrayerTimeAdjust, overwrites
		// it.
		SharedPreferences.Editor mpref = mContext.getSharedPreferences("PrayOnTime", Context.MODE_PRIVATE).edit();
		mpref.putBoolean(prayerName, alert);
		mpref.putInt(prayerId, adhanSelectedItem);
		mpref.commit();

		// Mosque or mobile sets the prayer's daily alarm at today's time of it; silent cancels it.
		int prayerIndex = Integer.parseInt(prayerId);
		if (adhanSelectedItem == 0)
			cancelAlarm(prayerIndex);
		else
			setAdhanAlert(new PrayTime(mContext).getPrayerTimes(Calendar.getInstance(), this).get(prayerIndex)
					.getPrayerTime(), prayerIndex, adhanSelectedItem);
	}

	/**
	 * A reminder that is on gets its daily alarm at its prayer's time today plus its minutes;
	 * one that is off has it cancelled. Its id is the request code.
	 */
	private void scheduleReminder(Reminder reminder, int position) {
		if (!reminder.isReminderChecked()) {
			cancelAlarm(reminder.getReminderId());
			return;
		}
		Date time = new PrayTime(mContext).getPrayerTimes(Calendar.getInstance(), this)
				.get(reminder.getPrayerIndexForReminder()).getPrayerHighlightTime()
				.plusMinutes(reminder.getReminderTime() - 240).toDate();
		setReminderAlert(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(time),
				reminder.getPrayerIndexForReminder(), position, reminder.getReminderId());
	}

	public int getReminderPosition(String name) {
		SharedPreferences mpref = mContext.getSharedPreferences("PrayOnTime", Context.MODE_PRIVATE);
		// Returns 0 when nothing was saved under name.
		return mpref.getInt(name, 0);
	}

	public void showHidedroplist(View v) {

		// Visibility changes before the animation starts. The view slides out to the right when
		// hidden and in from the right when shown.
		if (v.getVisibility() == View.VISIBLE) {
			v.setVisibility(View.GONE);
			v.startAnimation(closedropdown());
		} else {
			v.setVisibility(View.VISIBLE);
			v.startAnimation(opendropdown());
		}

	}

	public void HideMenu(View v) {

		if (v.getVisibility() == View.VISIBLE) {
			v.setVisibility(View.GONE);
		}

	}

	public Animation opendropdown() {
		// Starts one parent width to the right (+1.0) and ends at the view's own place, with no
		// vertical movement.
		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(500);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	public Animation closedropdown() {
		// Moves from the view's place to one parent width right.
		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				+1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(500);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	public Animation blinkingAnim() {
		// Fades from opaque to transparent in 400 ms. With 4 repeats in REVERSE mode it runs 5
		// times (2000 ms) and ends on a fade-out.
		Animation mAnimation = new AlphaAnimation(1, 0);
		mAnimation.setDuration(400);
		mAnimation.setInterpolator(new LinearInterpolator());

		mAnimation.setRepeatCount(4);
		mAnimation.setRepeatMode(Animation.REVERSE);
		return mAnimation;
	}

	/**
	 * @param type
	 * Set the prayer alert mode type.
	 */
	public void setPrayerAlertModeType(String type){
		SharedPreferences.Editor mpref = mContext.getSharedPreferences("PrayOnTime", Context.MODE_PRIVATE).edit();
		mpref.putString("alert_type",type);
		mpref.commit();
	}

	/**
	 * @return
	 * return the prayer alert type mode.
	 */
	public String getPrayerAlertModeType(){
		SharedPreferences mpref = mContext.getSharedPreferences("PrayOnTime", Context.MODE_PRIVATE);
		// "Notification" is returned until a type is saved.
		return mpref.getString("alert_type","Notification");
	}


	/**
	 * @param prayerName
	 * @param adjusttime
	 * This is used to save the adjusttime of the prayer.
	 */
	public void setPrayerTimeAdjust(String prayerName, int adjusttime){
		SharedPreferences.Editor mpref = mContext.getSharedPreferences("PrayOnTime", Context.MODE_PRIVATE).edit();
		mpref.putInt(prayerName, adjusttime);
		mpref.commit();
	}

	/**
	 * @param prayerName
	 * @return
	 * return the adjust time of the particular prayer.
	 */
	public int getPrayerAdjustTime(String prayerName){
		SharedPreferences mpref = mContext.getSharedPreferences("PrayOnTime", Context.MODE_PRIVATE);
		// Returns 120 for a prayer with no saved adjustment, so an unsaved prayer never reads as
		// 0.
		return mpref.getInt(prayerName, 120);

	}

	/**
	 * @param selectedValue
	 * This is used to store the selected hijri calendar settings.
	 */
	public void setHijriCalendarSettings(int selectedValue) {
		SharedPreferences.Editor mpref = mContext.getSharedPreferences("PrayOnTime", Context.MODE_PRIVATE).edit();
		mpref.putInt("Hijri Calendar", selectedValue);
		mpref.commit();
	}

	/**
	 * @return
	 * This is used to get the selected hijri calendar settings.
	 */
	public int getHijriCalendarSettings() {
		SharedPreferences mpref = mContext.getSharedPreferences("PrayOnTime", Context.MODE_PRIVATE);
		return mpref.getInt("Hijri Calendar", 3);
	}

	/**
	 * @param selectedValue
	 * This is used to store the selected volume level settings.
	 */
	public void setVolumeLevelSettings(int selectedValue) {
		SharedPreferences.Editor mpref = mContext.getSharedPreferences("PrayOnTime", Context.MODE_PRIVATE).edit();
		mpref.putInt("Volume level_setting", selectedValue);
		mpref.commit();
	}

	/**
	 * @return
	 * This is used to get the selected Volume level settings.
	 */
	public int getVolumeLevelSettings() {
		SharedPreferences mpref = mContext.getSharedPreferences("PrayOnTime", Context.MODE_PRIVATE);
		return mpref.getInt("Volume level_setting", 0);
	}

	/**
	 * @param selectedValue
	 * This is used to store the selected vibration type settings.
	 */
	public void setVibrationTypeSettings(int selectedValue) {
		SharedPreferences.Editor mpref = mContext.getSharedPreferences("PrayOnTime", Context.MODE_PRIVATE).edit();
		mpref.putInt("Vibration Type_setting", selectedValue);
		mpref.commit();
	}

	/**
	 * @return
	 * This is used to get the selected vibration type  settings.
	 */
	public int getVibrationTypeSettings() {
		SharedPreferences mpref = mContext.getSharedPreferences("PrayOnTime", Context.MODE_PRIVATE);
		return mpref.getInt("Vibration Type_setting", 0);
	}

	/**
	 * @param selectedValue
	 * This is used to store the selected mosque radius settings.
	 */
	public void setMosqueRadiusSettings(int selectedValue) {
		SharedPreferences.Editor mpref = mContext.getSharedPreferences("PrayOnTime", Context.MODE_PRIVATE).edit();
		mpref.putInt("mosque radius_setting", selectedValue);
		mpref.commit();
	}

	/**
	 * @return
	 * This is used to get the mosque radius settings.
	 */
	public int getMosqueRadiusSettings() {
		SharedPreferences mpref = mContext.getSharedPreferences("PrayOnTime", Context.MODE_PRIVATE);
		return mpref.getInt("mosque radius_setting", 0);
	}

	/**
	 * @param selectedValue
	 * This is used to store the selected time between updates settings.
	 */
	public void setTimeBetweenUpdates(int selectedValue) {
		SharedPreferences.Editor mpref = mContext.getSharedPreferences("PrayOnTime", Context.MODE_PRIVATE).edit();
		mpref.putInt("time between updates_setting", selectedValue);
		mpref.commit();
	}

	/**
	 * @return
	 * This is used to get the time between updates settings.
	 */
	public int getTimeBetweenUpdates() {
		SharedPreferences mpref = mContext.getSharedPreferences("PrayOnTime", Context.MODE_PRIVATE);
		return mpref.getInt("time between updates_setting", 0);
	}

	/**
	 * @param selectedValue
	 * This is used to store the selected daylight settings.
	 */
	public void setDaylightSaving(boolean selectedValue) {
		SharedPreferences.Editor mpref = mContext.getSharedPreferences("PrayOnTime", Context.MODE_PRIVATE).edit();
		mpref.putBoolean("daylight", selectedValue);
		mpref.commit();
	}

	/**
	 * @return
	 * This is used to get the daylight settings.
	 */
	public boolean isDaylightSaving() {
		SharedPreferences mpref = mContext.getSharedPreferences("PrayOnTime", Context.MODE_PRIVATE);
		return mpref.getBoolean("daylight", false);
	}


	public void setAdhanDuringSilent(int position, boolean isSilent) {
		SharedPreferences.Editor mpref = mContext.getSharedPreferences("PrayOnTime", Context.MODE_PRIVATE).edit();
		// One key per position, e.g. position 2 gives "AdhanDuringSilent 2".
		mpref.putBoolean("AdhanDuringSilent " + position, isSilent);
		mpref.commit();
	}


	public boolean getAdhanDuringSilent(int position) {
		SharedPreferences mpref = mContext.getSharedPreferences("PrayOnTime", Context.MODE_PRIVATE);
		return mpref.getBoolean("AdhanDuringSilent " + position, false);
	}


	public void setReminderDuringSilent(int position, boolean isSilent) {
		SharedPreferences.Editor mpref = mContext.getSharedPreferences("PrayOnTime", Context.MODE_PRIVATE).edit();
		mpref.putBoolean("ReminderDuringSilent " + position, isSilent);
		mpref.commit();
	}


	public boolean getReminderDuringSilent(int position) {
		SharedPreferences mpref = mContext.getSharedPreferences("PrayOnTime", Context.MODE_PRIVATE);
		return mpref.getBoolean("ReminderDuringSilent " + position, false);
	}

	/**
	 * @param adhanListPostion
	 * @param adhanName
	 * Store the adhan id and name to be play when adhan time.
	 */
	public void setAdhanName(int adhanListPostion, int adhanName) {
		SharedPreferences.Editor mpref = mContext.getSharedPreferences("PrayOnTime", Context.MODE_PRIVATE).edit();
		mpref.putInt("AdhanPosition", adhanListPostion);
		mpref.putInt("AdhanName", adhanName);
		mpref.commit();
	}

	/**
	 * @return
	 * return the adhan id and names
	 */
	public int[] getAdhanSoundSettings() {
		SharedPreferences mpref = mContext.getSharedPreferences("PrayOnTime", Context.MODE_PRIVATE);
		int position = mpref.getInt("AdhanPosition", 0);
		int name = mpref.getInt("AdhanName", R.raw.adhan_makkah);
		return new int[]{position,name};
	}

    /**
     * Get saved reminders from preferences
     * @return reminders
     */
    public ArrayList<Reminder> getRemindersList() {
		// Never returns null. An unsaved or empty list gives a new empty list. Each call builds a
		// fresh copy, so changes to it must go through saveRemindersList to last.
		ArrayList<Reminder> arrReminders = new ArrayList<Reminder>();
        SharedPreferences mpref = mContext.getSharedPreferences("PrayOnTime", Context.MODE_PRIVATE);
        String jsonReminders = mpref.getString("reminders_list", "");
        if (!TextUtils.isEmpty(jsonReminders)) {
            Gson gson = new Gson();
            Reminder[] reminderItems = gson.fromJson(jsonReminders, Reminder[].class);
            arrReminders = new ArrayList<Reminder>(Arrays.asList(reminderItems));
        }
        return arrReminders;
    }

    /**
     * Save Reminders to preferences
     */
    public void saveRemindersList(List<Reminder> arrReminders) {
        SharedPreferences.Editor mpref = mContext.getSharedPreferences("PrayOnTime", Context.MODE_PRIVATE).edit();
        Gson gson = new Gson();
        // The whole list is rewritten as one JSON array under "reminders_list" on every save.
        String jsonFavorites = gson.toJson(arrReminders);
        mpref.putString("reminders_list", jsonFavorites);
        mpref.commit();
    }

    /**
     * Add new Reminder to list of reminders
     */
	public void addReminder(Reminder newReminder) {
		// Read, append and write back. No check against an existing reminderId, so duplicates are
		// stored as given.
		ArrayList<Reminder> arrReminders = getRemindersList();
		arrReminders.add(newReminder);
		saveRemindersList(arrReminders);
		scheduleReminder(newReminder, arrReminders.size() - 1);
    }

    /**
     * Remove reminder from Persistent array list
     */
	public void removeReminder(Context mContext, Reminder newReminder) {
		ArrayList<Reminder> arr = getRemindersList();
		if (arr != null) {
            int indexToRemove = -1;
            // Only the first reminder with a matching id is removed.
            for (int index = 0; index < arr.size(); index++) {
                if (newReminder.getReminderId() == arr.get(index).getReminderId()) {
                    indexToRemove = index;
                    break;
                }
            }

            if (indexToRemove != -1) {
                arr.remove(indexToRemove);
                // The alarm is cancelled with the reminder id, the same request code
                // setReminderAlert uses. Nothing happens when no reminder matches.
                cancelAlarm(newReminder.getReminderId());
                saveRemindersList(arr);
                // The reminders after it get their alarms again, with their new list positions.
                for (int index = indexToRemove; index < arr.size(); index++)
                    scheduleReminder(arr.get(index), index);
			}
		}
	}

    /**
     * Update availabel reminders status
     * @param index
     * @param selectedReminderChecked
     */
	public void updateReminder(int index, boolean selectedReminderChecked) {
		// index is a position in the stored list, and an out-of-range index throws. Only the
		// checked flag changes; the alarm follows it.
		ArrayList<Reminder> arr = getRemindersList();
		if (arr != null) {
            arr.get(index).setReminderChecked(selectedReminderChecked);
            saveRemindersList(arr);
            scheduleReminder(arr.get(index), index);
			}
		}

	/**
	 * Copies only prayer index, time and sound index into the stored entry. Its id and checked
	 * state are kept.
	 */
	public void updateReminder(Reminder newReminder, int index) {
		ArrayList<Reminder> arr = getRemindersList();
		if (arr != null) {
			arr.get(index).setPrayerIndexForReminder(newReminder.getPrayerIndexForReminder());
			arr.get(index).setReminderTime(newReminder.getReminderTime());
			arr.get(index).setReminderSoundIndex(newReminder.getReminderSoundIndex());
			saveRemindersList(arr);
			scheduleReminder(arr.get(index), index);
		}
	}

    public String getShareText() {
        SharedPreferences mpref = mContext.getSharedPreferences("PrayOnTime", Context.MODE_PRIVATE);
        return mpref.getString("SignatureText", "");
    }

    public void setShareSignatureRegisteration(String shareText) {
        SharedPreferences.Editor mpref = mContext.getSharedPreferences("PrayOnTime", Context.MODE_PRIVATE).edit();
        mpref.putString("SignatureText", shareText);
        mpref.commit();
    }

    public void setCurrentRadius(int radius) {
        SharedPreferences.Editor mpref = mContext.getSharedPreferences("PrayOnTime", Context.MODE_PRIVATE).edit();
        mpref.putInt("CurrentRadius", radius);
        mpref.commit();
    }

    public int getCurrentRadius() {
        SharedPreferences mpref = mContext.getSharedPreferences("PrayOnTime", Context.MODE_PRIVATE);
        return mpref.getInt("CurrentRadius", 0);
    }

	/**
	 * @param selectedValue
	 * This is used to store whether default prayer times settings are used;
	 * enabling it also resets the calculation method and juristic.
	 */
	public void setDefaultPrayerTimesSettings(boolean selectedValue) {
		SharedPreferences.Editor mpref = mContext.getSharedPreferences("PrayOnTime", Context.MODE_PRIVATE).edit();
		mpref.putBoolean("DefaultPrayerTimesSettings", selectedValue);
		mpref.commit();

		// Turning defaults on also resets calculation method to 4 and juristic to 0. Turning them
		// off leaves both as they are.
		if (selectedValue) {
			setCalcMethod(4);
			setJuristic(0);
		}
	}

	/**
	 * @return
	 * This is used to get the default prayer times settings.
	 */
	public boolean isDefaultPrayerTimesSettings() {
		SharedPreferences mpref = mContext.getSharedPreferences("PrayOnTime", Context.MODE_PRIVATE);
		// Defaults count as on until the user saves otherwise.
		return mpref.getBoolean("DefaultPrayerTimesSettings", true);
	}

	/**
	 * @param selectedValue
	 * This is used to store the prayer times adjustment settings.
	 */
	public void setActivatePrayerTimesAdjustmentSettings(boolean selectedValue) {
		SharedPreferences.Editor mpref = mContext.getSharedPreferences("PrayOnTime", Context.MODE_PRIVATE).edit();
		mpref.putBoolean("ActivatePrayerTimesAdjustmentSettings", selectedValue);
		mpref.commit();
	}

	/**
	 * @return
	 * This is used to get the prayer times adjustment settings.
	 */
	public boolean isActivatePrayerTimesAdjustmentSettings() {
		SharedPreferences mpref = mContext.getSharedPreferences("PrayOnTime", Context.MODE_PRIVATE);
		return mpref.getBoolean("ActivatePrayerTimesAdjustmentSettings", false);
	}

	/**
	 * @param selectedValue
	 * This is used to store the keep screen awake during athan settings.
	 */
	public void setKeepScreenAwakeDuringAthanSettings(boolean selectedValue) {
		SharedPreferences.Editor mpref = mContext.getSharedPreferences("PrayOnTime", Context.MODE_PRIVATE).edit();
		mpref.putBoolean("KeepScreenAwakeDuringAthan", selectedValue);
		mpref.commit();
	}

	/**
	 * @return
	 * This is used to get the keep screen awake during athan settings.
	 */
	public boolean isKeepScreenAwakeDuringAthanSettings() {
		SharedPreferences mpref = mContext.getSharedPreferences("PrayOnTime", Context.MODE_PRIVATE);
		return mpref.getBoolean("KeepScreenAwakeDuringAthan", false);
	}

	/**
	 * @param selectedValue
	 * This is used to store the silent mode settings; the vibration during
	 * silent mode setting follows it.
	 */
	public void setActivateSilentModeSettings(boolean selectedValue) {
		SharedPreferences.Editor mpref = mContext.getSharedPreferences("PrayOnTime", Context.MODE_PRIVATE).edit();
		mpref.putBoolean("ActivateSilentMode", selectedValue);
		mpref.commit();

		// The vibration-during-silent setting is overwritten to match every time silent mode is
		// set. Setting it directly afterwards is what lets the two differ.
		setActivateVibrationDuringSilentModeSettings(selectedValue);
	}

	/**
	 * @return
	 * This is used to get the silent mode settings.
	 */
	public boolean isActivateSilentModeSettings() {
		SharedPreferences mpref = mContext.getSharedPreferences("PrayOnTime", Context.MODE_PRIVATE);
		return mpref.getBoolean("ActivateSilentMode", false);
	}

	/**
	 * @param selectedValue
	 * This is used to store the vibration during silent mode settings.
	 */
	public void setActivateVibrationDuringSilentModeSettings(boolean selectedValue) {
		SharedPreferences.Editor mpref = mContext.getSharedPreferences("PrayOnTime", Context.MODE_PRIVATE).edit();
		mpref.putBoolean("ActivateVibrationDuringSilentMode", selectedValue);
		mpref.commit();
	}

	/**
	 * @return
	 * This is used to get the vibration during silent mode settings.
	 */
	public boolean isActivateVibrationDuringSilentModeSettings() {
		SharedPreferences mpref = mContext.getSharedPreferences("PrayOnTime", Context.MODE_PRIVATE);
		return mpref.getBoolean("ActivateVibrationDuringSilentMode", false);
	}

	/**
	 * @param selectedValue
	 * This is used to store the notification on switching settings.
	 */
	public void setNotificationOnSwitchingSettings(int selectedValue) {
		SharedPreferences.Editor mpref = mContext.getSharedPreferences("PrayOnTime", Context.MODE_PRIVATE).edit();
		mpref.putInt("NotificationOnSwitching", selectedValue);
		mpref.commit();
	}

	/**
	 * @return
	 * This is used to get the notification on switching settings.
	 */
	public int getNotificationOnSwitchingSettings() {
		SharedPreferences mpref = mContext.getSharedPreferences("PrayOnTime", Context.MODE_PRIVATE);
		return mpref.getInt("NotificationOnSwitching", 0);
	}

	/**
	 * @param selectedValue
	 * This is used to store the vibration during athan settings.
	 */
	public void setActivateVibrationDuringAthanSettings(boolean selectedValue) {
		SharedPreferences.Editor mpref = mContext.getSharedPreferences("PrayOnTime", Context.MODE_PRIVATE).edit();
		mpref.putBoolean("ActivateVibrationDuringAthan", selectedValue);
		mpref.commit();
	}

	/**
	 * @return
	 * This is used to get the vibration during athan settings.
	 */
	public boolean isActivateVibrationDuringAthanSettings() {
		SharedPreferences mpref = mContext.getSharedPreferences("PrayOnTime", Context.MODE_PRIVATE);
		return mpref.getBoolean("ActivateVibrationDuringAthan", false);
	}

	/**
	 * @param selectedValue
	 * This is used to store the travel mode settings.
	 */
	public void setActivateTravelModeSettings(boolean selectedValue) {
		SharedPreferences.Editor mpref = mContext.getSharedPreferences("PrayOnTime", Context.MODE_PRIVATE).edit();
		mpref.putBoolean("ActivateTravelMode", selectedValue);
		mpref.commit();
	}

	/**
	 * @return
	 * This is used to get the travel mode settings.
	 */
	public boolean isActivateTravelModeSettings() {
		SharedPreferences mpref = mContext.getSharedPreferences("PrayOnTime", Context.MODE_PRIVATE);
		return mpref.getBoolean("ActivateTravelMode", false);
	}
}
