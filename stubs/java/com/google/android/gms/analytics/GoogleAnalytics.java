// Stand-in for the Google Analytics SDK, which is not served: trackers only log their hits.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private int mLogLevel;

    private final Logger mLogger = new Logger() {
        @Override
        public void setLogLevel(int level) {
            mLogLevel = level;
        }
    };

    public static GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    public Logger getLogger() {
        return mLogger;
    }

    /**
     * Both methods ignore their arguments; the real SDK applies the dispatch period and the
     * dry-run mode.
     */
    public void setLocalDispatchPeriod(int seconds) {
    }

    public void setDryRun(boolean dryRun) {
    }
}
