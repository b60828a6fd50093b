// Stand-in for the phone's call log provider (authority call_log) over SQLite: CallLog.Calls with the columns the app
// reads (number, name, type, date, duration); query, insert, delete.
package com.cloud.addressbook.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CallLog.Calls;

public class DeviceCallLog extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase d) {
				d.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, name TEXT, type INTEGER,"
						+ " date INTEGER, duration INTEGER DEFAULT 0, new INTEGER DEFAULT 1)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase d, int from, int to) {
			}
		}.getWritableDatabase();
		return true;
	}

	/**
	 * A row id after /calls is ignored here; the real provider limits such a URI to that one row.
	 */
	private static void check(Uri uri) {
		if (!uri.getPath().startsWith("/calls")) throw new IllegalArgumentException("Unknown URI " + uri);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		check(uri);
		return db.query("calls", projection, selection, args, null, null, sortOrder == null ? Calls.DEFAULT_SORT_ORDER : sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		check(uri);
		return ContentUris.withAppendedId(Calls.CONTENT_URI, db.insertOrThrow("calls", null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		check(uri);
		return db.update("calls", values, selection, args);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		check(uri);
		return db.delete("calls", selection, args);
	}
}
