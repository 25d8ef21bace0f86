/*
 * Lists prayer names with a check box each, checked from AppManager's per-prayer silent-mode
 * flags. When built for reminders it uses the reminder flag, and otherwise the adhan flag. It
 * reuses the adhan row layout with the media image always hidden, and it looks up the child views
 * on every bind without caching them.
 */
package com.calmeno.prayontime.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnoto.prayontime.qibla.direction.R;
import com.calmeno.prayontime.managers.AppManager;

public class PrayerCheckBoxListAdapter extends ArrayAdapter<String> {

	Context context;
	String[] modelItems = null;
	/**
	 * Set once in the constructor; chooses which AppManager getter sets every check box.
	 */
	private boolean isReminder;
	private AppManager appManager;

	public PrayerCheckBoxListAdapter(Context context, String[] prayerNames,
			AppManager appManager, boolean isReminder) {
		super(context, R.layout.adhan_remider_row_view, prayerNames);
		this.context = context;
		this.modelItems = prayerNames;
		this.appManager = appManager;
		this.isReminder = isReminder;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflator = ((Activity) context).getLayoutInflater();
			convertView = inflator.inflate(R.layout.adhan_remider_row_view,
					null);
		}

		TextView name = (TextView) convertView
				.findViewById(R.id.adhanTitleTexView);
		name.setText(modelItems[position]);

		ImageView mediaiImageView = (ImageView) convertView
				.findViewById(R.id.mediaImageView);
		// Hidden on every bind because the shared layout contains the image but this list has no
		// use for it.
		mediaiImageView.setVisibility(View.GONE);

		CheckBox cb = (CheckBox) convertView.findViewById(R.id.checkBox);

		// The position is passed directly as the prayer index, so the order of the names must
		// match the indexes AppManager's getters take.
		if (isReminder) {
			cb.setChecked(appManager.getReminderDuringSilent(position));
		} else {
			cb.setChecked(appManager.getAdhanDuringSilent(position));
		}

		return convertView;
	}
}
