/*
 * Shows reminder sound names as rows; the row at selectedPosition is checked and shows a play/stop
 * image, whose selected look comes from a flag the owner sets. Tapping that image toggles it.
 * Selecting records the row in selectedPosition and starts AdhanPlayerService with the matching
 * entry of AppConstants.arrReminderSounds, and deselecting stops the service. The choice is kept
 * only in the public selectedPosition field and is not written through a manager.
 */
package com.calmeno.prayontime.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnoto.prayontime.qibla.direction.R;
import com.calmeno.prayontime.services.AdhanPlayerService;
import com.calmeno.prayontime.utils.AppConstants;

/**
 * Silences the lint warning about inflating rows with a null parent in getView.
 */
@SuppressLint("InflateParams")
public class ReminderSoundsListAdapter extends ArrayAdapter<String> {
    private Context context;

    public String[] reminderNameValues;
    public int[] reminderSoundValues;

    /**
     * Applied to the checked row's image on each bind; the click handler changes only the view, so
     * a redraw resets the image to this flag.
     */
    private boolean mediaImageSelected;

    /**
     * An int field starts at 0, so the first row is checked until the owner sets another index or
     * the user plays a different row.
     */
    public int selectedPosition;

    public ReminderSoundsListAdapter(Context context, int resource, String[] arrReminderSoundNames,
                                     int[] arrReminderSounds) {
        super(context, resource, arrReminderSoundNames);
        this.context = context;
        this.reminderNameValues = arrReminderSoundNames;
        this.reminderSoundValues = arrReminderSounds;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflator = ((Activity) context).getLayoutInflater();
            convertView = inflator.inflate(R.layout.adhan_remider_row_view, null);
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.adhanTitleTexView);
            viewHolder.mediaImageView = (ImageView) convertView.findViewById(R.id.mediaImageView);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            convertView.setTag(viewHolder);
        }

        final ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.titleTextView.setText(reminderNameValues[position]);

        // Only the matching row is checked and shows its image: with selectedPosition 3, only the
        // fourth row shows the image.
        if (selectedPosition == position) {
            holder.checkBox.setChecked(true);
            holder.mediaImageView.setVisibility(View.VISIBLE);

            if (mediaImageSelected) {
                holder.mediaImageView.setSelected(true);
            } else {
                holder.mediaImageView.setSelected(false);
            }
        } else {
            // Both branches set the check box and the image visibility, so a recycled row never
            // keeps the state of its earlier row.
            holder.checkBox.setChecked(false);
            holder.mediaImageView.setVisibility(View.GONE);
        }

        holder.mediaImageView.setTag(position);
        // A new listener replaces the old one on every bind, so a recycled image always acts for
        // its current row.
        holder.mediaImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The image is toggled first and the branch then reads the new state: an
                // unselected image starts playback, and a selected one stops it.
                holder.mediaImageView.setSelected(!holder.mediaImageView.isSelected());

                if (holder.mediaImageView.isSelected()) {
                    final int position = (int) holder.mediaImageView.getTag();

                    // The selection changes without notifyDataSetChanged, so the check marks and
                    // image visibility on screen only update at the next redraw.
                    selectedPosition = position;

                    Intent service = new Intent(context, AdhanPlayerService.class);
                    service.putExtra("is_fajar_time", false);
                    service.putExtra("from_remoinder_activity", true);
                    // The sound comes from AppConstants.arrReminderSounds at the tapped index, so
                    // that array needs an entry for every row or the tap throws.
                    service.putExtra("sound_name", AppConstants.arrReminderSounds[position]);
                    context.startService(service);
                } else {
                    final Intent service = new Intent(context, AdhanPlayerService.class);
                    // A fresh Intent naming the same service class is enough for stopService to
                    // match it.
                    context.stopService(service);
                }
            }
        });

        return convertView;
    }

    static class ViewHolder {
        public TextView titleTextView;
        public ImageView mediaImageView;
        public CheckBox checkBox;
    }

    public boolean isMediaImageSelected() {
        return mediaImageSelected;
    }

    /**
     * Only sets the field; the list must be redrawn before the checked row reflects it.
     */
    public void setMediaImageSelected(boolean mediaImageSelected) {
        this.mediaImageSelected = mediaImageSelected;
    }

}
