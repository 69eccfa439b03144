/*
 * Sends ACTION_BOOT_COMPLETED twice to check that ZenNewsGrabberService starts only once
 * prefStartOnBoot is true in the default shared preferences. While the preference is unset, no
 * service starts.
 */
package com.zalbevan.android.app.nfl.steelersnews.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.zalbevan.android.app.nfl.steelersnews.service.ZenNewsGrabberService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootCompletedReceiverTest {

    @Test
    public void bootStartsTheServiceOnlyWhenStartOnBootIsOn() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper delivers the broadcast to the receiver before the queue of
        // started services is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prefStartOnBoot", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedService takes from the queue, and the first boot started nothing, so this
        // entry is the second boot's start.
        assertEquals(ZenNewsGrabberService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
