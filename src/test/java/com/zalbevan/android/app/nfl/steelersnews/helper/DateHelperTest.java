/*
 * Checks DateHelper.formatDatabaseDate on two inputs: a feed date with a -0500 offset comes out
 * five hours later without the offset (12:00 becomes 17:00), and a database-form date an hour
 * ahead passes through unchanged.
 */
package com.zalbevan.android.app.nfl.steelersnews.helper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DateHelperTest {

    @Test
    public void feedDatesKeepTheirOffsetAndNearFutureDates() {
        assertEquals("2014-09-07 17:00:00", DateHelper.formatDatabaseDate("2014-09-07 12:00:00-0500"));

        String inAnHour = DateHelper.formatDatabaseDate(new Date(System.currentTimeMillis() + 60 * 60 * 1000));
        assertEquals(inAnHour, DateHelper.formatDatabaseDate(inAnHour));
    }
}
