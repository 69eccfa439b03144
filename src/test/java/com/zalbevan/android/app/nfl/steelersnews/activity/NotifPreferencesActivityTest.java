/*
 * Builds the notification settings screen and checks that each key the news service reads is
 * edited by a widget whose stored value the service can parse.
 */
package com.zalbevan.android.app.nfl.steelersnews.activity;

import static org.junit.Assert.assertTrue;

import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.RingtonePreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotifPreferencesActivityTest {

    @SuppressWarnings("deprecation")
    @Test
    public void editsTheKeysTheServiceReadsWithMatchingTypes() {
        NotifPreferencesActivity a = Robolectric.buildActivity(NotifPreferencesActivity.class).setup().get();
        // read with getPrefAsBool
        for (String key : new String[] {"prefNotif", "prefSound", "prefVibrate", "prefEnableLed"}) {
            assertTrue(key, a.findPreference(key) instanceof CheckBoxPreference);
        }
        // read with getPrefAsString; the service parses colour as hex and blink as 0..2
        assertTrue(a.findPreference("prefRingtone") instanceof RingtonePreference);
        for (CharSequence v : ((ListPreference) a.findPreference("prefLedColor")).getEntryValues()) {
            // There is no assertion, because a value that is not hex makes parseLong throw
            // NumberFormatException, which fails the test.
            Long.parseLong(v.toString(), 16);
        }
        for (CharSequence v : ((ListPreference) a.findPreference("prefLedBlink")).getEntryValues()) {
            int mode = Integer.parseInt(v.toString());
            assertTrue(mode >= 0 && mode <= 2);
        }
    }
}
