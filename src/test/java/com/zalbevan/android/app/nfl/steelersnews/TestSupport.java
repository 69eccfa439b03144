package com.zalbevan.android.app.nfl.steelersnews;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.zalbevan.android.app.nfl.steelersnews.activity.SplashActivity;
import com.zalbevan.android.app.nfl.steelersnews.manager.SharedPreferencesManager;
import com.zalbevan.android.app.nfl.steelersnews.provider.ZenNewsDb;
import com.zalbevan.android.app.nfl.steelersnews.service.ZenNewsGrabberService;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.ServicesStandIn;

/** Shared setup: the app's process-wide state reset, rows put in, the main looper run. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Each test is a new process for the app: its singletons and static flags start afresh, and
     * its servers are on this machine (nothing listens there until a test starts the stand-in).
     */
    public static void resetAppState() {
        // Every test gets these four values from setUp. A test may still override one afterwards,
        // as the shortener test does with the port.
        System.setProperty(ServicesStandIn.NEWS_URI_PROPERTY, "http://127.0.0.1:9/");
        System.setProperty(ServicesStandIn.BOOTSTRAP_URI_PROPERTY, "http://127.0.0.1:9/");
        System.setProperty(ServicesStandIn.SHORTENER_HOST_PROPERTY, "127.0.0.1");
        System.setProperty(ServicesStandIn.SHORTENER_PORT_PROPERTY, "9");
        // Clears the cached singletons by field name. A renamed field breaks this only at run
        // time.
        ReflectionHelpers.setStaticField(SharedPreferencesManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // These statics outlive activity and service instances, so a value left by one test would
        // steer the next.
        SplashActivity.SHOWN_SPLASH_SCREEN = false;
        ZenNewsGrabberService.IsServiceRunning = false;
        ZenNewsGrabberService.IsServiceGrabbing = false;
    }

    /** A temporary articles data file for the stand-in servers, holding the given JSON array. */
    public static File articlesFile(String articlesJson) throws IOException {
        File file = File.createTempFile("articles", ".json");
        // Removed only when the JVM exits, not after the test.
        file.deleteOnExit();
        writeArticles(file, articlesJson);
        return file;
    }

    /** Starts the stand-in servers with no articles and the given bootstrap properties. */
    public static ServicesStandIn startServer(Map<String, String> properties) throws IOException {
        return new ServicesStandIn(articlesFile("[]"), properties, ServicesStandIn.WSSE_PASSWORD).start();
    }

    public static void writeArticles(File file, String articlesJson) throws IOException {
        // Replaces the whole file content, encoded as UTF-8.
        Files.write(file.toPath(), articlesJson.getBytes(StandardCharsets.UTF_8));
    }

    public static String stubArticles() throws IOException {
        // Resolved against the working directory.
        return new String(Files.readAllBytes(new File("stubs/articles.json").toPath()), StandardCharsets.UTF_8);
    }

    /** One article as the news service sends it. */
    public static String article(String date, String title, String link) {
        // Arguments must hold no quote or backslash, because they go into the JSON unescaped.
        return "{\"createdOn\":\"" + date + "\",\"updatedOn\":\"" + date + "\",\"title\":\"" + title
                + "\",\"description\":\"<p>" + title + "</p>\",\"author\":\"A\",\"feedName\":\"Wire\",\"uri\":\""
                + link + "\"}";
    }

    /** A row put in through the provider, as the service stores an article. */
    public static Uri addRow(Context c, String title, String link, String creator, String date, boolean read) {
        // Raw column names must match the table's. The boolean IS_READ is stored as 1 or 0, which
        // isRead compares against.
        ContentValues v = new ContentValues();
        v.put("TITLE", title);
        v.put("LINK", link);
        v.put("CREATOR", creator);
        v.put("PUB_DATE", date);
        v.put("IS_READ", read);
        return c.getContentResolver().insert(ZenNewsDb.RssItemTable.CONTENT_URI, v);
    }

    public static boolean isRead(Context c, Uri row) {
        Cursor cur = c.getContentResolver().query(row, null, null, null, null);
        try {
            // The row must exist; otherwise the cursor is empty and the read throws.
            cur.moveToFirst();
            return cur.getInt(cur.getColumnIndex("IS_READ")) == 1;
        } finally {
            cur.close();
        }
    }

    /** Loaders and the service work on their own threads: runs the main looper until done. */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        // The cap is 30 s, written in nanoseconds: 30_000_000_000 ns = 30 s.
        long end = System.nanoTime() + 30_000_000_000L;
        while (System.nanoTime() < end) {
            // Runs main-looper work due within 20 ms, so the check sees what posted callbacks did.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (done.call()) {
                return;
            }
            // Gives the background threads time to post their results before the next idle.
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
