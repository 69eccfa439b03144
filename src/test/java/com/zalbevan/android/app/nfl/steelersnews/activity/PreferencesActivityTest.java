/*
 * Tests the main settings screen. prefAutoUpdate decides whether prefStartOnBoot and
 * prefUpdateFreq are enabled. A new frequency reaches the running ZenNewsGrabberService through an
 * ACTION_PREFERENCES_CHANGED local broadcast, and its repeating alarm is rescheduled. Turning auto
 * update off disables both dependents and clears the alarm. Items are clicked by list position, so
 * the tests depend on the order of the preferences layout.
 */
package com.zalbevan.android.app.nfl.steelersnews.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

import com.zalbevan.android.app.nfl.steelersnews.R;
import com.zalbevan.android.app.nfl.steelersnews.TestSupport;
import com.zalbevan.android.app.nfl.steelersnews.service.ZenNewsGrabberService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

    @Before
    public void setUp() {
        TestSupport.resetAppState();
    }

    @SuppressWarnings("deprecation")
    @Test
    public void autoUpdateMastersBootAndFrequencyAndTheServiceAlarmFollows() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        ServiceController<ZenNewsGrabberService> service = Robolectric.buildService(ZenNewsGrabberService.class).create();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) c.getSystemService(Context.ALARM_SERVICE));
        // The alarm interval is in milliseconds, so the starting frequency is 30 minutes.
        assertEquals(30 * 60000L, alarms.peekNextScheduledAlarm().interval);
        PreferencesActivity a = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        ListView list = a.getListView();
        CheckBoxPreference boot = (CheckBoxPreference) a.findPreference("prefStartOnBoot");
        final ListPreference freq = (ListPreference) a.findPreference("prefUpdateFreq");
        // Positions used here are 0 auto update, 1 start on boot, 2 frequency and 3 notification
        // settings. One click turns boot on, so it starts unchecked.
        list.performItemClick(null, 1, 1);
        assertTrue(boot.isChecked());

        final int[] sent = {0};
        LocalBroadcastManager.getInstance(c).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent[0]++;
            }
        }, new IntentFilter("com.zalbevan.android.app.nfl.steelersnews.ACTION_PREFERENCES_CHANGED"));
        list.performItemClick(null, 2, 2);
        final AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        // a picked entry closes the dialog through a post on its window: let it attach first
        TestSupport.idleUntil(() -> choices.getWindow().getDecorView().isAttachedToWindow());
        // Entry 0 is the five-minute frequency, which is the interval checked below.
        shadowOf(choices).clickOnItem(0);
        // One broadcast is sent per change. Waiting for the count to reach 1 makes sure the
        // service has heard of the change before the alarm is read.
        TestSupport.idleUntil(() -> sent[0] == 1);
        assertEquals(c.getResources().getStringArray(R.array.pref_list_update_freq_entries)[0], freq.getSummary());
        assertEquals(5 * 60000L, alarms.peekNextScheduledAlarm().interval);

        // Unticking auto update also unchecks boot and disables both dependents. It sends the
        // second broadcast, after which the service has cancelled its alarm.
        list.performItemClick(null, 0, 0);
        assertFalse(boot.isChecked());
        assertFalse(boot.isEnabled());
        assertFalse(freq.isEnabled());
        TestSupport.idleUntil(() -> sent[0] == 2);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        service.destroy();

        list.performItemClick(null, 3, 3);
        assertEquals(NotifPreferencesActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.ll_back_item).performClick();
        assertTrue(a.isFinishing());
    }

    @SuppressWarnings("deprecation")
    @Test
    public void openingWithAutoUpdateOffDisablesBootAndFrequencyUntilItIsTurnedOn() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("prefAutoUpdate", false).commit();
        PreferencesActivity a = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        Preference boot = a.findPreference("prefStartOnBoot"), freq = a.findPreference("prefUpdateFreq");
        assertFalse(boot.isEnabled());
        assertFalse(freq.isEnabled());
        a.getListView().performItemClick(null, 0, 0);
        assertTrue(boot.isEnabled());
        assertTrue(freq.isEnabled());
    }
}
