/*
 * An ArrayAdapter that draws each bookmark as a row showing its label and host. Each row is tagged
 * with the bookmark's MBMID reference, and its right-hand area gets a GNAppDropDownListener built
 * from that reference and this adapter. remove(long) drops an item by bookmark id.
 */
package com.welnenia.freerdpcore.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanlero.Utils.GNAppDropDownListener;
import com.welnenia.freerdpcore.domain.BookmarkBase;
import com.welnenia.freerdpcore.domain.ConnectionReference;
import com.welnenia.freerdpcore.domain.ManualBookmark;

import aldaza.rdp.aldaza.esl.R;

import java.util.List;

/**
 * Rows of saved servers: label and host, tagged with the bookmark's reference, and a button that
 * opens the edit, delete and shortcut popup.
 */
public class BookmarkArrayAdapter extends ArrayAdapter<BookmarkBase> {

	public BookmarkArrayAdapter(Context context, int textViewResourceId, List<BookmarkBase> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Rows are recycled, so the text, the listener and the tag are all set again below for the
		// current item.
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(R.layout.bookmark_list_item, null);
		}

		BookmarkBase bookmark = getItem(position);
		String refStr = ConnectionReference.getManualBookmarkReference(bookmark.getId());
		((TextView) view.findViewById(R.id.bookmark_text1)).setText(bookmark.getLabel());
		((TextView) view.findViewById(R.id.bookmark_text2)).setText(
				((ManualBookmark) bookmark.get()).getHostname());
		view.findViewById(R.id.layout_right).setOnClickListener(
				new GNAppDropDownListener(getContext(), this, refStr));
		view.setTag(refStr);
		return view;
	}

	public void remove(long bookmarkId) {
		for (int i = 0; i < getCount(); i++) {
			// Stops at the first match; an id that is not in the list leaves the list unchanged.
			if (getItem(i).getId() == bookmarkId) {
				remove(getItem(i));
				return;
			}
		}
	}
}
