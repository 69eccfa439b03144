package com.zalbevan.android.app.nfl.steelersnews.helper;

import android.app.Activity;
import android.app.AlertDialog;

import com.tjeannin.apprate.AppRate;
import com.zalbevan.android.app.nfl.steelersnews.R;

public class RateHelper {
    private static final int MIN_LAUNCHES_UNTIL_PROMPT = 10;
    private static final int MIN_DAYS_UNTIL_PROMPT = 7;

    public static void initAppRateDialog(final Activity activity) {
        // Customize dialog using alert dialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.app_rate_title);
        builder.setMessage(R.string.app_rate_message);
        // Null listeners leave the button handling to AppRate, which is given this builder below.
        builder.setPositiveButton(R.string.app_rate_positive_button, null); // do nothing here - leave library code in place
        builder.setNeutralButton(R.string.app_rate_neutral_button, null); // do nothing here - leave library code in place
        builder.setNegativeButton(R.string.app_rate_negative_button, null); // do nothing here - leave library code in place

        // Init the dialog
        AppRate appRate = new AppRate(activity)
                .setCustomDialog(builder)
                .setMinLaunchesUntilPrompt(MIN_LAUNCHES_UNTIL_PROMPT)
                .setMinDaysUntilPrompt(MIN_DAYS_UNTIL_PROMPT);
        // The dialog appears only after at least 10 launches and 7 days, as counted by AppRate.
        appRate.init(); // show rate dialog automatically (auto conditions must be satisfied to actually launch library code)
    }
}
