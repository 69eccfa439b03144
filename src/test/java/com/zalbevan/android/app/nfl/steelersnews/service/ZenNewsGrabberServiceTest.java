/*
 * Runs ZenNewsGrabberService against a ServicesStandIn server on loopback. It then checks what
 * each fetch leaves behind: provider rows, notifications, the repeating alarm, the saved last
 * request time and the NewsListActivity list. The service's first fetch begins on create, and
 * later fetches come from refresh. The receiver registered in setUp counts finished fetches as a
 * running total, which awaitFetches waits for. The server reads the articles file on each request,
 * so rewriting the file between fetches changes the next answer.
 */
package com.zalbevan.android.app.nfl.steelersnews.service;

import static com.zalbevan.android.app.nfl.steelersnews.TestSupport.article;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

import com.zalbevan.android.app.nfl.steelersnews.App;
import com.zalbevan.android.app.nfl.steelersnews.TestSupport;
import com.zalbevan.android.app.nfl.steelersnews.activity.NewsListActivity;
import com.zalbevan.android.app.nfl.steelersnews.manager.SharedPreferencesManager;
import com.zalbevan.android.app.nfl.steelersnews.provider.ZenNewsDb.RssItemTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.ServicesStandIn;

@RunWith(RobolectricTestRunner.class)
public class ZenNewsGrabberServiceTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    private ServicesStandIn mServer;
    private File mArticles;
    private int mFetchesDone;

    @Before
    public void setUp() {
        TestSupport.resetAppState();
        // the service's progress broadcast tells when a fetch has ended
        LocalBroadcastManager.getInstance(mApp).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra reads as true, so only a broadcast that explicitly hides the
                // progress counts as the end of a fetch.
                if (!intent.getBooleanExtra(App.EXTRA_PROGRESS_VISIBILITY, true)) {
                    mFetchesDone++;
                }
            }
        }, new IntentFilter(App.ACTION_SET_PROGRESS_VISIBILITY));
    }

    @After
    public void tearDown() {
        if (mServer != null) {
            mServer.stop();
        }
    }

    @Test
    public void fetchStoresArticlesNotifiesAndAsksOnlyForNewerOnes() throws Exception {
        startServer(TestSupport.stubArticles(), ServicesStandIn.WSSE_PASSWORD);
        Robolectric.buildService(ZenNewsGrabberService.class).create();
        awaitFetches(1);

        // All five stored rows come from one fetch and raise a single notification.
        assertEquals(5, links().size());
        assertEquals(1, notificationCount());
        // the single-shot timer's thread is not held in a message loop after its fetch
        TestSupport.idleUntil(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(
                e -> e.getKey().getName().startsWith("Timer-")
                        && Arrays.stream(e.getValue()).anyMatch(frame -> frame.toString().contains("Looper.loop"))));
        // auto update is on: the alarm repeats at the default frequency, 30 minutes
        AlarmManager alarms = (AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE);
        assertEquals(30 * 60 * 1000, shadowOf(alarms).getNextScheduledAlarm().getIntervalMs());
        // A fetch that succeeds saves a last request time; refusedTokenStoresNothing shows that it
        // stays empty after a refusal.
        assertFalse(SharedPreferencesManager.getInstance(mApp).getLastRequestTime().isEmpty());
        ListView list = (ListView) Robolectric.buildActivity(NewsListActivity.class).setup().get()
                .findViewById(android.R.id.list);
        // The adapter is polled until it holds the five rows, rather than read once after setup.
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 5);

        // a row removed here stays away: the next fetch asks only for articles since the last one
        mApp.getContentResolver().delete(RssItemTable.CONTENT_URI, "LINK = ?",
                new String[] { "http://news.example.com/2014/09/07/season-opener" });
        notifications().cancelAll();
        // The regex \\[ matches the first bracket, so the newer article becomes the first element
        // of the array, ahead of the old ones.
        TestSupport.writeArticles(mArticles, TestSupport.stubArticles().replaceFirst("\\[",
                "[" + article("2099-01-01 10:00:00", "Newer", "http://news.example.com/newer") + ","));
        // Two is the running total: the fetch on create plus this one.
        refresh(2);
        List<String> links = links();
        // Five rows again: 5 stored, minus the deleted one, plus the newer one. The deleted
        // article is still in the file, but its 2014 date is before the time the app now asks
        // from, so the server leaves it out.
        assertEquals(5, links.size());
        assertTrue(links.contains("http://news.example.com/newer"));
        assertFalse(links.contains("http://news.example.com/2014/09/07/season-opener"));
        assertEquals(1, notificationCount());

        // nothing new: no notification
        notifications().cancelAll();
        // The 2099 article is after any real request time, so it comes back in this answer. No
        // notification here means that a link already stored raises none.
        refresh(3);
        assertEquals(0, notificationCount());
    }

    @Test
    public void notificationFollowsTheNotificationSettings() throws Exception {
        // The LED colour is read as hex ARGB, giving 0xff00ff00. The test expects a blink setting
        // of "2" to give an on-time of 300 ms, and the ringtone URI to become the sound.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit().putBoolean("prefVibrate", false)
                .putString("prefRingtone", "content://media/internal/audio/media/7")
                .putString("prefLedColor", "ff00ff00").putString("prefLedBlink", "2").commit();
        startServer(TestSupport.stubArticles(), ServicesStandIn.WSSE_PASSWORD);
        Robolectric.buildService(ZenNewsGrabberService.class).create();
        awaitFetches(1);

        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals(0xff00ff00, notification.ledARGB);
        assertEquals(300, notification.ledOnMS);
        assertTrue((notification.flags & Notification.FLAG_SHOW_LIGHTS) != 0);
        assertEquals(0, notification.defaults & Notification.DEFAULT_VIBRATE);
        assertEquals("content://media/internal/audio/media/7", notification.sound.toString());
    }

    @Test
    public void keepsOnlyTheNewestThirty() throws Exception {
        List<String> articles = new ArrayList<String>();
        for (int day = 1; day <= 30; day++) {
            articles.add(article(String.format("2014-10-%02d 12:00:00", day), "Old " + day, "http://n.example.com/old" + day));
        }
        // List.toString wraps the entries in brackets, separated by commas, which reads as a JSON
        // array of the article objects.
        startServer(articles.toString(), ServicesStandIn.WSSE_PASSWORD);
        Robolectric.buildService(ZenNewsGrabberService.class).create();
        awaitFetches(1);
        assertEquals(30, links().size());

        for (int day = 1; day <= 5; day++) {
            articles.add(article(String.format("2099-11-%02d 12:00:00", day), "New " + day, "http://n.example.com/new" + day));
        }
        // The file now holds 35 articles, but the second fetch gets only the five 2099 ones,
        // because the 2014 articles are older than the time the app asks from.
        TestSupport.writeArticles(mArticles, articles.toString());
        refresh(2);
        List<String> links = links();
        // 30 stored plus 5 new would make 35, so the five oldest, old1 to old5, are dropped to
        // keep thirty.
        assertEquals(30, links.size());
        assertTrue(links.contains("http://n.example.com/new1"));
        for (int day = 1; day <= 5; day++) {
            assertFalse(links.contains("http://n.example.com/old" + day));
        }
    }

    @Test
    public void refusedTokenStoresNothing() throws Exception {
        // The server checks tokens against a different password, so every news request gets the
        // 401 ErrorResponse envelope.
        startServer(TestSupport.stubArticles(), "another password");
        Robolectric.buildService(ZenNewsGrabberService.class).create();
        // A refused fetch still hides the progress, so it is counted as finished.
        awaitFetches(1);

        assertEquals(Collections.emptyList(), links());
        assertEquals(0, notificationCount());
        assertEquals("", SharedPreferencesManager.getInstance(mApp).getLastRequestTime());
    }

    private void startServer(String articlesJson, String password) throws Exception {
        mArticles = TestSupport.articlesFile(articlesJson);
        // No bootstrap properties are served. start() sets the system properties the app reads for
        // its server addresses, so it must run before the service is created.
        mServer = new ServicesStandIn(mArticles, Collections.<String, String>emptyMap(), password).start();
    }

    private void refresh(int fetches) throws Exception {
        // This local broadcast is what triggers any fetch after the one made on create.
        LocalBroadcastManager.getInstance(mApp).sendBroadcast(new Intent(App.ACTION_REFRESH_RSS_FEED));
        awaitFetches(fetches);
    }

    private void awaitFetches(int count) throws Exception {
        TestSupport.idleUntil(() -> mFetchesDone >= count);
    }

    private List<String> links() {
        List<String> links = new ArrayList<String>();
        Cursor c = mApp.getContentResolver().query(RssItemTable.CONTENT_URI, new String[] { "LINK" }, null, null, null);
        while (c.moveToNext()) {
            links.add(c.getString(0));
        }
        c.close();
        return links;
    }

    private NotificationManager notifications() {
        return (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private int notificationCount() {
        // Counts the notifications currently posted; tests call cancelAll before a fetch so that
        // each count covers that fetch alone.
        return shadowOf(notifications()).size();
    }
}
