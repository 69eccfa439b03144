/*
 * Shows a settings screen built from the notif_prefs XML resource and records an analytics page
 * view each time the screen starts.
 */
package com.zalbevan.android.app.nfl.steelersnews.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.zalbevan.android.app.nfl.steelersnews.R;
import com.zalbevan.android.app.nfl.steelersnews.manager.AnalyticsManager;

public class NotifPreferencesActivity extends PreferenceActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.notif_prefs);
  }
  
  @Override
  public void onStart() {
    super.onStart();
    // onStart runs again whenever the screen comes back into view, so a single visit can log more
    // than one page view.
    AnalyticsManager.getInstance(this).trackPageView(this, "/Preferences/NotifSettings");
  }
  
}
