/*
 * Shows each Reminder with its title, its offset from prayer time in minutes, an on/off toggle and
 * an edit button. Toggling writes the new state into the in-memory list and through
 * AppManager.updateReminder, both at the same position, and then redraws. Editing opens a dialog
 * from AppUtils.addReminderDialog; when the dialog is dismissed, the adapter stops
 * AdhanPlayerService and reloads every row from AppManager.getRemindersList(). The list position
 * is passed to AppManager and to the dialog as the reminder's index, so this list must stay in the
 * same order as AppManager's list.
 */
package com.calmeno.prayontime.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.galnoto.prayontime.qibla.direction.R;
import com.calmeno.prayontime.managers.AppManager;
import com.calmeno.prayontime.models.Reminder;
import com.calmeno.prayontime.services.AdhanPlayerService;
import com.calmeno.prayontime.utils.AppUtils;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class RemindersListAdapter extends ArrayAdapter<Reminder> {
    private Context context;
    /**
     * ArrayAdapter holds this same list, so the clear() and addAll() calls in the dismiss handler
     * empty and refill it too.
     */
    public ArrayList<Reminder> arrReminders;

    private AppManager appManager;

    public RemindersListAdapter(Context context, int resource,
                                ArrayList<Reminder> arrReminders, AppManager appManager) {
        super(context, resource, arrReminders);
        this.context = context;
        this.arrReminders = arrReminders;
        this.appManager = appManager;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflator = ((Activity) context).getLayoutInflater();
            convertView = inflator.inflate(R.layout.reminders_list_row_view, null);
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.titleTextView = (TextView) convertView
                    .findViewById(R.id.reminderTitleTexView);
            viewHolder.timeTextView = (TextView) convertView
                    .findViewById(R.id.reminderTimeTexView);
            // Found by the radioButton id but typed as CompoundButton, so any checkable button in
            // the layout works here.
            viewHolder.checkBox = (CompoundButton) convertView.findViewById(R.id.radioButton);
            viewHolder.btnEditReminder = (Button) convertView.findViewById(R.id.btnEditReminder);
            convertView.setTag(viewHolder);
        }

        final ViewHolder holder = (ViewHolder) convertView.getTag();

        Reminder reminder = arrReminders.get(position);

        holder.titleTextView.setText(reminder.getReminderTitle());

        // Reminder time is stored with an offset of 240 minutes; below it means before the prayer
        int reminderTimesInt = reminder.getReminderTime() - 240;
        // A stored time of 225 shows "15 min Before" and 270 shows "30 min After"; exactly 240
        // falls in the else branch and shows "0 min After".
        if (reminderTimesInt < 0) {
            holder.timeTextView.setText(-reminderTimesInt + " min Before");
        } else {
            holder.timeTextView.setText(reminderTimesInt + " min After");
        }
        // Detach the recycled row's listener so rebinding doesn't update another reminder
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(reminder.isReminderChecked());
        holder.checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // The reminder is fetched by position when the click happens, so the list must
                // still hold it at that index.
                arrReminders.get(position).setReminderChecked(isChecked);
                appManager.updateReminder(position, isChecked);
                // The redraw comes after both writes, so rebound rows read the updated checked
                // state.
                notifyDataSetChanged();
            }
        });

        holder.btnEditReminder.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Dialog dialog = AppUtils.addReminderDialog(context, arrReminders.get(position), position);
                // A dismissal fires for both cancel and close, so every way out of the dialog
                // triggers the reload below.
                dialog.setOnDismissListener(new OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        final Intent service = new Intent(context, AdhanPlayerService.class);
                        // Called on every dismissal whether or not the service is running;
                        // stopService on a service that is not running does nothing.
                        context.stopService(service);

                        // With ArrayAdapter's default notify-on-change, clear() and addAll() each
                        // notify, and they act on arrReminders itself, so afterwards it holds the
                        // freshly loaded reminders.
                        clear();
                        addAll(appManager.getRemindersList());
                        notifyDataSetChanged();
                    }
                });
            }
        });

        return convertView;
    }

    /**
     * Caches the row's views so that rebinding a recycled row skips findViewById.
     */
    static class ViewHolder {
        public TextView titleTextView;
        public TextView timeTextView;
        public Button btnEditReminder;
        public CompoundButton checkBox;
    }

}
