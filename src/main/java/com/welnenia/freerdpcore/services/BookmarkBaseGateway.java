/*
 * Maps bookmarks to rows of the bookmark table through the helper passed in. Writes turn a
 * bookmark into column values with getValues, and reads rebuild ManualBookmark objects from a
 * cursor in COLUMNS order, sorted by label. Every bookmark written must be a ManualBookmark, since
 * getValues casts to it. An insert stores the new row id back into the bookmark.
 */
package com.welnenia.freerdpcore.services;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.welnenia.freerdpcore.domain.BookmarkBase;
import com.welnenia.freerdpcore.domain.ManualBookmark;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved servers, kept in the bookmark table.
 */
public class BookmarkBaseGateway {
	/**
	 * query reads columns by position, so this order must match indices 0 to 5 used there.
	 */
	private static final String[] COLUMNS = { BookmarkDB.ID, BookmarkDB.DB_KEY_BOOKMARK_LABEL,
			BookmarkDB.DB_KEY_BOOKMARK_HOSTNAME, BookmarkDB.DB_KEY_BOOKMARK_PORT,
			BookmarkDB.DB_KEY_BOOKMARK_USERNAME, BookmarkDB.DB_KEY_BOOKMARK_PASSWORD };

	private SQLiteOpenHelper bookmarkDB;

	public BookmarkBaseGateway(SQLiteOpenHelper bookmarkDB) {
		this.bookmarkDB = bookmarkDB;
	}

	public void insert(BookmarkBase bookmark) {
		// insertOrThrow raises SQLException on failure, for example when a null label meets the
		// NOT NULL constraint, instead of returning -1.
		long id = bookmarkDB.getWritableDatabase().insertOrThrow(BookmarkDB.DB_TABLE_BOOKMARK,
				null, getValues(bookmark));
		bookmark.setId(id);
	}

	public boolean update(BookmarkBase bookmark) {
		// Returns true only when exactly one row matched the id; an unsaved bookmark with id -1
		// updates nothing and gives false.
		return bookmarkDB.getWritableDatabase().update(BookmarkDB.DB_TABLE_BOOKMARK,
				getValues(bookmark), BookmarkDB.ID + " = ?",
				new String[] { String.valueOf(bookmark.getId()) }) == 1;
	}

	public void delete(long id) {
		bookmarkDB.getWritableDatabase().delete(BookmarkDB.DB_TABLE_BOOKMARK,
				BookmarkDB.ID + " = ?", new String[] { String.valueOf(id) });
	}

	public BookmarkBase findById(long id) {
		// The primary key allows at most one match, and no match gives null.
		List<BookmarkBase> found = query(BookmarkDB.ID + " = ?", new String[] { String.valueOf(id) });
		return found.isEmpty() ? null : found.get(0);
	}

	public List<BookmarkBase> findAll() {
		return query(null, null);
	}

	private List<BookmarkBase> query(String selection, String[] args) {
		List<BookmarkBase> result = new ArrayList<BookmarkBase>();
		// Rows are ordered by label, so findAll lists bookmarks by SQLite's default case-sensitive
		// collation.
		Cursor cursor = bookmarkDB.getReadableDatabase().query(BookmarkDB.DB_TABLE_BOOKMARK,
				COLUMNS, selection, args, null, null, BookmarkDB.DB_KEY_BOOKMARK_LABEL);
		try {
			while (cursor.moveToNext()) {
				ManualBookmark bookmark = new ManualBookmark();
				bookmark.setId(cursor.getLong(0));
				bookmark.setLabel(cursor.getString(1));
				bookmark.setHostname(cursor.getString(2));
				bookmark.setPort(cursor.getInt(3));
				bookmark.setUsername(cursor.getString(4));
				bookmark.setPassword(cursor.getString(5));
				result.add(bookmark);
			}
		} finally {
			// Closing the cursor in finally releases it even when a read throws.
			cursor.close();
		}
		return result;
	}

	private ContentValues getValues(BookmarkBase bookmark) {
		ManualBookmark manual = (ManualBookmark) bookmark.get();
		ContentValues values = new ContentValues();
		values.put(BookmarkDB.DB_KEY_BOOKMARK_LABEL, bookmark.getLabel());
		values.put(BookmarkDB.DB_KEY_BOOKMARK_HOSTNAME, manual.getHostname());
		values.put(BookmarkDB.DB_KEY_BOOKMARK_PORT, manual.getPort());
		values.put(BookmarkDB.DB_KEY_BOOKMARK_USERNAME, bookmark.getUsername());
		values.put(BookmarkDB.DB_KEY_BOOKMARK_PASSWORD, bookmark.getPassword());
		return values;
	}
}
