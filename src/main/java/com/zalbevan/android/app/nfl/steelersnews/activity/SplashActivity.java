/*
 * Shows a splash screen with a disclaimer for a fixed delay and then opens the news list. If the
 * installed version matches the stored deprecated version code, a dialog instead offers the store
 * page or exit. Crash reporting and a bootstrap config fetch start on every creation. The static
 * shown flag plus the grabber service's running flag let a repeat launch skip the splash, and a
 * back press during the delay cancels the launch.
 */
package com.zalbevan.android.app.nfl.steelersnews.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.zalbevan.android.app.nfl.steelersnews.Config;
import com.zalbevan.android.app.nfl.steelersnews.R;
import com.zalbevan.android.app.nfl.steelersnews.helper.AssetHelper;
import com.zalbevan.android.app.nfl.steelersnews.helper.DialogHelper;
import com.zalbevan.android.app.nfl.steelersnews.helper.PackageHelper;
import com.zalbevan.android.app.nfl.steelersnews.manager.AnalyticsManager;
import com.zalbevan.android.app.nfl.steelersnews.manager.SharedPreferencesManager;
import com.zalbevan.android.app.nfl.steelersnews.service.ZenNewsGrabberService;
import com.zalbevan.android.app.nfl.steelersnews.tasks.GetBootstrapConfigTask;

public class SplashActivity extends Activity {
	private static final String TAG = SplashActivity.class.getSimpleName();
	private static final int SPLASH_DISPLAY_TIME = 3000;
	/**
	 * Static, so once a timed splash is scheduled it stays set for the rest of the process.
	 */
	public static boolean SHOWN_SPLASH_SCREEN = false;
	/**
	 * Set by onKeyDown and read by the delayed runnable, which still fires after the activity has
	 * gone.
	 */
	private boolean mIsBackButtonPressed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// Initialise Crashlytics
		Crashlytics.start(this);

		// Initialise bootstrap config
		new GetBootstrapConfigTask(this).execute();

		if (!isAppDeprecated()) {
			// If the Splash screen has already been shown and the grabber service
			// is still running, fast-forward to the main activity.
			if (SHOWN_SPLASH_SCREEN && ZenNewsGrabberService.IsServiceRunning) {
                startMainActivity();
				finish();
			} else {
				setupView();

				// Runs on the main thread after SPLASH_DISPLAY_TIME; deprecation is checked again
				// so a deprecated code stored during the wait still blocks launch.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
                        if (!mIsBackButtonPressed) {
							// Check if version is deprecated
							if (!isAppDeprecated()) {
                                startMainActivity();
								finish();
							} else {
								handleVersionDeprecated();
							}
                        } else {
							if (Config.DEBUG) Log.d(TAG, "[onCreate.Handler] back button pressed, not launching app.");
                        }
					}
				}, SPLASH_DISPLAY_TIME);

				// Set after posting, so it marks that a timed splash started, not that it
				// finished.
				SHOWN_SPLASH_SCREEN = true;
			}
		} else {
			// A deprecated build still sets the splash layout before the dialog appears.
			setupView();
			handleVersionDeprecated();
		}
    }

    @Override
    public void onStart() {
        super.onStart();

        // Track Splash activity
        AnalyticsManager.getInstance(this).trackPageView(this, "/Splash");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mIsBackButtonPressed = true;
        }
        // The flag only cancels the pending launch; super still handles the key, which by default
        // finishes the activity.
        return super.onKeyDown(keyCode, event);
    }

    private void startMainActivity() {
        Intent mainIntent = new Intent(SplashActivity.this, NewsListActivity.class);
        SplashActivity.this.startActivity(mainIntent);
    }

	private boolean isAppDeprecated() {
		boolean retval = false;

		// Get version code
		int versionCode = PackageHelper.getAppVersionCode(this);
		int deprecatedVersionCode = SharedPreferencesManager.getInstance(this).getDeprecatedVersionCode();
		// Only an exact match counts: with version code 12, a stored 12 is deprecated but 11 or 13
		// is not.
		if (versionCode == deprecatedVersionCode) {
			retval = true;
		}

		return retval;
	}

	private void handleVersionDeprecated() {
		DialogHelper.showVersionDeprecatedDialog(this,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// This listener closes the splash and opens the store listing; the second
						// one only closes it.
						finish();
						openAppInStore();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
	}

	private void openAppInStore() {
		// Open the app in the app store, falling back to the web store page
		try {
			// Tries the store app URI first and falls back to the web URI when no activity can
			// handle it.
			startActivity(new Intent(Intent.ACTION_VIEW, PackageHelper.getStoreAppUri(this)));
		} catch (ActivityNotFoundException e) {
			startActivity(new Intent(Intent.ACTION_VIEW, PackageHelper.getStoreWebUri(this)));
		}
	}

	private void setupView() {
		setContentView(R.layout.splash);

		// Activate disclaimer
		TextView disclaimer = (TextView) findViewById(R.id.tv_disclaimer);
		// The null and empty checks keep the layout's own disclaimer text when the view or asset
		// is missing.
		if (disclaimer != null) {
			// Set the disclaimer text
			String disclaimerText = AssetHelper.loadTextFileAsset(this, AssetHelper.DISCLAIMER_ASSET_FILE);
			if (!TextUtils.isEmpty(disclaimerText)) {
				disclaimer.setText(disclaimerText);
			}
		}
	}

}
