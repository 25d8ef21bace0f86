/*
 * Binds a list of adhan names to rows that each show a title, a check box and a play/stop image.
 * The checked row is the one whose position equals the first entry of AppManager's adhan sound
 * settings. Only that row shows the image, and whether the image looks selected comes from a flag
 * the owner sets with setMediaImageSelected. Tapping the image toggles it: selecting stores the
 * row's index and sound value through AppManager and starts AdhanPlayerService, and deselecting
 * stops that service. The name and sound arrays are read at the same list position.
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
import com.calmeno.prayontime.managers.AppManager;
import com.calmeno.prayontime.services.AdhanPlayerService;

/**
 * Silences the lint warning about inflating rows with a null parent in getView.
 */
@SuppressLint("InflateParams")
public class AdhansListAdapter extends ArrayAdapter<String> {
    private Context context;

    /**
     * Row titles; this is also the array handed to ArrayAdapter, so its length sets the row count.
     */
    public String[] adhanNameValues;
    /**
     * Read at the tapped row's index, so it needs at least as many entries as adhanNameValues, or
     * a tap throws ArrayIndexOutOfBoundsException.
     */
    public int[] adhanSoundValues;

    /**
     * Applied to the checked row's image on each bind; the image's click handler changes only the
     * view, so a later redraw resets the image to this flag.
     */
    private boolean mediaImageSelected;

    private AppManager appManager;

    public AdhansListAdapter(Context context, int resource,
                             String[] arrAdhansNames, int[] arrAdhans, AppManager appManager) {
        super(context, resource, arrAdhansNames);
        this.context = context;
        this.adhanNameValues = arrAdhansNames;
        this.adhanSoundValues = arrAdhans;
        this.appManager = appManager;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only new rows are inflated and get their child views cached; recycled rows reuse the
        // ViewHolder kept in the view's tag.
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
        holder.titleTextView.setText(adhanNameValues[position]);

        // The stored value is compared with the list position, so it is a row index: a value of 2
        // checks the third row and unchecks every other row.
        if (appManager.getAdhanSoundSettings()[0] == position) {
            holder.checkBox.setChecked(true);
            holder.mediaImageView.setVisibility(View.VISIBLE);

            if (mediaImageSelected) {
                holder.mediaImageView.setSelected(true);
            } else {
                holder.mediaImageView.setSelected(false);
            }
        } else {
            // Both branches set the check box and the image visibility, so a recycled row never
            // keeps the state of the row it showed before.
            holder.checkBox.setChecked(false);
            holder.mediaImageView.setVisibility(View.GONE);
        }

        holder.mediaImageView.setTag(position);
        // A new listener replaces the old one on every bind, so a recycled image always acts for
        // its current row.
        holder.mediaImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The selected state is toggled first and the branch then follows the new state: a
                // tap on an unselected image plays, and a tap on a selected one stops.
                holder.mediaImageView.setSelected(!holder.mediaImageView.isSelected());

                if (holder.mediaImageView.isSelected()) {
                    final int position = (int) holder.mediaImageView.getTag();
                    // Saves the row index and its sound value through AppManager before the
                    // service is started.
                    appManager.setAdhanName(position, adhanSoundValues[position]);

                    Intent service = new Intent(context, AdhanPlayerService.class);
                    // Intent extras are looked up by their exact key strings, so these spellings
                    // must stay as they are unless the receiving side changes with them.
                    service.putExtra("is_fajar_time", false);
                    service.putExtra("from_remoinder_activity", true);
                    context.startService(service);
                } else {
                    final Intent service = new Intent(context, AdhanPlayerService.class);
                    // A fresh Intent naming the same service class is enough for stopService to
                    // find the running service.
                    context.stopService(service);
                }
            }
        });

        return convertView;
    }

    /**
     * Caches the three row views so that recycled rows skip repeated findViewById calls.
     */
    static class ViewHolder {
        public TextView titleTextView;
        public ImageView mediaImageView;
        public CheckBox checkBox;
    }

    public boolean isMediaImageSelected() {
        return mediaImageSelected;
    }

    /**
     * Only sets the field; the list must be redrawn, for example with notifyDataSetChanged, before
     * the checked row shows the new state.
     */
    public void setMediaImageSelected(boolean mediaImageSelected) {
        this.mediaImageSelected = mediaImageSelected;
    }

}
