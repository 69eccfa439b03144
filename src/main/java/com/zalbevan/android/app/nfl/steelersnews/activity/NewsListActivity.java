package com.zalbevan.android.app.nfl.steelersnews.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.onelouder.adlib.AdView;
import com.zalbevan.android.app.nfl.steelersnews.App;
import com.zalbevan.android.app.nfl.steelersnews.Config;
import com.zalbevan.android.app.nfl.steelersnews.R;
import com.zalbevan.android.app.nfl.steelersnews.helper.DateHelper;
import com.zalbevan.android.app.nfl.steelersnews.helper.DialogHelper;
import com.zalbevan.android.app.nfl.steelersnews.helper.NewsItemHelper;
import com.zalbevan.android.app.nfl.steelersnews.helper.RateHelper;
import com.zalbevan.android.app.nfl.steelersnews.manager.AdManager;
import com.zalbevan.android.app.nfl.steelersnews.manager.AnalyticsManager;
import com.zalbevan.android.app.nfl.steelersnews.provider.ZenNewsDb;
import com.zalbevan.android.app.nfl.steelersnews.service.ZenNewsGrabberService;

/**
 * Main list of news items. Rows come from a CursorLoader over the RSS item provider and are
 * filtered by the unread-only toggle. Progress broadcasts are only received between onStart and
 * onStop.
 */
public class NewsListActivity extends SherlockFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor>,
		AdapterView.OnItemClickListener {

	private static final String TAG = NewsListActivity.class.getSimpleName();
	private static final int REQUEST_CODE_VIEW_ITEM = 0;
	public static final int RESULT_CODE_APP_UPDATE = 1;
	private static final byte MAX_LINES_TITLE = 2;
	private static final String WHERE_CLAUSE_UNREAD_ONLY = "IS_READ = 0";

	private ListView mListView;
	private SimpleCursorAdapter mAdapter;
	private MenuItem mRefreshMenuItem;
	private boolean mShouldHideReadItems = false;
	private int mLastTopItemPosition = 0;
	private NotificationManager mNotificationMgr;
	private static IntentFilter PROGRESS_VISIBILITY_FILTER = new IntentFilter(App.ACTION_SET_PROGRESS_VISIBILITY);
	private ProgressIntentReceiver mProgressReceiver;
	private AdView mAdView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (Config.DEBUG) {
			Log.d(TAG, "[onCreate] invoked");
		}

		setContentView(R.layout.main);

    // ActionBarSherlock logo
    getSupportActionBar().setCustomView(R.layout.action_bar_logo_view);
    // using Spannable for TextView
    TextView title = (TextView)findViewById(R.id.tv_title);
		title.setText(App.getAppNameSpan(this), TextView.BufferType.SPANNABLE);

		// show "What's New" dialog if this is a new version:
		checkFirstLaunchNewVersion();

		updateCursorAdapter();

		// start service:
		startRssGrabberService();

		// get a reference to NotificationManager:
		mNotificationMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		mAdView = AdManager.getInstance().setupAd(this);
		
		RateHelper.initAppRateDialog(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// The receiver is cleared in onStop, so a new one is created on each start and registered
		// to match the unregister in onStop.
		if (mProgressReceiver == null) {
			mProgressReceiver = new ProgressIntentReceiver();
		}
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mProgressReceiver, PROGRESS_VISIBILITY_FILTER);

		AdView.startActivity(this);
		
		AnalyticsManager.getInstance(this).trackPageView(this, "/NewsList");	
	}

	@Override
	public void onResume() {
		super.onResume();
		
		if (Config.DEBUG) {
			Log.d(TAG, "[onResume] invoked");
		}
		
		// update refresh progress state while resuming the app
		setProgressIconVisibility(ZenNewsGrabberService.IsServiceGrabbing);

		// Opening the list clears every notification this app has posted.
		mNotificationMgr.cancelAll();

		// update ListView:		
		updateCursorAdapter();

		// restore last top item when the activity resumes
		mListView.setSelection(mLastTopItemPosition);

		if (mAdView != null) mAdView.resume();
	}
	
	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		
		// cancel any pending notifications if the user has interacted with the app:
		mNotificationMgr.cancelAll();
	}

	@Override
	protected void onPause() {
		if (mAdView != null) mAdView.pause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		if (Config.DEBUG) {
			Log.d(TAG, "[onStop] invoked.  Unregistering progress receiver.");
		}

		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mProgressReceiver);

		// Clearing the reference here keeps register and unregister paired one-to-one across start
		// and stop.
		mProgressReceiver = null;

		AdView.stopActivity(this);

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		
		if (Config.DEBUG) {
			Log.d(TAG, "[onDestroy] invoked");
		}

		// Auto-update defaults to on, so the service keeps running after the activity is destroyed
		// unless the user has turned the preference off.
		boolean isAutoUpdateOn = App.getPrefAsBool(getApplicationContext(), App.PREFERENCE_AUTO_UPDATE, true);

		// stop service if turned off by user:
		if (isAutoUpdateOn) {
			if (Config.DEBUG) {
				Log.d(TAG, "[onDestroy] AUTO_UPDATE preference is true, leaving service on.");
			}
		} else {
			if (Config.DEBUG) {
				Log.d(TAG, "[onDestroy] AUTO_UPDATE preference is false, turning service off.");
			}
			
			// otherwise stop RSS grabber service:
			stopRssGrabberService();
		}
		
		if (mAdView != null) mAdView.destroy();

		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == REQUEST_CODE_VIEW_ITEM) {
			
			// The item view can ask the app to close for an update. That result ends this activity
			// too.
			if (resultCode == RESULT_CODE_APP_UPDATE) {
				// close app:
				finish();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// remember the top position to restore on resume
		mLastTopItemPosition = mListView.getFirstVisiblePosition();
		showRssItem(id);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		// recreate menu:
		menu.clear();

		if (mShouldHideReadItems) {
			getSupportMenuInflater().inflate(R.menu.main_menu_alt, menu);
		} else {
			getSupportMenuInflater().inflate(R.menu.main_menu, menu);
		}
		
		// set up/update progress bar:
		mRefreshMenuItem = menu.findItem(R.id.refresh_menu_item);
    // setting action view menu refresh progress
		setProgressIconVisibility(ZenNewsGrabberService.IsServiceGrabbing);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean wasHandled = true;
		
		if (item != null) {
	
			// Handle item selection.
			switch (item.getItemId()) {
	
			case R.id.refresh_menu_item:
				// send refresh broadcast
				LocalBroadcastManager.getInstance(this).sendBroadcast(
						new Intent(App.ACTION_REFRESH_RSS_FEED));
				break;
	
			case R.id.toggle_read_menu_item:
				// toggle unread-only filter
				toggleUnreadOnly();
				break;
	
			case R.id.mark_all_read_menu_item:
				// mark all items read and show empty list text
				markAllRssItemsAsRead();
				
				if (Config.DEBUG) {
					Log.d(TAG, "marked all item items read.");
				}
				
				toggleEmptyListText();
				break;
	
			case R.id.preferences_menu_item:
				// show Preferences activity
				Intent intent = new Intent(this, PreferencesActivity.class);
				startActivity(intent);
				break;
				
			case R.id.preferences_menu_about:
				// show About dialog
				DialogHelper.showAboutDialog(this);
				break;
				
			case R.id.exit_menu_item:
				// turn off the service if AUTO_UPDATE preference is false
				boolean isAutoUpdateOn = App.getPrefAsBool(getApplicationContext(), App.PREFERENCE_AUTO_UPDATE, true);
				
				if (isAutoUpdateOn) {
					showExitDialog();
				} else {
					stopRssGrabberService();
					finish();
				}
				break;
	
			default:
				wasHandled = false;
				break;
			}
			
			// record button click:
			CharSequence label = item.getTitle();
			if (label != null) {
				AnalyticsManager.getInstance(this).trackButtonClick(this,
						AnalyticsManager.ANALYTICS_EVENT_CATEGORY_NEWS_LIST, label.toString());
			}
		}
		
		// The superclass is called only for ids this switch does not handle.
		return wasHandled || super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
		// The cast cannot fail on a null menuInfo, and the null check guards only the field
		// access. Ids of 0 or below get no menu.
		if ((menuInfo != null) && (acmi.id > 0)) {
			getMenuInflater().inflate(R.menu.list_item_menu, menu);
			
			if (isRssItemRead(acmi.id)) {
				// set label to "Mark Unread" if item is currently read:
				android.view.MenuItem item = menu.findItem(R.id.mark_read_menu_item);
				item.setTitle(R.string.mnu_mark_unread);
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		boolean wasHandled = true;
		
		switch (item.getItemId()) {
		
		case R.id.read_menu_item:
			if ((menuInfo != null) && (menuInfo.id > 0)) {
				showRssItem(menuInfo.id);
			}
			
		    break;
		    
		case R.id.mark_read_menu_item:
			if ((menuInfo != null) && (menuInfo.id > 0)) {
				setRssItemReadFlag(menuInfo.id, !isRssItemRead(menuInfo.id));
				
				if (Config.DEBUG) {
					Log.d(TAG, "marked item #" + menuInfo.id + " read.");
				}
				
				toggleEmptyListText();
			}
		
			break;
		    
		default:
				wasHandled = false;
				
		}
	
		return wasHandled || super.onContextItemSelected(item);
	}
	
	private void updateCursorAdapter() {
		
		if (mListView == null) {
			mListView = (ListView) findViewById(android.R.id.list);
			mListView.setEmptyView(findViewById(android.R.id.empty));
			mListView.setOnItemClickListener(this);
			mListView.setOnCreateContextMenuListener(this);
		}

		if (mAdapter == null) {
			String[] from = new String[] { ZenNewsDb.RssItemTable._ID, ZenNewsDb.RssItemTable.TITLE,
					ZenNewsDb.RssItemTable.CREATOR, ZenNewsDb.RssItemTable.PUB_DATE, ZenNewsDb.RssItemTable.IS_READ };
			// "IS_READ" has no target view, so the binder is never called for it. It stays in the
			// projection only so the binder can read the read flag while drawing the title.
			int[] to = new int[] { R.id.txtRowId, R.id.txtTitle, R.id.txtSource, R.id.txtPubDate };
	
			// use empty cursor at first, then swap when it loads: 
			mAdapter = new SimpleCursorAdapter(getApplicationContext(), R.layout.list_item, null, from, to, 0);
			mAdapter.setViewBinder(new NewsDataViewBinder());
	
			mListView.setAdapter(mAdapter);
		}

		// setup the loader to load/reload the cursor:
		getSupportLoaderManager().restartLoader(0, null, this);

		// show appropriate list message (in case list is empty):
		toggleEmptyListText();
	}
	
	private void toggleUnreadOnly() {

		mShouldHideReadItems = !mShouldHideReadItems;

		updateCursorAdapter();
	}

	private void startRssGrabberService() {
		try {
			Intent svc = new Intent(this, ZenNewsGrabberService.class);
			startService(svc);

			if (Config.DEBUG) {
				Log.d(TAG, "[startRssGrabberService] service started.");
			}

		} catch (Exception e) {
			if (Config.ERROR) {
				Log.e(TAG, "[startRssGrabberService] problem starting service: "
						+ e);
			}
		}
	}

	private void stopRssGrabberService() {
		Intent svc = new Intent(this, ZenNewsGrabberService.class);

		if (stopService(svc)) {
			if (Config.DEBUG) {
				Log.d(TAG, "[stopRssGrabberService] service stopped.");
			}
		} else {
			if (Config.ERROR) {
				Log.e(TAG, "[stopRssGrabberService] problem stopping service.");
			}
		}
	}
	
	private boolean isRssItemRead(long id) {
		boolean isRead = false;

		Uri uri = ContentUris.withAppendedId(ZenNewsDb.RssItemTable.CONTENT_URI, id);
		
		// managedQuery ties the cursor's lifecycle to this activity, so it is not closed here.
		// This runs on the UI thread each time the context menu is built or an item is toggled.
		Cursor c = managedQuery(uri, null, null , null, null);

		if (c != null) {
			
			if (c.moveToFirst()) {
				int idxRead = c.getColumnIndex(ZenNewsDb.RssItemTable.IS_READ);
				// Only a stored value of exactly 1 counts as read, while the binder treats any
				// nonzero value as read.
				isRead = (c.getInt(idxRead) == 1);
			}
		}
		
		return isRead;
	}

	/**
	 * Update item in DB, setting read status.
	 * 
	 * @param id
	 * @param isRead
	 */
	private void setRssItemReadFlag(long id, boolean isRead) {
		ContentValues values = new ContentValues(1);
		// The Boolean is stored through the provider. The read checks here compare the column as
		// an integer, expecting 1 or 0.
		values.put(ZenNewsDb.RssItemTable.IS_READ, isRead ? Boolean.TRUE : Boolean.FALSE);
		getContentResolver().update(ContentUris.withAppendedId(ZenNewsDb.RssItemTable.CONTENT_URI, id), values, null, null);
	}

	/**
	 * Update all items in the database, setting each one's "read" flag to true.
	 */
	private void markAllRssItemsAsRead() {
		ContentValues values = new ContentValues(1);
		values.put(ZenNewsDb.RssItemTable.IS_READ, Boolean.TRUE);
		// A null selection applies the update to every row in the table.
		getContentResolver().update(ZenNewsDb.RssItemTable.CONTENT_URI, values, null, null);
	}

	/**
	 * Show an RSS page with detailed news info by launching the View Item activity.
	 * 
	 * @param id Primary key (_id) value of the news item in the db.
	 */
	private void showRssItem(long id) {
		// mark item as read:
		setRssItemReadFlag(id, true);

		// show item view:
		Intent intent = new Intent(this, ViewItemActivity.class);
		intent.putExtra(ViewItemActivity.KEY_NEWS_ITEM_ID, id);
		startActivityForResult(intent, REQUEST_CODE_VIEW_ITEM);
	}

	/**
	 * Check to see if this is a new version that was launched for the first time. If so, show
	 * a dialog with info about what's new in this version.
	 */
	private void checkFirstLaunchNewVersion() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// get last and current version:
		String lastRunVersion = prefs.getString(App.PREFERENCE_LAST_RUN_VERSION, "");
		String thisVersion = getString(R.string.app_version);

		boolean firstLaunchNewVersion;

		// is this a first launch of the new version?
		if (TextUtils.isEmpty(lastRunVersion)
				|| !thisVersion.equalsIgnoreCase(lastRunVersion)) {
			firstLaunchNewVersion = true;
		} else {
			firstLaunchNewVersion = false;
		}

		// show "What's New" dialog?
		if (firstLaunchNewVersion) {
			
			if (Config.DEBUG) {
				Log.d(TAG, "New version run for first time: "
						+ thisVersion + " [was: " + lastRunVersion + "]");
			}

			DialogHelper.showWhatsNewDialog(this);

			// save latest version:
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(App.PREFERENCE_LAST_RUN_VERSION, thisVersion);
			// reset last update check time:
			editor.remove(App.PREFERENCE_LAST_UPDATE_CHECK_TIME);
			editor.commit();
		}
	}

	/**
	 * Retrieve number of threads to use when grabbing news sources.
	 * 
	 * @return Number of threads
	 */
	private int getNumberThreadsPreference() {
		// DEFAULT_NUMBER_THREADS is used only when the stored preference fails to parse. A missing
		// preference falls back to "30".
		int numThreads = App.DEFAULT_NUMBER_THREADS;
		String val = App.getPrefAsString(getApplicationContext(), App.PREFERENCE_NUMBER_THREADS,
				"30");
		try {
			numThreads = Integer.parseInt(val);
		} catch (NumberFormatException ex) {
			if (Config.ERROR) {
				Log.e(TAG, "[getNumberThreadsPreference] Exception: " + ex);
			}
		}

		return numThreads;
	}

	private void toggleEmptyListText() {
		// show appropriate list message (in case list is empty):
		int textResId = R.string.empty_list_new;
		if (mShouldHideReadItems) {
			textResId = R.string.empty_list_read;
		}
		TextView tv = (TextView) findViewById(android.R.id.empty);
		tv.setText(getString(textResId));
	}

	private void setProgressIconVisibility(boolean showProgress) {
		
		// Before the options menu is first prepared there is no item to update, so a progress
		// broadcast arriving then is ignored. onPrepareOptionsMenu reapplies the state later.
		if (mRefreshMenuItem != null) {
			
			if (showProgress) {
        // action view menu refresh progress
        mRefreshMenuItem.setActionView(R.layout.action_bar_refresh_menu_item);
			} else {
        // remove custom action view
        mRefreshMenuItem.setActionView(null);
			}
		}
	}
	
	private void showExitDialog() {
	  
    new AlertDialog.Builder(this)
      .setTitle(getString(R.string.app_name))
      .setMessage(getString(R.string.update_after_exit))
      .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
          
          AnalyticsManager.getInstance(NewsListActivity.this).trackButtonClick(NewsListActivity.this,
              AnalyticsManager.ANALYTICS_EVENT_CATEGORY_NEWS_LIST, getString(R.string.yes));
          
          // close the app, leaving auto-updates on
          finish(); 
        }
      })
      .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
          
          AnalyticsManager.getInstance(NewsListActivity.this).trackButtonClick(NewsListActivity.this,
              AnalyticsManager.ANALYTICS_EVENT_CATEGORY_NEWS_LIST, getString(R.string.no));
          
          // cancel pending auto-updates
          Intent svc = new Intent(NewsListActivity.this, ZenNewsGrabberService.class);
          // The CANCEL_UPDATES action is delivered before the stop, so the service gets to cancel
          // its pending updates first.
          svc.setAction(App.ACTION_CANCEL_UPDATES);
          startService(svc);
          
          // turn off auto-updates
          stopRssGrabberService();
          
          // stop the app
          finish();
        }
      })
      .show();
	}

	private class ProgressIntentReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// toggle progress bar in action bar:
			setProgressIconVisibility(intent.getBooleanExtra(App.EXTRA_PROGRESS_VISIBILITY, false));
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		// build URI (maps to query that returns recent RSS items):
		Uri uri = ContentUris.withAppendedId(
				ZenNewsDb.RssItemTable.CONTENT_LIMIT_URI, getNumberThreadsPreference());
		String[] projection = null;
		// A null selection shows all items. Otherwise only rows with IS_READ = 0 are returned.
		String selection = mShouldHideReadItems ? WHERE_CLAUSE_UNREAD_ONLY: null;
		String[] selectionArgs = null;
		// Newest first, and items with the same date are ordered alphabetically by title.
		final String sortOrder = ZenNewsDb.RssItemTable.DEFAULT_SORT_ORDER;

		// load the cursor (on a background thread):
		CursorLoader cursorLoader = new CursorLoader(this, uri, projection, selection, selectionArgs, sortOrder);
		
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
		// set the cursor
		((SimpleCursorAdapter) mListView.getAdapter()).swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> cursorLoader) {
		// unset the cursor
		((SimpleCursorAdapter) mListView.getAdapter()).swapCursor(null);
	}

	class NewsDataViewBinder implements SimpleCursorAdapter.ViewBinder {

		@Override
		public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
			boolean wasHandled = true;
			
			final int titleColumnIndex = cursor.getColumnIndex(ZenNewsDb.RssItemTable.TITLE);
			final int creatorColumnIndex = cursor.getColumnIndex(ZenNewsDb.RssItemTable.CREATOR);
			final int pubDateColumnIndex = cursor.getColumnIndex(ZenNewsDb.RssItemTable.PUB_DATE);
			final int isReadColumnIndex = cursor.getColumnIndex(ZenNewsDb.RssItemTable.IS_READ);
			
			// This is read for every bound column, but it only affects the title branch.
			boolean isRead = (cursor.getInt(isReadColumnIndex) != 0);
			
			if (columnIndex == titleColumnIndex) {
				TextView tv = (TextView) view;
				tv.setMaxLines(MAX_LINES_TITLE);
				tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				tv.setText(Html.fromHtml(cursor.getString(titleColumnIndex)));
				
				ViewParent parent = tv.getParent();
				// This assumes the title sits two levels below a RelativeLayout, which the cast
				// requires. The background is only changed when the direct parent is a
				// LinearLayout.
				RelativeLayout layout = (RelativeLayout)parent.getParent();
				if (isRead) {
		        // title view - marked as read (removing bold)
		        tv.setTypeface(Typeface.DEFAULT);
		        if (parent instanceof LinearLayout) {
			        layout.setBackgroundResource(R.color.bg_read_item);	        	
		        }
				} else {
		        // title view - unread items (bold)
		        tv.setTypeface(Typeface.DEFAULT_BOLD);
		        if (parent instanceof LinearLayout) {
			        // Resource 0 clears the read-item background. Rows are recycled, so a reused
			        // row would otherwise keep the read colour.
			        layout.setBackgroundResource(0);
	        	}
				}
			} else if (columnIndex == creatorColumnIndex) {
				String author = cursor.getString(creatorColumnIndex);
				if (TextUtils.isEmpty(author) 
						|| author.startsWith("http:") 
						|| author.startsWith("https:")) {
					author = getString(R.string.rss_source_unknown);
				}
				TextView tv = (TextView) view;
				tv.setText(NewsItemHelper.getSource(getApplicationContext(), author));
			} else if (columnIndex == pubDateColumnIndex) {
				String date = cursor.getString(pubDateColumnIndex);
				TextView tv = (TextView) view;
				
				// cleared first, so a recycled row shows no earlier row's date
				tv.setText("");
				if (date != null) {
					String formattedDate = DateHelper.formatDisplayDate(date);
					
					if (formattedDate != null) {
						tv.setText(formattedDate);
					}
				}
			} else {
				wasHandled = false;
			}
			
			return wasHandled;
		}
	}
}
