/*
 * Shows one of three reminder modes as an image: silent, mosque or mobile. The position can be set
 * directly with the setter. It can also be stepped by a tap handler, which vibrates the phone
 * briefly and moves to the next mode. Every change redraws the image through updateImage.
 */
package com.calmeno.prayontime.custom.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galnoto.prayontime.qibla.direction.R;
import com.calmeno.prayontime.utils.AppUtils;

public class ReminderImageView extends ImageView {

	private Context context;

	public ReminderImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public ReminderImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public ReminderImageView(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Position 0 is silent, 1 is mosque and 2 is mobile. The setter takes any int, and updateImage
	 * shows silent for any value outside that range.
	 */
	private int selectedReminderPostion = 0;

	public int getSelectedReminderPostion() {
		return selectedReminderPostion;
	}

	public void setSelectedReminderPostion(int selectedReminderPostion) {
		this.selectedReminderPostion = selectedReminderPostion;
		updateImage();
	}

	/**
	 * Advances 0 to 1, 1 to 2, and 2 back to 0. A value above 2 also wraps to 0.
	 */
	public void updateSelectedReminderPostion() {
		AppUtils.vibratePhone(context, 10);

		selectedReminderPostion = selectedReminderPostion + 1;
		if (selectedReminderPostion >= 3) {
			selectedReminderPostion = 0;
		}
		updateImage();
	}

	/**
	 * From 0 this jumps straight to 2, from 2 it wraps back to 0, and from 1 it moves to 2. A
	 * sunrise reminder therefore toggles only between silent and mobile.
	 */
	public void updateSelectedReminderPostionForSunrise() {
		AppUtils.vibratePhone(context, 10);

		selectedReminderPostion = selectedReminderPostion + 1;
		if (selectedReminderPostion == 1) {		// Skip mosque option for sunrise
			selectedReminderPostion = 2;
		} else if (selectedReminderPostion >= 3) {
			selectedReminderPostion = 0;
		}
		updateImage();
	}

	private void updateImage() {
		switch (selectedReminderPostion) {
		case 0:
			this.setImageResource(R.drawable.reminder_silent_selected);
			break;
		case 1:
			this.setImageResource(R.drawable.reminder_mosque_selected);
			break;
		case 2:
			this.setImageResource(R.drawable.reminder_mobile_selected);
			break;
		default:
			this.setImageResource(R.drawable.reminder_silent_selected);
			break;
		}
	}
}
