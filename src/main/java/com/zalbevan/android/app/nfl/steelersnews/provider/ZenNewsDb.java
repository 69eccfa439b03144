/*
 * Holds the shared contract for stored feed items: the database file name and schema version, the
 * one table's column names and CREATE statement, the content URI paths, the MIME types and the
 * sort orders. The provider builds its UriMatcher, SQL and MIME replies from these constants, and
 * callers use the same ones to build URIs and read columns, so both sides agree on names.
 */
package com.zalbevan.android.app.nfl.steelersnews.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class ZenNewsDb {
	public static final String AUTHORITY = "com.zalbevan.nfl.steelersnews.provider";
	public static final String MIME_DIR_PREFIX = "vnd.android.cursor.dir";
	public static final String MIME_ITEM_PREFIX = "vnd.android.cursor.item";

	/**
	 * Raising this number makes the open helper run onUpgrade on existing databases. Except for an
	 * exact 2 to 3 step, that drops and recreates the table, so stored items are lost.
	 */
	public static final int DB_VERSION = 5;

	public static final String DB_FILE = "SteelersNews.db";

	// -----------------------------------------------------------------------

	public static final class RssItemTable implements BaseColumns {

		public static final String TABLE_NAME = "RSS_ITEM";

		public static final String TITLE = "TITLE";
		public static final String LINK = "LINK";
		public static final String DESCRIPTION = "DESCRIPTION";
		public static final String PUB_DATE = "PUB_DATE";
		public static final String AUTHOR = "AUTHOR";
		public static final String CREATOR = "CREATOR";
		public static final String CONTENT = "CONTENT";
		public static final String CATEGORY = "CATEGORY";
		public static final String IS_READ = "IS_READ";

		/**
		 * _ID as INTEGER PRIMARY KEY aliases the SQLite rowid, so the id returned by insert is
		 * this value. LINK being UNIQUE makes the database reject a second row with the same link,
		 * which backs the provider's lookup before insert.
		 */
		public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME
				+ "( " + _ID + " INTEGER PRIMARY KEY," + " " + TITLE
				+ " TEXT NOT NULL," + " " + LINK + " TEXT NOT NULL UNIQUE," + " "
				+ DESCRIPTION + " TEXT," + " " + PUB_DATE + " TEXT," + " "
				+ CREATOR + " TEXT," + " " + AUTHOR + " TEXT," + " " + CONTENT
				+ " TEXT," + " " + IS_READ + " BOOLEAN" + " );";

		public static final String PATH_MULTIPLE = "rssitems";
		public static final String PATH_SINGLE = "rssitems/#";
		/**
		 * For rssitems/limit/20 the provider reads segment index 2, "20", and uses it as the
		 * query's LIMIT.
		 */
		public static final String PATH_MULTIPLE_LIMIT = "rssitems/limit/#"; // LIMIT
		// number
		public static final String PATH_MIN_INDEX = "rssitems/min"; // min _id
		/**
		 * Like the min path, this one yields at most one row. The provider sorts by _ID and takes
		 * LIMIT 1 rather than running an aggregate.
		 */
		public static final String PATH_MAX_INDEX = "rssitems/max"; // max _id

		public static final String MIME_ITEM = "vnd.zalbevan.rssitem";
		public static final String MIME_TYPE_SINGLE = ZenNewsDb.MIME_ITEM_PREFIX
				+ "/" + MIME_ITEM;
		public static final String MIME_TYPE_MULTIPLE = ZenNewsDb.MIME_DIR_PREFIX
				+ "/" + MIME_ITEM;

		public static final String SORT_ORDER_ID_ASC = _ID + " ASC";
		public static final String SORT_ORDER_ID_DESC = _ID + " DESC";
		/**
		 * PUB_DATE is a TEXT column, so DESC compares strings, not parsed dates. Ties are broken
		 * by title from A to Z.
		 */
		public static final String DEFAULT_SORT_ORDER = PUB_DATE
				+ " DESC, " + TITLE + " ASC";

		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ ZenNewsDb.AUTHORITY + "/" + RssItemTable.PATH_MULTIPLE);

		/**
		 * The path keeps its literal # placeholder. The provider passes this URI to notifyChange
		 * after writes.
		 */
		public static final Uri CONTENT_LIMIT_URI = Uri.parse("content://"
				+ ZenNewsDb.AUTHORITY + "/" + RssItemTable.PATH_MULTIPLE_LIMIT);
                
         public static final Uri CONTENT_MIN_INDEX_URI = Uri.parse("content://"
				+ ZenNewsDb.AUTHORITY + "/" + RssItemTable.PATH_MIN_INDEX);
		
		public static final Uri CONTENT_MAX_INDEX_URI = Uri.parse("content://"
				+ ZenNewsDb.AUTHORITY + "/" + RssItemTable.PATH_MAX_INDEX);
	}
}
