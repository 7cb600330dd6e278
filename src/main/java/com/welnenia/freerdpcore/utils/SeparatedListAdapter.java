/*
 * A BaseAdapter that lays out sections in the order they were added, each as one header row
 * followed by its adapter's rows, and notifies its own observers whenever a section adapter
 * changes. Every position method walks the sections and subtracts each section's size, its count
 * plus one for the header, until the position falls inside one section. Position 0 of a section is
 * the header, and position p maps to row p - 1 of that adapter. View type 0 is reserved for
 * headers, and each section's types are shifted past those of earlier sections.
 */
package com.welnenia.freerdpcore.utils;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import aldaza.rdp.aldaza.esl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins adapters into one list, each under a header with its section label.
 */
public class SeparatedListAdapter extends BaseAdapter {
	private static final int TYPE_SECTION_HEADER = 0;

	private final Context context;
	private final List<String> sections = new ArrayList<String>();
	private final List<Adapter> adapters = new ArrayList<Adapter>();

	public SeparatedListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * sections and adapters are parallel lists: index i of one belongs to index i of the other.
	 */
	public void addSection(String section, Adapter adapter) {
		sections.add(section);
		adapters.add(adapter);
		// a change in a section changes this list too
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}
		});
	}

	/** The label of the section that holds the position, header included. */
	public String getSectionForPosition(int position) {
		for (int i = 0; i < sections.size(); i++) {
			// Example: sections of 3 and 2 rows occupy positions 0 to 3 and 4 to 6, so position 5
			// falls in the second section.
			int size = adapters.get(i).getCount() + 1;
			if (position < size)
				return sections.get(i);
			position -= size;
		}
		return null;
	}

	@Override
	public Object getItem(int position) {
		for (int i = 0; i < sections.size(); i++) {
			int size = adapters.get(i).getCount() + 1;
			if (position == 0)
				return sections.get(i);
			if (position < size)
				return adapters.get(i).getItem(position - 1);
			position -= size;
		}
		// A position past the last row has no item.
		return null;
	}

	@Override
	public int getCount() {
		int total = 0;
		for (Adapter adapter : adapters)
			total += adapter.getCount() + 1;
		return total;
	}

	@Override
	public int getViewTypeCount() {
		// The count starts at 1 to include the header type.
		int total = 1;
		for (Adapter adapter : adapters)
			total += adapter.getViewTypeCount();
		return total;
	}

	@Override
	public int getItemViewType(int position) {
		// Example with two sections of one type each: headers are type 0, the first section's rows
		// are type 1 and the second section's rows are type 2, matching a getViewTypeCount of 3.
		int type = 1;
		for (int i = 0; i < sections.size(); i++) {
			Adapter adapter = adapters.get(i);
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
		// Headers cannot be selected, so ListView asks isEnabled row by row.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) != TYPE_SECTION_HEADER;
	}

	@Override
	public long getItemId(int position) {
		for (int i = 0; i < sections.size(); i++) {
			int size = adapters.get(i).getCount() + 1;
			// Headers have no item id.
			if (position == 0)
				return -1;
			if (position < size)
				return adapters.get(i).getItemId(position - 1);
			position -= size;
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (int i = 0; i < sections.size(); i++) {
			Adapter adapter = adapters.get(i);
			int size = adapter.getCount() + 1;
			if (position == 0) {
				// ListView recycles views by type, so a convertView for a header comes from type 0
				// and the cast holds.
				TextView header = (TextView) convertView;
				if (header == null)
					header = (TextView) LayoutInflater.from(context).inflate(R.layout.list_header, parent, false);
				header.setText(sections.get(i));
				return header;
			}
			if (position < size)
				return adapter.getView(position - 1, convertView, parent);
			position -= size;
		}
		return null;
	}
}
