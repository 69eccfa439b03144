/*
 * Exercises ZenNewsProvider through the content resolver. Rows go in with TestSupport.addRow and
 * come back through the item, limit, min-index and max-index URIs, which titles() reads as lists
 * of TITLE values. One test covers the change notification, a repeated link, ordering, the MIME
 * type and an unknown path.
 */
package com.zalbevan.android.app.nfl.steelersnews.provider;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zalbevan.android.app.nfl.steelersnews.TestSupport;
import com.zalbevan.android.app.nfl.steelersnews.provider.ZenNewsDb.RssItemTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZenNewsProviderTest {

    private final Context c = RuntimeEnvironment.getApplication();

    @Test
    public void singleLimitMinMaxAndInsertOfAnExistingLink() {
        Uri first = TestSupport.addRow(c, "A", "http://x/1", "P", "2021-01-01 10:00:00", false);
        // lists on the article URIs hear of the new row
        assertEquals(RssItemTable.CONTENT_URI, shadowOf(c.getContentResolver()).getNotifiedUris().get(0).uri);
        TestSupport.addRow(c, "B", "http://x/2", "P", "2021-01-03 10:00:00", false);
        Uri last = TestSupport.addRow(c, "C", "http://x/3", "P", "2021-01-02 10:00:00", false);

        // Inserting a link that is already stored returns the first row's URI and leaves that row
        // as it was, so its title is still A.
        assertEquals(first, TestSupport.addRow(c, "A again", "http://x/1", "P", "2021-01-04 10:00:00", false));
        assertEquals(Arrays.asList("A"), titles(first));
        // A limit of 2 gives B (Jan 3) and then C (Jan 2): newest date first, with A (Jan 1) left
        // out.
        assertEquals(Arrays.asList("B", "C"), titles(ContentUris.withAppendedId(RssItemTable.CONTENT_LIMIT_URI, 2)));
        assertEquals(Arrays.asList("A"), titles(RssItemTable.CONTENT_MIN_INDEX_URI));
        // C is the last row inserted but not the newest date, so the max-index URI follows insert
        // order rather than date.
        assertEquals(Arrays.asList("C"), titles(RssItemTable.CONTENT_MAX_INDEX_URI));
        assertEquals(RssItemTable.MIME_TYPE_SINGLE, c.getContentResolver().getType(last));
        try {
            // A path the provider doesn't match must raise IllegalArgumentException; fail()
            // catches a query that returns instead.
            titles(Uri.parse("content://" + ZenNewsDb.AUTHORITY + "/feeds"));
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    private List<String> titles(Uri uri) {
        Cursor cur = c.getContentResolver().query(uri, null, null, null, null);
        List<String> titles = new ArrayList<String>();
        while (cur.moveToNext()) titles.add(cur.getString(cur.getColumnIndex("TITLE")));
        cur.close();
        return titles;
    }
}
