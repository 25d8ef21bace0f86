/*
 * Renders SectionModel rows with a title, an optional caption, and in the trailing slot either a
 * check box or an arrow image. The model's willShowCheckbox decides which of the two is visible,
 * and isShowDialog picks one of two arrow drawables. Views are looked up once per inflated row and
 * cached in a ViewHolder tag.
 */
package com.calmeno.prayontime.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnoto.prayontime.qibla.direction.R;
import com.calmeno.prayontime.models.SectionModel;

import java.util.ArrayList;

public class SectionListAdapter extends ArrayAdapter<SectionModel> {

    Context mContext;
    /**
     * This is the same list given to ArrayAdapter; getView reads items from it directly by
     * position.
     */
    ArrayList<SectionModel> arrSectionItems;

    public SectionListAdapter(Context context, int textViewResourceId, ArrayList<SectionModel> objects) {
        super(context, textViewResourceId, objects);
        this.mContext = context;
        arrSectionItems = objects;
    }

    protected static final String TAG = null;

    /**
     * A non-static inner class, so each holder keeps a reference to its adapter.
     */
    public class ViewHolder {
        TextView title, caption;
        ImageView moreImageView;
        CheckBox checkbox;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {

            holder = new ViewHolder();

            // The inflater comes from the system service, so this adapter does not require the
            // context to be an Activity.
            LayoutInflater vi = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.list_complex, null);

            holder.title = (TextView) convertView
                    .findViewById(R.id.list_complex_title);
            holder.caption = (TextView) convertView
                    .findViewById(R.id.list_complex_caption);
            holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkBox);
            holder.moreImageView = (ImageView) convertView.findViewById(R.id.moreImageView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SectionModel section = arrSectionItems.get(position);

        holder.title.setText(section.getTitle());

        // TextUtils.isEmpty treats null and empty alike, so a missing caption hides the caption
        // view entirely.
        if (!TextUtils.isEmpty(section.getCaption())) {
            holder.caption.setVisibility(View.VISIBLE);
            holder.caption.setText(section.getCaption());
        } else {
            holder.caption.setVisibility(View.GONE);
        }

        // The check box and the arrow take opposite visibilities from the same flag, so exactly
        // one of them shows; the check state is set even when the box is hidden, which keeps
        // recycled rows consistent.
        holder.checkbox.setVisibility(section.willShowCheckbox()?View.VISIBLE:View.GONE);
        holder.checkbox.setChecked(section.isCheckboxSelected());

        holder.moreImageView.setVisibility(section.willShowCheckbox()?View.GONE:View.VISIBLE);
        // The drawable is set even while the arrow is hidden, so a recycled row always carries the
        // icon for its current section.
        holder.moreImageView.setImageResource(section.isShowDialog()?R.drawable.ic_arrow_more:R.drawable.ic_arrow_next);


        return convertView;
    }

}
