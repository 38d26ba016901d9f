/*
 * Stores saved remote servers and their contacts in a local SQLite database with two tables,
 * servers and contacts, linked by the contacts' ServerId column holding the server's _id. open
 * must be called first because it creates the DatabaseHelper that every other method reads through
 * mOpenHelper. query loads all servers and then the contacts of each one. insert, update and
 * delete change a server row and its contacts together, and deleteAll empties both tables.
 */
package com.galsario.remote;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galsario.remote.bean.ServerBean;

import java.util.ArrayList;
import java.util.List;

public class ServerListDatabaseHelper {
	private static final String TAG = "IRISMain";
	private static final boolean DEBUG = false;

	private static final String DATABASE_NAME = "remote2.db";
	private static final int DATABASE_VERSION = 2;
	protected static final String REMOTE_SERVERS_TABLE_NAME = "servers";
	protected static final String REMOTE_CONTACTS_TABLE_NAME = "contacts";

	/**
	 * Set by open and used by every query and write; it stays null until open runs.
	 */
	protected DatabaseHelper mOpenHelper;

	/**
	 * Only builds the helper. The database file is not opened or created until the first
	 * getReadableDatabase or getWritableDatabase call, so this always returns true.
	 */
	public boolean open(Context context) {
		mOpenHelper = new DatabaseHelper(context);
		return true;
	}

	public boolean close() {
		mOpenHelper.close();
		return true;
	}

	/**
	 * Returns servers ordered by _id, each with its contacts attached, also ordered by _id.
	 * Callers must handle null: it is returned both when the cursor is null and when the servers
	 * table has no rows, instead of an empty list.
	 */
	public List<ServerBean> query() {
		List<ServerBean> mServers = new ArrayList<ServerBean>();
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor cur = db.query(REMOTE_SERVERS_TABLE_NAME, null, null, null, null, null, "_id");
		if (cur != null) {
			if (cur.moveToFirst()) {
				do {
					mServers.add(new ServerBean(cur));
				} while (cur.moveToNext());
				
					cur.close();
				
				// Runs one contacts query per server after the server cursor is closed. Three
				// servers therefore cost four queries in all.
				for (ServerBean server : mServers) {
					cur = db.query(REMOTE_CONTACTS_TABLE_NAME, null, "ServerId=" + server.getId(), null, null,
							null, "_id");
					if (cur != null) {
						if (cur.moveToFirst()) {
							do {
								server.addMacSRSContact(cur);
							} while (cur.moveToNext());
						}
						cur.close();
					}
				}
			}
			else { //empty
				cur.close();
				// An empty table gives null, not an empty list.
				mServers = null;
			}
			
		} else {
			mServers = null;
		}

		return mServers;
	}

	/**
	 * The server row is written first because its new row id becomes the ServerId of each contact.
	 * Contacts are skipped when the server insert fails or the list is null.
	 */
	public boolean insert(ServerBean server) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		List<ServerBean.SRSContact> contacts = server.getMacSRSContact();
		ContentValues values = server.toContentValue();
		// SQLiteDatabase.insert returns the new row id, or -1 on failure.
		long ret = db.insert(REMOTE_SERVERS_TABLE_NAME, null, values);

		if (ret > -1 && contacts != null) {
			for (ServerBean.SRSContact contact : contacts) {
				values = contact.toContentValue();
				values.put("ServerId", ret);
				db.insert(REMOTE_CONTACTS_TABLE_NAME, null, values);
			}
		}

		// Success depends only on the server row; the result of each contact insert is not
		// checked.
		return ret > -1 ? true : false;
	}

	public boolean update(ServerBean server) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		List<ServerBean.SRSContact> contacts = server.getMacSRSContact();
		ContentValues values = server.toContentValue();
		int ret = db.update(REMOTE_SERVERS_TABLE_NAME, values, "_id=" + server.getId(), null);

		// Contacts are replaced by deleting and then reinserting them. When getMacSRSContact
		// returns null, the stored contacts stay as they were.
		if (ret > 0 && contacts != null) {
			db.delete(REMOTE_CONTACTS_TABLE_NAME, "ServerId=" + server.getId(), null);
			for (ServerBean.SRSContact contact : contacts) {
				values = contact.toContentValue();
				values.put("ServerId", server.getId());
				db.insert(REMOTE_CONTACTS_TABLE_NAME, null, values);
			}
		}

		return ret > 0 ? true : false;
	}

	/**
	 * Contacts are removed only if a server row with that id was actually deleted. The schema has
	 * no foreign key, so this is the only thing that clears them.
	 */
	public boolean delete(ServerBean server) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int ret = db.delete(REMOTE_SERVERS_TABLE_NAME, "_id=" + server.getId(), null);

		if (ret > 0) {
			db.delete(REMOTE_CONTACTS_TABLE_NAME, "ServerId=" + server.getId(), null);
		}

		return ret > 0 ? true : false;
	}

	/**
	 * Empties both tables but leaves the schema in place.
	 */
	public void deleteAll() {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		db.delete(REMOTE_SERVERS_TABLE_NAME, null, null);
		db.delete(REMOTE_CONTACTS_TABLE_NAME, null, null);
	}

	/**
	 * SQLiteOpenHelper calls onCreate when the file has no tables yet, and onUpgrade when the
	 * stored version is lower than DATABASE_VERSION.
	 */
	protected static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE " + REMOTE_SERVERS_TABLE_NAME + " (");
			sb.append("_id INTEGER PRIMARY KEY");
			sb.append(",Name TEXT");
			sb.append(",UUID TEXT");
			sb.append(",Resolution TEXT");
			sb.append(",KindType INTEGER");
			sb.append(",Port INTEGER");
			sb.append(",Auth INTEGER");
			sb.append(",Address TEXT");
			sb.append(")");
			db.execSQL(sb.toString());

			sb = new StringBuilder();
			sb.append("CREATE TABLE " + REMOTE_CONTACTS_TABLE_NAME + " (");
			sb.append("_id INTEGER PRIMARY KEY");
			// Holds the _id of the owning server row. Nothing in the schema enforces the link.
			sb.append(",ServerId INTEGER");
			sb.append(",Name TEXT");
			sb.append(",Kind TEXT");
			sb.append(",RelayKey TEXT");
			sb.append(",IPAddress TEXT");
			sb.append(",MACAddress BLOB");
			sb.append(",Port INTEGER");
			sb.append(")");
			db.execSQL(sb.toString());
		}

		/**
		 * Case 1 has no break and falls into case 2. A version-1 database gains the Address column
		 * and keeps its data. Any other old version drops both tables and recreates them empty.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			switch (oldVersion) {
			case 1:
				db.execSQL("ALTER TABLE " + REMOTE_SERVERS_TABLE_NAME + " ADD COLUMN Address TEXT");
			case 2:
				break;
			default:
				db.execSQL("DROP TABLE IF EXISTS " + REMOTE_SERVERS_TABLE_NAME);
				db.execSQL("DROP TABLE IF EXISTS " + REMOTE_CONTACTS_TABLE_NAME);
				onCreate(db);
				break;
			}
		}
	}
}
