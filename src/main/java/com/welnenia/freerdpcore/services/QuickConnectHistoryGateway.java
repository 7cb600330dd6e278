/*
 * Deletes quick-connect history entries through the database helper it is given.
 */
package com.welnenia.freerdpcore.services;

import android.database.sqlite.SQLiteOpenHelper;

/**
 * The hosts connected to without a bookmark.
 */
public class QuickConnectHistoryGateway {
	private SQLiteOpenHelper historyDB;

	public QuickConnectHistoryGateway(SQLiteOpenHelper historyDB) {
		this.historyDB = historyDB;
	}

	public void removeHistoryItem(String hostname) {
		// The match is on the exact item text; a host that is not in the table deletes nothing.
		historyDB.getWritableDatabase().delete(BookmarkDB.DB_TABLE_QC_HISTORY,
				BookmarkDB.DB_KEY_QC_HISTORY_ITEM + " = ?", new String[] { hostname });
	}
}
