/*
 * Drives the rate prompt through repeated NewsListActivity launches and reads the latest dialog
 * title after each one; the rate dialog is recognised by R.string.app_rate_title. Together the two
 * tests show that both conditions are needed: a tenth launch, and seven days since the first
 * stored launch.
 */
package com.zalbevan.android.app.nfl.steelersnews.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.zalbevan.android.app.nfl.steelersnews.R;
import com.zalbevan.android.app.nfl.steelersnews.activity.NewsListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RateHelperTest {

    private final Context c = RuntimeEnvironment.getApplication();
    private final String rateTitle = c.getString(R.string.app_rate_title);

    @Test
    public void rateDialogShowsOnTheTenthLaunchOnceSevenDaysHavePassed() {
        // Launch 1 records the time that sevenDaysPass moves back; launches 2 to 9 are then short
        // on count, and launch 10 prompts.
        launch();
        sevenDaysPass();
        for (int i = 2; i <= 9; i++) {
            assertNotEquals(rateTitle, launch());
        }
        assertEquals(rateTitle, launch());
    }

    @Test
    public void tenLaunchesShowNoRateDialogUntilSevenDaysHavePassed() {
        for (int i = 1; i <= 10; i++) {
            assertNotEquals(rateTitle, launch());
        }
        sevenDaysPass();
        // Launch 11 prompts because the count is already past ten, so only the seven days were
        // missing.
        assertEquals(rateTitle, launch());
    }

    /** The AppRate stand-in counts days from the first launch it stored, on the wall clock. */
    private void sevenDaysPass() {
        SharedPreferences rate = c.getSharedPreferences("apprate_prefs", Context.MODE_PRIVATE);
        // Moves the stored time back by 604,800,000 ms, so the day check sees a full week gone.
        rate.edit().putLong("date_firstlaunch", rate.getLong("date_firstlaunch", 0) - 7 * 24 * 3600 * 1000L).commit();
    }

    private static CharSequence launch() {
        Robolectric.buildActivity(NewsListActivity.class).setup();
        // Gives the title of the most recent dialog shown, or null while none has appeared.
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        return latest == null ? null : shadowOf(latest).getTitle();
    }
}
