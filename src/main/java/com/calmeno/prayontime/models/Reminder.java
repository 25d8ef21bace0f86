/*
 * Serializable value object for one reminder: its id, title, on/off state, time value, whether it
 * applies to every prayer, a single prayer index and a sound index. It holds no logic; each field
 * has a plain getter and setter.
 */
package com.calmeno.prayontime.models;

import java.io.Serializable;

public class Reminder implements Serializable {
	
	/**
	 * Fixed so that serialized copies of Reminder can still be read back after the class changes.
	 * Altering this value makes those copies fail to deserialize.
	 */
	private static final long serialVersionUID = 4397046861036866471L;
	
	/**
	 * Defaults for a new instance: id 0, title "Reminder 1", unchecked, time 5, all prayers, and
	 * prayer index and sound index 0. A reminder that is never configured keeps these values.
	 */
	private int reminderId = 0;
	private String reminderTitle = "Reminder 1";
	private boolean reminderChecked = false;
	private int reminderTime = 5;
	private boolean reminderForAllPrayers = true;
	private int prayerIndexForReminder = 0;
	private int reminderSoundIndex = 0;
	
	public int getReminderId() {
		return reminderId;
	}
	public void setReminderId(int reminderId) {
		this.reminderId = reminderId;
	}
	public String getReminderTitle() {
		return reminderTitle;
	}
	public void setReminderTitle(String reminderTitle) {
		this.reminderTitle = reminderTitle;
	}
	public boolean isReminderChecked() {
		return reminderChecked;
	}
	public void setReminderChecked(boolean reminderChecked) {
		this.reminderChecked = reminderChecked;
	}
	public int getReminderTime() {
		return reminderTime;
	}
	public void setReminderTime(int reminderTime) {
		this.reminderTime = reminderTime;
	}
	public boolean isReminderForAllPrayers() {
		return reminderForAllPrayers;
	}
	public void setReminderForAllPrayers(boolean reminderForAllPrayers) {
		this.reminderForAllPrayers = reminderForAllPrayers;
	}
	public int getPrayerIndexForReminder() {
		return prayerIndexForReminder;
	}
	public void setPrayerIndexForReminder(int prayerIndexForReminder) {
		this.prayerIndexForReminder = prayerIndexForReminder;
	}
	public int getReminderSoundIndex() {
		return reminderSoundIndex;
	}
	public void setReminderSoundIndex(int reminderSoundIndex) {
		this.reminderSoundIndex = reminderSoundIndex;
	}
}
