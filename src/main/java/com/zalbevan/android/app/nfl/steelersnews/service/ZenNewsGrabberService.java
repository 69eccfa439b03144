/*
 * Keeps a local article table filled from a remote news web service and alerts the user when new
 * articles arrive. Work reaches loadAndStoreFeed by two routes. One is a one-shot Timer, started
 * on creation or by a local refresh broadcast. The other is a repeating AlarmManager alarm that
 * restarts the service with the update action. Both routes run the fetch in an UpdateTask off the
 * main thread. The fetch is guarded by the static grabbing flag, inserts through the provider's
 * database handle, trims the table, compares highest row ids to decide on a notification, and
 * saves the server's next-poll time for the following request.
 */
package com.zalbevan.android.app.nfl.steelersnews.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalbevan.android.app.nfl.steelersnews.App;
import com.zalbevan.android.app.nfl.steelersnews.Config;
import com.zalbevan.android.app.nfl.steelersnews.R;
import com.zalbevan.android.app.nfl.steelersnews.activity.NewsListActivity;
import com.zalbevan.android.app.nfl.steelersnews.helper.ConnectivityHelper;
import com.zalbevan.android.app.nfl.steelersnews.manager.SharedPreferencesManager;
import com.zalbevan.android.app.nfl.steelersnews.model.Article;
import com.zalbevan.android.app.nfl.steelersnews.provider.ZenNewsDb;
import com.zalbevan.android.app.nfl.steelersnews.provider.ZenNewsProvider;
import com.zalbevan.android.app.nfl.steelersnews.webservice.request.SmashRequestNewsInterceptor;
import com.zalbevan.android.app.nfl.steelersnews.webservice.request.SportsMashNewsService;
import com.zalbevan.android.app.nfl.steelersnews.webservice.response.GetNewsArticlesResponse;
import com.zalbevan.android.app.nfl.steelersnews.webservice.response.ISmashResponse;
import com.zalbevan.android.app.nfl.steelersnews.webservice.response.deserializer.GetNewsArticlesResponseDeserializer;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.converter.GsonConverter;

public class ZenNewsGrabberService extends Service {
    private static final String TAG = ZenNewsGrabberService.class.getSimpleName();

    /**
     * Number of rows enforceDatabaseThreadCount keeps, counted in the provider's default sort
     * order.
     */
    private static final int MAX_NUMBER_OF_THREADS = 30;

    private static final int TIMER_SINGLESHOT_DELAY = 100;  // 100ms

    /**
     * League and team ids passed with every news request in getNewsArticles.
     */
    private static final int SPORTS_MASH_LEAGUE_ID = 1;

    private static final int SPORTS_MASH_TEAM_ID = 25;

    /**
     * Default base address; getNewsArticles lets the system property steelersnews.news.uri replace
     * it.
     */
    private static final String SPORTS_MASH_NEWS_SERVICE_URI = "https://services.newsfeed.example/v1/news/";

    public static final String SPORTS_MASH_SERVICE_GET_NEWS_ARTICLES = "/get_news_articles.json";

    /**
     * Static, so it reflects the latest service instance; set in onCreate and cleared in
     * onDestroy.
     */
    public static boolean IsServiceRunning = false;

    /**
     * Written only through setIsCurrentlyGrabbing, which also broadcasts the value as progress-bar
     * visibility.
     */
    public static boolean IsServiceGrabbing = false;
    
    private AlarmManager mAlarmManager;

    /**
     * Template for every PendingIntent lookup here. Each lookup uses the same component, the same
     * action and request code 0. That lets getService with FLAG_NO_CREATE find the alarm set by
     * startAutoRunAlarm, even one set by an earlier instance of the service.
     */
    private Intent mUpdateIntent;
    
    private Timer mTimer = null;

    private RefreshFeedReceiver mRefreshFeedReceiver;
    
    private PreferenceChangedReceiver mPreferenceChangedReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;  // clients can't bind to this service
    }

    @Override
    public void onCreate() {
        super.onCreate();

        this.mAlarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        // Must be built before startService runs, since every alarm lookup and cancel in this
        // class is made from it.
        this.mUpdateIntent = new Intent(this, ZenNewsGrabberService.class);
        this.mUpdateIntent.setAction(App.ACTION_UPDATE);

        IsServiceRunning = true;
        final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);

        // setup listener for a request to refresh the rss feed
        mRefreshFeedReceiver = new RefreshFeedReceiver();
        final IntentFilter refreshFeedFilter = new IntentFilter(App.ACTION_REFRESH_RSS_FEED);
        localBroadcastManager.registerReceiver(mRefreshFeedReceiver, refreshFeedFilter);

        // setup listener for a notification that the timer interval preference has changed
        mPreferenceChangedReceiver = new PreferenceChangedReceiver();
        final IntentFilter preferenceChangedFilter = new IntentFilter("com.zalbevan.android.app.nfl.steelersnews.ACTION_PREFERENCES_CHANGED");
        localBroadcastManager.registerReceiver(mPreferenceChangedReceiver, preferenceChangedFilter);
        if (Config.INFO) { Log.i(TAG, "[onCreate] starting service"); }

        startService();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // A null intent or a null action is ignored. ACTION_UPDATE comes from the repeating alarm;
        // ACTION_CANCEL_UPDATES stops that alarm.
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null) {
                if (action.equals(App.ACTION_UPDATE)) {
                    final AsyncTask updateTask = new UpdateTask(this);
                    updateTask.execute();  
                } else if (action.equals(App.ACTION_CANCEL_UPDATES)) {
                    // FLAG_NO_CREATE returns null when no matching intent exists, leaving nothing
                    // to cancel. Cancelling the PendingIntent as well as the alarm makes later
                    // FLAG_NO_CREATE lookups return null, which lets startService schedule again.
                    final PendingIntent pendingIntent = PendingIntent.getService(this, 0, mUpdateIntent, PendingIntent.FLAG_NO_CREATE);
                    if (pendingIntent != null) {
                        pendingIntent.cancel();
                        mAlarmManager.cancel(pendingIntent);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (Config.INFO) { Log.i(TAG, "[onDestroy] stopping service"); }

        final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Only the receivers and the one-shot timer are torn down. The repeating alarm stays
        // registered with AlarmManager, so its next firing starts the service again.
        localBroadcastManager.unregisterReceiver(mRefreshFeedReceiver);
        localBroadcastManager.unregisterReceiver(mPreferenceChangedReceiver);
        stopService();

        IsServiceRunning = false;
    }

    private void startService() {
        // An existing PendingIntent means an alarm is already scheduled, so neither the immediate
        // run nor a new alarm is set up. Auto update counts as on when the preference was never
        // stored.
        final PendingIntent pendingIntent = PendingIntent.getService(this, 0, mUpdateIntent, PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent == null) {
            startSingleRunTimer();

            final boolean isAutoUpdateOn = App.getPrefAsBool(getApplicationContext(), App.PREFERENCE_AUTO_UPDATE, true);
            if (isAutoUpdateOn) {
                startAutoRunAlarm();
            }
        }
    }

    private void stopService() {
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * handles when the user changes the timer preferences: restarts the repeating
     * alarm with the updated polling interval, or cancels it when auto update is off.
     */
    private void handlePreferenceChange() {
        // A second startAutoRunAlarm call replaces the running alarm, because its PendingIntent
        // matches the existing one. The new interval then counts from now.
        final boolean isAutoUpdateOn = App.getPrefAsBool(getApplicationContext(), App.PREFERENCE_AUTO_UPDATE, true);
        if (isAutoUpdateOn) {
            startAutoRunAlarm();
        } else {
            final PendingIntent pendingIntent = PendingIntent.getService(this, 0, mUpdateIntent, PendingIntent.FLAG_NO_CREATE);
            if (pendingIntent != null) {
                pendingIntent.cancel();
                mAlarmManager.cancel(pendingIntent);
            }
        }
    }

    /**
     * Uses Timer to schedule a single shot run of the update job; One-shot job will execute in 100ms
     */
    private void startSingleRunTimer() {
        if (Config.DEBUG) { Log.d(TAG, "[runOnce] starting single-shot timer."); }
        // Stored in mTimer, so stopService() cancels it; a timer from an earlier start is
        // cancelled first.
        stopService();
        mTimer = new Timer();
        mTimer.schedule(createTimerTask(ZenNewsGrabberService.this), TIMER_SINGLESHOT_DELAY);
    }

    /**
     * Uses an Alarm Manager to schedule job to run at the user defined interval and occur indefinitely
     */
    private void startAutoRunAlarm() {
        final long updateFrequency = getUpdateFrequencyPreference();

        // RTC_WAKEUP wakes the device. The first run comes one full interval from now, not at
        // once. Flags 0 returns the existing matching PendingIntent or creates one.
        mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + updateFrequency, updateFrequency,
                PendingIntent.getService(this, 0, mUpdateIntent, 0));
    }

    /**
     * Synchronized with the setter, so the main thread (refresh receiver) and the background fetch
     * read and write the flag under the service's lock.
     */
    private synchronized boolean getIsCurrentlyGrabbing() {
        return IsServiceGrabbing;
    }
    
    private synchronized void setIsCurrentlyGrabbing(boolean value) {
        IsServiceGrabbing = value;
        
        // broadcast the new progress bar visibility
        final Intent intent = new Intent(App.ACTION_SET_PROGRESS_VISIBILITY);
        intent.putExtra(App.EXTRA_PROGRESS_VISIBILITY, value);
        final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Sent through LocalBroadcastManager, so only receivers registered with it in this process
        // see the new visibility.
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Downloads the news articles from the web service and stores the new items in the database
     */
    private void loadAndStoreFeed() {
        // if a retrieve is already running, then don't start another one and bail out now.
        if (getIsCurrentlyGrabbing()) {
            if (Config.INFO) { Log.i(TAG, "[loadAndStoreFeed] Retrieve already in progress."); }
            return;
        }
        
        // if network not available, bail out now.
        boolean isNetworkAvailable = ConnectivityHelper.isAnyNetworkAvailable(this, false);
        if (!isNetworkAvailable) {
            if (Config.INFO) { Log.i(TAG, "[loadAndStoreFeed] Network not available, bailing..."); }
            return;
        }

        // Set only after both early exits, so a skipped run never touches the progress indicator.
        setIsCurrentlyGrabbing(true);

        int previousMaxItemId = 0;
        // The previous highest row id is read only when notifications are on. Otherwise it stays 0
        // and is never compared.
        final boolean showNotification = App.getPrefAsBool(getApplicationContext(), App.PREFERENCE_ENABLE_NOTIFICATIONS, true);
        if (showNotification) {
            previousMaxItemId = getMaxRssItemId();
        }

        final GetNewsArticlesResponse response = getNewsArticles();
        if (response != null) {
            final List<Article> items = response.getArticles();
            if (items != null && items.size() > 0) {
                // Purging and notifying happen only when at least one row was inserted. A response
                // whose rows were all rejected leaves the table untouched.
                final int newItemsInserted = batchInsertItems(items);
                if (newItemsInserted > 0) {
                    final int numItemsPurged = enforceDatabaseThreadCount();
                    if (Config.DEBUG) { Log.d(TAG, "[loadAndStoreFeed] Purged " + numItemsPurged + " expired items from database."); }
                    if (showNotification) {
                        final int newMaxItemId = getMaxRssItemId();
                        // A higher highest id after inserting means new rows: for example, 120
                        // before and 125 after posts a notification.
                        if (newMaxItemId > previousMaxItemId) {
                            showNotification();
                        }
                        else if (newMaxItemId < previousMaxItemId) {
                            // A lower highest id counts as new only when it is also below the
                            // lowest id left after the purge; equal values post nothing.
                            if (Config.DEBUG) { Log.d(TAG, "[loadAndStoreFeed] new max is less than previous, did we wrap?"); }
                            final int minItemId = getMinRssItemId();
                            if (newMaxItemId < minItemId) {
                                if (Config.DEBUG) { Log.d(TAG, "[loadAndStoreFeed] new max is less than min, looks like we wrapped!"); }
                                showNotification();
                            }
                        }
                    }
                }
            }

            // Saved even when no article was inserted, so getNewsArticles sends it as the last
            // request time on the next poll. An empty value keeps the earlier one.
            final String nextPollTimestamp = response.getNextPollTimestamp();
            if (!TextUtils.isEmpty(nextPollTimestamp)) {
                final SharedPreferencesManager sharedPrefsManager = SharedPreferencesManager.getInstance(this);
                sharedPrefsManager.setLastRequestTime(nextPollTimestamp);
            }
        }

        setIsCurrentlyGrabbing(false);
    }

    private int batchInsertItems(List<Article> items) {
        int numItemsInserted = 0;
        // Writes go straight to the provider's shared database handle, so the change notices below
        // are sent by hand. A null handle means nothing is inserted and 0 is returned.
        final SQLiteDatabase database = ZenNewsProvider.mDb;
        if (database != null) {
            if (items != null && items.size() > 0) {
                try {
                    database.beginTransaction();
                    for (Article item : items) {
                        long rowId = 0;
                        try {
                            // SQLiteDatabase.insert returns -1 when a row cannot be inserted, and
                            // a caught constraint exception leaves rowId at 0. Either way the
                            // article is skipped, not counted, and the loop goes on in the same
                            // transaction.
                            rowId = database.insert(ZenNewsDb.RssItemTable.TABLE_NAME, null, itemToValues(item));
                        } catch (SQLiteConstraintException e) { }
                        if (rowId > 0) {
                            numItemsInserted++;
                        }
                    }
                    // Marked successful even when some rows were skipped, so all accepted inserts
                    // are committed together.
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
            }
        }

        if (numItemsInserted > 0) {
            final ContentResolver cr = getContentResolver();
            // Both the full-list and the limited-list URIs are notified, so cursors on either one
            // reload.
            cr.notifyChange(ZenNewsDb.RssItemTable.CONTENT_URI, null);
            cr.notifyChange(ZenNewsDb.RssItemTable.CONTENT_LIMIT_URI, null);
        }

        return numItemsInserted;
    }

    private ContentValues itemToValues(Article item) {
        final ContentValues values = new ContentValues();
        values.put(ZenNewsDb.RssItemTable.TITLE, item.getTitle());
        values.put(ZenNewsDb.RssItemTable.LINK, item.getUri());
        values.put(ZenNewsDb.RssItemTable.DESCRIPTION, item.getDescription());
        values.put(ZenNewsDb.RssItemTable.PUB_DATE, item.getCreatedOn());
        values.put(ZenNewsDb.RssItemTable.CREATOR, item.getFeedName());
        values.put(ZenNewsDb.RssItemTable.AUTHOR, item.getAuthor());
        // CONTENT is stored empty and each new row starts unread. PUB_DATE takes the article's
        // creation time and CREATOR its feed name.
        values.put(ZenNewsDb.RssItemTable.CONTENT, "");
        values.put(ZenNewsDb.RssItemTable.IS_READ, false);
        return values;
    }

    private int enforceDatabaseThreadCount() {
        int numItemsPurged = 0;
        Cursor cursor = null;
        try {
            final ContentResolver cr = getContentResolver();
            cursor = cr.query(ZenNewsDb.RssItemTable.CONTENT_URI, new String[] { ZenNewsDb.RssItemTable.PUB_DATE },
                    null, null, ZenNewsDb.RssItemTable.DEFAULT_SORT_ORDER);
            // moveToPosition fails when there are fewer than 30 rows, so nothing is purged below
            // that size. Otherwise the cutoff is the PUB_DATE of the 30th row in the default sort
            // order.
            if (cursor != null && cursor.moveToPosition(MAX_NUMBER_OF_THREADS - 1)) {
                final String maxPubDate = cursor.getString(cursor.getColumnIndex(ZenNewsDb.RssItemTable.PUB_DATE));
                // Strict less-than keeps every row that shares the cutoff date, so more than 30
                // rows can remain. Any failure is logged and 0 is returned.
                numItemsPurged = cr.delete(ZenNewsDb.RssItemTable.CONTENT_URI, "PUB_DATE < ?", new String[] { maxPubDate });
            }
        } catch (Exception e) {
            if (Config.ERROR) { Log.e(TAG, "[purgeExpiredItems] Exception: " + e); }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return numItemsPurged;
    }

    private int getMinRssItemId() {
        return getMinOrMaxRssItemId(ZenNewsDb.RssItemTable.CONTENT_MIN_INDEX_URI);
    }

    private int getMaxRssItemId() {
        return getMinOrMaxRssItemId(ZenNewsDb.RssItemTable.CONTENT_MAX_INDEX_URI);
    }

    /**
     * Runs a one-column _ID query on the given min or max index URI and reads the first row. An
     * empty result or any exception yields 0.
     */
    private int getMinOrMaxRssItemId(Uri uri) {
        int itemId = 0;

        Cursor cursor = null;
        try {
            final ContentResolver cr = getContentResolver();
            cursor = cr.query(uri, new String[] { ZenNewsDb.RssItemTable._ID }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                itemId = cursor.getInt(cursor.getColumnIndex(ZenNewsDb.RssItemTable._ID));
            }
        } catch (Exception e) {
            if (Config.ERROR) { Log.e(TAG, "[getMaxRssItemId] Exception: " + e); }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return itemId;
    }

    /**
     * Cuts the text at the first '<' when the first '>' comes after it, keeping only the text
     * before the tag. For "Top story <b>x</b>" it returns "Top story ". Text starting with '<',
     * text like "a > b < c" where '>' comes first, null and empty are returned unchanged.
     */
    private String removeEmbeddedHtml(String samplePostText) {
        String truncatedFullText = samplePostText;
        if (!TextUtils.isEmpty(truncatedFullText)) {
            int firstIndex = truncatedFullText.indexOf("<");
            if (firstIndex > 0) {
                int lastIndex = truncatedFullText.indexOf(">");
                if (lastIndex > firstIndex) {
                    truncatedFullText = truncatedFullText.substring(0, firstIndex);
                }
            }
        }
        return truncatedFullText;
    }

    /**
     * Runnable TimerTask used to kick off a download and store job
     *
     * @param context context handed to the update task
     */
    private TimerTask createTimerTask(final Context context) {
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // this is run in the TimerTask's thread which isn't prepared to post to ui.
                if (Config.INFO) { Log.i(TAG, "[run] timer elapsed, retrieving rss feed"); }
                // The Timer thread has no Looper; preparing one lets the AsyncTask be created and
                // executed there. quit() comes first, so loop() returns and the thread is free again.
                Looper.prepare();
                // The context is passed on, but UpdateTask does not keep it; the fetch runs as
                // loadAndStoreFeed on this service.
                final AsyncTask updateTask = new UpdateTask(context);
                updateTask.execute();
                Looper.myLooper().quit();
                Looper.loop();
            }
        };
        return timerTask;
    }

    /**
     * Posts a notification to the notification bar about new items
     */
    private void showNotification() {
        if (Config.DEBUG) { Log.d(TAG, "[showNotification] posting notification"); }

        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification notification = new Notification(R.drawable.ic_stat_notif_icon, getString(R.string.notify_new), System.currentTimeMillis());

        final Context context = getApplicationContext();
        final boolean playRingtone = App.getPrefAsBool(context, App.PREFERENCE_ENABLE_RINGTONE, true);
        final boolean vibrate = App.getPrefAsBool(context, App.PREFERENCE_ENABLE_VIBRATE, true);
        final boolean ledFlash = App.getPrefAsBool(context, App.PREFERENCE_ENABLE_LED, true);

        if (playRingtone) {
            Uri ringToneUri = null;
            // A stored ringtone URI sets the sound; with none stored, the system default sound is
            // added to defaults instead.
            String ringtone = App.getPrefAsString(context, App.PREFERENCE_RINGTONE, null);
            if (ringtone != null) {
                ringToneUri = Uri.parse(ringtone);
            }
            if (ringToneUri != null) {
                notification.sound = ringToneUri;
            } else {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
        }

        if (vibrate) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }

        if (ledFlash) {
            String ledColor = App.getPrefAsString(context, App.PREFERENCE_LED_COLOR, App.DEFAULT_LED_COLOR);
            // Parsed as a long and then cast, so an eight-digit ARGB hex string with the top bit
            // set still fits. "FF00FF00" is 4278255360 as a long and becomes the int 0xFF00FF00. A
            // non-hex string throws NumberFormatException.
            notification.ledARGB = (int)Long.parseLong(ledColor, 16);

            String ledPattern = App.getPrefAsString(context, App.PREFERENCE_LED_BLINK, App.DEFAULT_LED_BLINK_MODE);
            final int ledBlinkPattern = Integer.parseInt(ledPattern);
            // Only the slow and fast modes set timings, 1000/1000 and 300/300 ms. Any other mode
            // leaves ledOnMS and ledOffMS at their defaults.
            switch (ledBlinkPattern) {
                case App.LED_BLINK_MODE_BLINK_SLOW:
                    notification.ledOnMS = 1000;
                    notification.ledOffMS = 1000;
                    break;
                case App.LED_BLINK_MODE_BLINK_FAST:
                    notification.ledOnMS = 300;
                    notification.ledOffMS = 300;
                    break;
            }

            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        }

        final String contentTitle = getString(R.string.notify_new_title);
        final String contentText = getString(R.string.notify_new_text);
        final Intent notificationIntent = new Intent(this, NewsListActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        final PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

        // Clear out the notification after the user selects it from the notification bar.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // Fixed id 0, so each new-articles notification replaces one still showing instead of
        // stacking.
        notificationManager.notify(0, notification);
    }

    private long getUpdateFrequencyPreference() {
        // The preference holds an index into the minutes array, not minutes. If the array entry at
        // that index is 30, the result is 60 * 30 * 1000 = 1,800,000 ms. A non-numeric stored
        // value throws NumberFormatException.
        final String polldtValue = App.getPrefAsString(getApplicationContext(), App.PREFERENCE_UPDATE_FREQUENCY, App.DEFAULT_VALUE_UPDATE_FREQ);
        final int polldtIndex = Integer.parseInt(polldtValue);
        final long minutes = App.getResourceArrayInt(this, R.array.pref_list_update_freq_minutes, polldtIndex);
        return 60 * minutes * 1000; // convert minutes to milliseconds
    }

    private GetNewsArticlesResponse getNewsArticles() {
        GetNewsArticlesResponse retval = null;

        final GsonBuilder gsonBuilder = new GsonBuilder();
        // Registered for the ISmashResponse interface that the service call returns, so Gson
        // builds the concrete response through this deserializer.
        gsonBuilder.registerTypeAdapter(ISmashResponse.class, new GetNewsArticlesResponseDeserializer());
        final Gson gson = gsonBuilder.create();

        final RestAdapter.Builder restAdapterBuilder = new RestAdapter.Builder();
        restAdapterBuilder.setServer(System.getProperty("steelersnews.news.uri", SPORTS_MASH_NEWS_SERVICE_URI));
        restAdapterBuilder.setConverter(new GsonConverter(gson));
        restAdapterBuilder.setRequestInterceptor(new SmashRequestNewsInterceptor());
        RestAdapter restAdapter = restAdapterBuilder.build();

        SportsMashNewsService service = restAdapter.create(SportsMashNewsService.class);
        // The call is synchronous, which is why it runs only from UpdateTask's background thread.
        // With a saved last request time, that time goes out as a third argument; without one, the
        // two-argument overload is used.
        try {
            final SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance(this);
            final String lastRequestTime = sharedPreferencesManager.getLastRequestTime();
            ISmashResponse smashResponse;
            if (!TextUtils.isEmpty(lastRequestTime)) {
                smashResponse = service.getNewsArticles(SPORTS_MASH_LEAGUE_ID, SPORTS_MASH_TEAM_ID, lastRequestTime);
            } else {
                smashResponse = service.getNewsArticles(SPORTS_MASH_LEAGUE_ID, SPORTS_MASH_TEAM_ID);
            }

            // Any other response type, or a RetrofitError, leaves the result null.
            // loadAndStoreFeed then only clears the grabbing flag.
            if (smashResponse instanceof GetNewsArticlesResponse) {
                retval = (GetNewsArticlesResponse)smashResponse;
            }
        } catch (RetrofitError e) {
            e.printStackTrace();
        }

        if (retval != null) {
            retval.sort();
        }

        return retval;
    }

    /**
     * AsyncTask responsible for invoking a background update
     */
    private class UpdateTask extends AsyncTask {
        public UpdateTask(Context context) { }

        @Override
        protected Object doInBackground(Object... objects) {
            // Runs on the AsyncTask background thread. Both the alarm path through onStart and the
            // timer path reach the fetch here.
            loadAndStoreFeed();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) { }
    }

    /**
     * Broadcast Receiver that listens for changes to the timer preferences,
     * delegates work of receiving these events to handlePreferenceChange()
     */
    private class PreferenceChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Config.INFO) { Log.i(TAG, "[TimerPreferenceChangedReceiver.onReceive] Timer preference changed!"); }
            // Re-reads the auto-update preference and either reschedules the alarm with the
            // current interval or cancels it.
            handlePreferenceChange();
        }
    }
    
    /**
     * Broadcast Receiver that listens for manual requests to refresh the feed
     */
    private class RefreshFeedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // don't bother starting single-shot if already running
            if (!getIsCurrentlyGrabbing()) {
                // loadAndStoreFeed checks the flag again when the timer fires, which covers a
                // fetch that starts in between. startSingleRunTimer also cancels any single-shot
                // timer still pending.
                startSingleRunTimer();
            }
        }
    }
}
