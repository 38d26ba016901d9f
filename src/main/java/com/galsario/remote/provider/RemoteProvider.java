/*
 * Stores server entries in one SQLite table and exposes them through the ContentProvider
 * interface. A static block builds the CREATE TABLE statement, the URI matcher and an identity
 * projection map from Remote.Servers.COLUMNS, and DatabaseHelper creates or upgrades the table
 * from that statement. query, delete and update accept either the whole servers collection or one
 * row addressed by its path id, while insert accepts only the collection and fills in missing
 * columns. Each write notifies the content resolver for its URI, and query registers the returned
 * cursor for those notifications.
 */
package com.galsario.remote.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class RemoteProvider extends ContentProvider {
	private static final boolean DEBUG = false;

	private static final String TAG = "IRISMain";

	private static final String DATABASE_NAME = "remote.db";
	private static final String TABLE_NAME = "remote";
	/**
	 * Raising this triggers onUpgrade; only the step from 3 to 4 keeps existing rows, any other
	 * upgrade drops the table.
	 */
	private static final int DATABASE_VERSION = 4;

	private static HashMap<String, String> sServersProjectionMap;

	private static final int SERVERS = 1;
	private static final int SERVER_ID = 2;

	private static final UriMatcher sUriMatcher;

	private static StringBuilder TABLE_CREATE = new StringBuilder();

	private DatabaseHelper mOpenHelper;

	static {
		int len = Remote.Servers.COLUMNS.length;
		// Yields e.g. "CREATE TABLE remote (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT
		// NULL, ...);".
		TABLE_CREATE.append("CREATE TABLE " + TABLE_NAME + " (");

		for (int i = 0; i < len; i++) {
			TABLE_CREATE.append(Remote.Servers.COLUMNS[i][0]).append(" ").append(Remote.Servers.COLUMNS[i][1]);
			// Separator goes only between entries, so no comma precedes the closing parenthesis.
			if (i != (len - 1))
				TABLE_CREATE.append(", ");
		}
		TABLE_CREATE.append(");");

		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(Remote.getAuthority(), "servers", SERVERS);
		// "*" matches any single segment, so servers/abc also matches SERVER_ID; the segment is
		// quoted rather than checked as a number.
		sUriMatcher.addURI(Remote.getAuthority(), "servers/*", SERVER_ID);

		// Maps each column to itself, so SQLiteQueryBuilder rejects projection names outside
		// COLUMNS.
		sServersProjectionMap = new HashMap<String, String>();
		for (int i = 0; i < Remote.Servers.COLUMNS.length; i++) {
			String key = Remote.Servers.COLUMNS[i][0];
			sServersProjectionMap.put(key, key);
		}
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(TABLE_CREATE.toString());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only this step copies rows across: it reads the ten columns that existed before
			// hwaddr and netdevtype, recreates the table, and reinserts them.
			if ((oldVersion == 3) && (newVersion == 4)) {
				String[] col = { 
						Remote.Servers.KEY_NAME, 
						Remote.Servers.KEY_ADDR, 
						Remote.Servers.KEY_PWD, 
						Remote.Servers.KEY_PORT, 
						Remote.Servers.KEY_RESOLUTION, 
						Remote.Servers.KEY_SAVE_TYPE, 
						Remote.Servers.KEY_WORK_TYPE, 
						Remote.Servers.KEY_UID, 
						Remote.Servers.KEY_JID, 
						Remote.Servers.KEY_ON_LINE };
				Cursor cursor = db.query(TABLE_NAME, col, null, null, null, null, null);

				ArrayList<ContentValues> storeList = new ArrayList<ContentValues>();
				if (cursor.moveToFirst()) {
					do {
						ContentValues values = new ContentValues();
						values.put(Remote.Servers.KEY_NAME, cursor.getString(0));
						values.put(Remote.Servers.KEY_ADDR, cursor.getString(1));
						values.put(Remote.Servers.KEY_PWD, cursor.getString(2));
						values.put(Remote.Servers.KEY_PORT, cursor.getInt(3));
						values.put(Remote.Servers.KEY_RESOLUTION, cursor.getString(4));
						values.put(Remote.Servers.KEY_SAVE_TYPE, cursor.getString(5));
						values.put(Remote.Servers.KEY_WORK_TYPE, cursor.getString(6));
						values.put(Remote.Servers.KEY_UID, cursor.getString(7));
						values.put(Remote.Servers.KEY_JID, cursor.getString(8));
						values.put(Remote.Servers.KEY_ON_LINE, cursor.getString(9));
						// The two new columns get placeholder values for migrated rows.
						values.put(Remote.Servers.KEY_HWADDR, "");
						values.put(Remote.Servers.KEY_NETDEVTYPE, "9999");
						storeList.add(values);
					} while (cursor.moveToNext());
				}
				// Rows are buffered in storeList so the cursor is closed before its table is
				// dropped.
				cursor.close();

				db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
				onCreate(db);

				for (ContentValues v : storeList) {
					// _id was not copied, so each reinserted row gets a newly assigned id.
					db.insert(TABLE_NAME, Remote.Servers.KEY_NAME, v);
				}
			} else {
				// Any other upgrade path discards all stored rows.
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
				onCreate(db);
			}
		}
	}

	@Override
	public boolean onCreate() {
		// The database is opened lazily by getReadableDatabase or getWritableDatabase, not here.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(TABLE_NAME);

		switch (sUriMatcher.match(uri)) {
		case SERVER_ID:
			qb.setProjectionMap(sServersProjectionMap);
			qb.appendWhere(Remote.Servers._ID + "=");
			// Segment 1 is the id after "servers", quoted as a literal, e.g. servers/7 adds
			// _id='7' to the where clause.
			qb.appendWhereEscapeString(uri.getPathSegments().get(1));
			break;
		case SERVERS:
			qb.setProjectionMap(sServersProjectionMap);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		String orderBy;
		// A null or empty sortOrder falls back to address descending.
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = Remote.Servers.DEFAULT_SORT_ORDER;
		} else {
			orderBy = sortOrder;
		}

		SQLiteDatabase db = mOpenHelper.getReadableDatabase();

		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);

		// Observers of this cursor are told when notifyChange is later called for this URI.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		String s;
		switch (sUriMatcher.match(uri)) {
		case SERVERS:
			s = Remote.Servers.CONTENT_TYPE;
			break;
		case SERVER_ID:
			s = Remote.Servers.CONTENT_ITEM_TYPE;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		return s;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		// Only the collection URI is accepted; inserting into servers/<id> throws.
		if (sUriMatcher.match(uri) != SERVERS)
			throw new IllegalArgumentException("Unknown URI " + uri);

		// TODO: make sure all required value inserted before commit
		ContentValues values;
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}

		// Starts at 1 to skip _id so SQLite assigns it; every other absent column is filled, so a
		// missing NOT NULL column does not make the insert fail.
		for (int i = 1; i < Remote.Servers.COLUMNS.length; i++) {
			String key = Remote.Servers.COLUMNS[i][0];
			String value = Remote.Servers.COLUMNS[i][1];
			if (values.containsKey(key) == false) {
				// BLOB columns (here only hwaddr) get a six-byte zero array; every other type,
				// including INTEGER columns, gets an empty string.
				if (value.equals("BLOB")) {
					byte[] data = { 0, 0, 0, 0, 0, 0 };
					values.put(key, data); // must new a instance
				} else {
					values.put(key, ""); // special string
				}
			}
		}

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		long rowId = db.insert(TABLE_NAME, Remote.Servers.KEY_NAME, values);
		// db.insert returns -1 on failure, which falls through to the SQLException.
		if (rowId > 0) {
			// The result is CONTENT_URI with the new row id appended, e.g. .../servers/12.
			Uri serverUri = ContentUris.withAppendedId(Remote.Servers.CONTENT_URI, rowId);
			getContext().getContentResolver().notifyChange(serverUri, null);
			return serverUri;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
		case SERVERS:
			count = db.delete(TABLE_NAME, where, whereArgs);
			break;

		case SERVER_ID:
			String noteId = uri.getPathSegments().get(1);
			// The id is quoted and any caller clause is ANDed in parentheses, e.g. _id='5' AND
			// (name=?); whereArgs bind only to that caller clause.
			String deleteSelection = Remote.Servers._ID + "=" + DatabaseUtils.sqlEscapeString(noteId) + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
			count = db.delete(TABLE_NAME, deleteSelection, whereArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Notifies observers even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);

		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
		case SERVERS:
			count = db.update(TABLE_NAME, values, where, whereArgs);
			break;

		case SERVER_ID:
			String noteId = uri.getPathSegments().get(1);
			// Built the same way as the delete selection: quoted id plus an optional parenthesised
			// caller clause.
			String updateSelection = Remote.Servers._ID + "=" + DatabaseUtils.sqlEscapeString(noteId) + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");

			count = db.update(TABLE_NAME, values, updateSelection, whereArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Notifies observers even when no row changed.
		getContext().getContentResolver().notifyChange(uri, null);

		return count;
	}
}
