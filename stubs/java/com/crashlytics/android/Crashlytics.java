// Stand-in for the Crashlytics crash-reporting SDK, which is not served: start() only logs.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public final class Crashlytics {

    private Crashlytics() {
    }

    /**
     * Only logs; the real SDK sets up crash reporting.
     */
    public static void start(Context context) {
        Log.i("Crashlytics", "crash reporting started for " + context.getPackageName());
    }
}
