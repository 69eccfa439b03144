// Stand-in for the AppRate library, which is not served: counts launches and the first launch
// day, and shows the given dialog once both minimums are met until the user rates or declines.
package com.tjeannin.apprate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

public class AppRate {

    private static final String PREFS_NAME = "apprate_prefs";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_FIRST_LAUNCH = "date_firstlaunch";
    private static final String KEY_DONT_SHOW = "dont_show_again";
    private static final long DAY_IN_MILLIS = 24L * 60 * 60 * 1000;

    private final Activity mActivity;
    private final SharedPreferences mPrefs;
    private AlertDialog.Builder mDialogBuilder;
    private long mMinLaunchesUntilPrompt;
    private long mMinDaysUntilPrompt;

    public AppRate(Activity activity) {
        mActivity = activity;
        mPrefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public AppRate setCustomDialog(AlertDialog.Builder builder) {
        mDialogBuilder = builder;
        return this;
    }

    public AppRate setMinLaunchesUntilPrompt(long minLaunches) {
        mMinLaunchesUntilPrompt = minLaunches;
        return this;
    }

    public AppRate setMinDaysUntilPrompt(long minDays) {
        mMinDaysUntilPrompt = minDays;
        return this;
    }

    /** Counts this launch and shows the dialog when both minimums are met. */
    public void init() {
        if (mPrefs.getBoolean(KEY_DONT_SHOW, false)) {
            return;
        }
        long launchCount = mPrefs.getLong(KEY_LAUNCH_COUNT, 0) + 1;
        long firstLaunch = mPrefs.getLong(KEY_FIRST_LAUNCH, 0);
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
        }
        mPrefs.edit().putLong(KEY_LAUNCH_COUNT, launchCount).putLong(KEY_FIRST_LAUNCH, firstLaunch).commit();

        if (launchCount >= mMinLaunchesUntilPrompt
                && System.currentTimeMillis() - firstLaunch >= mMinDaysUntilPrompt * DAY_IN_MILLIS) {
            showDialog();
        }
    }

    private void showDialog() {
        final AlertDialog dialog = (mDialogBuilder != null ? mDialogBuilder : new AlertDialog.Builder(mActivity)).create();
        dialog.show();
        setButtonAction(dialog, DialogInterface.BUTTON_POSITIVE, new Runnable() {
            @Override
            public void run() {
                mPrefs.edit().putBoolean(KEY_DONT_SHOW, true).commit();
                Uri uri = Uri.parse("market://details?id=" + mActivity.getPackageName());
                try {
                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    // no store on this device
                }
            }
        });
        setButtonAction(dialog, DialogInterface.BUTTON_NEUTRAL, new Runnable() {
            @Override
            public void run() {
                // remind later: count again from now
                mPrefs.edit().remove(KEY_LAUNCH_COUNT).remove(KEY_FIRST_LAUNCH).commit();
            }
        });
        setButtonAction(dialog, DialogInterface.BUTTON_NEGATIVE, new Runnable() {
            @Override
            public void run() {
                mPrefs.edit().putBoolean(KEY_DONT_SHOW, true).commit();
            }
        });
    }

    private static void setButtonAction(final AlertDialog dialog, int which, final Runnable action) {
        View button = dialog.getButton(which);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    action.run();
                    dialog.dismiss();
                }
            });
        }
    }
}
