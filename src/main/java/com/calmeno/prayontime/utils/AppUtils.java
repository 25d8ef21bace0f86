/*
 * Static helpers used by the screens: dialogs for language, location, adhan, reminders and share
 * text, plus launchers for the store and Facebook, vibration, unit conversion and debug logging.
 * The dialogs read and write settings through new AppManager instances and report changes to a
 * CallBack as RELOAD_DATA or SHOW_DATA. The location dialogs form a chain: the country list stores
 * the pick at once and opens the city list, which stores the chosen city. On the settings path,
 * the country stored before the chain began is carried through so that cancelling can put it back.
 */
package com.calmeno.prayontime.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Vibrator;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.galnoto.prayontime.qibla.direction.BuildConfig;
import com.galnoto.prayontime.qibla.direction.R;
import com.calmeno.prayontime.adapters.AdhansListAdapter;
import com.calmeno.prayontime.adapters.ReminderSoundsListAdapter;
import com.calmeno.prayontime.adapters.RemindersListAdapter;
import com.calmeno.prayontime.managers.AppManager;
import com.calmeno.prayontime.models.Reminder;
import com.calmeno.prayontime.models.SectionModel;
import com.calmeno.prayontime.models.UserLocation;
import com.calmeno.prayontime.qibla.QiblaDirectionCalculator;
import com.calmeno.prayontime.services.AdhanPlayerService;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Dialogs and small helpers shared by the screens.
 */
public class AppUtils {

	/**
	 * The languages offered, by the index AppManager.setLanguage stores; the texts themselves are
	 * English only.
	 */
	private static final String[] LANGUAGES = { "English", "العربية", "Français", "Türkçe", "Bahasa Indonesia" };
	/**
	 * Parallel to LANGUAGES: the same index gives the locale code that updateLocale applies.
	 */
	private static final String[] LANGUAGE_CODES = { "en", "ar", "fr", "tr", "in" };

	/**
	 * Patterns in the order of vibration_type_array.
	 */
	private static final long[][] VIBRATION_PATTERNS = { { 0, 300 }, { 0, 1000 }, { 0, 300, 200, 300 },
			{ 0, 150, 100, 150, 600, 150, 100, 150 } };

	/**
	 * The pick is stored, applied, and reported as RELOAD_DATA. The dialog can't be dismissed
	 * without a pick.
	 */
	public static Dialog showLanguageSelectionDialog(final Activity activity, final CallBack callBack) {
		final AppManager appManager = new AppManager(activity);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.title_language);
		builder.setCancelable(false);
		// The stored index marks the checked row; -1 checks none.
		builder.setSingleChoiceItems(LANGUAGES, appManager.getSelectedLanguage(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Dismiss, store, apply and then notify, so the callback already sees the new
				// language when it reloads.
				dialog.dismiss();
				appManager.setLanguage(which);
				updateLocale(activity, which);
				callBack.notify(null, "RELOAD_DATA");
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
		return dialog;
	}

	/**
	 * -1 means no language chosen yet, which leaves the configuration as it is.
	 */
	public static void updateLocale(Context context, int languageIndex) {
		// Any index outside the table is also ignored, not only -1.
		if (languageIndex < 0 || languageIndex >= LANGUAGE_CODES.length)
			return;
		Locale locale = new Locale(LANGUAGE_CODES[languageIndex]);
		// Changes the process-wide default as well as this Resources configuration, so later
		// getString calls use the new language.
		Locale.setDefault(locale);
		Resources resources = context.getResources();
		Configuration configuration = resources.getConfiguration();
		configuration.setLocale(locale);
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
	}

	/**
	 * The country list, then the city list of the picked country. From the first run neither can
	 * be dismissed without a pick; from the settings screen both have a Cancel button, and a Cancel,
	 * Back or touch outside that ends the choice without a city puts back the country stored before
	 * the dialogs opened.
	 */
	public static void showCountryDialog(final Activity activity, final AppManager appManager,
			final CallBack callBack, final boolean isFromSettings) {
		// Captures the country stored now, so every later dialog in this chain can restore it,
		// even after a country pick has overwritten it.
		showCountryDialog(activity, appManager, callBack, isFromSettings, appManager.getSelectedCountry());
	}

	private static void showCountryDialog(final Activity activity, final AppManager appManager,
			final CallBack callBack, final boolean isFromSettings, final String previousCountry) {
		final String[] countries = appManager.getCountriesList();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.title_select_country);
		// On first run, Back and touches outside are ignored, so a pick is required.
		builder.setCancelable(isFromSettings);
		builder.setItems(countries, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Stored before a city is picked, because showCityDilog reads the country back
				// from a new AppManager.
				appManager.setSelectedCountry(countries[which]);
				// Marks the first-run country step as done.
				appManager.setCountryDialogRun(true);
				// isFromCountryDialog is true, so Cancel in the city list returns to the country
				// list.
				showCityDilog(activity, callBack, isFromSettings, true, previousCountry);
			}
		});
		if (isFromSettings) {
			// Cancel only dismisses and does not fire the OnCancelListener, so it restores the
			// country itself.
			builder.setNegativeButton(R.string.cancel_string, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					appManager.setSelectedCountry(previousCountry);
				}
			});
			builder.setOnCancelListener(restoreCountry(appManager, previousCountry));
		}
		builder.show();
	}

	/**
	 * Lists the cities of the selected country. A country with no cities goes back to the country
	 * list; from the country list, Cancel goes back there too.
	 */
	public static void showCityDilog(final Activity activity, final CallBack callBack,
			final boolean isFromSettings, final boolean isFromCountryDialog) {
		// previousCountry is the country already stored, so a cancel from this entry leaves the
		// stored country unchanged.
		showCityDilog(activity, callBack, isFromSettings, isFromCountryDialog,
				new AppManager(activity).getSelectedCountry());
	}

	private static void showCityDilog(final Activity activity, final CallBack callBack,
			final boolean isFromSettings, final boolean isFromCountryDialog, final String previousCountry) {
		final AppManager appManager = new AppManager(activity);
		// The cities file is named after the stored country: a country stored as X is read from
		// X.txt.
		final ArrayList<UserLocation> cities = appManager.getCitiesList(appManager.getSelectedCountry() + ".txt");
		// An empty list reopens the country list with the same previousCountry. On first run this
		// repeats until a country with cities is picked.
		if (cities.isEmpty()) {
			showCountryDialog(activity, appManager, callBack, isFromSettings, previousCountry);
			return;
		}
		String[] names = new String[cities.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = cities.get(i).getCityName();

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.title_select_city);
		builder.setCancelable(isFromSettings);
		builder.setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The Qibla angle is computed when the city is picked and stored with it.
				UserLocation city = cities.get(which);
				city.setQiblaAngle(QiblaDirectionCalculator.getQiblaDirectionFromNorth(city.getLatitude(),
						city.getLongitude()));
				appManager.setSelectedLocation(city);
				appManager.setCityDialogRun(true);
				// Sent only after the location is stored, so a screen reloading on SHOW_DATA reads
				// the new place.
				callBack.notify(null, "SHOW_DATA");
			}
		});
		if (isFromSettings) {
			builder.setNegativeButton(R.string.cancel_string, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// When the city list was opened directly, Cancel just closes it and leaves the
					// stored country as it is.
					if (isFromCountryDialog)
						showCountryDialog(activity, appManager, callBack, true, previousCountry);
				}
			});
			// Back or a touch outside restores the country. Cancel does not, because it hands over
			// to the country list, whose own Cancel restores it.
			builder.setOnCancelListener(restoreCountry(appManager, previousCountry));
		}
		builder.show();
	}

	/** A cancel (Back or a touch outside) of a settings-path list puts back the country stored before. */
	private static DialogInterface.OnCancelListener restoreCountry(final AppManager appManager,
			final String previousCountry) {
		return new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				appManager.setSelectedCountry(previousCountry);
			}
		};
	}

	public static void showInfoDialog(Activity activity, String title, String message, boolean isCancelable) {
		// A null listener on OK simply closes the dialog.
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(isCancelable)
				.setPositiveButton(R.string.ok_string, null).show();
	}

	/**
	 * The store app when there is one, else the store's page in the browser.
	 */
	public static void showAppInGooglePlay(Context context, String packageName) {
		try {
			// The market: scheme is handled by an installed store app. When none is installed,
			// ActivityNotFoundException leads to the web page. NEW_TASK allows a non-Activity
			// context.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch (ActivityNotFoundException e) {
			context.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}

	/**
	 * The Facebook app when it is installed, else Facebook in the browser.
	 */
	public static void startFacebookApp(Context context) {
		// Null when the package is not installed.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.facebook.katana");
		if (intent == null)
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com"));
		context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/**
	 * Picking a row stores that adhan; its play button previews it. Closing stops the preview.
	 */
	public static Dialog showChangeAdhanDialog(final Activity activity, String[] adhanNames, final int[] adhanSounds) {
		final AppManager appManager = new AppManager(activity);
		final AdhansListAdapter adapter = new AdhansListAdapter(activity, R.layout.adhan_remider_row_view,
				adhanNames, adhanSounds, appManager);
		AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.title_change_adhan)
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Stores both the index and the sound id; a tap on an item closes the
						// dialog.
						appManager.setAdhanName(which, adhanSounds[which]);
					}
				}).create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Stops any preview still playing; this has no effect when the service is not
				// running.
				activity.stopService(new Intent(activity, AdhanPlayerService.class));
			}
		});
		dialog.show();
		return dialog;
	}

	/**
	 * The stored reminders, each with its on/off and edit buttons, and a button that adds one.
	 */
	public static Dialog showRemindersDialog(final Activity activity) {
		final AppManager appManager = new AppManager(activity);
		// The list is read once when the dialog opens; the add flow reloads it below.
		final RemindersListAdapter adapter = new RemindersListAdapter(activity, R.layout.reminders_list_row_view,
				appManager.getRemindersList(), appManager);
		ListView listView = new ListView(activity);
		Button addButton = new Button(activity);
		addButton.setText(R.string.add_reminder);
		// The footer is added before setAdapter, which older Android versions require.
		listView.addFooterView(addButton);
		listView.setAdapter(adapter);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// -1 means a new reminder. Save, Delete and Cancel all dismiss, so the list is
				// reloaded and any preview stopped on each.
				addReminderDialog(activity, new Reminder(), -1).setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						activity.stopService(new Intent(activity, AdhanPlayerService.class));
						// Reloads from storage, so the new reminder and its id appear as stored.
						adapter.clear();
						adapter.addAll(appManager.getRemindersList());
					}
				});
			}
		});
		// OK only closes; each change was already stored by the edit dialog.
		AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.title_reminders).setView(listView)
				.setNegativeButton(R.string.ok_string, null).create();
		dialog.show();
		return dialog;
	}

	/**
	 * Edits the reminder at position in the stored list, or adds a new one when position is -1.
	 * The minutes are stored offset by 240: 225 is 15 minutes before the prayer.
	 */
	public static Dialog addReminderDialog(final Context context, final Reminder reminder, final int position) {
		final AppManager appManager = new AppManager(context);
		final Dialog dialog = new Dialog(context, R.style.customDialogStyle);
		dialog.setContentView(R.layout.dialog_add_reminder);

		final Spinner prayerSpinner = (Spinner) dialog.findViewById(R.id.prayerSpinner);
		String[] prayers = { context.getString(R.string.fajar), context.getString(R.string.shrooq),
				context.getString(R.string.zuhur), context.getString(R.string.asar),
				context.getString(R.string.maghrib), context.getString(R.string.isha) };
		ArrayAdapter<String> prayersAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, prayers);
		prayersAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		prayerSpinner.setAdapter(prayersAdapter);
		// Spinner positions 0 to 5 follow the prayer order in the array above.
		prayerSpinner.setSelection(reminder.getPrayerIndexForReminder());

		final TextView minutesTextView = (TextView) dialog.findViewById(R.id.minutesTextView);
		final SeekBar minutesSeekBar = (SeekBar) dialog.findViewById(R.id.minutesSeekBar);
		minutesSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress 225 gives -15, shown as "15 min Before"; progress 300 gives 60, shown
				// as "60 min After".
				int minutes = progress - 240;
				minutesTextView.setText(minutes < 0 ? -minutes + " min Before" : minutes + " min After");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		// setMax comes before setProgress because progress is clamped to the current maximum. With
		// the default maximum of 100, a stored 225 would be cut to 100.
		minutesSeekBar.setMax(480);
		minutesSeekBar.setProgress(reminder.getReminderTime());

		final ReminderSoundsListAdapter soundsAdapter = new ReminderSoundsListAdapter(context,
				R.layout.adhan_remider_row_view, AppConstants.arrReminderSoundNames, AppConstants.arrReminderSounds);
		// Starts on the stored sound; a tap on a row moves the selection.
		soundsAdapter.selectedPosition = reminder.getReminderSoundIndex();
		ListView soundsListView = (ListView) dialog.findViewById(R.id.soundsListView);
		soundsListView.setAdapter(soundsAdapter);
		soundsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				soundsAdapter.selectedPosition = index;
				soundsAdapter.notifyDataSetChanged();
			}
		});

		dialog.findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The raw seek value is stored, still offset by 240.
				reminder.setPrayerIndexForReminder(prayerSpinner.getSelectedItemPosition());
				reminder.setReminderTime(minutesSeekBar.getProgress());
				reminder.setReminderSoundIndex(soundsAdapter.selectedPosition);
				if (position == -1) {
					// Ids 0-5 are the prayers' own alarm request codes.
					int id = 5;
					// With stored ids 6 and 9, the new id is 10; with no reminders stored, it is
					// 6.
					for (Reminder stored : appManager.getRemindersList())
						id = Math.max(id, stored.getReminderId());
					reminder.setReminderId(id + 1);
					// Numbered by count: with two reminders stored, the title is "Reminder 3".
					reminder.setReminderTitle("Reminder " + (appManager.getRemindersList().size() + 1));
					reminder.setReminderChecked(true);
					appManager.addReminder(reminder);
				} else {
					// Replaces the reminder stored at position in the list.
					appManager.updateReminder(reminder, position);
				}
				dialog.dismiss();
			}
		});
		View deleteButton = dialog.findViewById(R.id.deleteButton);
		// A new reminder has nothing to delete.
		deleteButton.setVisibility(position == -1 ? View.GONE : View.VISIBLE);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				appManager.removeReminder(context, reminder);
				// When the dialog was opened from the add button, this dismissal also reloads the
				// list there.
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		return dialog;
	}

	/**
	 * Edits the text that follows the prayer line when sharing; the default shows as the hint, and
	 * empty restores it.
	 */
	public static void showSignatureRegisterationDialog(Activity activity) {
		final AppManager appManager = new AppManager(activity);
		final EditText editText = new EditText(activity);
		// Prefilled with the current share text, so OK without editing keeps it.
		editText.setText(appManager.getShareText());
		editText.setHint(R.string.desc_signature_registeration_settings);
		new AlertDialog.Builder(activity).setView(editText)
				.setPositiveButton(R.string.ok_string, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						appManager.setShareSignatureRegisteration(editText.getText().toString());
					}
				}).setNegativeButton(R.string.cancel_string, null).show();
	}

	/**
	 * Argument order as the settings screens call it: a checkbox row shows checked; a dialog row
	 * shows the dialog arrow.
	 */
	public static SectionModel createItem(String title, String caption, boolean showCheckbox, boolean showDialog,
			boolean checked) {
		return new SectionModel(title, caption, showCheckbox, showDialog, checked);
	}

	/**
	 * One continuous pulse of the given length.
	 */
	public static void vibratePhone(Context context, int milliseconds) {
		((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(milliseconds);
	}

	/**
	 * patternIndex is a position in vibration_type_array; -1 (none chosen) does nothing.
	 */
	public static void vibratePhoneWithPattern(Context context, int patternIndex) {
		// The second argument, -1, plays the pattern once. Each pattern alternates delay and
		// vibration in milliseconds: {0, 300, 200, 300} gives two 300 ms pulses 200 ms apart.
		if (patternIndex >= 0 && patternIndex < VIBRATION_PATTERNS.length)
			((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VIBRATION_PATTERNS[patternIndex], -1);
	}

	/**
	 * Cancels both single pulses and patterns.
	 */
	public static void stopVibration(Context context) {
		((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).cancel();
	}

	public static int dipToPixels(Context context, int dip) {
		// At density 2.0, 10 dip gives 20 px; the cast drops any fraction.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				context.getResources().getDisplayMetrics());
	}

	public static void printLog(String tag, String message) {
		// Logs only in debug builds.
		if (BuildConfig.DEBUG)
			Log.d(tag, message);
	}
}
