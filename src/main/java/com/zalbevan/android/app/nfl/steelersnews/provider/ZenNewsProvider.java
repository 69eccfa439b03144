/*
 * Serves the feed-item table through a content provider. A static UriMatcher maps the five URI
 * shapes from ZenNewsDb to integer codes, and each entry point switches on that code, throwing
 * IllegalArgumentException for any other URI. onCreate opens one writable database into the static
 * mDb that every query, write and link lookup uses, so it must run first. Inserts are keyed by
 * link to avoid duplicates. New-link inserts, updates and deletes then notify the list and limit
 * URIs, and query registers each cursor on the URI it was asked for.
 */
package com.zalbevan.android.app.nfl.steelersnews.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.zalbevan.android.app.nfl.steelersnews.Config;
import com.zalbevan.android.app.nfl.steelersnews.provider.ZenNewsDb.RssItemTable;

public class ZenNewsProvider extends ContentProvider {
	private static final String TAG = ZenNewsProvider.class.getSimpleName();

	/**
	 * Static and public, so every provider instance shares the one connection set in onCreate.
	 */
	public static SQLiteDatabase mDb; // database

	private static UriMatcher URI_MATCHER = null; // uri matcher
	private static final int TYPE_RSSITEM_MULTI = 0; // multi rss items
	private static final int TYPE_RSSITEM_SINGLE = 1; // single rss item
	private static final int TYPE_RSSITEM_MULTI_LIMIT = 2; // condition: LIMIT clause	
	private static final int TYPE_RSSITEM_MIN = 3; // get min index (_id)
	private static final int TYPE_RSSITEM_MAX = 4; // get max index (_id)

	static {
		// NO_MATCH makes match return -1 for unregistered URIs, which falls to the default branch
		// of each switch.
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI(ZenNewsDb.AUTHORITY,
		/* content://authority/ */ZenNewsDb.RssItemTable.PATH_MULTIPLE,
				TYPE_RSSITEM_MULTI);
		URI_MATCHER.addURI(ZenNewsDb.AUTHORITY,
		/* content://authority/ */ZenNewsDb.RssItemTable.PATH_SINGLE,
				TYPE_RSSITEM_SINGLE);
		URI_MATCHER.addURI(ZenNewsDb.AUTHORITY,
		/* content://authority/ */ZenNewsDb.RssItemTable.PATH_MULTIPLE_LIMIT,
				TYPE_RSSITEM_MULTI_LIMIT);
                
        URI_MATCHER.addURI(ZenNewsDb.AUTHORITY,        
				ZenNewsDb.RssItemTable.PATH_MIN_INDEX,
				TYPE_RSSITEM_MIN);		
				
		URI_MATCHER.addURI(ZenNewsDb.AUTHORITY,        
				ZenNewsDb.RssItemTable.PATH_MAX_INDEX,
				TYPE_RSSITEM_MAX);

	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			// The version passed here decides, when the database is first opened, whether onCreate
			// runs or onUpgrade runs.
			super(context, ZenNewsDb.DB_FILE, null, ZenNewsDb.DB_VERSION);

		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			if (Config.INFO)
				Log.i(TAG, "[DatabaseHelper.onCreate()]");

			db.execSQL(RssItemTable.CREATE_SQL);
		}

		/**
		 * Only the exact pair old 2, new 3 keeps the table and just empties it. Any other pair,
		 * for example 4 to 5 or 2 to 5, drops the table and rebuilds it from CREATE_SQL. That
		 * rebuild is the only path by which schema changes reach an existing database.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
			// Drop table directly and create again.
			//
			// As v2 to v3, purge all rows in the table.
			//
			if (newVer == 3 && oldVer == 2) {
				db.execSQL("DELETE FROM " + RssItemTable.TABLE_NAME);
				if (Config.INFO)
					Log.i(TAG, "[DatabaseHelper.onUpgrade()] v2 -> v3"
							+ " purge table rows in " + RssItemTable.TABLE_NAME);
				return;
			}
			db.execSQL("DROP TABLE IF EXISTS " + RssItemTable.TABLE_NAME);
			onCreate(db);
			if (Config.INFO)
				Log.i(TAG, "[DatabaseHelper.onUpgrade()] v1 -> v3"
						+ " drop table " + RssItemTable.TABLE_NAME);
		}
	}

	@Override
	public boolean onCreate() {
		final DatabaseHelper helper = new DatabaseHelper(getContext());
		// getWritableDatabase creates or upgrades the file right away. A null result makes
		// onCreate report failure.
		mDb = helper.getWritableDatabase();
		return mDb != null;
	}

	@Override
	public String getType(Uri uri) {
		String type = null;

		// The min and max URIs report the single-item type because they return at most one row.
		// The limit URI reports the directory type.
		switch (URI_MATCHER.match(uri)) {
		case TYPE_RSSITEM_MULTI:
			type = RssItemTable.MIME_TYPE_MULTIPLE;
			break;
		case TYPE_RSSITEM_SINGLE:
			type = RssItemTable.MIME_TYPE_SINGLE;
			break;
		case TYPE_RSSITEM_MIN: // fall through
		case TYPE_RSSITEM_MAX:  
			type = RssItemTable.MIME_TYPE_SINGLE;
			break;
		case TYPE_RSSITEM_MULTI_LIMIT:
			type = RssItemTable.MIME_TYPE_MULTIPLE;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI + " + uri);
		}

		return type;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor c = null;
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String orderBy = null; // order by
		String limit = null; // limit

		switch (URI_MATCHER.match(uri)) {
		case TYPE_RSSITEM_MULTI:
			qb.setTables(RssItemTable.TABLE_NAME);
			orderBy = RssItemTable.DEFAULT_SORT_ORDER;
			break;
		case TYPE_RSSITEM_SINGLE:
			qb.setTables(RssItemTable.TABLE_NAME);
			// The id segment is pasted into the WHERE text, so rssitems/42 gives "_id = 42". The
			// builder ANDs this with any caller selection.
			qb.appendWhere(RssItemTable._ID + " = "
					+ uri.getPathSegments().get(1));
			orderBy = RssItemTable.DEFAULT_SORT_ORDER;
			break;
		case TYPE_RSSITEM_MULTI_LIMIT:
			qb.setTables(RssItemTable.TABLE_NAME);
			limit = uri.getPathSegments().get(2); // check
													// RssItemTable.PATH_MULTIPLE_LIMIT
			if (Config.DEBUG)
				Log.d(TAG, "[query] multi query w/ limit, limit = " + limit);
			orderBy = RssItemTable.DEFAULT_SORT_ORDER;
			break;			
			//
			// MIN/MAX will return a single row
			//
		case TYPE_RSSITEM_MIN:
			qb.setTables(RssItemTable.TABLE_NAME);
			// Ascending _ID with LIMIT 1 returns the row with the smallest _ID, or an empty cursor
			// when the table is empty.
			limit = "1";
			orderBy = RssItemTable.SORT_ORDER_ID_ASC;
			break;		
		case TYPE_RSSITEM_MAX:
			qb.setTables(RssItemTable.TABLE_NAME);
			limit = "1";
			orderBy = RssItemTable.SORT_ORDER_ID_DESC;
			break;			

		default:
			throw new IllegalArgumentException("Unknown URI + " + uri);
		}

		// A non-empty caller sort replaces the default for every URI shape. That includes min and
		// max, where it changes which row LIMIT 1 picks.
		if (!TextUtils.isEmpty(sortOrder)) orderBy = sortOrder;
			 
		c = qb.query(mDb, projection, selection, selectionArgs, null, null,
				orderBy, limit);
		// Ties the cursor to the requested URI so that notifyChange on that URI can prompt
		// observers to re-query.
		c.setNotificationUri(getContext().getContentResolver(), uri);

		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues vs;
		Uri item = null;
		long row_id = 0;

		if (values == null) {
			vs = new ContentValues();
		} else {
			// The caller's values are copied into a new ContentValues before the switch, so the
			// caller's own object is left as it was.
			vs = new ContentValues(values);
		}

		switch (URI_MATCHER.match(uri)) {
		case TYPE_RSSITEM_MULTI:
			//
			// Use link as unique key, if the link exists, just skip
			//
			String link = vs.getAsString(RssItemTable.LINK);
			
			// row_id starts at 0, and the lookup runs only for a non-empty link. With no link,
			// row_id stays 0, no row is written and null is returned.
			if (!TextUtils.isEmpty(link)) 
				row_id = findArticleByLink(link);
						
			// -1 from the lookup means the link is new. mDb.insert also returns -1 if the row is
			// rejected, for example when TITLE is missing, and that leads to a null result below.
			if (row_id < 0) {
				row_id = mDb.insert(RssItemTable.TABLE_NAME, "", vs);
				notifyQueryUris();
			}

			item = RssItemTable.CONTENT_URI;
			// An existing link returns its row's URI without writing or notifying. For example, a
			// link already stored at _id 7 yields .../rssitems/7.
			if (row_id > 0) {
				item = ContentUris.withAppendedId(item, row_id);
			} else {
				item = null;
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URI + " + uri);
		}

		return item;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int cnt;
		switch (URI_MATCHER.match(uri)) {
		case TYPE_RSSITEM_MULTI:
			cnt = mDb.update(RssItemTable.TABLE_NAME, values, selection,
					selectionArgs);
			break;
		case TYPE_RSSITEM_SINGLE:
			String rowId = uri.getPathSegments().get(1);
			StringBuilder whereClause = new StringBuilder(RssItemTable._ID + "="
					+ rowId);

			// The caller's selection is wrapped in parentheses so an OR inside it cannot escape
			// the id condition. For example, "A OR B" becomes "_id=5 AND (A OR B)".
			if (!TextUtils.isEmpty(selection))
				whereClause.append(" AND (").append(selection).append(")");

			cnt = mDb.update(RssItemTable.TABLE_NAME, values,
					whereClause.toString(), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI + " + uri);
		}

		// Observers are notified even when no rows changed.
		notifyQueryUris();

		return cnt;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int cnt;
		switch (URI_MATCHER.match(uri)) {
		case TYPE_RSSITEM_MULTI:
			// A null selection deletes every row in the table.
			cnt = mDb.delete(RssItemTable.TABLE_NAME, selection, selectionArgs);
			break;
		case TYPE_RSSITEM_SINGLE:
			String rowId = uri.getPathSegments().get(1);
			StringBuilder whereClause = new StringBuilder(RssItemTable._ID + "="
					+ rowId);
			if (!TextUtils.isEmpty(selection))
				whereClause.append(" AND (").append(selection).append(")");

			cnt = mDb.delete(RssItemTable.TABLE_NAME,
					whereClause.toString(), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI + " + uri);
		}

		notifyQueryUris();

		return cnt;
	}

	/**
	 * Returns the _ID of the first row whose LINK equals the argument, or -1 if none.
	 * appendWhereEscapeString quotes the value as an SQL string literal, and the cursor is closed
	 * before returning.
	 */
	private long findArticleByLink(String link) {
		long row_id = -1;
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(RssItemTable.TABLE_NAME);
		qb.appendWhere(RssItemTable.LINK + " = ");
		qb.appendWhereEscapeString(link);
		Cursor c = qb.query(mDb, new String[] { RssItemTable._ID },
				null, null, null, null, null);
		if (c != null) {
			if (c.moveToFirst())
				row_id = c.getLong(c.getColumnIndex(RssItemTable._ID));

			c.close();
		}
		
		return row_id;
	}
	
	/**
	 * Only these two URIs are notified. Cursors registered on other URIs depend on how the
	 * resolver routes these notifications.
	 */
	private void notifyQueryUris() {
		ContentResolver cs = getContext().getContentResolver();
		cs.notifyChange(RssItemTable.CONTENT_URI, null);
		cs.notifyChange(RssItemTable.CONTENT_LIMIT_URI, null);
	}

}
