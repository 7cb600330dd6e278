/*
 * A SQLiteOpenHelper for bookmarks.db, version 1, that creates both tables on first open. The
 * column names are public so that the gateways build their queries from the same constants.
 */
package com.welnenia.freerdpcore.services;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of saved servers and of the quick-connect history.
 */
public class BookmarkDB extends SQLiteOpenHelper {
	private static final String DB_NAME = "bookmarks.db";
	private static final int DB_VERSION = 1;

	public static final String DB_TABLE_BOOKMARK = "tbl_manual_bookmarks";
	public static final String DB_TABLE_QC_HISTORY = "tbl_qc_history";

	public static final String ID = "_id";
	public static final String DB_KEY_BOOKMARK_LABEL = "label";
	public static final String DB_KEY_BOOKMARK_HOSTNAME = "hostname";
	public static final String DB_KEY_BOOKMARK_PORT = "port";
	public static final String DB_KEY_BOOKMARK_USERNAME = "username";
	public static final String DB_KEY_BOOKMARK_PASSWORD = "password";
	public static final String DB_KEY_QC_HISTORY_ITEM = "item";

	public BookmarkDB(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT ids start at 1 and are never reused, so a deleted bookmark's id is never
		// given to a new one.
		db.execSQL("CREATE TABLE " + DB_TABLE_BOOKMARK + " ("
				+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ DB_KEY_BOOKMARK_LABEL + " TEXT NOT NULL, "
				+ DB_KEY_BOOKMARK_HOSTNAME + " TEXT NOT NULL, "
				+ DB_KEY_BOOKMARK_PORT + " INTEGER, "
				+ DB_KEY_BOOKMARK_USERNAME + " TEXT, "
				+ DB_KEY_BOOKMARK_PASSWORD + " TEXT)");
		// The item itself is the key, so each history entry appears at most once.
		db.execSQL("CREATE TABLE " + DB_TABLE_QC_HISTORY + " ("
				+ DB_KEY_QC_HISTORY_ITEM + " TEXT PRIMARY KEY)");
	}

	/**
	 * Nothing runs on upgrade, so raising DB_VERSION alone leaves the existing tables as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
