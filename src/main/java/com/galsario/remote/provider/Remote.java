/*
 * Defines the content-provider contract for stored servers: an authority chosen by release key
 * code, the servers URI and MIME types, and the table's column names with their SQL types. COLUMNS
 * drives both the provider's CREATE TABLE statement and PROJECTION, so adding an entry there
 * changes the schema and the default projection together.
 */
package com.galsario.remote.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import com.galsario.remote.utils.Common;

public class Remote {
	/**
	 * Key code 1, 3 or 99 selects a suffixed authority; any other code keeps the plain Handset
	 * authority.
	 */
	public static final String getAuthority() {
		String authority = "com.galsario.remote.provider.Remote.Handset";
		switch (Common.getReleaseKeyCode()) {
		case 1:
			authority = "com.galsario.remote.provider.Remote.Handset.TOSHIBA00";
			break;
		case 3:
			authority = "com.galsario.remote.provider.Remote.Handset.Nook";
			break;
		case 99:
			authority = "com.galsario.remote.provider.Remote.Handset.Free";
			break;
		default:
			break;
		}
		return authority;
	}

	private Remote() {
	}

	public static final class Servers implements BaseColumns {
		/**
		 * Built once at class load from getAuthority, so it matches the authority the provider
		 * registers in its UriMatcher.
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://" + getAuthority() + "/servers");
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.galsario.servers";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.galsario.servers";

		public static final String KEY_NAME = "name";
		public static final String KEY_ADDR = "addr";
		public static final String KEY_PORT = "port";
		public static final String KEY_PWD = "pwd";
		public static final String KEY_RESOLUTION = "resolution";
		public static final String KEY_SAVE_TYPE = "savetype";
		public static final String KEY_WORK_TYPE = "worktype";
		public static final String KEY_UID = "uid";
		public static final String KEY_JID = "jid";
		public static final String KEY_ON_LINE = "online";
		public static final String KEY_HWADDR = "hwaddr";
		public static final String KEY_NETDEVTYPE = "netdevtype";
		/**
		 * Sorts by address text, descending, not by row id.
		 */
		public static final String DEFAULT_SORT_ORDER = "addr DESC";
		/**
		 * Each entry is {column name, SQL type}; entry 0 must stay the _id key because the
		 * provider's insert skips index 0 when filling defaults.
		 */
		public static final String[][] COLUMNS = {
			{ _ID, "INTEGER PRIMARY KEY AUTOINCREMENT" },
			{ KEY_NAME, "TEXT NOT NULL" }, 
			{ KEY_ADDR, "TEXT NOT NULL" },
			{ KEY_PWD, "TEXT" }, 
			{ KEY_PORT, "INTEGER" }, 
			{ KEY_RESOLUTION, "TEXT NOT NULL" }, 
			{ KEY_SAVE_TYPE, "INTEGER" }, 
			{ KEY_WORK_TYPE, "INTEGER" },
			{ KEY_UID, "TEXT" }, 
			{ KEY_JID, "TEXT" }, 
			{ KEY_ON_LINE, "INTEGER" },
			{ KEY_HWADDR, "BLOB" },
			{ KEY_NETDEVTYPE, "INTEGER" }
		};
		public static String[] PROJECTION = null;

		static {
			// Takes the first element of each COLUMNS entry, giving the column names in schema
			// order.
			int len = COLUMNS.length;
			PROJECTION = new String[len];
			for (int i = 0; i < len; i++)
				PROJECTION[i] = COLUMNS[i][0];
		}

		private Servers() {
		}
	}
}
