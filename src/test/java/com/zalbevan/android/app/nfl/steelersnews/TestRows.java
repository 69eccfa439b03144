package com.zalbevan.android.app.nfl.steelersnews;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.zalbevan.android.app.nfl.steelersnews.provider.ZenNewsDb;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Shared test setup: rows through the provider and a bounded wait on the main looper. */
public final class TestRows {

    public static Uri add(Context c, String title, String link, String creator, String date, boolean read) {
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
            cur.moveToFirst();
            return cur.getInt(cur.getColumnIndex("IS_READ")) == 1;
        } finally {
            cur.close();
        }
    }

    /** Loaders and the service work on their own threads: run the main looper until done. */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.nanoTime() + 30_000_000_000L;
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.call()) return;
            Thread.sleep(10);
        }
        fail("timed out");
    }
}
