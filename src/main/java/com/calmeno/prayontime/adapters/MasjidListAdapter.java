/*
 * Renders each MasjidModel as a row with its name and a distance label. Distances of 1000 or more
 * are shown in kilometres with one decimal, and smaller ones in metres rounded up. Each row is
 * inflated once, and its two text views are cached in a ViewHolder tag for reuse.
 */
package com.calmeno.prayontime.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galnoto.prayontime.qibla.direction.R;
import com.calmeno.prayontime.models.MasjidModel;

import java.util.ArrayList;

public class MasjidListAdapter extends ArrayAdapter<MasjidModel> {

    private Context context;
    /**
     * This is the same list given to ArrayAdapter, so the adapter's add and clear calls change it
     * as well.
     */
    public ArrayList<MasjidModel> objects;

    public MasjidListAdapter(Context context, int resource,
                             ArrayList<MasjidModel> objects) {
        super(context, resource, objects);

        this.context = context;
        this.objects = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflator = ((Activity) context).getLayoutInflater();
            convertView = inflator.inflate(R.layout.masjid_list_row, null);
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.distanceTexView = (TextView) convertView
                    .findViewById(R.id.distanceTexView);
            viewHolder.masjidTitleTexView = (TextView) convertView
                    .findViewById(R.id.masjidTitleTexView);
            convertView.setTag(viewHolder);
        }

        MasjidModel masjidModel = objects.get(position);

        ViewHolder holder = (ViewHolder) convertView.getTag();

        holder.masjidTitleTexView.setText(masjidModel.getName());

        // Distance is taken as metres: 1534.0 gives "1.5 km", with a locale-dependent decimal
        // separator. Below 1000, Math.ceil returns a double, so 456.2 gives "457.0 m" and keeps
        // the decimal.
        if (masjidModel.getDistance() >= 1000) {
            holder.distanceTexView.setText(String.format("%.1f km",
                    masjidModel.getDistance() / 1000));
        } else {
            holder.distanceTexView.setText(Math.ceil(masjidModel.getDistance())
                    + " m");

        }

        return convertView;
    }

    /**
     * Holds the two text views so that recycled rows skip findViewById.
     */
    static class ViewHolder {
        public TextView distanceTexView;
        public TextView masjidTitleTexView;
    }

}
