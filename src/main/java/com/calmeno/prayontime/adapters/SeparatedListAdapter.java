/*
 * Flattens titled child adapters into one ListView. getItem, getItemViewType and getView share one
 * walk: they visit the sections in insertion order and subtract each section's size (its rows plus
 * one header) from the position until the position falls inside a section. View type 0 is reserved
 * for headers, and each child's types are shifted past those of earlier sections. Header rows come
 * from an ArrayAdapter whose order follows the map's keys.
 */
package com.calmeno.prayontime.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.galnoto.prayontime.qibla.direction.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Joins several adapters into one list, each section led by a header row. Positions count the
 * headers: the first section's header is 0 and its first row 1, and each later section starts
 * one past the previous section's last row.
 */
public class SeparatedListAdapter extends BaseAdapter {

	private static final int TYPE_SECTION_HEADER = 0;

	/**
	 * Sections by header title, in the order they were added. Cleared together with headers.
	 */
	public final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
	/**
	 * Index i holds the title of the i-th section; getView draws header i from it.
	 */
	public final ArrayAdapter<String> headers;

	public SeparatedListAdapter(Context context) {
		headers = new ArrayAdapter<String>(context, R.layout.list_header);
	}

	/**
	 * Titles are expected to be distinct. The map keeps one entry per title, while headers gains
	 * an entry on every call.
	 */
	public void addSection(String section, Adapter adapter) {
		headers.add(section);
		sections.put(section, adapter);
	}

	@Override
	public Object getItem(int position) {
		for (String section : sections.keySet()) {
			Adapter adapter = sections.get(section);
			// With sections of 3 and 2 rows, position 5 is not below the first size of 4. It
			// becomes 1 and lands on row 0 of the second section.
			int size = adapter.getCount() + 1;
			if (position == 0)
				return section;
			if (position < size)
				return adapter.getItem(position - 1);
			position -= size;
		}
		// Reached only for positions past getCount.
		return null;
	}

	@Override
	public int getCount() {
		int total = 0;
		for (Adapter adapter : sections.values())
			total += adapter.getCount() + 1;
		return total;
	}

	@Override
	public int getViewTypeCount() {
		// Starts at 1 to count the header type.
		int total = 1;
		for (Adapter adapter : sections.values())
			total += adapter.getViewTypeCount();
		return total;
	}

	/**
	 * Headers are type 0; each section's own types follow those of the sections before it.
	 */
	@Override
	public int getItemViewType(int position) {
		// If the first section has 2 view types, its rows report 1 and 2, and the second section's
		// types start at 3.
		int type = 1;
		for (Adapter adapter : sections.values()) {
			int size = adapter.getCount() + 1;
			if (position == 0)
				return TYPE_SECTION_HEADER;
			if (position < size)
				return type + adapter.getItemViewType(position - 1);
			position -= size;
			type += adapter.getViewTypeCount();
		}
		return -1;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows therefore ignore taps; SettingsActivity relies on this for position 0.
		return getItemViewType(position) != TYPE_SECTION_HEADER;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int sectionIndex = 0;
		for (Adapter adapter : sections.values()) {
			int size = adapter.getCount() + 1;
			if (position == 0)
				return headers.getView(sectionIndex, convertView, parent);
			if (position < size)
				return adapter.getView(position - 1, convertView, parent);
			position -= size;
			sectionIndex++;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when sections change.
		return position;
	}
}
