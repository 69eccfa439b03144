/*
 * Shows the app's update settings from an XML resource and keeps the dependent controls
 * consistent: when auto-update is off, start-on-boot and update frequency are disabled. Changes to
 * auto-update or frequency refresh this screen and send a local broadcast so other components can
 * react. The notification-settings entry opens a separate activity, and the custom action bar's
 * back item closes this screen.
 */
package com.zalbevan.android.app.nfl.steelersnews.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.zalbevan.android.app.nfl.steelersnews.App;
import com.zalbevan.android.app.nfl.steelersnews.R;
import com.zalbevan.android.app.nfl.steelersnews.manager.AnalyticsManager;

public class PreferencesActivity extends SherlockPreferenceActivity implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener, View.OnClickListener {
	private CheckBoxPreference mPrefAutoUpdate;
	private CheckBoxPreference mPrefStartOnBoot;
	private ListPreference mPrefUpdateFreq;
	private Preference mPrefNotifSettings;
	
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Action bar setups
		this.getSupportActionBar().setCustomView(R.layout.action_bar_logo_view_view_item);
		
		// The preferences must be inflated before the findPreference lookups below, which find
		// nothing otherwise.
		addPreferencesFromResource(R.xml.preferences);
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		
		mPrefAutoUpdate = (CheckBoxPreference)findPreference(App.PREFERENCE_AUTO_UPDATE);
		mPrefAutoUpdate.setOnPreferenceChangeListener(this);
		
		mPrefStartOnBoot = (CheckBoxPreference)findPreference(App.PREFERENCE_START_ON_BOOT);
		mPrefStartOnBoot.setOnPreferenceChangeListener(this);
		
		mPrefUpdateFreq = (ListPreference)findPreference(App.PREFERENCE_UPDATE_FREQUENCY);
		mPrefUpdateFreq.setOnPreferenceChangeListener(this);
		
		// The stored frequency is a string holding an index into the entries array; a stored "2"
		// shows the third entry as the summary.
		int i_freq = Integer.parseInt(sharedPref.getString(App.PREFERENCE_UPDATE_FREQUENCY, App.DEFAULT_VALUE_UPDATE_FREQ));
		String[] list = getResources().getStringArray(R.array.pref_list_update_freq_entries);
		String s_freq = list[i_freq];
		mPrefUpdateFreq.setSummary(s_freq);
		
		// Restores the disabled state for a saved unchecked auto-update, because the change
		// listener only runs on later edits.
		if(mPrefAutoUpdate.isChecked() == false) {
			mPrefStartOnBoot.setEnabled(false);
			mPrefUpdateFreq.setEnabled(false);
		}
		
		mPrefNotifSettings = findPreference(App.PREFERENCE_SETTINGS);
		mPrefNotifSettings.setOnPreferenceClickListener(this);

		this.findViewById(R.id.ll_back_item).setOnClickListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();

        // Track Preferences activity
        AnalyticsManager.getInstance(this).trackPageView(this, "/Preferences");
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean sendNotif = false;
		final String key = preference.getKey();
		
		// Turning auto-update off also unchecks start-on-boot; turning it on only re-enables both
		// controls and leaves start-on-boot unchecked.
		if(key.equals(App.PREFERENCE_AUTO_UPDATE)) {			
			final boolean value = (Boolean)newValue;
			if(value == true) {
				mPrefStartOnBoot.setEnabled(true);
				mPrefUpdateFreq.setEnabled(true);
			} else {
				mPrefStartOnBoot.setChecked(false);
				mPrefStartOnBoot.setEnabled(false);
				mPrefUpdateFreq.setEnabled(false);
			}
			sendNotif = true;
		} else if(key.equals(App.PREFERENCE_UPDATE_FREQUENCY)) {
			// newValue is the chosen entry value as a string, parsed into the same index form used
			// in onCreate.
			final int i_freq = Integer.parseInt((String)newValue);
			final String[] list = getResources().getStringArray(R.array.pref_list_update_freq_entries);
			final String s_freq = list[i_freq];			
			mPrefUpdateFreq.setSummary(s_freq);
			sendNotif = true;
		}
		
		// Only auto-update and frequency changes are broadcast; a start-on-boot change sends
		// nothing.
		if(sendNotif) {
            LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(new Intent("com.zalbevan.android.app.nfl.steelersnews.ACTION_PREFERENCES_CHANGED"));
		}
		// Returning true lets the framework save the new value; false would reject it.
		return true;
	}


	@Override
	public boolean onPreferenceClick(Preference preference) {
		final String key = preference.getKey();
		
		// Other clicked preferences fall through and are still reported as handled.
		if(key.equals(App.PREFERENCE_SETTINGS)) {
			final Intent prefActivity = new Intent(this, NotifPreferencesActivity.class);
			startActivity(prefActivity);
		}
		
		return true;
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		
		switch (viewId) {
			// The click is logged before finish so the event is recorded for this screen.
			case R.id.ll_back_item: 
				AnalyticsManager.getInstance(this).trackButtonClick(this,
						AnalyticsManager.ANALYTICS_EVENT_CATEGORY_VIEW_ITEM, "(App logo/title)");
				finish();
				break;
		}
	}
}
